/*
 * Reads an installed application's details from the package manager. init looks the package up
 * with its meta-data and caches the application info, the application's resources and its
 * meta-data bundle. It sets isInitialized only when all of them were found. Icon, description,
 * parental rating and manual flag come from meta-data keys, where an int value names a resource in
 * the application's own resources and -1 marks a missing key. The title comes from the application
 * label and the last-played time from the games content provider. Publisher and title fall back to
 * this app's own strings when empty. The URI init does nothing, and getPath and getUri return
 * null.
 */
package com.ralverio.pssuite.details;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.GameContentProvider;

public class PMDetailsDataSource implements DetailsDataSource
{
    private static final String EMPTY_STRING = "";
    private static final String TAG = PMDetailsDataSource.class.getName();

    private ApplicationInfo mAppInfo;
    private Bundle mMetaData;
    private Resources mResources;
    private PackageManager mPackageManager;
    private Activity mActivity;
    private String mPackageName;
    /**
     * Set only by a fully successful init. Every meta-data getter checks it first, so a package
     * that is missing or has no meta-data gives defaults.
     */
    private boolean isInitialized;

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#init(android.net.Uri,
     * android.app.Activity)
     */
    @Override
    public void init(Uri uri, Activity activity)
    {
        // Not used
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#init(java.lang.String,
     * android.app.Activity)
     */
    @Override
    public void init(String packageName, Activity activity)
    {
        mActivity = activity;
        mPackageManager = activity.getPackageManager();
        mPackageName = packageName;
        try
        {
            // A missing package throws NameNotFoundException. It is printed and leaves the
            // application info, resources and meta-data null, since the rest of the try block is
            // skipped.
            mAppInfo = mPackageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            mResources = mPackageManager.getResourcesForApplication(mAppInfo);
            // metaData is null when the application declares no meta-data, which also keeps the
            // source uninitialized below.
            mMetaData = mAppInfo.metaData;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Even when this check fails, the activity, package manager and package name stay set, so
        // getLastPlayed and getLaunchIntent still work.
        if (mPackageManager == null || mAppInfo == null
                || mResources == null || mMetaData == null)
        {
            Log.e(TAG, "Error initializing - failed to fetch resources from packagemanager.");
        }
        else
        {
            isInitialized = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#isAvailable()
     */
    @Override
    public boolean isAvailable()
    {
        boolean isAvailable = false;

        if (isInitialized)
        {

            try
            {
                // Looks the package up again rather than trusting the cached info, so an
                // application uninstalled after init reports false here.
                mPackageManager.getApplicationInfo(mPackageName,
                        PackageManager.GET_META_DATA);
                isAvailable = true;
            } catch (PackageManager.NameNotFoundException e)
            {
                Log.i(TAG, "Application not available anymore");
            }
        }

        return isAvailable;
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#getGameIcon()
     */
    @Override
    public Drawable getGameIcon()
    {
        Drawable retVal = null;
        if (isInitialized)
        {
            // The meta-data value is a drawable resource id in the application's package, and it
            // is resolved through that package's resources, not this app's.
            int drawableId = mMetaData.getInt("game_icon",
                    -1);
            if (drawableId != -1)
            {
                retVal = mResources.getDrawable(drawableId);
            }
            else
            {
                Log.e(TAG, "Could not retrieve drawable");
            }
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#getDescription()
     */
    @Override
    public String getDescription()
    {
        // Unlike the database source, missing data gives null here rather than an empty string,
        // and the same holds for the parental rating.
        String retVal = null;
        if (isInitialized)
        {
            int descriptionId =
                    mMetaData.getInt("game_display_description", -1);
            if (descriptionId != -1)
            {
                retVal = mResources.getString(descriptionId);
            }
        }

        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#getLastPlayed()
     */
    @Override
    public long getLastPlayed()
    {
        // Does not check isInitialized. It needs only the activity and package name from init, and
        // it reads launch_time from the first provider row whose package column matches.
        Cursor cursor = null;
        try
        {
            long retVal = 0L;
            cursor = mActivity.getContentResolver().query(
                    GameContentProvider.INTERNAL_CONTENT_URI,
                    null,
                    "package=?",
                    new String[] {
                        mPackageName
                    }, null);
            if (cursor != null && cursor.moveToFirst())
            {
                int index = cursor.getColumnIndex("launch_time");
                if (index != -1)
                {
                    retVal = cursor.getLong(index);
                }
            }
            return retVal;
        } finally
        {
            // The finally block closes the cursor on every path, including the return above and
            // any exception from the query or the read.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#getParentalControl()
     */
    @Override
    public String getParentalControl()
    {
        String retVal = null;
        if (isInitialized)
        {
            int pControlId = mMetaData.getInt(
                    "parental_rating", -1);

            if (pControlId != -1)
            {
                retVal = mResources.getString(pControlId);
            }
        }

        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#getPath()
     */
    @Override
    public String getPath()
    {
        // Not used when retrieving data from the PackageManager
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#getPublisher()
     */
    @Override
    public String getPublisher()
    {
        // Starts empty rather than null, so the length test below has a string to measure when no
        // publisher resource was found.
        String retVal = EMPTY_STRING;
        if (isInitialized)
        {
            int publisherId = mMetaData.getInt(
                    "game_publisher_name", -1);
            if (publisherId != -1)
                retVal = mResources.getString(publisherId);
        }

        // When the meta-data gave no publisher, retVal is still empty, and the length test alone
        // selects this app's no-publisher string.
        if (mActivity != null && retVal == null || retVal.length() == 0)
        {
            retVal = mActivity.getResources().getString(
                    R.string.details_string_no_publisher);
        }

        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#getTitle()
     */
    @Override
    public String getTitle()
    {
        String retVal = null;

        // Before init, or after a failed one, retVal stays null here, and the unknown-title string
        // is used provided an activity was set.
        if (isInitialized)
        {
            retVal = mPackageManager.getApplicationLabel(mAppInfo).toString();
        }
        if (mActivity != null)
        {
            if (retVal == null || retVal.length() == 0)
            {
                retVal = mActivity.getResources().getString(
                        R.string.dashboard_game_title_unknown);
            }
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#getUri()
     */
    @Override
    public Uri getUri()
    {
        // This method is not used when retrieving data from PackageManager
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#hasManual()
     */
    @Override
    public boolean hasManual()
    {
        boolean retVal = false;
        if (isInitialized)
        {
            String manualFlag = mMetaData
                    .getString("contains_manual");

            // Only the exact string "true" counts. A missing key, an empty value or any other text
            // gives false.
            if (!TextUtils.isEmpty(manualFlag) && manualFlag.equals("true"))
                retVal = true;
        }

        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#getLaunchIntent()
     */
    @Override
    public Intent getLaunchIntent()
    {
        Intent retVal = null;
        // Needs only the package manager, so this works even when meta-data was missing. The
        // result is null when init was never called or the package has no launch entry.
        if (mPackageManager != null)
        {
            retVal = mPackageManager.getLaunchIntentForPackage(mPackageName);
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#getPackageName()
     */
    @Override
    public String getPackageName()
    {
        // Returns the name given to init whether or not the lookup succeeded.
        return mPackageName;
    }

}
