package com.ralverio.pssuite.app;

import android.app.Application;

import com.ralverio.pssuite.data.PreferenceHandler;

/**
 * Default application implementation for PSSuite
 */
public class PSSuiteApplication extends Application
{
    PreferenceHandler mPreferenceHandler;

    /**
     * Creates the PreferenceHandler
     */
    @Override
    public void onCreate()
    {
        // The handler exists before super.onCreate, so it is available to everything created
        // afterwards.
        mPreferenceHandler = new PreferenceHandler(this);
        super.onCreate();
    }

    /**
     * Saves preferences and cleans up memory
     */
    @Override
    public void onTerminate()
    {
        // Prefs are saved before the reference is cleared. After this, getPreferenceHandler
        // returns null.
        if (mPreferenceHandler != null)
        {
            mPreferenceHandler.savePrefs();
            mPreferenceHandler = null;
        }
        super.onTerminate();
    }

    /**
     * Fetches the PreferenceHandler
     * @return The PreferenceHandler of this application
     */
    public PreferenceHandler getPreferenceHandler()
    {
        return mPreferenceHandler;
    }
}
