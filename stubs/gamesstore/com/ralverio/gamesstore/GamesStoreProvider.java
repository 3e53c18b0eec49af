/*
 * Stand-in for the device's games store: the content provider of another program that lists games
 * stored as files, under the contract com.ralverio.pssuite.data.GamesStore
 * (content://com.ralverio.gamesstore/games and /games/ID). It is not part of the app: the tests and
 * the README's start register it with Robolectric under GamesStore.AUTHORITY, as the device would
 * have it installed, and insert its rows. The rows live in an SQLite table with the columns the
 * app reads; a query takes a projection, selection and sort order.
 */
package com.ralverio.gamesstore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class GamesStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ralverio.gamesstore";
    private static final String TABLE = "games";
    private static final int GAMES = 1;
    private static final int GAME = 2;

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mMatcher.addURI(AUTHORITY, TABLE, GAMES);
        mMatcher.addURI(AUTHORITY, TABLE + "/#", GAME);
        mHelper = new SQLiteOpenHelper(getContext(), "gamesstore.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " container_id INTEGER, application_type TEXT, icon BLOB, name TEXT,"
                        + " publisher_name TEXT, description TEXT, manual TEXT,"
                        + " last_time_played INTEGER NOT NULL DEFAULT 0,"
                        + " install_time INTEGER NOT NULL DEFAULT 0, parental_control TEXT,"
                        + " package_location TEXT, title_id TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (match(uri) == GAME) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] {uri.getLastPathSegment()});
        }
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != GAMES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = mHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return match(uri) == GAMES ? "vnd.android.cursor.dir/vnd.ralverio.game"
                : "vnd.android.cursor.item/vnd.ralverio.game";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The store's rows are not updated by its clients");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The store's rows are not deleted by its clients");
    }

    private int match(Uri uri) {
        int code = mMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }
}
