/*
 * Reads dashboard settings from a private SharedPreferences file once in the constructor and
 * caches the debug flag, launch mode and PSN mode in fields. The two modes are indices into fixed
 * class-name tables, which GameDataSourceFactory instantiates by name. setLaunchMode and
 * setPSNMode write through at once, savePrefs writes all three cached values, and tab indices are
 * read from the file on every call. With a null context or preferences, the defaults are kept and
 * nothing is saved.
 */
package com.ralverio.pssuite.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceHandler {

    public static final String TAG = PreferenceHandler.class.getName();

    private final boolean DEFAULT_DEBUG_MODE = false;
    private final int DEFAULT_LAUNCH_MODE = 0;
    private final int DEFAULT_PSN_MODE = 0;

    public static final String PREFERENCES_NAME = "dashboardPrefs";
    public static final String PREF_DEBUG_MODE = "debugMode";
    public static final String PREF_LAUNCH_MODE = "launchMode";
    public static final String PREF_PSN_MODE = "psnMode";

    public static final String TAB_INDEX_PARENT = "parentTabIndex";
    public static final String TAB_INDEX_PSN = "psnTabIndex";
    public static final String TAB_INDEX_LIB = "libraryTabIndex";

    /**
     * A launch mode is an index into DATA_SOURCE_CLASS_NAMES: value N selects entry N.
     */
    public static final int LAUNCH_MODE_PACKAGE_DATA_SOURCE = 0;
    public static final int LAUNCH_MODE_MOCKUP_MEMORY = 1;
    public static final int LAUNCH_MODE_MOCKUP_SDCARD = 2;

    public static final int PSN_MODE_MOCKUP = 0;

    /**
     * The order of the entries is significant, because each position is a launch mode value.
     */
    private static final String[] DATA_SOURCE_CLASS_NAMES = {
            "com.ralverio.pssuite.data.PackageDataSource",
            "com.ralverio.pssuite.test.StaticDataSource",
            "com.ralverio.pssuite.ui.GamesProviderDataSource",
    };
    /**
     * The single entry means the only PSN mode that survives loading is 0.
     */
    private static final String[] PSN_DATA_SOURCE_CLASS_NAMES = {
        "com.ralverio.pssuite.PSNStaticDataSource",
    };

    private SharedPreferences mPrefs;

    private boolean mPrefDebugMode = false;
    private int mLaunchMode = DEFAULT_LAUNCH_MODE;
    private int mPSNMode = DEFAULT_PSN_MODE;

    public PreferenceHandler(Context context) {
        if (context != null) {
            mPrefs = context.getSharedPreferences(PREFERENCES_NAME,
                    Context.MODE_PRIVATE);
            if (mPrefs != null) {

                mPrefDebugMode = mPrefs.getBoolean(PREF_DEBUG_MODE,
                        DEFAULT_DEBUG_MODE);
                Log.i(TAG, "DebugMode: " + mPrefDebugMode);

                mLaunchMode = mPrefs.getInt(PREF_LAUNCH_MODE,
                        DEFAULT_LAUNCH_MODE);
                // A stored value at or past the end of the table falls back to 0; with three
                // entries, a stored 5 becomes 0.
                if (mLaunchMode >= DATA_SOURCE_CLASS_NAMES.length) {
                    mLaunchMode = DEFAULT_LAUNCH_MODE;
                }
                Log.i(TAG, "LaunchMode: " + mLaunchMode);

                mPSNMode = mPrefs.getInt(PREF_PSN_MODE,
                        DEFAULT_PSN_MODE);
                // With one entry, any stored value of 1 or more becomes 0.
                if (mPSNMode >= PSN_DATA_SOURCE_CLASS_NAMES.length) {
                    mPSNMode = DEFAULT_PSN_MODE;
                }
                Log.i(TAG, "PSNMode: " + mPSNMode);
            } else {
                Log.w(TAG, "Could not load shared preferences. Will use default values");
            }
        }
    }

    public boolean isDebugModeOn() {
        return mPrefDebugMode;
    }

    public int getLaunchMode() {
        return mLaunchMode;
    }

    public int getPSNMode(){
        return mPSNMode;
    }

    /**
     * commit writes synchronously, so the values are on disk when this returns.
     */
    public void savePrefs() {
        if (mPrefs != null) {
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putBoolean(PREF_DEBUG_MODE, mPrefDebugMode);
            prefsEditor.putInt(PREF_LAUNCH_MODE, mLaunchMode);
            prefsEditor.putInt(PREF_PSN_MODE, mPSNMode);
            prefsEditor.commit();
        }
    }

    /**
     * Written in the same order that getTabIndices returns them: parent, PSN, library.
     */
    public void saveTabs(int parent, int psn, int lib){
        if(mPrefs != null){
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putInt(TAB_INDEX_PARENT, parent);
            prefsEditor.putInt(TAB_INDEX_PSN, psn);
            prefsEditor.putInt(TAB_INDEX_LIB, lib);
            prefsEditor.commit();
        }
    }

    public int[] getTabIndices() {
        if (mPrefs == null) {
            // Without preferences the defaults are parent tab 1 and the first PSN and library
            // tabs, the same values used for missing keys below.
            return new int[] {1, 0, 0};
        }
        int[] tabs = {
                mPrefs.getInt(TAB_INDEX_PARENT, 1),
                mPrefs.getInt(TAB_INDEX_PSN, 0),
                mPrefs.getInt(TAB_INDEX_LIB, 0)};

        return tabs;
    }

    public String getDataSourceClassName() {
        // A value read at load time has been bounded by the constructor; a value passed to
        // setLaunchMode is used as given.
        return DATA_SOURCE_CLASS_NAMES[mLaunchMode];
    }

    public String getPSNDataSourceClassName(){
        return PSN_DATA_SOURCE_CLASS_NAMES[mPSNMode];
    }

    public void setPSNMode(int mode){
        // Saved as given; a value at or past the end of the table is reset to 0 the next time
        // preferences are loaded.
        mPSNMode = mode;
        if (mPrefs != null) {
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putInt(PREF_PSN_MODE, mPSNMode);
            prefsEditor.commit();
        }
    }

    public void setLaunchMode(int mode) {
        mLaunchMode = mode;
        if (mPrefs != null) {
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putInt(PREF_LAUNCH_MODE, mLaunchMode);
            prefsEditor.commit();
        }
    }
}
