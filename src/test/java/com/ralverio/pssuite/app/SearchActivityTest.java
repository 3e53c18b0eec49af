/*
 * Exercises SearchActivity from an ACTION_SEARCH intent to its result list, paging, launches,
 * detail opening and recent-query suggestions. Games get their publisher and description from stub
 * package Resources, and texts reads each adapter row's main text, with row 0 always the header.
 * The SearchUi shadow records which component asked the system search UI to open. The suggestion
 * provider at AUTHORITY is read through SUGGEST_URI to see which queries were kept and in what
 * order.
 */
package com.ralverio.pssuite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.data.GameContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-hdpi", shadows = SearchActivityTest.SearchUi.class)
public class SearchActivityTest {

    /**
     * Must equal the searchSuggestAuthority in the activity's searchable meta-data, which the last
     * test checks.
     */
    static final String AUTHORITY = "com.ralverio.pssuite.search.SuggestionProvider";
    /**
     * SUGGEST_URI_PATH_QUERY is the path the platform's search UI appends when it asks a provider
     * for suggestions.
     */
    static final Uri SUGGEST_URI = Uri.parse("content://" + AUTHORITY + "/"
            + SearchManager.SUGGEST_URI_PATH_QUERY);

    /** The system's search UI: records which activity's search it was asked to open. */
    @Implements(SearchManager.class)
    public static class SearchUi {
        /**
         * Static, so it keeps its value between tests; a test must reset it before relying on it.
         */
        static ComponentName opened;

        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery,
                ComponentName launchActivity, Bundle appSearchData, boolean globalSearch) {
            opened = launchActivity;
        }
    }

    /** Installs a game whose own resources hold its publisher and description, but no cover. */
    static void installGame(String pkg, String title, final String publisher, final String desc) {
        Bundle meta = new Bundle();
        // Ids 1, 2 and 3 are resolved against the stub below: getString returns the publisher for
        // 1 and the description for any other id.
        meta.putInt("game_publisher_name", 1);
        meta.putInt("game_display_description", 2);
        meta.putInt("game_icon", 3);
        Host.installGame(pkg, title, meta);
        // Registering under the package name makes the activity's lookup of that game's resources
        // return this stub.
        ShadowPackageManager.resources.put(pkg, new Resources(new AssetManager(), null, null) {
            @Override
            public String getString(int id) {
                return id == 1 ? publisher : desc;
            }
        });
    }

    static ActivityController<SearchActivity> search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        // setup runs create through resume, and the settle lets the query's results arrive before
        // the caller reads the list.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                intent).setup();
        Host.settle(1000);
        return c;
    }

    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // A null convertView makes each call build a fresh row, so reading rows does not
            // disturb the list's own views.
            View v = a.getView(i, null, list);
            // The header and the More row hold their label as the third child; result rows use the
            // title view.
            TextView t = (TextView)(i == 0 ? ((ViewGroup)v).getChildAt(2)
                    : "More".equals(v.getTag()) ? ((ViewGroup)v).getChildAt(2)
                    : v.findViewById(R.id.game_title));
            out.add(t.getText().toString());
        }
        return out;
    }

    static Cursor suggestions() {
        // With an empty selection argument every stored query comes back, which the last test
        // shows is capped at 100.
        return Host.app().getContentResolver().query(SUGGEST_URI, null, " ?",
                new String[] { "" }, null);
    }

    @Test
    public void queryListsGamesByTitlePublisherOrDescriptionAndLaunchesThem() {
        // Quest matches Gamma by publisher, Alpha by title and Beta by description, in different
        // letter cases, while Delta matches nothing.
        installGame("com.example.gamma", "Gamma Zone", "Quest Works", "Space");
        installGame("com.example.alpha", "Alpha quest", "Nova", "Swords");
        installGame("com.example.beta", "Beta Run", "Nova", "A QUEST for speed");
        installGame("com.example.delta", "Delta", "Nova", "Racing");
        Host.bindSoundService();
        assertEquals(4, Host.rebuildGames(4));

        // The spaces around the query are trimmed, as the header shows, and the three hits are
        // listed by title.
        ActivityController<SearchActivity> c = search(" Quest ");
        SearchActivity activity = c.get();
        ListView list = (ListView)activity.findViewById(R.id.search_list);
        List<String> rows = texts(list);
        assertEquals("3 results for \"Quest\"", rows.get(0));
        assertEquals("[Alpha quest, Beta Run, Gamma Zone]", rows.subList(1, rows.size()).toString());

        // A click on a result launches that game after the fade.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Host.settle(1500);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.beta", launched.getComponent().getPackageName());

        // Back from the game; a long click opens the details of that game.
        c.pause().stop().restart().start().resume();
        // Position 3 is Gamma Zone, and its details are opened by package name.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 3);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.gamma", details.getStringExtra(DetailsActivity.KEY_PACKAGE_NAME));

        // The query is kept as a recent suggestion.
        Cursor s = suggestions();
        assertTrue(s.moveToFirst());
        assertEquals("Quest", s.getString(s.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        s.close();
    }

    @Test
    public void resultsPageByFiveThenTwentyAndAnEmptyResultShowsTheHint() {
        // 27 games titled Game 01 to Game 27, all matching "game".
        for (int i = 1; i <= 27; i++) {
            Host.installGame(String.format("com.example.g%02d", i), String.format("Game %02d", i),
                    null);
        }
        Host.bindSoundService();
        assertEquals(27, Host.rebuildGames(27));

        ActivityController<SearchActivity> c = search("game");
        ListView list = (ListView)c.get().findViewById(R.id.search_list);
        List<String> rows = texts(list);
        // The first page holds five results: header, Game 01 to Game 05, then More, seven rows.
        assertEquals(7, rows.size());
        assertEquals("Game 05", rows.get(5));
        assertEquals("More", rows.get(6));

        // A game leaves the database while More loads: the rows shown keep their cursor until the
        // load ends on the UI thread.
        PausedExecutorService background = new PausedExecutorService();
        // Holds the More load on a paused executor so the game can be deleted between the click
        // and the background work.
        ShadowPausedAsyncTask.overrideExecutor(background);
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        Host.app().getContentResolver().delete(GameContentProvider.CONTENT_URI, "package = ?",
                new String[] { "com.example.g01" });
        // The background work has run but its result is still queued for the UI thread, so Game 01
        // stays on row 1.
        background.runAll();
        assertEquals("Game 01", texts(list).get(1));
        ShadowPausedAsyncTask.overrideExecutor(null);
        // With the executor restored, the settle delivers the load; it shows Game 02 to Game 26
        // after the deletion, 25 results plus header and More, 27 rows.
        Host.settle(500);
        rows = texts(list);
        assertEquals(27, rows.size());
        assertEquals("Game 26", rows.get(25));
        assertEquals("More", rows.get(26));

        // The second More brings only Game 27, so row 26 becomes that game and no More row
        // remains.
        list.performItemClick(list.getAdapter().getView(26, null, list), 26, 26);
        Host.settle(500);
        rows = texts(list);
        assertEquals(27, rows.size());
        assertEquals("Game 27", rows.get(26));

        // A new query from the search UI reaches the running activity.
        View resultRow = list.getAdapter().getView(1, null, list);
        // The running activity gets the new query through onNewIntent, not a new instance.
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
        Host.settle(500);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("0 result for \"zzz\"", texts(list).get(0));
        // The single row under the header is the no-result hint and cannot be clicked.
        assertFalse(list.getAdapter().isEnabled(1));
        // The hint may reuse a result row's view, and results may reuse the hint's.
        View hintRow = list.getAdapter().getView(1, resultRow, list);
        TextView hint = (TextView)hintRow.findViewById(R.id.game_publisher);
        assertEquals("", hint.getText().toString());
        assertTrue(hint.getHint().toString().startsWith("No games found"));
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "game 02"));
        Host.settle(500);
        // Binding a result into the hint's view must make the title visible and filled again.
        TextView title = (TextView)list.getAdapter().getView(1, hintRow, list)
                .findViewById(R.id.game_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Game 02", title.getText().toString());
    }

    @Test
    public void recentQueriesComeBackAtMostHundredAndTheSearchButtonReopensSearch()
            throws Exception {
        // 105 stored queries with dates 0 to 104, more than the cap.
        for (int i = 0; i < 105; i++) {
            ContentValues v = new ContentValues();
            v.put("display1", "query " + i);
            v.put("query", "query " + i);
            v.put("date", (long) i);
            Host.app().getContentResolver().insert(
                    Uri.parse("content://" + AUTHORITY + "/suggestions"), v);
        }
        Host.bindSoundService();
        Host.rebuildGames(0);
        // Opened without a search, a change in the game database starts none.
        ActivityController<SearchActivity> plain = Robolectric.buildActivity(SearchActivity.class)
                .setup();
        Host.app().getContentResolver().delete(GameContentProvider.CONTENT_URI, "package = ?",
                new String[] { "com.example.none" });
        Host.settle(500);
        assertEquals(null, ((ListView)plain.get().findViewById(R.id.search_list)).getAdapter());
        // A time-dependent background refreshes the header on a timer that ends with the screen.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putInt(Constants.BG_SETTINGS_MODE[0], 1).commit();
        ActivityController<SearchActivity> c = search("query");
        Thread timer = null;
        // java.util.Timer threads are named Timer- followed by a number; the last match found is
        // kept.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            timer = t.getName().startsWith("Timer-") ? t : timer;
        }

        // The search UI finds the suggestion authority in the activity's searchable meta-data.
        ActivityInfo info = Host.app().getPackageManager().getActivityInfo(
                new ComponentName(Host.app(), SearchActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = info.loadXmlMetaData(Host.app().getPackageManager(),
                "android.app.searchable");
        assertNotNull(xml);
        // Skips to the first start tag, the searchable element, to read its attributes.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals(AUTHORITY, xml.getAttributeValue("http://schemas.android.com/apk/res/android",
                "searchSuggestAuthority"));

        Cursor s = suggestions();
        // 106 queries are stored in all, but only 100 come back.
        assertEquals(100, s.getCount());
        s.moveToFirst();
        // The newest query, the one just searched, comes first.
        assertEquals("query", s.getString(s.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        s.close();

        SearchUi.opened = null;
        // The screen's search button must reopen the system search UI for this activity.
        c.get().findViewById(R.id.search_button).performClick();
        assertEquals(new ComponentName(Host.app(), SearchActivity.class), SearchUi.opened);
        c.pause().stop().destroy();
        // After destroy the timer thread must end, so the refresh cannot outlive the screen.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }
}
