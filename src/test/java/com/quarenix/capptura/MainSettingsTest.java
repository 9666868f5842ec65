/*
 * Checks the main settings screen under Robolectric. The launcher must open MainActivity with both
 * fragments and nothing chosen, the admin checkbox must follow and change the device admin state,
 * and the video recording checkbox must show its warning until the warning is accepted once.
 */
package com.quarenix.capptura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.quarenix.capptura.data.manager.PreferenceManager;
import com.quarenix.capptura.receiver.AdminReceiver;
import com.quarenix.capptura.ui.activity.MainActivity;
import com.quarenix.capptura.ui.fragment.MailConfigurationFragment;
import com.quarenix.capptura.ui.fragment.MainSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

	@Test
	public void launcherShowsMainSettingsAndMailSetUp() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// The manifest's launcher entry must point at MainActivity.
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		FragmentActivity activity = Robolectric.buildActivity(MainActivity.class,
				launcher).setup().get();

		assertTrue(activity.getSupportFragmentManager().findFragmentById(
				R.id.main_settings_fragment) instanceof MainSettingsFragment);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(
				R.id.mail_configuration_fragment) instanceof MailConfigurationFragment);
		// On a fresh install the flight mode row is gone and neither mail mode is selected.
		assertEquals(View.GONE, activity.findViewById(R.id.preference_flight_mode)
				.getVisibility());
		assertFalse(((RadioButton) activity.findViewById(R.id.radio_automatic)).isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.radio_manual)).isChecked());
	}

	@Test
	public void adminBoxAddsAndRemovesTheAdmin() {
		Context context = RuntimeEnvironment.getApplication();
		ComponentName admin = new ComponentName(context, AdminReceiver.class);
		DevicePolicyManager manager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The admin is made active before setup, so the box must show the DevicePolicyManager
		// state.
		shadowOf(manager).setActiveAdmin(admin);
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		Activity activity = controller.get();
		CheckBox box = (CheckBox) activity.findViewById(R.id.admin_preference)
				.findViewById(R.id.preference_checkbox);
		assertTrue(box.isChecked());

		// Unchecking removes the admin at once, with no confirmation.
		box.performClick();
		assertFalse(manager.isAdminActive(admin));

		// Checking again cannot grant the rights directly. It starts the system add-admin screen
		// for result, passing the receiver and an explanation.
		box.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, intent.getAction());
		assertEquals(admin, intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(activity.getString(R.string.add_admin_extra_app_text),
				intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
		// The add-admin screen never answers here, so after pause and resume the box rereads the
		// inactive state and shows unchecked.
		controller.pause().resume();
		assertFalse(box.isChecked());
	}

	@Test
	public void videoRecordingShowsTheWarningUntilAccepted() {
		Activity activity = Robolectric.buildActivity(MainActivity.class)
				.setup().get();
		CheckBox box = (CheckBox) activity.findViewById(
				R.id.preference_video_recording).findViewById(
				R.id.preference_checkbox);
		PreferenceManager preferences = PreferenceManager.getInstance(activity);

		// The click stores "true" before the warning shows, and cancelling must undo both the box
		// and the stored value.
		box.performClick();
		assertEquals("true", preferences.getPreferenceValue("key_video_recording"));
		clickButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(box.isChecked());
		assertEquals("false", preferences.getPreferenceValue("key_video_recording"));

		box.performClick();
		clickButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(box.isChecked());
		// Once the warning is accepted, unchecking and checking again must not bring it back.
		box.performClick();
		box.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// clickButton cleared the tracked dialog, so null here means no new dialog was shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A new activity reads the stored value, so the box stays checked.
		assertTrue(((CheckBox) Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.preference_video_recording)
				.findViewById(R.id.preference_checkbox)).isChecked());
	}

	/**
	 * Runs pending work and checks that the latest dialog is the video warning. Then it presses
	 * the given button, runs the callbacks, and clears the tracked dialog so later checks see only
	 * new dialogs.
	 */
	private static void clickButton(int button) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(
				R.string.video_recording_warning_text), shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
	}
}
