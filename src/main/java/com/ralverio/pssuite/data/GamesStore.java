/*
 * Names the games store provider's authority and the content URI of its games table, through which
 * game rows are read and inserted.
 */
package com.ralverio.pssuite.data;

import android.net.Uri;

/**
 * Contract of the device's games store, a content provider of another program that lists games
 * stored as files.
 */
public final class GamesStore {

    public static final String AUTHORITY = "com.ralverio.gamesstore";

    public static final class Games {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/games");
    }
}
