package com.ralverio.pssuite.data;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Utility class for content specific functionality.
 */
public class ContentUtil {
    
    private static final String TAG = ContentUtil.class.getSimpleName();
    
    /**
     * This stays null when the SystemProperties class or its get(String) is missing. Every reader
     * checks for null and falls back to its default.
     */
    private static Method mSystemProperties_get;

    static {
        // The lookup goes through reflection because SystemProperties is not in the public SDK. A
        // failure is only logged, so this class still loads.
        try {
            final Class<?> sysProp = Class.forName("android.os.SystemProperties");
            mSystemProperties_get =
                            sysProp.getMethod("get", new Class<?>[] { String.class });
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "Could not find SystemProperties class");
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "Could not find SystemProperties.get()");
        }
    }
    
    /**
     * Get the default open value through the system properties.
     * {@code} ro.semc.dashboard.sliderlaunch must be set to true in order for
     * the default state to be open.
     * @return The default open value.
     */
    public static boolean defaultOpenValue() {
        boolean retVal = false;
        try {
            if (mSystemProperties_get != null) {
                final String propValue = (String)mSystemProperties_get
                        .invoke(null, Constants.SYSTEM_PROPERTY_SLIDELAUNCH);
                // The match ignores case, so "TRUE" also counts. Any other value, including null
                // or empty, leaves the result false.
                if ("true".equalsIgnoreCase(propValue)) {
                    retVal = true;
                }
            }
        } catch (Exception e) {
            // Any failure during invoke yields false instead of propagating.
            Log.w(TAG, "Could not read system properties.");
        }
        return retVal;
    }

    /**
     * Get the URL for the content search website through the system properties.
     * {@code} ro.semc.dashboard.searchuri can be used to configure the on-device value.
     * @return The content search URL.
     */
    public static String getSearchUrl() {
        String retVal = null;
        try {
            if (mSystemProperties_get != null) {
                retVal = (String)mSystemProperties_get
                        .invoke(null, Constants.SYSTEM_PROPERTY_SEARCH_URI);
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not read system properties when trying to get search URL.");
        }
        // An unset, empty or unreadable property falls back to the built-in URL, so this never
        // returns null or empty.
        if (TextUtils.isEmpty(retVal)) {
            //set default
            retVal = "http://pss.dl.playstation.net/pss/content/list.html";
        }
        return retVal;
    }

    /**
     * Get if this application is a PlayStation® content.
     * A valid content must contain an integer meta-data entry under one of
     * the following names:<br>
     * <br>
     * <code>playstation_content</code><br>
     * <code>sony_content</code>
     *
     * @param info The ApplicationInfo for the application to check.
     * @return true if the application is PlayStation® content.
     */
    public static boolean isContent(ApplicationInfo info) {
        boolean isContent = false;

        if (info != null) {
            final Bundle metaData = info.metaData;
            if (metaData != null) {
                final String tag[] = {
                        Constants.RES_KEY_PLAYSTATION_CONTENT,
                        Constants.RES_KEY_SONY_CONTENT,
                };
                for (int i = 0; i < tag.length && !isContent; i++) {
                    // -1 serves as the "absent" sentinel. A key whose value is -1, or that is not
                    // stored as an int, does not count. The loop stops at the first match.
                    if (metaData.getInt(tag[i], -1) != -1) {
                        isContent = true;
                    }
                }
            }
        }

        return isContent;
    }
}
