/*
 * Tests the game content provider through the app's ContentResolver, with games installed and the
 * table rebuilt by Host. The plain, played, installed, internal and index URIs are all queried
 * against the same rows. Times go in as internal rows through record(), and packages() and index()
 * read the results back. A rebuild started by a locale broadcast or by update() finishes later, so
 * awaitCount polls the row count instead of reading it once.
 */
package com.ralverio.pssuite.data;

import static com.ralverio.pssuite.data.GameContentProvider.CONTENT_URI;
import static com.ralverio.pssuite.data.GameContentProvider.INSTALLED_CONTENT_URI;
import static com.ralverio.pssuite.data.GameContentProvider.INTERNAL_CONTENT_URI;
import static com.ralverio.pssuite.data.GameContentProvider.PLAYED_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ralverio.pssuite.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    private final ContentResolver resolver = Host.app().getContentResolver();

    @Test
    public void listsContentPackagesFromMetaDataAndRebuildsOnLocaleChange() {
        // The string meta-data hold ids of framework strings, which every package's Resources
        // resolve; ids of the game's own strings do not resolve under Robolectric.
        Bundle meta = new Bundle();
        // Framework string ids resolve under Robolectric, so the desc, publisher and
        // parental_control columns can be compared with getString of the same ids.
        meta.putInt("game_display_description", android.R.string.ok);
        meta.putInt("game_publisher_name", android.R.string.cancel);
        meta.putInt("parental_rating", android.R.string.copy);
        // The icon and badge ids are not resolved: they come back unchanged as ints in the cover
        // and badge columns.
        meta.putInt("game_icon", 0x7f020011);
        meta.putInt("content_badge", 0x7f020012);
        // contains_manual is read as a string: "true" here, and "false" for a game without the
        // key, as the Sony Drive row shows.
        meta.putString("contains_manual", "true");
        Host.installGame("com.example.alpha", "Alpha Quest", meta);
        // The count of 2 below shows which of these extra packages are listed: the sony_content
        // one is, while the playstation_content -1 one and the one with no meta-data are not.
        Bundle sony = new Bundle();
        sony.putInt("sony_content", 0);
        Host.installPackage("com.example.sony", "Sony Drive", sony);
        Bundle minus = new Bundle();
        minus.putInt("playstation_content", -1);
        Host.installPackage("com.example.minus", "Minus", minus);
        Host.installPackage("com.example.tool", "Tool", new Bundle());
        assertEquals(2, Host.rebuildGames(2));

        // With title ASC, "Alpha Quest" sorts before "Sony Drive", so the first row is the fully
        // described game and the second has nothing but a title.
        Cursor c = resolver.query(CONTENT_URI, null, null, null, "title ASC");
        c.moveToFirst();
        assertEquals("Alpha Quest", text(c, "title"));
        assertEquals("com.example.alpha", text(c, "pkg"));
        assertEquals(Host.app().getString(android.R.string.ok), text(c, "desc"));
        assertEquals(Host.app().getString(android.R.string.cancel), text(c, "publisher"));
        assertEquals(Host.app().getString(android.R.string.copy), text(c, "parental_control"));
        assertEquals(0x7f020011, c.getInt(c.getColumnIndex("cover")));
        assertEquals(0x7f020012, c.getInt(c.getColumnIndex("badge")));
        assertEquals("true", text(c, "manual"));
        c.moveToNext();
        assertEquals("Sony Drive", text(c, "title"));
        // Meta-data the package lacks gives null text, -1 for cover and badge, and "false" for
        // manual.
        assertNull(text(c, "desc"));
        assertNull(text(c, "publisher"));
        assertEquals(-1, c.getInt(c.getColumnIndex("cover")));
        assertEquals(-1, c.getInt(c.getColumnIndex("badge")));
        assertEquals("false", text(c, "manual"));
        c.close();

        // Beta is installed without a rebuild, so only the locale broadcast can add it; the
        // rebuild runs later, hence the polling for 3 rows.
        Host.installGame("com.example.beta", "Beta", null);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals(3, awaitCount(CONTENT_URI, 3));
    }

    @Test
    public void playedAndInstalledListOnlyGamesWithTimesAndIndexFollowsTheirOrder() {
        // Two games share a title so that the index order has to break the tie; the asserts expect
        // x before y.
        Host.installGame("com.example.x", "Same", null);
        Host.installGame("com.example.y", "Same", null);
        Host.installGame("com.example.z", "Alpha", null);
        assertEquals(3, Host.rebuildGames(3));
        // x is launched at 100 and y at 300, so launch_time DESC lists y first; z has only an
        // install time.
        record(PLAYED_CONTENT_URI, "com.example.x", "launch_time", 100);
        record(PLAYED_CONTENT_URI, "com.example.y", "launch_time", 300);
        record(INSTALLED_CONTENT_URI, "com.example.z", "install_time", 200);

        assertEquals(List.of("com.example.y", "com.example.x"),
                packages(PLAYED_CONTENT_URI, "launch_time DESC"));
        assertEquals(List.of("com.example.z"), packages(INSTALLED_CONTENT_URI, "install_time DESC"));
        // Three internal rows: two launches and one install.
        assertEquals(3, packages(INTERNAL_CONTENT_URI, null).size());
        // Games without internal rows stay in the plain list; an index URI without a package
        // is no index query.
        assertEquals(3, packages(CONTENT_URI, null).size());
        assertEquals(3, packages(Uri.withAppendedPath(CONTENT_URI, "index"), null).size());

        // The plain index follows title order: Alpha (z) is 0, then the two "Same" games.
        assertEquals("0", index(CONTENT_URI, "com.example.z"));
        assertEquals("1", index(CONTENT_URI, "com.example.x"));
        assertEquals("2", index(CONTENT_URI, "com.example.y"));
        // A package the plain list does not hold returns no row, so the helper gives null.
        assertNull(index(CONTENT_URI, "com.example.none"));
        assertEquals("0", index(PLAYED_CONTENT_URI, "com.example.y"));
        assertEquals("1", index(PLAYED_CONTENT_URI, "com.example.x"));
        // A game that exists but is not in the played list gets a row holding "-1", unlike the
        // unknown package above, which gets no row at all.
        assertEquals("-1", index(PLAYED_CONTENT_URI, "com.example.z"));
        assertEquals("0", index(INSTALLED_CONTENT_URI, "com.example.z"));
        assertEquals("-1", index(INSTALLED_CONTENT_URI, "com.example.x"));
    }

    @Test
    public void fullRebuildKeepsOnlyTheNewestInternalRowOfAPackage() {
        Host.installGame("com.example.x", "X", null);
        assertEquals(1, Host.rebuildGames(1));
        // Two launches of the same package leave two internal rows until a full rebuild.
        record(PLAYED_CONTENT_URI, "com.example.x", "launch_time", 100);
        record(PLAYED_CONTENT_URI, "com.example.x", "launch_time", 400);
        assertEquals(2, packages(PLAYED_CONTENT_URI, null).size());

        // update() on CONTENT_URI starts the full rebuild, and the duplicates disappear only once
        // it has finished.
        resolver.update(CONTENT_URI, null, null, null);
        assertEquals(1, awaitCount(PLAYED_CONTENT_URI, 1));
        Cursor c = resolver.query(PLAYED_CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        // The row that survives is the newer launch, 400, not 100.
        assertEquals(400, c.getLong(c.getColumnIndex("launch_time")));
        c.close();
    }

    @Test
    public void unknownUrisAreRefused() {
        ContentProvider provider = resolver.acquireContentProviderClient(CONTENT_URI)
                .getLocalContentProvider();
        Uri unknown = Uri.withAppendedPath(CONTENT_URI, "nothing");
        // Only the plain list URI has a MIME type; the played URI, although it answers queries, is
        // refused by getType.
        assertEquals("vnd.android.cursor.dir/vnd.com.playstation.pssuite",
                provider.getType(CONTENT_URI));
        assertRefused(() -> provider.getType(PLAYED_CONTENT_URI));
        assertRefused(() -> provider.insert(unknown, new ContentValues()));
        // Even the known list URI takes no direct inserts; inserts go through the played and
        // installed URIs, as record() shows.
        assertRefused(() -> provider.insert(CONTENT_URI, new ContentValues()));
        assertRefused(() -> provider.update(unknown, new ContentValues(), null, null));
        assertRefused(() -> provider.delete(INTERNAL_CONTENT_URI, null, null));
    }

    /**
     * Writes one internal row: the package under "package" and the time under the column that the
     * URI expects.
     */
    private void record(Uri uri, String packageName, String column, long time) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put(column, time);
        resolver.insert(uri, values);
    }

    /**
     * Projects only "pkg", so column 0 is the package name; a null sortOrder leaves the order to
     * the provider.
     */
    private List<String> packages(Uri uri, String sortOrder) {
        List<String> list = new ArrayList<>();
        Cursor c = resolver.query(uri, new String[] {"pkg"}, null, null, sortOrder);
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    private String index(Uri uri, String packageName) {
        // The index query is the list URI followed by "/index/" and the package, and its first
        // column holds the position as text.
        Cursor c = resolver.query(Uri.parse(uri + "/index/" + packageName), null, null, null,
                null);
        // An empty cursor means the package is unknown to that list, and the helper reports it as
        // null.
        String index = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return index;
    }

    /**
     * count starts at -1 so the loop runs at least once even when expected is 0. It gives up after
     * 100 tries and returns the last count, so a failed assert shows the real number.
     */
    private int awaitCount(Uri uri, int expected) {
        int count = -1;
        for (int i = 0; i < 100 && count != expected; i++) {
            Host.settle(100);
            count = packages(uri, null).size();
        }
        return count;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    /**
     * Only an IllegalArgumentException counts as refusal; any other exception escapes and fails
     * the test with its own error.
     */
    private static void assertRefused(Runnable call) {
        try {
            call.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
