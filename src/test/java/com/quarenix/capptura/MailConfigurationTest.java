/*
 * Drives the mail configuration screen under Robolectric and checks what ends up in preferences
 * and in the token file. The tests cover picking a Google account for automatic mode, entering
 * provider, user and password for manual mode, the cases where nothing must be stored, and
 * restoring each choice when the screen is built again. Dialogs and posted work take effect only
 * when the main looper is idled, so every interaction is followed by idle before anything is
 * checked.
 */
package com.quarenix.capptura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarenix.capptura.data.manager.PreferenceManager;
import com.quarenix.capptura.ui.activity.MainActivity;
import com.quarenix.capptura.ui.fragment.MailConfigurationFragment;
import com.quarenix.capptura.util.DesEncrypter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MailConfigurationTest {

	@Test
	public void automaticSetUpGetsTheChosenAccountsToken() throws Exception {
		// This first activity is never set up and only gives AccountManager a context, so the
		// accounts exist before the screen below is created and can fill its spinner.
		Activity activity = Robolectric.buildActivity(MainActivity.class).get();
		AccountManager accountManager = AccountManager.get(activity);
		Account first = new Account("first@gmail.com", "com.google");
		Account second = new Account("second@gmail.com", "com.google");
		shadowOf(accountManager).addAccount(first);
		shadowOf(accountManager).addAccount(second);
		shadowOf(accountManager).addAuthenticator("com.google");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.findViewById(R.id.radio_automatic).performClick();
		((Spinner) activity.findViewById(R.id.accounts_spinner)).setSelection(1);
		idle();
		// Picking the second account starts an activity for result, and its intent is kept so the
		// result can be delivered back to it.
		Intent authenticator = shadowOf(activity).peekNextStartedActivityForResult().intent;
		// The token is set before the result arrives, so the screen's request for the mail scope
		// token finds it.
		accountManager.setAuthToken(second,
				MailConfigurationFragment.OAUTH2_HTTPS_MAIL_GOOGLE_COM, "token");
		shadowOf(activity).receiveResult(authenticator, Activity.RESULT_OK, null);
		idle();

		PreferenceManager preferences = PreferenceManager.getInstance(activity);
		assertEquals("second@gmail.com", preferences.getPreferenceValue("key_mail_user_auto"));
		assertTrue(preferences.isUsingAutomaticMailConfiguration());
		assertFalse(preferences.isUsingManualMailConfiguration());
		assertEquals(activity.getString(R.string.automatic_account_set_toast),
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.automatic_checkmark).getVisibility());
		// The file holds Base64 ciphertext, and decrypting it with the stored key must give back
		// the token.
		assertEquals("token", new DesEncrypter(DesEncrypter.getKey(activity))
				.decrypt(new String(Files.readAllBytes(activity.getFileStreamPath(
						"auth_token").toPath()), "UTF-8")));

		// A new activity has only stored preferences to go on, so this checks that the mode, the
		// account position and the checkmark are restored.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_automatic)).isChecked());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.accounts_spinner))
				.getSelectedItemPosition());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.automatic_checkmark).getVisibility());
	}

	@Test
	public void manualSetUpKeepsProviderUserAndEncryptedPassword() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		activity.findViewById(R.id.radio_manual).performClick();
		idle();
		// Picks the second provider, which the assertions below show is "Outlook".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		// The provider pick is followed by two text dialogs in turn: the user first, then the
		// password.
		answer("user@outlook.com");
		answer("secret");

		PreferenceManager preferences = PreferenceManager.getInstance(activity);
		assertEquals("Outlook", preferences.getPreferenceValue("key_mail_provider"));
		assertEquals("user@outlook.com", preferences.getPreferenceValue("key_mail_user"));
		String password = preferences.getPreferenceValue("key_mail_password");
		// The password is stored as ciphertext, never as the typed text.
		assertFalse(password.contains("secret"));
		assertEquals("secret", new DesEncrypter(DesEncrypter.getKey(activity)).decrypt(password));
		assertTrue(preferences.isUsingManualMailConfiguration());
		assertFalse(preferences.isUsingAutomaticMailConfiguration());

		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.radio_manual)).isChecked());
		assertEquals("Outlook", description(activity, R.id.preference_mail_provider));
		assertEquals("user@outlook.com", description(activity, R.id.preference_mail_user));
		// Reopening the provider dialog must preselect the stored provider at position 1.
		activity.findViewById(R.id.preference_mail_provider).performClick();
		idle();
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView()
				.getCheckedItemPosition());
	}

	@Test
	public void noAccountIsSetUpUnchosenOrAfterLeaving() {
		// The controller is kept so the same activity can later be paused, stopped and destroyed.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
		AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
		Account account = new Account("first@gmail.com", "com.google");
		shadowOf(accountManager).addAccount(account);
		shadowOf(accountManager).addAuthenticator("com.google");
		accountManager.setAuthToken(account,
				MailConfigurationFragment.OAUTH2_HTTPS_MAIL_GOOGLE_COM, "token");
		// An account with a token ready is not enough on its own: without a choice nothing is
		// stored.
		PreferenceManager preferences = PreferenceManager.getInstance(
				screen.setup().get());
		idle();
		assertFalse(preferences.isUsingAutomaticMailConfiguration());

		// Choosing automatic and then leaving before an account is picked must still leave the
		// flag false.
		screen.get().findViewById(R.id.radio_automatic).performClick();
		screen.pause().stop().destroy();
		idle();
		assertFalse(preferences.isUsingAutomaticMailConfiguration());
	}

	@Test
	public void setButtonWithNoAccountAsksForNothing() {
		// The stored flag claims automatic mode, but with no accounts the set button must leave
		// the checkmark invisible.
		PreferenceManager.getInstance(RuntimeEnvironment.getApplication())
				.setUsingAutomaticMailConfiguration(true);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.automatic_text_button).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.automatic_checkmark).getVisibility());
	}

	/**
	 * Types into the latest dialog's input field, confirms with the positive button, then runs the
	 * resulting work.
	 */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.input_text)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Reads the short description of a CustomPreference row found by its id.
	 */
	private static String description(Activity activity, int preference) {
		return ((TextView) activity.findViewById(preference).findViewById(
				R.id.preference_short_description)).getText().toString();
	}

	/**
	 * Runs the tasks queued on the main looper, so dialogs and posted callbacks happen before the
	 * next step.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
