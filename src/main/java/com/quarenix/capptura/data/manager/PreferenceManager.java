/*
 * Keeps one shared wrapper around the app's default SharedPreferences and stores every value as a
 * string. Callers get it through getInstance and then read or write raw strings by key, or use
 * typed helpers that parse those strings into boolean flags and double coordinates. An unset key
 * reads as "", so the mail flags start false, the video warning starts pending and the coordinates
 * start at 0.
 */
package com.quarenix.capptura.data.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

	private static final String KEY_AUTOMATIC_MAIL = "key_automatic_mail_configuration";
	private static final String KEY_MANUAL_MAIL = "key_manual_mail_configuration";
	private static final String KEY_VIDEO_WARNING_SEEN = "key_video_warning_seen";
	private static PreferenceManager instance;
	private final Context context;
	private final SharedPreferences preferences;

	private PreferenceManager(Context context) {
		this.context = context;
		preferences = android.preference.PreferenceManager
				.getDefaultSharedPreferences(context);
	}

	/**
	 * Only the application context is held, so an Activity passed in is never retained. A
	 * different application context replaces the instance.
	 */
	public static synchronized PreferenceManager getInstance(Context context) {
		if (instance == null
				|| instance.context != context.getApplicationContext()) {
			instance = new PreferenceManager(context.getApplicationContext());
		}
		return instance;
	}

	public String getPreferenceValue(String key) {
		return preferences.getString(key, "");
	}

	public void setPreferenceValue(String key, String value) {
		// apply updates the in-memory map at once and writes to disk later, so a following
		// getPreferenceValue already sees the new value.
		preferences.edit().putString(key, value).apply();
	}

	public boolean isUsingAutomaticMailConfiguration() {
		// parseBoolean is true only for "true" in any letter case, so "" or any other text reads
		// as false.
		return Boolean.parseBoolean(getPreferenceValue(KEY_AUTOMATIC_MAIL));
	}

	public void setUsingAutomaticMailConfiguration(boolean using) {
		setPreferenceValue(KEY_AUTOMATIC_MAIL, String.valueOf(using));
	}

	public boolean isUsingManualMailConfiguration() {
		return Boolean.parseBoolean(getPreferenceValue(KEY_MANUAL_MAIL));
	}

	public void setUsingManualMailConfiguration(boolean using) {
		setPreferenceValue(KEY_MANUAL_MAIL, String.valueOf(using));
	}

	public boolean hasToShowVideoWarningMessage() {
		return !Boolean.parseBoolean(getPreferenceValue(KEY_VIDEO_WARNING_SEEN));
	}

	public void setVideoWarningMessageSeen() {
		setPreferenceValue(KEY_VIDEO_WARNING_SEEN, String.valueOf(true));
	}

	public double getLatitud() {
		return getDouble("key_latitud");
	}

	public double getLongitud() {
		return getDouble("key_longitud");
	}

	private double getDouble(String key) {
		String value = getPreferenceValue(key);
		// Unset ("") gives 0, while other non-numeric text makes parseDouble throw
		// NumberFormatException. For example, a stored "40.4168" gives 40.4168.
		return value.isEmpty() ? 0 : Double.parseDouble(value);
	}
}
