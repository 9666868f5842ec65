/*
 * Lets the user choose how mail is sent: automatically, through a Google account on the device for
 * which an OAuth2 token for the mail scope is requested, or manually, through provider, user and
 * password preferences. onViewCreated wires the views and listeners, and onActivityCreated then
 * loads the accounts, the preference store and the encrypter before filling the spinner and
 * restoring the saved mode, so the listeners depend on state set in that later step. Automatic
 * mode is persisted only once a token arrives in OnTokenAcquired, while manualSelected persists
 * manual mode at once. The manual dialogs chain from provider to user to password.
 */
package com.quarenix.capptura.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.quarenix.capptura.R;
import com.quarenix.capptura.data.manager.PreferenceManager;
import com.quarenix.capptura.ui.component.CustomPreference;
import com.quarenix.capptura.util.DesEncrypter;

import java.io.IOException;

public class MailConfigurationFragment extends Fragment {

	/**
	 * Made visible once a token has been stored or a saved automatic account is restored; hidden
	 * while a request runs and in manual mode.
	 */
	private View checkMark;
	private Spinner spinnerAccounts;
	protected AccountManager accountManager;
	/**
	 * Filled once in onActivityCreated; spinner positions index straight into this array because
	 * setAdapter builds the names in the same order.
	 */
	private Account[] accounts;
	/**
	 * Account of the latest token request; onActivityResult reuses it to repeat the request after
	 * the system consent screen.
	 */
	private Account account;
	private String token;
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String OAUTH2_HTTPS_MAIL_GOOGLE_COM = "oauth2:https://mail.google.com/";
	private RadioButton radioAutomatic;
	private RadioButton radioManual;
	private View setButtonText;
	private PreferenceManager preferenceManager;

	private CustomPreference mailUserPreference;

	private CustomPreference mailPasswordPreference;

	private CustomPreference mailProviderPreference;

	private DesEncrypter encrypter;

	/**
	 * Kept in a field so automaticSelected can reattach it after manualSelected detaches it.
	 */
	private AdapterView.OnItemSelectedListener accountSelectedListener;

	private static final int RC_AUTHENTICATOR_INTENT = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.mail_configuration_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		radioAutomatic = (RadioButton) view.findViewById(R.id.radio_automatic);
		radioManual = (RadioButton) view.findViewById(R.id.radio_manual);

		radioAutomatic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				automaticSelected();
			}
		});
		radioManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manualSelected();
				// Choosing manual mode opens the provider dialog at once, which starts the
				// provider, user, password chain.
				providerPreferenceClicked();
			}
		});

		// Stays disabled until automatic mode is chosen or restored.
		spinnerAccounts = (Spinner) view.findViewById(R.id.accounts_spinner);
		spinnerAccounts.setEnabled(false);

		spinnerAccounts
				.setOnItemSelectedListener(accountSelectedListener = new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View itemView,
							int selectedPosition, long id) {
						// Requests a token only when the pick differs from the account already
						// stored for automatic mode and that mode is checked. With the stored
						// account at position 1, selecting position 1 again does nothing, so
						// restoring the saved selection sends no request; selecting position 0
						// starts one.
						String user = preferenceManager
								.getPreferenceValue("key_mail_user_auto");
						int position = findAccountPosition(user);
						if (position != selectedPosition && radioAutomatic.isChecked()) {
							account = accounts[selectedPosition];
							getAuthenticationToken(account);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});
		setButtonText = view.findViewById(R.id.automatic_text_button);
		setButtonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-requests a token for the current selection even if it is unchanged;
				// INVALID_POSITION means the spinner holds no accounts.
				int position = spinnerAccounts.getSelectedItemPosition();
				if (position != AdapterView.INVALID_POSITION) {
					account = accounts[position];
					getAuthenticationToken(account);
				}
			}
		});
		checkMark = view.findViewById(R.id.automatic_checkmark);

		mailUserPreference = (CustomPreference) view
				.findViewById(R.id.preference_mail_user);

		mailUserPreference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userPreferenceClicked();
			}
		});

		mailPasswordPreference = (CustomPreference) view
				.findViewById(R.id.preference_mail_password);

		mailPasswordPreference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordPreferenceClicked();
			}
		});

		mailProviderPreference = (CustomPreference) view
				.findViewById(R.id.preference_mail_provider);

		mailProviderPreference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				providerPreferenceClicked();
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only accounts of the Google type are listed.
		accountManager = AccountManager.get(getActivity()
				.getApplicationContext());
		accounts = accountManager
				.getAccountsByType(GOOGLE_ACCOUNT_TYPE);

		preferenceManager = PreferenceManager.getInstance(getActivity());
		encrypter = new DesEncrypter(DesEncrypter.getKey(getActivity()));

		// setAdapter must run before setDefaultValue, which selects a spinner position.
		setAdapter();
		setDefaultValue();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("capptura", "mail fragment onDestroy");
	}

	/**
	 * Builds the spinner from account names in array order, so a spinner position equals an index
	 * into accounts.
	 */
	private void setAdapter() {
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}

		ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_row, names);

		spinnerAccounts.setAdapter(adp);
	}

	/**
	 * Switches the views to automatic mode and requests a token for the shown account; the stored
	 * mode flags change only when that token arrives.
	 */
	private void automaticSelected() {
		radioAutomatic.setChecked(true);
		radioManual.setChecked(false);
		spinnerAccounts.setEnabled(true);
		spinnerAccounts.setOnItemSelectedListener(accountSelectedListener);
		setButtonText.setEnabled(true);
		// With no accounts the selected item is null and findAccountPosition returns NOT_FOUND, so
		// no request is made.
		String accountString = (String) spinnerAccounts.getSelectedItem();
		int position = findAccountPosition(accountString);
		if (position != NOT_FOUND) {
			account = accounts[position];
			getAuthenticationToken(accounts[position]);
		}

		mailUserPreference.setEnabled(false);
		mailProviderPreference.setEnabled(false);
		mailPasswordPreference.setEnabled(false);
	}

	/**
	 * Returned by findAccountPosition when no account name matches.
	 */
	private static final int NOT_FOUND = -1;

	private void manualSelected() {
		radioAutomatic.setChecked(false);
		radioManual.setChecked(true);
		// Deshabilitar spinner, debería habilitar preferencias
		spinnerAccounts.setEnabled(false);
		setButtonText.setEnabled(false);
		checkMark.setVisibility(View.INVISIBLE);

		// Detaching the listener stops spinner changes from requesting tokens while manual mode is
		// active.
		spinnerAccounts.setOnItemSelectedListener(null);

		// Saved immediately, unlike automatic mode, which waits for a token.
		preferenceManager.setUsingManualMailConfiguration(true);
		preferenceManager.setUsingAutomaticMailConfiguration(false);

		mailUserPreference.setEnabled(true);
		mailProviderPreference.setEnabled(true);
		mailPasswordPreference.setEnabled(true);
	}

	private void setDefaultValue() {
		// Restores one of three states. The automatic branch applies only if the saved account
		// still exists on the device; otherwise the views keep their inflated state.
		if (preferenceManager.isUsingAutomaticMailConfiguration()) {
			String user = preferenceManager
					.getPreferenceValue("key_mail_user_auto");
			int position = findAccountPosition(user);
			if (position != NOT_FOUND) {
				spinnerAccounts.setSelection(position);
				radioManual.setChecked(false);
				radioAutomatic.setChecked(true);
				spinnerAccounts.setEnabled(true);
				setButtonText.setEnabled(true);
				checkMark.setVisibility(View.VISIBLE);

				mailUserPreference.setEnabled(false);
				mailProviderPreference.setEnabled(false);
				mailPasswordPreference.setEnabled(false);
			}
		} else if (preferenceManager.isUsingManualMailConfiguration()) {
			// Besides switching to manual mode, this puts the stored user and provider into the
			// summaries; the password gets no summary.
			manualSelected();
			mailUserPreference
					.setShortDescriptionAlt(preferenceManager
							.getPreferenceValue(mailUserPreference.getKey()));
			mailProviderPreference.setShortDescriptionAlt(preferenceManager
					.getPreferenceValue(mailProviderPreference.getKey()));
		} else {
			// Neither mode saved: no radio is checked and every input stays disabled.
			radioAutomatic.setChecked(false);
			radioManual.setChecked(false);
			setButtonText.setEnabled(false);
			mailUserPreference.setEnabled(false);
			mailProviderPreference.setEnabled(false);
			mailPasswordPreference.setEnabled(false);
		}
	}

	/**
	 * Linear search by exact name that returns the first match, or NOT_FOUND for null or unknown
	 * names, since equals(null) is false.
	 */
	private int findAccountPosition(String accountString) {
		int position = NOT_FOUND;
		for (int i = 0; i < accounts.length; i++) {
			if (accounts[i].name.equals(accountString)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * Asynchronous: the progress indicator turned on here is turned off in OnTokenAcquired, and
	 * with a null handler the callback runs on the main thread. Passing false for
	 * notifyAuthFailure makes a result that needs user consent come back as an intent instead of a
	 * notification.
	 */
	private void getAuthenticationToken(Account account) {
		checkMark.setVisibility(View.INVISIBLE);

		getActivity().setProgressBarIndeterminateVisibility(true);
		AccountManager am = AccountManager.get(getActivity());

		if (account != null) {
			am.getAuthToken(account, OAUTH2_HTTPS_MAIL_GOOGLE_COM, false,
					new OnTokenAcquired(), null);
		}
	}

	/**
	 * Edits the manual user name; confirming saves it, updates the summary and opens the password
	 * dialog next.
	 */
	private void userPreferenceClicked() {
		final PreferenceDialogFragment newFragment = PreferenceDialogFragment
				.newInstance(getString(R.string.mail_user),
						preferenceManager.getPreferenceValue(mailUserPreference
								.getKey()));
		newFragment
				.setOnDialogResponseListener(new PreferenceDialogFragment.OnDialogResponseListener() {
					@Override
					public void positiveClicked(PreferenceDialogFragment sender) {
						mailUserPreference.setShortDescriptionAlt(sender
								.getTextValue());
						preferenceManager.setPreferenceValue(
								mailUserPreference.getKey(),
								sender.getTextValue());
						passwordPreferenceClicked();
					}

					@Override
					public void negativeClicked(PreferenceDialogFragment sender) {

					}
				});

		newFragment.show(getChildFragmentManager(), "dialog");
	}

	/**
	 * The stored password is decrypted to prefill a masked field and encrypted again before
	 * saving, so the preferences hold only the encrypted form.
	 */
	private void passwordPreferenceClicked() {
		final PreferenceDialogFragment newFragment = PreferenceDialogFragment
				.newInstance(getString(R.string.mail_password), true,
						encrypter.decrypt(preferenceManager
								.getPreferenceValue(mailPasswordPreference
										.getKey())));
		newFragment
				.setOnDialogResponseListener(new PreferenceDialogFragment.OnDialogResponseListener() {

					@Override
					public void positiveClicked(PreferenceDialogFragment sender) {
						preferenceManager.setPreferenceValue(
								mailPasswordPreference.getKey(),
								encrypter.encrypt(sender.getTextValue()));

						Toast.makeText(
								getActivity(),
								getString(R.string.automatic_account_set_toast),
								500).show();
					}

					@Override
					public void negativeClicked(PreferenceDialogFragment sender) {

					}
				});

		newFragment.show(getChildFragmentManager(), "dialog");
	}

	/**
	 * First step of the manual chain; choosing an option saves it, updates the summary, closes
	 * this dialog and opens the user dialog.
	 */
	private void providerPreferenceClicked() {
		final PreferenceRadioGroupDialogFragment newFragment = PreferenceRadioGroupDialogFragment
				.newInstance(getString(R.string.mail_provider),
						preferenceManager
								.getPreferenceValue(mailProviderPreference
										.getKey()));
		newFragment
				.setOnPreferenceRadioGroupSelected(new PreferenceRadioGroupDialogFragment.OnPreferenceRadioGroupSelected() {
					@Override
					public void optionSelected(String selectedText) {
						preferenceManager.setPreferenceValue(
								mailProviderPreference.getKey(), selectedText);
						mailProviderPreference
								.setShortDescriptionAlt(selectedText);
						newFragment.dismiss();
						userPreferenceClicked();
					}
				});

		newFragment.show(getChildFragmentManager(), "dialog");
	}

	/**
	 * Receives the token result on the main thread and updates both the stored mode and the views.
	 */
	private class OnTokenAcquired implements
			AccountManagerCallback<Bundle> {
		@Override
		public void run(AccountManagerFuture<Bundle> result) {
			// The fragment was detached while the request ran, so there is nothing to update.
			if (getActivity() == null) {
				return;
			}
			getActivity().setProgressBarIndeterminateVisibility(false);
			try {
				Bundle bundle = result.getResult();
				// The account needs user consent; the returned intent is launched, and a RESULT_OK
				// in onActivityResult repeats the request.
				if (bundle.containsKey(AccountManager.KEY_INTENT)) {
					Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, RC_AUTHENTICATOR_INTENT);
				} else {
					// Success: the token goes to a file, and the account name is stored under the
					// key that the spinner listener and setDefaultValue read. Automatic mode is
					// then persisted in place of manual.
					token = bundle
							.getString(AccountManager.KEY_AUTHTOKEN);
					DesEncrypter.saveAuthTokenToFile(getActivity(), token);
					PreferenceManager prefHelper = PreferenceManager
							.getInstance(getActivity());
					prefHelper.setPreferenceValue(
							"key_mail_user_auto",
							account.name);
					prefHelper.setUsingAutomaticMailConfiguration(true);
					prefHelper.setUsingManualMailConfiguration(false);
					Toast.makeText(getActivity(),
							getString(R.string.automatic_account_set_toast),
							500).show();
					checkMark.setVisibility(View.VISIBLE);
				}
			} catch (OperationCanceledException e) {
				// Cancellation is only logged; the checkmark stays hidden from the start of the
				// request.
				e.printStackTrace();
			} catch (AuthenticatorException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), e.getMessage(), 500).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), e.getMessage(), 500).show();
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the consent screen repeats the token request for the same account.
		if (resultCode == Activity.RESULT_OK) {
			getAuthenticationToken(account);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
