package de.lansanix.healthcare.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import de.lansanix.healthcare.R;

import java.util.Locale;

/**
 * Language setting. A choice is stored as the int "language" (0 = German, 1 = Turkish) that
 * SplashScreenActivity reads, applied as the locale, and reported to MainActivity with RESULT_OK
 * so that it rebuilds its tabs.
 */
public class SettingsActivity extends PreferenceActivity {

	private SharedPreferences preferences;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_activity_layout);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The list is not persisted itself; it shows the stored int code as its value.
		ListPreference languagePreference = (ListPreference) findPreference("languagePreference");
		languagePreference.setValue(String.valueOf(preferences.getInt("language", 0)));
		languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int language = Integer.parseInt(newValue.toString());
				preferences.edit().putInt("language", language).commit();
				setLanguage(language);

				setResult(RESULT_OK);
				finish();
				return true;
			}
		});
	}

	/**
	 * Applies the locale the same way SplashScreenActivity does.
	 */
	private void setLanguage(int language) {
		Locale locale = (language == 1) ? new Locale("tr", "TR") : Locale.GERMAN;
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.setToDefaults();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}
}
