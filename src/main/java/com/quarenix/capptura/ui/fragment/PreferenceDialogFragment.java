/*
 * Single-line text input dialog that returns its value through a listener. The factory overloads
 * all funnel into one that stores the title, default text and password flag in the arguments
 * bundle. onCreateDialog reads that bundle to build an AlertDialog with OK and Cancel, and the
 * caller reads the entry with getTextValue inside the listener callback.
 */
package com.quarenix.capptura.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.quarenix.capptura.R;

public class PreferenceDialogFragment extends DialogFragment {

	public static final String DIALOG_TITLE = "dialog_title";
	public static final String DEFAULT_VALUE = "default_value";
	public static final String IS_PASSWORD = "is_password";
	private EditText inputText;
	/**
	 * Held only as a field, not in the arguments; when it is null, the buttons just close the
	 * dialog.
	 */
	private OnDialogResponseListener listener;

	public interface OnDialogResponseListener {
		void positiveClicked(PreferenceDialogFragment sender);

		void negativeClicked(PreferenceDialogFragment sender);
	}

	/**
	 * The shorter overloads default to a visible field and empty text.
	 */
	static PreferenceDialogFragment newInstance(String title) {	
		return newInstance(title, false, "");
	}
	
	static PreferenceDialogFragment newInstance(String title, String defaultValue) {
		return newInstance(title, false, defaultValue);
	}

	static PreferenceDialogFragment newInstance(String title, boolean password) {	
		return newInstance(title, password, "");
	}
	
	static PreferenceDialogFragment newInstance(String title, boolean password, String defaultValue) {
		Bundle bundle = new Bundle();
		bundle.putString(DIALOG_TITLE, title);
		bundle.putString(DEFAULT_VALUE, defaultValue);
		bundle.putBoolean(IS_PASSWORD, password);
		
		PreferenceDialogFragment frg = new PreferenceDialogFragment();
		frg.setArguments(bundle);
		return frg;
	}

	public void setOnDialogResponseListener(OnDialogResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String title = getArguments().getString(DIALOG_TITLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The AlertDialog button dismisses the dialog after this callback
								// returns.
								if (listener != null) {
									listener.positiveClicked(PreferenceDialogFragment.this);
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (listener != null) {
									listener.negativeClicked(PreferenceDialogFragment.this);
								}
							}
						});

		// Inflated with a null parent because setView attaches it to the dialog.
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.preference_dialog, null);

		if (v != null) {
			inputText = (EditText) v.findViewById(R.id.input_text);

			boolean isPassword = getArguments().getBoolean(IS_PASSWORD);

			// Only masks what is displayed; the text is still passed in and returned in plain
			// form.
			if (isPassword) {
				inputText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			
			inputText.setText(getArguments().getString(DEFAULT_VALUE));
		}
		
		builder.setView(v);

		return builder.create();
	}

	/**
	 * Returns null until onCreateDialog has created the field.
	 */
	public String getTextValue() {
		return inputText != null ? inputText.getText().toString() : null;
	}
}
