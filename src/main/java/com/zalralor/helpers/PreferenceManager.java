/*
 * Reads and writes values in a private shared-preferences file named by PREFERENCE_LOGIN, keyed by
 * the string constants declared here. It also exposes the app's default preferences as a map.
 * Setters reuse one editor created in the constructor and commit each change right away. Getters
 * fall back to false, null or 0 when a key is absent.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceManager {
	
	private SharedPreferences settings;
	private SharedPreferences generalPreferences;
	/**
	 * A single editor shared by both setters; each setter commits its own change before returning.
	 */
	private SharedPreferences.Editor editor;

	// Keys for the preferences
	public static final String IS_CONNECTED = "is_connected";
	public static final String IS_KEEP_LOGGEDIN = "isKeepLoggedIn";
	public static final String IS_LOGGEDIN_TWITTER = "isLoggedInTwitter";
	public static final String IS_LOGGEDIN_FOURSQUARE = "isLoggedInFoursquare";

	public static final String PREFERENCE_FOURSQUARE_USERNAME= "foursquare_username";
	public static final String PREFERENCE_FOURSQUARE_PASS = "foursquare_pass";
	public static final String PREFERENCE_TWITTER_USERNAME = "twitter_username";
	public static final String PREFERENCE_TWITTER_PASS = "twitter_pass";
	
	public static final String PREFERENCE_PUSH_SERVICE_CHECK_INTERVAL = "push_service_check_interval";
	public static final String PREFERENCE_PUSH_SERVICE_LAST_CHECKED = "push_service_last_check";
	
	public static final String PREFERENCE_IS_MUSIC_AT_STARTUP = "is_music_at_startup";
	public static final String PREFERENCE_IS_PLAYER_OPEN = "is_player_open";
	public static final String PREFERENCE_IS_PLAYER_INCLUDE = "is_player_include"; 
	
	public static final String IS_ALREDY_RUN = "is_already_run";
	public static final String PREFERENCE_BAND_NAME= "bandName";
	public static final String PREFERENCE_IS_DYNAMIC_CONFIGURATION = "is_dynamic_configuration"; 
	public static final String PREFERENCE_LOGIN = "login_preference";

	public PreferenceManager(Context context) {
		// Opens the private file; the values written by the setters go here.
		settings = context.getSharedPreferences(PREFERENCE_LOGIN, Context.MODE_PRIVATE);
		editor = settings.edit();
		// A separate default-preferences file that this class only reads, through
		// getGeneralPreferences.
		generalPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setBooleanPreference(String key, boolean preference) {
			editor.putBoolean(key, preference);
			// commit writes synchronously, so the value can be read back as soon as the call
			// returns.
			editor.commit();
	}
	public void setStringPreference(String key, String preference) {
		editor.putString(key, preference);
		editor.commit();
	}

	public boolean getBooleanPreference(String key) {
		// An absent key gives false; a key stored under another type throws ClassCastException.
		return settings.getBoolean(key, false);
	}
	public String getStringPreference(String key) {
		// An absent key gives null, so callers must check before using the result.
		return settings.getString(key, null);
	}
	public int getIntPreference(String key) {
		// An absent key gives 0.
		return settings.getInt(key, 0);
	}
	
	public Map<String, ?> getGeneralPreferences() {
		// Returns every entry in the default preferences file at the time of the call.
		return generalPreferences.getAll();
	}
}
