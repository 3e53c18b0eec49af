/*
 * Sends package broadcasts to PackageIntentReceiver and watches two PackageDataSource lists, one
 * sorted by last played and one by install time. Each source's observer adds its name to updates
 * when it reports a change. The widget update broadcasts are counted from Robolectric's record of
 * sent intents. Test installs, launches, removal and the external storage broadcast move games in
 * and out of the lists, and the game table is left with the surviving games.
 */
package com.ralverio.pssuite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.data.GameContentProvider;
import com.ralverio.pssuite.data.GameDataSource;
import com.ralverio.pssuite.data.PackageDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackageIntentReceiverTest {

    private static final String LAUNCHED =
            "com.sonyericsson.android.intent.action.APPLICATION_LAUNCHED";
    private static final String WIDGET_UPDATE = "com.ralverio.pssuite.action.APPWIDGET_UPDATE";

    /**
     * Names of the sources whose observer fired, in the order they fired; shared by every source()
     * made in this test.
     */
    private final List<String> updates = new ArrayList<>();

    @Test
    public void packageBroadcastsMoveGamesIntoTheRecentListsAndOutOnRemoval() {
        Host.installGame("com.example.alpha", "Alpha", null);
        Host.installGame("com.example.beta", "Beta", null);
        assertEquals(2, Host.rebuildGames(2));
        registerPackageFilters();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageDataSource played = source(activity, GameDataSource.SORT_LAST_PLAYED, "played");
        PackageDataSource added = source(activity, GameDataSource.SORT_INSTALL_TIME, "added");
        // No launch has been recorded yet, so the played list starts empty.
        assertEquals(0, played.getCount());

        // The start's rebuild and the one asked for by rebuildGames each announce their end.
        assertEquals(2, awaitWidgetUpdates(2));
        // Clearing the sent intents makes the later counts of APPLICATION_INSTALLED and widget
        // updates start from zero.
        shadowOf(Host.app()).clearBroadcastIntents();
        // alpha is already in the game table; the added broadcast alone puts it in the
        // install-time list.
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.alpha");
        Host.installGame("com.example.gamma", "Gamma", null);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.gamma");
        // A package without a title or meta-data is not a game: it is neither listed nor announced
        // as installed.
        Host.installPackage("com.example.tool", null, null);
        send(Intent.ACTION_PACKAGE_ADDED, "com.example.tool");
        // Newest install first: gamma was added after alpha.
        assertEquals(List.of("com.example.gamma", "com.example.alpha"), packages(added));
        assertEquals(List.of("com.example.alpha", "com.example.gamma"),
                announced("com.sonyericsson.android.intent.action.APPLICATION_INSTALLED"));

        send(LAUNCHED, "com.example.gamma");
        send(LAUNCHED, "com.example.beta");
        // A launch of a package that is not a game changes nothing; only beta and gamma appear,
        // newest launch first.
        send(LAUNCHED, "com.example.unknown");
        assertEquals(List.of("com.example.beta", "com.example.gamma"), packages(played));
        assertTrue(updates.contains("played") && updates.contains("added"));

        shadowOf(Host.app().getPackageManager()).deletePackage("com.example.gamma");
        send(Intent.ACTION_PACKAGE_REMOVED, "com.example.gamma");
        assertEquals(List.of("com.example.beta"), packages(played));
        // Removal drops gamma from both the played and the added list.
        assertEquals(List.of("com.example.alpha"), packages(added));

        // A game that came without a broadcast shows after the external storage change.
        Host.installGame("com.example.delta", "Delta", null);
        send(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE, null);
        // Two content installs, two known launches, one removal, one rebuild.
        assertEquals(6, awaitWidgetUpdates(6));
        Cursor c = Host.app().getContentResolver().query(GameContentProvider.CONTENT_URI, null,
                null, null, null);
        // Alpha, beta and the delta found by the rebuild remain; gamma is gone.
        assertEquals(3, c.getCount());
        c.close();
    }

    /**
     * Polls up to 100 times while fewer updates have been seen than expected. The real count is
     * returned, so more updates than expected also fail the assert.
     */
    private static int awaitWidgetUpdates(int expected) {
        for (int i = 0; i < 100 && announced(WIDGET_UPDATE).size() < expected; i++) {
            Host.settle(100);
        }
        return announced(WIDGET_UPDATE).size();
    }

    /**
     * The system's part: Robolectric registers manifest receivers with their actions only, so
     * intents with package: data miss them. The receiver's manifest filters that name a data
     * scheme are registered here as the system would match them.
     */
    private static void registerPackageFilters() {
        for (IntentFilter filter : shadowOf(Host.app().getPackageManager())
                .getIntentFiltersForReceiver(
                        new ComponentName(Host.app(), PackageIntentReceiver.class))) {
            // Only the filters with a data scheme are registered; the action-only ones already
            // reach the receiver, and registering them again would deliver the same intent twice.
            if (filter.countDataSchemes() > 0) {
                Host.app().registerReceiver(new PackageIntentReceiver(), filter);
            }
        }
    }

    private PackageDataSource source(Activity activity, int sorting, String name) {
        PackageDataSource source = new PackageDataSource();
        source.init(activity, sorting);
        source.setGameDataSourceObserver(() -> updates.add(name));
        return source;
    }

    private static void send(String action, String packageName) {
        Intent intent = new Intent(action);
        if (packageName != null) {
            // The receiver reads the package name as the scheme-specific part of a package: URI;
            // the external storage broadcast is sent with no data.
            intent.setData(Uri.parse("package:" + packageName));
        }
        Host.app().sendBroadcast(intent);
        // Settling after each send lets the receiver's work finish before the next broadcast or
        // assert.
        Host.settle(100);
    }

    private static List<String> packages(PackageDataSource source) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < source.getCount(); i++) {
            list.add(source.getPackageName(i));
        }
        return list;
    }

    private static List<String> announced(String action) {
        List<String> list = new ArrayList<>();
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                // The package name announced, or an empty string for a broadcast without data,
                // such as the widget update.
                list.add(intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart());
            }
        }
        return list;
    }
}
