/*
 * Screen for the background theme and color, which keeps a separate color for each theme. A color
 * value below 2 is stored as that mode with index 0. A value of 2 or more is stored as manual mode
 * with index value minus 2, under the theme's BG_SETTINGS_MODE and BG_SETTINGS_INDEX keys. Picking
 * a theme loads its stored pair into the color preference, and picking a color writes the pair
 * under the current theme. Both paths go through updatePreference, which also refreshes the color
 * summary.
 */
package com.ralverio.pssuite.settings;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.sound.SoundPlayer;

public class BackgroundSetting extends PreferenceActivity {
	private static final String BG_SETTINGS_COLOR = "background_color";
	private static final String BG_SETTINGS_THEME = "background_theme";
	private String[] mThemeNames;
	private String[] mColorNames;
	ListPreference themePref;
	ListPreference colorPref;
	private String mCurValue = null;
	private boolean mKeyPressed = false;
	private final SoundPlayer sndPlayer = SoundPlayer.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.backgroundpref);
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		mThemeNames = getResources().getStringArray(R.array.themes_names);
		mColorNames = getResources().getStringArray(
				R.array.background_color_names);

		themePref = (ListPreference) findPreference(BG_SETTINGS_THEME);
		// The XML entry for this key must be a BackgroundColorPreference, or the cast fails.
		colorPref = (BackgroundColorPreference) findPreference(BG_SETTINGS_COLOR);
		themePref.setSummary(String
				.format(getString(R.string.settings_string_theme_summary),
						themePref.getEntry() == null ? mThemeNames[0]
								: themePref.getEntry()));
		// With no stored value, the summary shows name 2 formatted with 3 (DEFAULT_COLOR + 1).
		// That matches color 4, which updatePreference uses for a null color. Value 5 would show
		// 4, and a non-numeric value makes parseInt throw.
		if (colorPref.getValue() == null) {
			mCurValue = String.format(mColorNames[2],
					(PSSuiteSettings.DEFAULT_COLOR + 1));
		} else if (Integer.parseInt(colorPref.getValue()) < 2) {
			mCurValue = mColorNames[Integer.parseInt(colorPref.getValue())];
		} else {
			mCurValue = String.format(mColorNames[2],
					(Integer.parseInt(colorPref.getValue())
							- PSSuiteSettings.DEFAULT_COLOR + 1));
		}

		colorPref.setSummary(String.format(
				getString(R.string.settings_string_color_summary), mCurValue));

		// The new value must be one of the theme entry values, because its index selects the
		// per-theme keys. null is passed because the theme branch reads the color from storage.
		themePref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(final Preference
							preference, Object newValue) {
						final String selectedTheme = (String) newValue;
						int index = themePref.findIndexOfValue(selectedTheme);
						updatePreference(index, preference, null);
						// Returning true lets ListPreference save the new value.
						return true;
					}
				});

		themePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				sndPlayer.playClick();
				return false;
			}
		});

		colorPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(final Preference
							preference, Object newValue) {
						// The color is filed under whichever theme is currently chosen, so a theme
						// value must already be set for the index to be valid.
						String currentTheme = themePref.getValue();
						int index = themePref.findIndexOfValue(currentTheme);
						updatePreference(index, preference, (String) newValue);
						return true;
					}
				});

		colorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				sndPlayer.playClick();
				return false;
			}
		});

		ListView lv = getListView();
		lv.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The flag is never cleared, so selection sounds start with the first key event
				// and the selection made when the list opens stays silent.
				mKeyPressed = true;
				return false;
			}
		});

		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (mKeyPressed) {
					sndPlayer.playClick();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * pref's key picks the branch: the theme key loads the stored pair for whichTheme, and any
	 * other key saves value under it.
	 */
	private void updatePreference(int whichTheme, final Preference pref,
			String value) {
		PreferenceManager pm = getPreferenceManager();
		SharedPreferences.Editor prefEditor = pref.getEditor();
		int color;
		int mode;
		int index;
		if (!TextUtils.isEmpty(pref.getKey())
				&& pref.getKey().equals(BG_SETTINGS_THEME)) {
			// With nothing stored, the defaults give manual mode and index 2, so color = 2 + 2 =
			// 4; a stored mode of 1 gives color 1.
			mode = pm.getSharedPreferences().getInt(
					Constants.BG_SETTINGS_MODE[whichTheme],
					PSSuiteSettings.MANUAL_MODE);
			index = pm.getSharedPreferences().getInt(
					Constants.BG_SETTINGS_INDEX[whichTheme],
					PSSuiteSettings.DEFAULT_COLOR);
			if (mode == PSSuiteSettings.MANUAL_MODE) {
				color = index + PSSuiteSettings.DEFAULT_COLOR;
			} else {
				color = mode;
			}
			prefEditor.putInt(PSSuiteSettings.BG_SETTINGS_SELECTED_THEME,
					whichTheme);
			// setValue saves without calling the change listener, so the pair just read is not
			// written back.
			colorPref.setValue(String.valueOf(color));
			themePref.setSummary(String.format(
					getString(R.string.settings_string_theme_summary),
					mThemeNames[whichTheme]));
		} else {
			if (value == null) {
				color = 4;
			} else {
				color = Integer.parseInt(value);
			}
			// For example, "7" gives mode 2 and index 5, while "1" gives mode 1 with the default
			// theme index 0.
			if (color < PSSuiteSettings.MANUAL_MODE) {
				mode = color;
				index = PSSuiteSettings.DEFAULT_THEME;
			} else {
				mode = PSSuiteSettings.MANUAL_MODE;
				index = color - PSSuiteSettings.DEFAULT_COLOR;
			}
			prefEditor.putInt(Constants.BG_SETTINGS_MODE[whichTheme], mode);
			prefEditor.putInt(Constants.BG_SETTINGS_INDEX[whichTheme], index);

		}
		prefEditor.commit();
		// Color 4 shows name 2 formatted with 3; colors 0 and 1 show their own names.
		if (color < PSSuiteSettings.DEFAULT_COLOR) {
			mCurValue = mColorNames[color];
		} else {
			mCurValue = String.format(mColorNames[PSSuiteSettings.MANUAL_MODE],
					(color - PSSuiteSettings.DEFAULT_COLOR + 1));
		}

		colorPref.setSummary(String.format(
				getString(R.string.settings_string_color_summary), mCurValue));
	}

	@Override
	public void onBackPressed() {
		// The cancel sound plays before super finishes the activity.
		sndPlayer.play(SoundPlayer.CANCEL);
		super.onBackPressed();
	}
}
