/*
 * Keeps an SQLite cache of installed game packages and serves it through a content provider.
 * onCreate opens the database helper, listens for locale changes and starts updateContent, which
 * rebuilds the whole content table on a background thread and then posts MSG_UPDATED_CONTENT to
 * mHandler; the handler clears mUpdating and broadcasts a widget update. A rebuild requested while
 * one is running is retried a second later through MSG_UPDATE_CONTENT. A second "internal" table
 * records install and launch times per package, and queries join it to the content table by
 * package name. Inserts and updates on the played and installed URIs write that table and then
 * refresh only the affected package's content row.
 */
package com.ralverio.pssuite.data;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class GameContentProvider extends ContentProvider {
    private static final String TAG = GameContentProvider.class.getName();

    private static final String CONTENT_DATABASE_NAME = "content.db";

    /**
     * Raising this number makes onUpgrade drop both tables, which also discards all recorded
     * install and launch times.
     */
    private static final int CONTENT_DATABASE_VERSION = 1;

    private static final String CONTENT_TABLE_NAME = "content";

    private static final String INTERNAL_TABLE_NAME = "internal";

    private static final String CONTENT = "content";

    private static final String LATEST_PLAYED = "played";

    private static final String LATEST_INSTALLED = "installed";

    private static final String INDEX = "index";

    private static final String INTERNAL = "internal";

    public static final String _ID = "_id";

    public static final String TITLE = "title";

    public static final String DESCRIPTION = "desc";

    public static final String PACKAGE = "pkg";

    public static final String CLASS = "class";

    public static final String GAME_COVER = "cover";

    public static final String MANUAL = "manual";

    public static final String PUBLISHER = "publisher";

    public static final String PARENTAL_CONTROL = "parental_control";

    public static final String BADGE = "badge";

    /**
     * Used as the HAVING expression in removeDuplicatedRecord to find packages that have more than
     * one internal row.
     */
    public static final String COUNT = "count(*)";

    /**
     * Column names of the internal table; its package column is the join key against the content
     * table's pkg column.
     */
    public static final String INTERNAL_KEY_PACKAGE = "package";

    public static final String INTERNAL_KEY_INSTALL_TIME = "install_time";

    public static final String INTERNAL_KEY_LAUNCH_TIME = "launch_time";

    public static final String PROVIDER_NAME = "com.ralverio.pssuite.data.GameContentProvider";

    public static final String CONTENT_AUTHORITY = "com.ralverio.pssuite.data.GameContentProvider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME + "/"
            + CONTENT);

    public static final Uri INTERNAL_CONTENT_URI = Uri.parse(CONTENT_URI.toString() + "/"
            + INTERNAL);

    public static final Uri PLAYED_CONTENT_URI = Uri.parse(CONTENT_URI.toString() + "/"
            + LATEST_PLAYED);

    public static final Uri INSTALLED_CONTENT_URI = Uri.parse(CONTENT_URI.toString() + "/"
            + LATEST_INSTALLED);

    public static final Uri INDEX_CONTENT_URI = Uri.parse(CONTENT_URI.toString() + "/"
            + INDEX);

    public static final Uri INDEX_PLAYED_CONTENT_URI = Uri.parse(PLAYED_CONTENT_URI
            .toString()
            + "/"
            + INDEX);

    public static final Uri INDEX_INSTALLED_CONTENT_URI = Uri.parse(INSTALLED_CONTENT_URI
            .toString()
            + "/"
            + INDEX);

    private static final int PACKAGE_IDS = 1;

    private static final int PACKAGE_ID = 2;

    private static final int PACKAGE_INDEX = 3;

    private static final int LATEST_PLAYED_IDS = 4;

    private static final int LATEST_PLAYED_ID = 5;

    private static final int LATEST_PLAYED_INDEX = 6;

    private static final int LATEST_INSTALLED_IDS = 7;

    private static final int LATEST_INSTALLED_ID = 8;

    private static final int LATEST_INSTALLED_INDEX = 9;

    private static final int INTERNAL_IDS = 10;

    /**
     * Messages handled by mHandler: the rebuild thread sends MSG_UPDATED_CONTENT when it finishes,
     * and updateContent queues MSG_UPDATE_CONTENT as a delayed retry.
     */
    private static final int MSG_UPDATED_CONTENT = 0;

    private static final int MSG_UPDATE_CONTENT = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // In these patterns "#" matches one numeric segment and "*" matches any one segment; the
        // index patterns take the package name as that final segment.
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT, PACKAGE_IDS);
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT + "/#", PACKAGE_ID);
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT + "/index/*", PACKAGE_INDEX);
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT + "/" + LATEST_PLAYED,
                LATEST_PLAYED_IDS);
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT + "/" + LATEST_PLAYED + "/#",
                LATEST_PLAYED_ID);
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT + "/" + LATEST_PLAYED + "/"
                + INDEX + "/*", LATEST_PLAYED_INDEX);
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT + "/" + LATEST_INSTALLED,
                LATEST_INSTALLED_IDS);
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT + "/" + LATEST_INSTALLED + "/#",
                LATEST_INSTALLED_ID);
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT + "/" + LATEST_INSTALLED + "/"
                + INDEX + "/*", LATEST_INSTALLED_INDEX);
        URI_MATCHER.addURI(PROVIDER_NAME, CONTENT + "/" + INTERNAL, INTERNAL_IDS);
    }

    // Member attributes
    private Handler mHandler;

    /**
     * Set just before a rebuild thread starts and cleared only when the handler receives
     * MSG_UPDATED_CONTENT. It is volatile because updateContent can be reached from update() on a
     * thread other than the handler's.
     */
    private volatile boolean mUpdating = false;

    private SQLiteOpenHelper mContentDatabaseHelper;

    /**
     * Titles, descriptions, publishers and ratings are resolved in the current locale, so a locale
     * change starts a full rebuild.
     */
    private final BroadcastReceiver mLocaleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                updateContent();
            }
        }
    };

    private static class ContentDatabaseHelper extends SQLiteOpenHelper {

        ContentDatabaseHelper(Context context) {
            super(context, CONTENT_DATABASE_NAME, null, CONTENT_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(CONTENT_TABLE_NAME);
            builder.append(" (");
            builder.append(_ID);
            builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            // LOCALIZED collation makes title comparisons and sorting follow the device locale,
            // and this includes the title comparisons in the PACKAGE_INDEX query.
            builder.append(TITLE).append(" TEXT COLLATE LOCALIZED,");
            builder.append(DESCRIPTION).append(" TEXT,");
            builder.append(PACKAGE).append(" TEXT,");
            builder.append(CLASS).append(" TEXT,");
            // Cover and badge hold the raw meta-data integers, or -1 when a package's meta-data is
            // missing.
            builder.append(GAME_COVER).append(" INTEGER,");
            builder.append(MANUAL).append(" TEXT,");
            builder.append(PARENTAL_CONTROL).append(" TEXT,");
            builder.append(PUBLISHER).append(" TEXT,");
            builder.append(BADGE).append(" INTEGER");
            builder.append(");");
            db.execSQL(builder.toString());

            // Internal Table
            builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(INTERNAL_TABLE_NAME);
            builder.append(" (");
            builder.append(_ID);
            // The internal table allows several rows per package; removeDuplicatedRecord keeps
            // only the one with the highest _id.
            builder.append(" INTEGER PRIMARY KEY, ");
            builder.append(INTERNAL_KEY_PACKAGE).append(" TEXT, ");
            builder.append(INTERNAL_KEY_INSTALL_TIME).append(" LONG, ");
            builder.append(INTERNAL_KEY_LAUNCH_TIME).append(" LONG");
            builder.append(");");
            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops both tables and recreates them empty; the content table is refilled
            // only by the next rebuild.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + CONTENT_TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + INTERNAL_TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Initialize content provider and start building the game list.
     */
    @Override
    public boolean onCreate() {

        // The helper opens content.db lazily, on the first getWritableDatabase or
        // getReadableDatabase call.
        mContentDatabaseHelper = new ContentDatabaseHelper(getContext());

        // Update list of game content when the locale changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        getContext().registerReceiver(mLocaleChangeReceiver, filter);

        // A Handler built without a Looper binds to the thread running onCreate, so completion
        // messages and retries run on that thread and not on the worker.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATED_CONTENT:
                        // The flag is cleared before the broadcast so that any updateContent call
                        // from now on starts a new thread instead of rescheduling.
                        mUpdating = false;
                        getContext().sendBroadcast(
                                new Intent(Constants.ACTION_PSSUITE_APPWIDGET_UPDATE));
                        break;
                    case MSG_UPDATE_CONTENT:
                        updateContent();
                        break;
                }
            }
        };

        // Update list of game content.
        updateContent();
        // onCreate returns without waiting for the first rebuild, which keeps running on its
        // worker thread.
        return true;
    }

    /**
     * Starts at most one rebuild thread at a time. While one runs, each call removes any pending
     * retry and queues a new one for 1000 ms later. Five calls within a second therefore leave a
     * single retry, which then either starts a rebuild or reschedules itself again.
     */
    private void updateContent() {
        if (mUpdating == false) {
            mUpdating = true;
            final Thread t = new Thread() {
                @Override
                public void run() {
                    // A null package means every installed application is rescanned.
                    updateGameList(null);
                    Message msg = Message.obtain();
                    msg.what = MSG_UPDATED_CONTENT;
                    mHandler.sendMessage(msg);
                }
            };
            t.start();
        } else {
            // Already updating try again later
            mHandler.removeMessages(MSG_UPDATE_CONTENT);
            Message msg = Message.obtain();
            msg.what = MSG_UPDATE_CONTENT;
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Deletes only from the content table; install and launch times in the internal table are
     * kept. A null package name deletes every content row.
     */
    private void removeGame(String packageName) {
        SQLiteDatabase db = mContentDatabaseHelper.getWritableDatabase();
        if (packageName != null) {
            db.delete(CONTENT_TABLE_NAME, PACKAGE + " = ?",
                    new String[] {
                        packageName
                    });
        } else {
            db.delete(CONTENT_TABLE_NAME, null, null);
        }
    }

    /**
     * @param packageName <code>null</code> will update all packages, whereas a
     *        package will update that package
     */
    private void updateGameList(String packageName) {

        // Deleting and reinserting run in one transaction, so they commit together or are rolled
        // back together.
        SQLiteDatabase db = mContentDatabaseHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            // InsertHelper prepares one insert statement for the content table; the column indexes
            // below are looked up once and reused for every row.
            final DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(
                    db, CONTENT_TABLE_NAME);

            final int nameCol = inserter.getColumnIndex(TITLE);
            final int descriptionCol = inserter.getColumnIndex(DESCRIPTION);
            final int packageCol = inserter.getColumnIndex(PACKAGE);
            final int classCol = inserter.getColumnIndex(CLASS);
            final int coverCol = inserter.getColumnIndex(GAME_COVER);
            final int manualCol = inserter.getColumnIndex(MANUAL);
            final int parentalCol = inserter.getColumnIndex(PARENTAL_CONTROL);
            final int publisherCol = inserter.getColumnIndex(PUBLISHER);
            final int badgeCol = inserter.getColumnIndex(BADGE);

            // Clear the list first
            removeGame(packageName);

            PackageManager packageManager = getContext().getPackageManager();
            List<ApplicationInfo> appInfoList = null;
            // When a single named package cannot be found, appInfoList stays null, the transaction
            // is never marked successful, and the earlier delete of that package's row is rolled
            // back.
            if (packageName != null) {
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(
                            packageName, (PackageManager.GET_META_DATA
                                    | PackageManager.GET_SHARED_LIBRARY_FILES));
                    appInfoList = new LinkedList<ApplicationInfo>();
                    appInfoList.add(info);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i(TAG, "Could not find package: " + packageName);
                }
            } else {
                // Check for duplication left in internal table and remove if any
                removeDuplicatedRecord();
                // Get ApplicationInfo list
                appInfoList = packageManager.getInstalledApplications(
                        (PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES));
            }

            if (appInfoList != null) {
                for (ApplicationInfo info : appInfoList) {
                    // Only packages with a playstation_content or sony_content integer meta-data
                    // entry are stored; all other applications are skipped.
                    if (ContentUtil.isContent(info)) {
                        try {
                            final Bundle metaData = info.metaData;
                            final Resources r = packageManager
                                    .getResourcesForApplication(info.packageName);

                            // prepareForInsert clears the previous row's bindings, so any optional
                            // column left unbound below, such as description or publisher, is
                            // stored as NULL.
                            inserter.prepareForInsert();
                            final String title = packageManager.getApplicationLabel(info)
                                    .toString();
                            inserter.bind(nameCol, title);

                            // These meta-data entries hold resource ids in the game's own package,
                            // resolved through its Resources; -1 marks an absent key.
                            int id;
                            if (metaData != null
                                    && (id = metaData
                                            .getInt(Constants.RES_KEY_PARENTAL_RATING, -1)) != -1) {
                                inserter.bind(parentalCol, r.getString(id));
                            }

                            if (metaData != null
                                    && (id = metaData.getInt(Constants.RES_KEY_DESCRIPTION, -1)) != -1) {
                                inserter.bind(descriptionCol, r.getString(id));
                            }
                            inserter.bind(packageCol, info.packageName);
                            // ApplicationInfo.className is the package's Application class name
                            // and may be null.
                            inserter.bind(classCol, info.className);

                            if (metaData != null) {
                                inserter.bind(coverCol, metaData.getInt(
                                        Constants.RES_KEY_GAME_ICON, -1));
                            } else {
                                inserter.bind(coverCol, -1);
                            }

                            // Only the exact string "true" is stored as "true"; any other value,
                            // or a missing key, is stored as "false".
                            String manual = null;
                            if (metaData != null) {
                                manual = metaData.getString(Constants.RES_KEY_GAME_MANUAL);
                                if (!TextUtils.isEmpty(manual)
                                        && manual.equals("true")) {
                                    manual = "true";
                                } else {
                                    manual = "false";
                                }
                                inserter.bind(manualCol, manual);
                            }

                            if (metaData != null
                                    && (id = metaData.getInt(Constants.RES_KEY_PUBLISHER, -1)) != -1) {
                                inserter.bind(publisherCol, r.getString(id));
                            }

                            if (metaData != null) {
                                inserter.bind(badgeCol, metaData.getInt(
                                        Constants.RES_KEY_CONTENT_BADGE, -1));
                            } else {
                                inserter.bind(badgeCol, -1);
                            }

                            // insert into database
                            inserter.execute();
                        } catch (PackageManager.NameNotFoundException e) {
                            // The row for this package is dropped and the loop goes on; the next
                            // prepareForInsert discards whatever was already bound.
                            Log.w(TAG, "Could not get resources for application: "
                                    + info.packageName);
                        }
                    }
                }
                // The transaction is committed only when an application list was obtained, even if
                // it held no content packages.
                db.setTransactionSuccessful();
            }
            inserter.close();

        } finally {
            // Without setTransactionSuccessful, this rolls back every delete and insert made since
            // beginTransaction.
            db.endTransaction();
        }
    }

    /**
     * Groups internal rows by package with HAVING count(*) > 1, and deletes only when such a group
     * exists. The DELETE keeps the highest _id for each package. For example, rows (1, p), (4, p)
     * and (2, q) leave 4 and 2. When called from updateGameList, it runs inside that method's
     * transaction.
     */
    public void removeDuplicatedRecord() {
        SQLiteDatabase db = mContentDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query(INTERNAL_TABLE_NAME, null, null, null,
                INTERNAL_KEY_PACKAGE, COUNT + " > 1", null);
        if (cursor != null && cursor.getCount() > 0) {
            String queryString = "DELETE FROM " + INTERNAL_TABLE_NAME + " WHERE "
                    + _ID + " NOT IN ( SELECT MAX(" + _ID + ") FROM "
                    + INTERNAL_TABLE_NAME + " GROUP BY "
                    + INTERNAL_KEY_PACKAGE + " )";
            db.execSQL(queryString);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        // The default source is a left outer join, so games with no internal row still appear,
        // with NULL install and launch times.
        String tablesStatement = CONTENT_TABLE_NAME + " LEFT OUTER JOIN "
                + INTERNAL_TABLE_NAME + " ON " + CONTENT_TABLE_NAME + "." + PACKAGE
                + " = " + INTERNAL_TABLE_NAME + "." + INTERNAL_KEY_PACKAGE;

        int uriMatch = URI_MATCHER.match(uri);
        String whereStatement = null;
        switch (uriMatch) {
            // Internal, played and installed URIs switch to an inner join, so only games with an
            // internal row are returned.
            case INTERNAL_IDS:
                tablesStatement = CONTENT_TABLE_NAME + ", " + INTERNAL_TABLE_NAME;
                whereStatement = CONTENT_TABLE_NAME + "." + PACKAGE + " = "
                        + INTERNAL_TABLE_NAME + "." + INTERNAL_KEY_PACKAGE;
                break;
            // The played list is limited to packages with a launch time greater than 0.
            case LATEST_PLAYED_IDS:
            case LATEST_PLAYED_INDEX:
                tablesStatement = CONTENT_TABLE_NAME + ", " + INTERNAL_TABLE_NAME;
                whereStatement = CONTENT_TABLE_NAME + "." + PACKAGE + " = "
                        + INTERNAL_TABLE_NAME + "." + INTERNAL_KEY_PACKAGE + " AND "
                        + INTERNAL_TABLE_NAME + "." + INTERNAL_KEY_LAUNCH_TIME
                        + " > 0 ";
                break;
            // The installed list is limited to packages with an install time greater than 0.
            case LATEST_INSTALLED_IDS:
            case LATEST_INSTALLED_INDEX:
                tablesStatement = CONTENT_TABLE_NAME + ", " + INTERNAL_TABLE_NAME;
                whereStatement = CONTENT_TABLE_NAME + "." + PACKAGE + " = "
                        + INTERNAL_TABLE_NAME + "." + INTERNAL_KEY_PACKAGE + " AND "
                        + INTERNAL_TABLE_NAME + "." + INTERNAL_KEY_INSTALL_TIME
                        + " > 0 ";
                break;
        }

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mContentDatabaseHelper.getReadableDatabase();
        builder.setTables(tablesStatement);
        builder.setStrict(true);

        // SQLiteQueryBuilder combines this fixed condition with the caller's selection using AND.
        if (!TextUtils.isEmpty(whereStatement)) {
            builder.appendWhere(whereStatement);
        }

        switch (uriMatch) {
            // Returns a package's 0-based position in title order, with package name breaking
            // ties. The self-join counts, for each row c1, the rows c2 ordered at or before it.
            // For example, with rows (A, x), (B, y) and (B, z), row (B, z) counts 3, so its index
            // is 2. No row comes back if the package is absent, and the cursor is null if the last
            // segment is empty.
            case PACKAGE_INDEX: {
                String packageName = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(packageName)) {
                    // Get the index to specified package name
                    String queryString = "SELECT " + "selectedindex"
                            + " FROM (SELECT " + "c1." + TITLE + ", c1." + PACKAGE
                            + ", COUNT(1)-1 AS selectedindex FROM "
                            + CONTENT_TABLE_NAME
                            + " c1, "
                            + CONTENT_TABLE_NAME
                            + " c2 WHERE c2."
                            + TITLE
                            + " < c1."
                            + TITLE
                            + " OR (c2."
                            + TITLE
                            + "=c1."
                            + TITLE
                            + " AND c2."
                            + PACKAGE
                            + " <= c1."
                            + PACKAGE
                            + ") GROUP BY c1."
                            + TITLE
                            + ", c1."
                            + PACKAGE
                            + " ORDER BY c1."
                            + TITLE
                            + " ASC, c1."
                            + PACKAGE
                            + " ASC) WHERE " + PACKAGE + "=?";
                    c = db.rawQuery(queryString, new String[] { packageName });
                }
                break;
            }
            // The inner scalar subquery takes the package's largest positive launch time, and the
            // outer query counts rows launched at or after it, minus 1. With times 300, 200 and
            // 100 and the package at 200, the result is 1. If the package has no positive launch
            // time, the comparison matches nothing and the result is -1.
            case LATEST_PLAYED_INDEX: {
                String packageName = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(packageName)) {
                    String queryString = "SELECT count(1)-1 FROM "
                            + "(SELECT " + INTERNAL_KEY_LAUNCH_TIME
                            + " FROM " + INTERNAL_TABLE_NAME + " WHERE "
                            + INTERNAL_KEY_LAUNCH_TIME + " >="
                            + "(SELECT " + INTERNAL_KEY_LAUNCH_TIME
                            + " FROM " + INTERNAL_TABLE_NAME
                            + " WHERE " + INTERNAL_KEY_LAUNCH_TIME
                            + " > 0 AND " + INTERNAL_KEY_PACKAGE
                            + "=? ORDER BY "
                            + INTERNAL_KEY_LAUNCH_TIME + " DESC))";
                    c = db.rawQuery(queryString, new String[] { packageName });
                }
                break;
            }
            // Works the same way as the played index but ranks by install time, newest first; ties
            // with the package's own time count as ahead of it.
            case LATEST_INSTALLED_INDEX: {
                String packageName = uri.getLastPathSegment();
                if (!TextUtils.isEmpty(packageName)) {
                    String queryString = "SELECT count(1)-1 FROM "
                            + "(SELECT " + INTERNAL_KEY_INSTALL_TIME
                            + " FROM " + INTERNAL_TABLE_NAME
                            + " WHERE " + INTERNAL_KEY_INSTALL_TIME
                            + " >="
                            + "(SELECT " + INTERNAL_KEY_INSTALL_TIME
                            + " FROM " + INTERNAL_TABLE_NAME
                            + " WHERE " + INTERNAL_KEY_INSTALL_TIME
                            + " > 0 AND " + INTERNAL_KEY_PACKAGE
                            + "=? ORDER BY "
                            + INTERNAL_KEY_INSTALL_TIME + " DESC))";
                    c = db.rawQuery(queryString, new String[] { packageName });
                }
                break;
            }
            // Every other match, including no match, runs the built query with the caller's
            // projection, selection and sort order.
            default: {
                c = builder.query(db, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Only the whole content URI and a numeric content URI have MIME types; every other URI,
        // including the played and installed ones, throws.
        String s;
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_IDS:
                s = "vnd.android.cursor.dir/vnd.com.playstation.pssuite";
                break;
            case PACKAGE_ID:
                s = "vnd.android.cursor.item/vnd.com.playstation.pssuite";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s;
    }

    /**
     * Accepts inserts only on the played and installed URIs, which add a row to the internal
     * table. The values are copied, so a null argument becomes an empty set.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        Uri insertUri;
        switch (URI_MATCHER.match(uri)) {
            case LATEST_PLAYED_IDS: {
                SQLiteDatabase db = mContentDatabaseHelper.getWritableDatabase();
                long rowId = db.insert(INTERNAL_TABLE_NAME, null, values);
                // db.insert returns -1 on failure; the code then leaves the switch and throws the
                // SQLException at the end.
                if (rowId > 0) {
                    String packageName = initialValues
                            .getAsString(INTERNAL_KEY_PACKAGE);
                    // Refresh the content row of the specified application
                    updateGameList(packageName);
                    // The returned URI appends the new internal row id, so row 7 gives
                    // .../content/played/7.
                    insertUri = ContentUris.withAppendedId(PLAYED_CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return insertUri;
                }
                break;
            }
            case LATEST_INSTALLED_IDS: {
                SQLiteDatabase db = mContentDatabaseHelper.getWritableDatabase();
                long rowId = db.insert(INTERNAL_TABLE_NAME, null, values);
                if (rowId > 0) {
                    String packageName = initialValues
                            .getAsString(INTERNAL_KEY_PACKAGE);
                    // Refresh the content row of the specified application
                    updateGameList(packageName);
                    insertUri = ContentUris.withAppendedId(INSTALLED_CONTENT_URI,
                            rowId);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return insertUri;
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * All three accepted URIs delete from the internal table using the caller's selection.
     * selectionArgs[0] is then treated as a package name, and that package's content row is
     * removed outside any transaction.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case PACKAGE_IDS:
                // The first argument of selectionArgs should have the package
                // name
            case LATEST_INSTALLED_IDS:
            case LATEST_PLAYED_IDS: {
                SQLiteDatabase db = mContentDatabaseHelper.getWritableDatabase();
                count = db.delete(INTERNAL_TABLE_NAME, selection, selectionArgs);
                if (selectionArgs != null) {
                    removeGame(selectionArgs[0]);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        return count;
    }

    /**
     * The whole content URI only starts an asynchronous full rebuild, ignores the given values and
     * returns 0. The played and installed URIs update internal rows and then synchronously refresh
     * the package named in selectionArgs[0].
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = 0;
        switch (URI_MATCHER.match(uri)
        ) {
            case PACKAGE_IDS:
                updateContent();
                break;
            case LATEST_INSTALLED_IDS:
            case LATEST_PLAYED_IDS: {
                SQLiteDatabase db = mContentDatabaseHelper.getWritableDatabase();
                count = db.update(INTERNAL_TABLE_NAME, values, selection,
                        selectionArgs);
                // Refresh the content row of the specified game
                if (selectionArgs != null) {
                    updateGameList(selectionArgs[0]);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }
        return count;
    }
}
