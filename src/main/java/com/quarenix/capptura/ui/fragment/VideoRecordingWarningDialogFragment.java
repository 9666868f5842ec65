/*
 * Warns before video recording is enabled. Accept records that the warning was seen and then calls
 * onVideoRecordingEnabled. Cancel or the back key cancels the dialog, and the listener hears of
 * that only through onCancel as onVideoRecordingCanceled.
 */
package com.quarenix.capptura.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.quarenix.capptura.R;
import com.quarenix.capptura.data.manager.PreferenceManager;

public class VideoRecordingWarningDialogFragment extends DialogFragment {

	private VideoRecordingPreferenceListener listener;

	public interface VideoRecordingPreferenceListener {
		void onVideoRecordingCanceled();

		void onVideoRecordingEnabled();
	}

	static VideoRecordingWarningDialogFragment newInstance() {
		return new VideoRecordingWarningDialogFragment();
	}

	public void setOnVideoRecordingPreferenceListener(
			VideoRecordingPreferenceListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.video_recording_warning_title)
				.setMessage(R.string.video_recording_warning_text)
				.setPositiveButton(R.string.accept,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// This is saved before the listener runs, so
								// hasToShowVideoWarningMessage already gives false inside
								// onVideoRecordingEnabled.
								PreferenceManager.getInstance(getActivity())
										.setVideoWarningMessageSeen();
								if (listener != null) {
									listener.onVideoRecordingEnabled();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// cancel, not dismiss, is used so that onCancel below runs and one
								// path serves both the button and the back key.
								dialog.cancel();
							}
						}).create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onVideoRecordingCanceled();
		}
	}
}
