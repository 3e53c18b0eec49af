/*
 * Adds an animated wave surface to a given root layout and sets it up from the saved theme
 * settings. loadBackground builds a PsWaveSurfaceView, and only if it was built and reports its
 * native library loaded does it attach it and read theme, mode and index from the default shared
 * preferences. If construction throws, the error is logged and the layout keeps whatever
 * background it already has.
 */
package com.ralverio.pssuite.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.settings.PSSuiteSettings;
import com.sonyericsson.android.pswave.PsWaveSurfaceView;

/** @brief manage background and theme. */
public class WaveBackgroundHandler {

    private static final String TAG = WaveBackgroundHandler.class.getName();
    private PsWaveSurfaceView mWaveBackground;
    private Activity mContext;

    public WaveBackgroundHandler(final Activity context) {
        mContext = context;
    }

    public void loadBackground(final ViewGroup rootLayout) {
        // Throwable rather than Exception is caught, so an Error raised while building the surface
        // is logged instead of stopping the caller.
        try {
            mWaveBackground = new PsWaveSurfaceView(mContext);
        } catch (final Throwable te) {
            Log.e(TAG,
                    "Could not initiate wave background, defaulting to static background", te);
        }
        if (mWaveBackground != null && mWaveBackground.isJniLoaded()) {
            rootLayout.addView(mWaveBackground);
            // Get saved background preference
            final SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(mContext.getApplication());
            final int theme = pref.getInt("SelectedTheme", 0);
            // The stored theme is used as an index into both Constants.BG_SETTINGS_MODE and
            // Constants.BG_SETTINGS_INDEX, so it must stay within their bounds.
            final int mode = pref.getInt(Constants.BG_SETTINGS_MODE[theme],
                    PSSuiteSettings.MANUAL_MODE);
            // Index used when no index has been saved for the selected theme.
            final int defaultIndex = 2;
            final int index = pref.getInt(Constants.BG_SETTINGS_INDEX[theme], defaultIndex);

            Log.i(TAG, "Fetched background settings, mode: " + mode + " index: " + index
                    + " theme: " + theme);

            // Set the background
            mWaveBackground.setPreferences(theme, mode, index);
        }
    }
}
