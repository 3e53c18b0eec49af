/*
 * Lists installed game packages from a content provider query, moving one cursor to the requested
 * position and reading each field by column name. Cover and badge images are loaded from the other
 * package's own resources through PackageManager. init must run first: it stores the activity,
 * chooses URI and ordering from the sort mode, opens an activity-managed cursor and registers two
 * observers, which recycle later releases. A content change requeries at once only while the
 * source is enabled; otherwise the change is remembered and setEnabled(true) requeries. Each
 * refresh notifies the GameDataSourceObserver.
 */
package com.ralverio.pssuite.data;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.ui.UISettings;

public class PackageDataSource extends GameDataSource {

    private static final String TAG = PackageDataSource.class.getName();

    /**
     * Starts as the default URI; init replaces it for the last-played and install-time sorts, and
     * getContentUri and getSelectedIndex use whichever value is current.
     */
    Uri contentUri = GameContentProvider.CONTENT_URI;

    /**
     * Null before init, after recycle, or when init's query failed; every getter checks it and
     * then returns its default.
     */
    private Cursor mPackageCursor;

    private Activity mActivity;
    private int mSorting;

    /**
     * The selection is kept as a package name, not a position, and getSelectedIndex maps it back
     * to a row index in the current ordering.
     */
    private String mSelectedPackage;

    private PackageContentObserver mPackageContentObserver;

    private DataSetObserver mDataSetObserver;

    /**
     * Set false by onInvalidated; refreshCursor skips the requery while it is false.
     */
    private boolean mDataIsValid;
    /**
     * Marks a change that has not been requeried yet, so setEnabled(true) can catch up.
     */
    private boolean mDataHasChanged;

    @Override
    public int getCount() {
        int count = 0;
        if (mPackageCursor != null) {
            count = mPackageCursor.getCount();
        }
        return count;
    }

    @Override
    public Bitmap getGameCoverImage(int position) {
        Bitmap bitmap = null;
        // moveToPosition returns false for an out-of-range position, which leaves bitmap null and
        // falls through to the placeholder.
        if (mPackageCursor != null && mPackageCursor.moveToPosition(position)) {

            int coverId = mPackageCursor.getInt(mPackageCursor
                    .getColumnIndex("cover"));
            String packageName = mPackageCursor.getString(mPackageCursor
                    .getColumnIndex("pkg"));
            // Only positive resource ids are tried; 0 or less means the row has no cover.
            if (coverId > 0) {
                PackageManager pm = mActivity.getPackageManager();
                try {
                    Resources r = pm.getResourcesForApplication(packageName);
                    Drawable drawable = r.getDrawable(coverId);
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // Returns a mutable copy rather than the bitmap held by the other package's
                    // Drawable.
                    bitmap = bitmap
                            .copy(bitmap.getConfig(), true);
                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException
                        | ClassCastException e) {
                    // An unknown package, a cover id the package lacks, or a cover that is no
                    // bitmap: the placeholder below is used.
                    e.printStackTrace();
                }
            }

        }

        // Also covers a missing cursor or a bad position; before init, with no activity, the
        // result is null.
        if (bitmap == null && mActivity != null) {
            bitmap = BitmapFactory.decodeResource(
                    mActivity.getResources(), R.drawable.cover_placeholder);
        }

        return bitmap;
    }

    @Override
    public Intent getLaunchIntent(int position) {

        Intent intent = null;
        if (mPackageCursor != null && mPackageCursor.moveToPosition(position)) {

            String packageName = mPackageCursor.getString(mPackageCursor
                    .getColumnIndex("pkg"));
            PackageManager pm = mActivity.getPackageManager();

            try {
                // Throws NameNotFoundException when the package is no longer installed;
                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity.
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                intent = pm.getLaunchIntentForPackage(packageInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return intent;
    }

    @Override
    public String getGameTitle(int position) {

        String title = null;
        if (mPackageCursor != null && mPackageCursor.moveToPosition(position)) {

            title = mPackageCursor.getString(mPackageCursor
                    .getColumnIndex("title"));
        }

        // A null or empty title, including an out-of-range position, becomes the localized
        // "unknown" string once an activity is set.
        if (mActivity != null) {
            if (TextUtils.isEmpty(title)) {
                title = mActivity.getResources().getString(
                        R.string.dashboard_game_title_unknown);
            }
        }

        return title;
    }

    @Override
    public String getPackageName(int position) {

        String packageName = null;
        if (mPackageCursor != null && mPackageCursor.moveToPosition(position)) {

            packageName = mPackageCursor.getString(mPackageCursor
                    .getColumnIndex("pkg"));
        }

        return packageName;
    }

    @Override
    public long getInstallDate(int position) {

        long installDate = 0;
        if (mPackageCursor != null && mPackageCursor.moveToPosition(position)) {

            installDate = mPackageCursor.getLong(mPackageCursor
                    .getColumnIndex("install_time"));
        }

        return installDate;
    }

    @Override
    public boolean hasManual(int position) {
        boolean hasManual = false;
        if (mPackageCursor != null && mPackageCursor.moveToPosition(position)) {
            String manual = mPackageCursor.getString(mPackageCursor
                    .getColumnIndex("manual"));
            // The column holds text, and only the exact string "true" counts as having a manual.
            if ("true".equals(manual)) {
                hasManual = true;
            }
        }
        return hasManual;
    }

    @Override
    public String getGamePath(int position) {
        return "";
    }

    @Override
    public String getParentalControl(int position) {
        return "";
    }

    @Override
    public String getPublisher(int position) {

        // A null or empty column value and an out-of-range position both end up with the "no
        // publisher" string.
        String publisher = "";
        if (mPackageCursor != null && mPackageCursor.moveToPosition(position)) {

            publisher = mPackageCursor.getString(mPackageCursor
                    .getColumnIndex("publisher"));
        }
        if (TextUtils.isEmpty(publisher)) {
            publisher = mActivity.getResources().getString(
                    R.string.details_string_no_publisher);
        }
        return publisher;
    }

    @Override
    public String getDescription(int position) {
        return "";
    }

    @Override
    public Type getType(int position) {

        return Type.DEFAULT;
    }

    @Override
    public Uri getGameUri(int position) {
        return null;
    }

    @Override
    public Uri getContentUri() {
        return contentUri;
    }

    @Override
    public long getLastPlayed(int position) {

        long launchDate = 0;
        if (mPackageCursor != null && mPackageCursor.moveToPosition(position)) {

            launchDate = mPackageCursor.getLong(mPackageCursor
                    .getColumnIndex("launch_time"));
        }

        return launchDate;
    }

    @Override
    public void init(Activity activity, int sorting) {

        mActivity = activity;
        mSorting = sorting;
        mSelectedPackage = null;
        mDataIsValid = true;
        mDataHasChanged = false;

        String columns[] = {"title",
                "desc",
                "pkg",
                "class",
                "cover", "manual",
                "publisher", "badge",
                "package", "install_time", "launch_time"};
        String sortBy;
        // default shares the title case, so an unknown sorting value such as 7 sorts by "title
        // ASC, pkg ASC", with the package name breaking ties between equal titles.
        switch (sorting) {
            default:
            case SORT_NONE:
            case SORT_TITLE:
                sortBy = "title ASC, pkg ASC";
                break;
            case SORT_LAST_PLAYED:
                // The last-played and install-time sorts query their own URIs, and
                // getSelectedIndex builds its lookup on the same one.
                contentUri = GameContentProvider.PLAYED_CONTENT_URI;
                sortBy = "launch_time DESC";
                break;
            case SORT_INSTALL_TIME:
                contentUri = GameContentProvider.INSTALLED_CONTENT_URI;
                sortBy = "install_time DESC";
                break;
        }

        try {
            // A Handler made here binds to the calling thread's Looper, so onChange runs on that
            // thread.
            mPackageContentObserver = new PackageContentObserver(new Handler());
            mDataSetObserver = new ContentDataSetObserver();

            // managedQuery ties the cursor to the activity's lifecycle, which is why recycle must
            // stop managing it before closing it.
            mPackageCursor = mActivity.managedQuery(contentUri, columns,
                    null, null, sortBy);

            mPackageCursor.registerDataSetObserver(mDataSetObserver);
            // Watches CONTENT_URI and its descendants, whichever URI was queried above. A null
            // cursor throws on the line above first, so no observer stays registered that recycle,
            // which needs the cursor, would miss.
            mActivity.getContentResolver().registerContentObserver(GameContentProvider.CONTENT_URI, true, mPackageContentObserver);

        } catch (RuntimeException re) {
            // Errors from the query or from registration are only logged, so init never throws
            // them and the getters return their defaults.
            Log.i(TAG, "RunTimeException: " + re);
        }

    }

    @Override
    public void recycle() {

        // Unregistering first means no onChange can requery a cursor that is closing;
        // stopManagingCursor keeps the activity from touching the cursor after close; nulling it
        // makes a second recycle a no-op.
        if (mPackageCursor != null) {
            mActivity.getContentResolver().unregisterContentObserver(mPackageContentObserver);
            mActivity.stopManagingCursor(mPackageCursor);
            mPackageCursor.close();
            mPackageCursor = null;
        }

    }

    @Override
    public String getPlaceholderString() {
        String retVal;
        // The last-played view shows "never played"; every other sort shows "no titles".
        if(mSorting == SORT_LAST_PLAYED){
            retVal = mActivity.getResources().getString(
                    R.string.dashboard_string_never_played);
        } else {
            retVal = mActivity.getResources().getString(
                    R.string.dashboard_string_no_titles);
        }

        return retVal;
    }

    private class PackageContentObserver extends ContentObserver {

        public PackageContentObserver(Handler handler) {
            super(handler);

        }

        @Override
        public void onChange(boolean selfChange) {
            Log.i(TAG, "onChange() selfChange: " + selfChange);
            super.onChange(selfChange);
            mDataHasChanged = true;
            if (PackageDataSource.this.enabled) {
                refreshCursor();
            }
        }

    }

    private class ContentDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            Log.i(TAG, "Dataset has changed");
            // requery calls this before returning and sets the flag true, then refreshCursor
            // clears it, so a finished refresh leaves mDataHasChanged false.
            mDataIsValid = true;
            mDataHasChanged = true;
        }

        @Override
        public void onInvalidated() {
            // Fires when the cursor is deactivated or closed; refreshCursor will not requery until
            // onChanged sets the flag back.
            Log.i(TAG, "Dataset is invalidated");
            mDataIsValid = false;
        }
    }

    /**
     * The observer is notified even when no requery took place, for example with a null or invalid
     * cursor.
     */
    public void refreshCursor() {
        if (mPackageCursor != null) {
            if(mDataIsValid){
                mPackageCursor.requery();
                mDataHasChanged = false;
            }
        }
        triggerObserverUpdate();
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // Requeries only if a change arrived while the source was disabled.
        if (enable && mDataHasChanged) {
            refreshCursor();
        }
    }

    @Override
    public int getSelectedIndex() {
        // Stays -1 when nothing is selected or the lookup returns no row.
        int index = -1;
        if (mSelectedPackage != null) {
            Cursor pkgCursor = null;
            try {
                // Queries "<contentUri>/index/<package>" and reads column 0 of the first row as
                // the position in the current ordering.
                pkgCursor = mActivity.getContentResolver().query(
                        Uri.parse(contentUri.toString() + "/index/" + mSelectedPackage),
                        null, null, null, null);
                if (pkgCursor != null && pkgCursor.getCount() > 0) {
                    pkgCursor.moveToPosition(0);
                    index = pkgCursor.getInt(0);
                }
            } finally {
                // Closes the lookup cursor even when the query throws.
                if (pkgCursor != null) {
                    pkgCursor.close();
                }
            }
        }
        return index;
    }

    @Override
    public void setSelectedIndex(int position) {
        // An out-of-range position yields null, which clears the selection.
        mSelectedPackage = getPackageName(position);
    }

    @Override
    public Bitmap getBadge(int position) {
        Bitmap bitmap = null;
        if (mPackageCursor != null && mPackageCursor.moveToPosition(position)) {

            int badgeId = mPackageCursor.getInt(mPackageCursor
                    .getColumnIndex("badge"));
            String packageName = mPackageCursor.getString(mPackageCursor
                    .getColumnIndex("pkg"));
            PackageManager pm = mActivity.getPackageManager();
            // A badge id of -1 means the row has no badge.
            if (badgeId != -1) {
                try {
                    UISettings uiSettings = UISettings.getInstance();
                    Resources r = pm.getResourcesForApplication(packageName);
                    Drawable drawable = r.getDrawable(badgeId);
                    // Only badges shorter than the selected icon text size plus 4 pixels are
                    // shown: with a text size of 20, a height of 23 passes and 24 is rejected.
                    if(drawable.getIntrinsicHeight() < uiSettings.getSelectedIconTextPaint().getTextSize()+4) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                        bitmap = bitmap
                                .copy(bitmap.getConfig(), true);
                    }else {
                        Log.w(TAG, "Package " + packageName + " contains a badge icon that is too big to show.");
                    }
                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException
                        | ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
