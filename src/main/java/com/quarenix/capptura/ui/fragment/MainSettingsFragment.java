/*
 * Settings screen that toggles device-administrator rights for the app's AdminReceiver and warns
 * when video recording is turned on. CustomPreference checkbox clicks arrive in checkBoxClicked.
 * Admin activation goes through the system add-admin screen, and onResume sets the checkbox to the
 * real admin state each time the fragment resumes, so a declined request is reflected on return.
 * The video warning dialog reports back through the listener methods, and cancelling it unchecks
 * the preference.
 */
package com.quarenix.capptura.ui.fragment;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarenix.capptura.R;
import com.quarenix.capptura.data.manager.PreferenceManager;
import com.quarenix.capptura.receiver.AdminReceiver;
import com.quarenix.capptura.ui.component.CustomPreference;

public class MainSettingsFragment extends Fragment implements
		CustomPreference.OnCheckBoxClickedListener,
		VideoRecordingWarningDialogFragment.VideoRecordingPreferenceListener {

	private static final int REQUEST_CODE_ENABLE_ADMIN = 1;
	private DevicePolicyManager devicePolicyManager;
	private ComponentName componentName;
	private CustomPreference adminPreference;
	private PreferenceManager preferenceManager;
	private CustomPreference videoRecordingPreference;

	private CustomPreference flightModePreference;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		return inflater.inflate(R.layout.main_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adminPreference = (CustomPreference) view
				.findViewById(R.id.admin_preference);

		videoRecordingPreference = (CustomPreference) view
				.findViewById(R.id.preference_video_recording);
		
		adminPreference.setOnCheckBoxClickedListener(this);
		videoRecordingPreference.setOnCheckBoxClickedListener(this);

		flightModePreference = (CustomPreference) view
				.findViewById(R.id.preference_flight_mode);

		// Hidden from API 17 onward, because JELLY_BEAN is API 16 and the test is strictly
		// greater.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			flightModePreference.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must be set before onResume calls isActiveAdmin; onActivityCreated runs earlier in the
		// lifecycle.
		devicePolicyManager = (DevicePolicyManager) getActivity()
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		componentName = new ComponentName(getActivity(), AdminReceiver.class);
		preferenceManager = PreferenceManager.getInstance(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("capptura", "main fragment onDestroy");
	}

	@Override
	public void checkBoxClicked(CustomPreference view, boolean checked) {
		if (view == adminPreference) {
			// Acts only when the requested state differs from the actual admin state.
			if (checked != isActiveAdmin()) {
				if (checked) {
					Intent intent = new Intent(
							DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(
							DevicePolicyManager.EXTRA_DEVICE_ADMIN,
							componentName);
					intent.putExtra(
							DevicePolicyManager.EXTRA_ADD_EXPLANATION,
							getString(R.string.add_admin_extra_app_text));
					// The outcome is picked up by setAdminChecked in onResume once the system
					// screen closes.
					startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
				} else {
					try {
						devicePolicyManager.removeActiveAdmin(componentName);
					} catch (SecurityException exception) {
						// TODO: mostar toast indicando que no ha sido posible
						// deshabilitar los privilegios de administrador de la
						// app.
					}
				}
			}
		} else if (view == videoRecordingPreference) {
			// Unchecking needs no prompt.
			if (checked) {
				showVideoRecordingWarning();
			}
		}
	}

	private void showVideoRecordingWarning() {
		// The dialog appears only while the stored flag asks for it.
		if (preferenceManager.hasToShowVideoWarningMessage()) {
			VideoRecordingWarningDialogFragment newFragment = VideoRecordingWarningDialogFragment
					.newInstance();
			newFragment.setOnVideoRecordingPreferenceListener(this);
			newFragment.show(getChildFragmentManager(), "ProgressDialog");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setAdminChecked();
	}

	/**
	 * Reflects the actual admin state, overriding whatever the user last clicked.
	 */
	private void setAdminChecked() {
		adminPreference.setCheckBoxChecked(isActiveAdmin());
	}

	private boolean isActiveAdmin() {
		return devicePolicyManager.isAdminActive(componentName);
	}
	
	@Override
	public void onVideoRecordingCanceled() {
		// Cancelling the warning reverts the checkbox to unchecked.
		videoRecordingPreference.setCheckBoxChecked(false);
	}

	/**
	 * Confirming leaves the checkbox checked, so there is nothing to do.
	 */
	@Override
	public void onVideoRecordingEnabled() {
	}
}
