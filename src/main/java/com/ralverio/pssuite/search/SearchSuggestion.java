/*
 * Serves recent-search suggestions from the platform's recent-suggestions provider. It trims the
 * typed text before the lookup and caps the returned list at QUERY_LIMIT rows. Short results pass
 * through unchanged. Longer ones are copied row by row into an in-memory cursor with format, text,
 * query and id columns, and the original cursor is then closed.
 */
package com.ralverio.pssuite.search;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

public class SearchSuggestion extends SearchRecentSuggestionsProvider
{

    public final static String AUTHORITY = "com.ralverio.pssuite.search.SuggestionProvider";
    private final static String SEARCH_ID = "_id";
    public final static int MODE = DATABASE_MODE_QUERIES;
    private final static int QUERY_LIMIT = 100;

    public SearchSuggestion()
    {
        // The authority and mode must match the ones used wherever searches are saved into this
        // provider.
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public Cursor query(Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder)
    {

        // Trimming the typed text in place makes "  race " and "race" match the same saved
        // queries.
        if (selectionArgs != null && !TextUtils.isEmpty(selectionArgs[0]))
            selectionArgs[0] = selectionArgs[0].trim();

        Cursor f_cursor = super.query(uri, projection, selection, selectionArgs,
                sortOrder);
        // For example, 250 saved matches are cut to the first 100, while 100 or fewer come back as
        // the provider's own cursor.
        if (f_cursor == null
                || (f_cursor != null && f_cursor.getCount() <= QUERY_LIMIT))
            return f_cursor;

        // Copy only the first QUERY_LIMIT suggestions
        MatrixCursor m_cursor = new MatrixCursor(new String[] {
                SearchManager.SUGGEST_COLUMN_FORMAT,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_QUERY,
                SearchSuggestion.SEARCH_ID
        });

        for (int i = 0; i < QUERY_LIMIT; i++)
        {
            f_cursor.moveToPosition(i);

            String format = "0";
            String text;
            String data;
            String ids;
            text = f_cursor.getString(f_cursor
                    .getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            data = f_cursor.getString(f_cursor
                    .getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));

            // The id is read as an int and stored as text, because every column of the copied row
            // is a string.
            ids = Integer.toString(f_cursor.getInt(f_cursor
                    .getColumnIndex(SearchSuggestion.SEARCH_ID)));

            m_cursor.addRow(new String[] {
                    format,
                    text,
                    data,
                    ids
            });
        }

        // The copy holds its own values, so the provider's cursor can be closed before the copy is
        // returned.
        if (!f_cursor.isClosed())
            f_cursor.close();

        return m_cursor;

    }
}
