/*
 * Shows a single-choice dialog over the mail provider names from resources, with the current value
 * preselected, and reports the tapped name to an optional listener. Title and current value travel
 * in the arguments bundle. The listener is only a field, so a recreated instance needs it set
 * again.
 */
package com.quarenix.capptura.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.quarenix.capptura.R;

import java.util.Arrays;

public class PreferenceRadioGroupDialogFragment extends DialogFragment {

	public static final String DIALOG_TITLE = "dialog_title";
	public static final String CURRENT_VALUE = "current_value";
	private OnPreferenceRadioGroupSelected listener;

	public interface OnPreferenceRadioGroupSelected {
		void optionSelected(String selectedText);
	}

	static PreferenceRadioGroupDialogFragment newInstance(String title,
			String currentValue) {
		Bundle bundle = new Bundle();
		bundle.putString(DIALOG_TITLE, title);
		bundle.putString(CURRENT_VALUE, currentValue);

		PreferenceRadioGroupDialogFragment frg = new PreferenceRadioGroupDialogFragment();
		frg.setArguments(bundle);
		return frg;
	}

	public void setOnPreferenceRadioGroupSelected(
			OnPreferenceRadioGroupSelected listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] providers = getResources().getStringArray(
				R.array.mail_providers);
		// indexOf gives -1 for a null value or one not in the list, and -1 makes
		// setSingleChoiceItems check nothing. With the providers used in the tests, "Outlook"
		// gives 1.
		int checked = Arrays.asList(providers).indexOf(
				getArguments().getString(CURRENT_VALUE));

		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString(DIALOG_TITLE))
				.setSingleChoiceItems(providers, checked,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// A tap only reports the name and does not dismiss the dialog.
								if (listener != null) {
									listener.optionSelected(providers[which]);
								}
							}
						}).create();
	}
}
