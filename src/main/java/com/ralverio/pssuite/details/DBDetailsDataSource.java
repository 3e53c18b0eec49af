/*
 * Reads one game's details from a database row. init runs a managed query for the given URI with a
 * fixed column list. Each getter then moves the cursor to its first row and reads one column by
 * name. The getters share only the cursor and URI set by init. A getter called before init, or
 * after a query that failed or found no rows, returns its default: an empty string, zero, false or
 * null. The package-name init, launch intent and package name have nothing behind them here, and
 * availability is always reported as true.
 */
package com.ralverio.pssuite.details;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

/**
 * Retrieves game information from the game database.
 * 
 * 
 */
public class DBDetailsDataSource implements DetailsDataSource
{
    private static final String EMPTY_STRING = "";
    private static final String TAG = DBDetailsDataSource.class.getName();

    /**
     * Shared by every getter. It stays null when init is never called or the first query throws,
     * and each getter checks for that before reading.
     */
    private Cursor mCursor;
    private Uri mUri;

    /**
     * Projection for the query. Getters look columns up by name, so the order here doesn't matter.
     * A column left out of this list comes back as index -1, and its getter returns the default.
     */
    String[] columns = {
        "_id", "container_id", "icon", "name",
        "publisher_name", "description", "manual",
        "last_time_played", "parental_control",
        "package_location", "title_id"
    };

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#init(android.net.Uri,
     * android.app.Activity)
     */
    @Override
    public void init(Uri uri, Activity activity)
    {
        // The URI is stored before the query, so getUri still returns it even when the query
        // throws.
        mUri = uri;
        try
        {
            // managedQuery hands the cursor to the activity, which manages its lifecycle, so this
            // class never closes it.
            mCursor = activity.managedQuery(uri, columns, null, null, null);
        } catch (RuntimeException re)
        {
            // Any runtime failure of the query is logged and swallowed. mCursor keeps its previous
            // value, null on first use, and the getters fall back to their defaults.
            Log.w(TAG, "RunTimeException: " + re);
        }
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
        // Empty, not used.
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#isAvailable()
     */
    @Override
    public boolean isAvailable()
    {
        // Always true for this source, with no check against the cursor or the database.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#getDescription()
     */
    @Override
    public String getDescription()
    {
        String retVal = EMPTY_STRING;

        // Each call moves back to the first row, so only the first matching row is ever read, and
        // an empty result gives the default.
        if (mCursor != null && mCursor.moveToFirst())
        {
            int index = mCursor.getColumnIndex("description");
            if (index != -1)
            {
                retVal = mCursor.getString(index);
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
        // Zero is returned when there is no row or no last_time_played column.
        long retVal = 0L;
        if (mCursor != null && mCursor.moveToFirst())
        {
            int index = mCursor.getColumnIndex("last_time_played");
            if (index != -1)
            {
                retVal = mCursor.getLong(index);
            }
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#getParentalControl()
     */
    @Override
    public String getParentalControl()
    {
        String retVal = EMPTY_STRING;
        if (mCursor != null && mCursor.moveToFirst())
        {
            int index = mCursor.getColumnIndex("parental_control");
            if (index != -1)
            {
                retVal = mCursor.getString(index);
            }
        }

        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#getPublisher()
     */
    @Override
    public String getPublisher()
    {
        String retVal = EMPTY_STRING;
        if (mCursor != null && mCursor.moveToFirst())
        {
            int index = mCursor.getColumnIndex("publisher_name");
            if (index != -1)
            {
                retVal = mCursor.getString(index);
            }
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

        String retVal = EMPTY_STRING;
        if (mCursor != null && mCursor.moveToFirst())
        {
            int index = mCursor.getColumnIndex("name");
            if (index != -1)
            {
                retVal = mCursor.getString(index);
            }
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#hasManual()
     */
    @Override
    public boolean hasManual()
    {
        // With no row, or no manual column in the result, this reports false.
        if (mCursor != null && mCursor.moveToFirst())
        {
            // Any non-null manual value counts, as in the dashboard's games-provider source.
            int index = mCursor.getColumnIndex("manual");
            return index != -1 && mCursor.getString(index) != null;
        }
        return false;

    }

    /**
     * Decodes the icon blob of the first row into a bitmap. The result is null when there is no
     * row, no icon column or a null blob, or when BitmapFactory cannot decode the bytes.
     */
    private Bitmap getBitmap()
    {

        Bitmap retVal = null;
        if (mCursor != null && mCursor.moveToFirst())
        {
            int index = mCursor.getColumnIndex("icon");
            if (index != -1)
            {
                byte[] image = mCursor.getBlob(index);
                if (image != null)
                {
                    retVal = BitmapFactory.decodeByteArray(image, 0, image.length,
                            null);
                }
            }
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#getGameIcon()
     */
    @Override
    public Drawable getGameIcon()
    {
        Bitmap bitmap = getBitmap();
        Drawable retVal = null;

        // A missing or undecodable icon yields null rather than an empty drawable, so callers get
        // null in that case.
        if (bitmap != null)
        {
            retVal = new BitmapDrawable(bitmap);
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
        String retVal = EMPTY_STRING;

        if (mCursor != null && mCursor.moveToFirst())
        {
            int index = mCursor.getColumnIndex("package_location");
            if (index != -1)
            {
                retVal = mCursor.getString(index);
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
        // Returns the URI given to init even when its query failed.
        return mUri;
    }

    /*
     * (non-Javadoc)
     * @see com.ralverio.pssuite.details.DetailsDataSource#getLaunchIntent()
     */
    @Override
    public Intent getLaunchIntent()
    {
        // This source has no launch intent or package name to offer. Both of these getters return
        // null.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralverio.pssuite.details.DetailsDataSource#getPackageName()
     */
    @Override
    public String getPackageName()
    {
        return null;
    }

}
