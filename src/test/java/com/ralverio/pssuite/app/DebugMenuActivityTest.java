/*
 * Checks that the data source chosen in DebugMenuActivity's spinner decides what the next
 * dashboard shows. setUp binds the sound service and creates the games store provider, and
 * storeGame fills that store with rows carrying play and install times and a cover.
 * dashboardAfterChoosing picks the spinner position, closes the menu and confirms the choice was
 * saved as the launch mode. It then starts PSSuiteActivity on a given tab and reads back the
 * gallery's titles before destroying it.
 */
package com.ralverio.pssuite.app;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.ralverio.gamesstore.GamesStoreProvider;
import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.GameDataSource;
import com.ralverio.pssuite.data.GamesStore;
import com.ralverio.pssuite.data.PreferenceHandler;
import com.ralverio.pssuite.ui.GameDataSourceAdapter;
import com.ralverio.pssuite.ui.GameGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uses the dashboard tests' landscape screen; no drawing is checked here, so native graphics are
 * not requested.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-hdpi")
public class DebugMenuActivityTest {

    @Before
    public void setUp() throws Exception {
        // Bound before any dashboard starts, so the dashboard's sound binding finds the service.
        Host.bindSoundService();
        // The device's games store, installed as another program's provider.
        Robolectric.buildContentProvider(GamesStoreProvider.class).create(GamesStore.AUTHORITY);
    }

    @Test
    public void chosenDataSourceFeedsTheNextDashboard() throws Exception {
        Host.installGame("com.example.zeta", "Zeta Racer", null);
        assertEquals(1, Host.rebuildGames(1));
        storeGame("Memory Run", 1, 1);
        storeGame("Card Story", 2, 2);
        // This store row has only a name and no icon, so it is listed with " without cover".
        ContentValues blank = new ContentValues();
        blank.put("name", "Blank Box");
        Host.app().getContentResolver().insert(GamesStore.Games.CONTENT_URI, blank);

        // Position 0 lists installed packages, only Zeta Racer here.
        assertEquals(Arrays.asList("Zeta Racer"), dashboardAfterChoosing(0, null));
        List<String> statics = dashboardAfterChoosing(1, null);
        // Position 1 ignores both installed and store games and lists its own twenty titles.
        assertEquals(20, statics.size());
        assertEquals(Arrays.asList("Final Fantasy VII", "Final Fantasy VI"), statics.subList(0, 2));
        // Position 2 lists the store rows on the titles tab in the order they were inserted, not
        // alphabetically.
        assertEquals(Arrays.asList("Memory Run", "Card Story", "Blank Box without cover"),
                dashboardAfterChoosing(2, null));
    }

    @Test
    public void storeSourceOrdersTheRecentTabsByTheirOwnTimes() throws Exception {
        storeGame("Played Last", 30, 1);
        storeGame("Added Last", 10, 20);
        storeGame("Neither", 20, 10);
        // Recently played sorts by last_time_played, highest first: 30, 20, 10.
        assertEquals(Arrays.asList("Played Last", "Neither", "Added Last"),
                dashboardAfterChoosing(2, "recently_played"));
        // Recently added sorts by install_time, highest first: 20, 10, 1.
        assertEquals(Arrays.asList("Added Last", "Neither", "Played Last"),
                dashboardAfterChoosing(2, "recently_added"));
    }

    /** Picks the position in the debug menu's data source spinner, then starts the dashboard. */
    private static List<String> dashboardAfterChoosing(int position, String startTab) {
        ActivityController<DebugMenuActivity> menu =
                Robolectric.buildActivity(DebugMenuActivity.class).setup();
        ((Spinner)menu.get().findViewById(R.id.class_spinner)).setSelection(position);
        // Gives the spinner's selection 200 ms to reach the preference before the menu is torn
        // down.
        Host.settle(200);
        menu.pause().stop().destroy();
        // The choice must be in PREF_LAUNCH_MODE; -1 would mean it was never written.
        assertEquals(position, Host.app().getSharedPreferences(PreferenceHandler.PREFERENCES_NAME,
                Context.MODE_PRIVATE).getInt(PreferenceHandler.PREF_LAUNCH_MODE, -1));

        // Without a startTab, the titles tab is requested explicitly.
        Intent intent = new Intent(Host.app(), PSSuiteActivity.class).putExtra("startTab",
                startTab == null ? "title" : startTab);
        ActivityController<PSSuiteActivity> dashboard =
                Robolectric.buildActivity(PSSuiteActivity.class, intent).setup();
        Host.settle(2000);
        GameGallery gallery = (GameGallery)dashboard.get().findViewById(R.id.games_gallery);
        GameDataSource source = ((GameDataSourceAdapter)gallery.getAdapter()).getGameDataSource();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < source.getCount(); i++) {
            // A row whose cover image is null is marked " without cover", so one list checks both
            // title and cover.
            titles.add(source.getGameTitle(i)
                    + (source.getGameCoverImage(i) == null ? " without cover" : ""));
        }
        // Destroyed so that each call starts a new dashboard, which reads the current launch mode.
        dashboard.pause().stop().destroy();
        return titles;
    }

    /**
     * Writes one row with the games store's columns: the name, a location built from it, both
     * times, and the cover_placeholder drawable's raw bytes as icon.
     */
    private static void storeGame(String name, long played, long installed) throws Exception {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("package_location", "/sdcard/games/" + name + ".iso");
        values.put("last_time_played", played);
        values.put("install_time", installed);
        try (InputStream in = Host.app().getResources().openRawResource(R.drawable.cover_placeholder)) {
            values.put("icon", in.readAllBytes());
        }
        Host.app().getContentResolver().insert(GamesStore.Games.CONTENT_URI, values);
    }
}
