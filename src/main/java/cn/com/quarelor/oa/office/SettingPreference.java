/*
 * Wraps one shared-preferences file. Writes go through a single editor on a private-mode handle,
 * and each write is committed at once. Reads use a second handle to the same file, opened in
 * multi-process mode.
 */
package cn.com.quarelor.oa.office;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPreference {
	public static final String PREFS_NAME = "MyPrefsFile";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;

	public SettingPreference(Context context) {
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
		editor = settings.edit();
	}

	// Save value in preference
	public boolean setSettingParam(String key, boolean value) {
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean setSettingParam(String key, String value) {
		editor.putString(key, value);
		return editor.commit();
	}

	public boolean setSettingParam(String key, int value) {
		editor.putInt(key, value);
		return editor.commit();
	}

	public boolean setSettingParam(String key, float value) {
		editor.putFloat(key, value);
		return editor.commit();
	}

	// Read value from preference
	public boolean getSettingParam(String key, boolean value) {
		return sharedPreferences.getBoolean(key, value);
	}

	public String getSettingParam(String key, String value) {
		return sharedPreferences.getString(key, value);
	}

	public float getSettingParam(String key, float value) {
		return sharedPreferences.getFloat(key, value);
	}

	public int getSettingParam(String key, int value) {
		return sharedPreferences.getInt(key, value);
	}
}
