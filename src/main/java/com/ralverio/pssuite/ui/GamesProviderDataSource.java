/*
 * Exposes the rows of the games content provider to the UI by list position. init queries the
 * provider in the chosen order, registers a content observer on the cursor and caches titles,
 * last-played times and install times into arrays. The other getters either read those arrays or
 * move the shared cursor to the position and read one column. When the provider changes, the
 * observer requeries and re-caches at once; while refresh is disabled, it only records that a
 * change is pending, and setDisableRefresh(false) replays it. recycle unregisters and closes the
 * cursor, after which the cursor-backed getters return null, false, zero or DEFAULT.
 */
package com.ralverio.pssuite.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.ralverio.pssuite.data.GameDataSource;
import com.ralverio.pssuite.data.GamesStore;

public class GamesProviderDataSource extends GameDataSource {

    /**
     * Registered on mGameCursor in init and unregistered in recycle. Its callbacks run through the
     * Handler created in init, so they arrive on the thread that called init.
     */
    private GameContentObserver mGameContentObserver;

    /**
     * Snapshot filled by cacheInfoData, indexed by cursor position. It survives recycle, so
     * getGameTitle can still answer after the cursor is gone.
     */
    private String[] mTitles;

    private long[] mAddedDates;
    private long[] mPlayDates;

    /**
     * While true, onChange only sets mHasGameCursorChanged instead of requerying, so rows do not
     * shift under the UI during that window.
     */
    private boolean mDisableRefresh;
    private boolean mHasGameCursorChanged;

    private Activity mActivity;

    private Cursor mGameCursor = null;

    public static final String TAG = GamesProviderDataSource.class.getSimpleName();

    @Override
    public void init(Activity activity, int sorting) {
        mActivity = activity;

        String[] columnsToQuery = { "_id", "container_id", "application_type",
                "icon", "name", "publisher_name", "description",
                "manual", "last_time_played", "install_time",
                "parental_control", "package_location", "title_id", };
        String orderBy = null;
        // Sorting 2 (SORT_LAST_PLAYED) orders by last played and 3 (SORT_INSTALL_TIME) by install
        // time, newest first; any other value passes a null order, leaving the provider's default.
        switch (sorting) {
        case SORT_LAST_PLAYED:
            orderBy = "last_time_played" + " DESC";
            break;
        case SORT_INSTALL_TIME:
            orderBy = "install_time" + " DESC";
            break;
        default:
            break;
        }
        try {
            // Created before the query so it can be registered as soon as the cursor exists.
            mGameContentObserver = new GameContentObserver(new Handler());
            // The Activity manages this cursor, which is why recycle must call stopManagingCursor
            // before closing it.
            mGameCursor = mActivity.managedQuery(GamesStore.Games.CONTENT_URI, columnsToQuery, null,
                    null, orderBy);
            mGameCursor.registerContentObserver(mGameContentObserver);
            cacheInfoData();
        } catch (RuntimeException re) {
            Log.i(TAG, "RunTimeException: " + re);
        }
    }

    @Override
    public Uri getGameUri(int position) {
        Uri retVal = null;
        if (null != mGameCursor) {
            // A position at or beyond the count yields null. Each getter of this kind leaves the
            // shared cursor moved to the last position read.
            if (position < mGameCursor.getCount()) {
                mGameCursor.moveToPosition(position);
                // For a row whose _id is 42, the result is CONTENT_URI with /42 appended.
                retVal = ContentUris.withAppendedId(GamesStore.Games.CONTENT_URI,
                        mGameCursor.getLong(mGameCursor.getColumnIndex("_id")));
            }
        }
        return retVal;
    }

    @Override
    public Uri getContentUri() {
        return GamesStore.Games.CONTENT_URI;
    }

    @Override
    public Bitmap getGameCoverImage(int position) {
        Bitmap bitmap = null;

        if (null != mGameCursor) {
            if (position < mGameCursor.getCount()) {
                mGameCursor.moveToPosition(position);
                byte[] data = mGameCursor.getBlob(mGameCursor
                        .getColumnIndexOrThrow("icon"));
                // A row without an icon has no cover.
                if (data != null) {
                    // decodeByteArray returns null for bytes it cannot decode, so callers must
                    // handle a null cover either way.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
                }
            }
        }

        return bitmap;
    }

    @Override
    public String getGameTitle(int position) {
        String title = "";
        // Unlike the cursor getters, this reads the cache, checks both bounds and returns an empty
        // string rather than null.
        if (mTitles != null && position >= 0 && position < mTitles.length) {
            title = mTitles[position];
        }
        return title;
    }

    @Override
    public String getPublisher(int position) {
        String retVal = null;

        if (null != mGameCursor) {
            if (position < mGameCursor.getCount()) {
                mGameCursor.moveToPosition(position);
                retVal = mGameCursor.getString(mGameCursor
                        .getColumnIndex("publisher_name"));
            }
        }
        return retVal;
    }

    @Override
    public String getDescription(int position) {
        String retVal = null;

        if (null != mGameCursor) {
            if (position < mGameCursor.getCount()) {
                mGameCursor.moveToPosition(position);
                retVal = mGameCursor.getString(mGameCursor
                        .getColumnIndex("description"));
            }
        }
        return retVal;
    }

    @Override
    public boolean hasManual(int position) {
        boolean retVal = false;

        if (null != mGameCursor) {
            if (position < mGameCursor.getCount()) {
                mGameCursor.moveToPosition(position);
                String manual = mGameCursor.getString(mGameCursor
                        .getColumnIndex("manual"));
                // Any non-null value, even an empty string, counts as having a manual.
                if (null != manual) {
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    @Override
    public long getLastPlayed(int position) {
        // Returns 0 when the cache is missing or the position is past its end, the same value as a
        // stored time of zero.
        long retVal = 0;
        if (null != mPlayDates) {
            if (position < mPlayDates.length) {
                retVal = mPlayDates[position];
            }
        }
        return retVal;
    }

    @Override
    public long getInstallDate(int position) {
        long retVal = 0;
        if (null != mAddedDates) {
            if (position < mAddedDates.length) {
                retVal = mAddedDates[position];
            }
        }
        return retVal;
    }

    @Override
    public String getParentalControl(int position) {
        String retVal = null;

        if (null != mGameCursor) {
            if (position < mGameCursor.getCount()) {
                mGameCursor.moveToPosition(position);
                retVal = mGameCursor.getString(mGameCursor
                        .getColumnIndex("parental_control"));
            }
        }
        return retVal;
    }

    @Override
    public String getGamePath(int position) {
        String retVal = null;

        if (null != mGameCursor) {
            if (position < mGameCursor.getCount()) {
                mGameCursor.moveToPosition(position);
                retVal = mGameCursor.getString(mGameCursor
                        .getColumnIndex("package_location"));
            }
        }
        return retVal;
    }

    @Override
    public int getCount() {
        int retVal = 0;
        if (mGameCursor != null) {
            retVal = mGameCursor.getCount();
        }
        return retVal;
    }

    /**
     * Runs only from the observer paths. The cache is rebuilt before triggerObserverUpdate, so
     * anything that update leads to reads arrays that match the requeried rows.
     */
    private void refreshCursor() {
        mGameCursor.requery();
        cacheInfoData();
        triggerObserverUpdate();
    }

    private void cacheInfoData() {
        if (null != mGameCursor) {
            // All three arrays share the cursor's count. For an empty result, moveToFirst fails
            // and the arrays stay at length 0.
            mTitles = new String[mGameCursor.getCount()];
            mPlayDates = new long[mGameCursor.getCount()];
            mAddedDates = new long[mGameCursor.getCount()];
            if (mGameCursor.moveToFirst()) {
                int nameColumnIndex = mGameCursor.getColumnIndex("name");
                int lastPlayedColumnIndex = mGameCursor
                        .getColumnIndex("last_time_played");
                int installTimeColumnIndex = mGameCursor
                        .getColumnIndex("install_time");

                fillStringArrayFromCursor(nameColumnIndex, mTitles);
                fillLongArrayFromCursor(lastPlayedColumnIndex, mPlayDates);
                fillLongArrayFromCursor(installTimeColumnIndex, mAddedDates);
            }
        }
    }

    private void fillStringArrayFromCursor(int columnIndex, String[] array) {
        // A column missing from the cursor (-1) leaves every entry at its default: null here, 0 in
        // the long version.
        if (-1 != columnIndex) {
            int i = 0;
            mGameCursor.moveToFirst();
            // The do/while reads the first row before testing moveToNext, which relies on
            // cacheInfoData having already seen moveToFirst succeed. With 3 rows, indices 0, 1 and
            // 2 are filled.
            do {
                array[i] = mGameCursor.getString(columnIndex);
                i++;
            } while (mGameCursor.moveToNext());
        }
    }

    private void fillLongArrayFromCursor(int columnIndex, long[] array) {
        if (-1 != columnIndex) {
            int i = 0;
            mGameCursor.moveToFirst();
            do {
                array[i] = mGameCursor.getLong(columnIndex);
                i++;
            } while (mGameCursor.moveToNext());
        }
    }

    @Override
    public void refreshCachedData() {
        // Rebuilds the arrays from the current cursor contents without requerying the provider.
        cacheInfoData();
    }

    @Override
    public void recycle() {
        if (null != mGameCursor) {
            // The observer is detached first so no onChange can refresh a cursor that is about to
            // close. Nulling the field turns later calls into no-ops.
            mGameCursor.unregisterContentObserver(mGameContentObserver);
            mActivity.stopManagingCursor(mGameCursor);
            mGameCursor.close();
            mGameCursor = null;
        }
    }

    @Override
    public Type getType(int position) {
        Type retVal = Type.DEFAULT;
        // PSX is reported only while the inherited enabled flag is true. Type matching ignores
        // case, so "PSX" and "psx" both give PSX, and any other value or null gives DEFAULT.
        if (null != mGameCursor && enabled) {
            if (position < mGameCursor.getCount()) {
                mGameCursor.moveToPosition(position);
                String type = mGameCursor.getString(mGameCursor
                        .getColumnIndex("application_type"));
                if (null != type && type.equalsIgnoreCase("psx")) {
                    retVal = Type.PSX;
                }
            }
        }

        return retVal;
    }

    private class GameContentObserver extends ContentObserver {
        public GameContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.i(TAG, "onChange() selfChange: " + selfChange);
            super.onChange(selfChange);

            // Several changes while refresh is disabled collapse into a single pending flag.
            if (mDisableRefresh == true)
                mHasGameCursorChanged = true;
            else
                refreshCursor();
        }
    }

    @Override
    public void setSelectedIndex(int index) {
        // ignore
    }

    @Override
    public int getSelectedIndex() {
        // Selection is not tracked: setSelectedIndex ignores its argument and this always reports
        // 0.
        return 0;
    }

    @Override
    public Bitmap getBadge(int position) {
        // No game here has a badge.
        return null;
    }

    @Override
    public void setDisableRefresh(boolean value) {
        mDisableRefresh = value;

        // Turning deferral on clears the flag, so only changes arriving while disabled are
        // replayed. Turning it off runs at most one refresh, and only if a change arrived and
        // recycle has not nulled the cursor.
        if (value == true)
            mHasGameCursorChanged = false;
        else if (mHasGameCursorChanged && mGameCursor != null)
            refreshCursor();
    }
}
