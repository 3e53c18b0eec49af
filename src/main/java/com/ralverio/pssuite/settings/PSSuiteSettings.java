/*
 * Top-level settings screen that loads its preference list from XML and adds sounds. Clicks on the
 * background and key_tone entries play a click, as do selection changes after a key press, and
 * back plays a cancel tone. Its constants are shared with the background classes, where color
 * values below 2 are named modes and values from 2 up are manual colors.
 */
package com.ralverio.pssuite.settings;

import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.sound.SoundPlayer;

public class PSSuiteSettings extends PreferenceActivity {

	public static final String BG_SETTINGS_SELECTED_THEME = "SelectedTheme";
	/**
	 * MANUAL_MODE and DEFAULT_COLOR both equal 2, so manual color index i is color value i + 2,
	 * and index 0 is value 2.
	 */
	public static final int MANUAL_MODE = 2;
	public static final int DEFAULT_THEME = 0;
    public static final int DEFAULT_COLOR = 2;
    public static final String SETTING_KEY_TONE = "key_tone";

    /**
     * Stays false until the first key event, so the selection made when the list first appears is
     * silent.
     */
    private boolean mKeyPressed = false;
    private final SoundPlayer sndPlayer = SoundPlayer.getInstance();

	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preference);
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        ListView lv = getListView();
        lv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Flag when any key is pressed
                mKeyPressed = true;
                return false;
            }
        });

        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent,
                    final View view, final int position, final long id) {
                if (mKeyPressed) {
                    sndPlayer.playClick();
                }
            }
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // Both keys must exist in settings_preference, or findPreference returns null and the
        // listener call fails.
        Preference backgroundPref = findPreference("background_preference");
        backgroundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                sndPlayer.playClick();
                // Returning false lets the preference go on to its default click handling.
                return false;
            }
        });

        Preference soundPref = findPreference(SETTING_KEY_TONE);
        soundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                sndPlayer.playClick();
                return false;
            }
        });
	}

    @Override
    public void onBackPressed() {
        sndPlayer.play(SoundPlayer.CANCEL);
        super.onBackPressed();
    }
}
