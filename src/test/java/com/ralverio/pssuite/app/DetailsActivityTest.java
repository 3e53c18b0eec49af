/*
 * Drives DetailsActivity through Robolectric in the two ways it can be opened: by a package-name
 * extra for a game installed through Host, or by a GAME_DETAIL action carrying a content URI from
 * the games store provider. Each test fills the game's metadata or store row, opens the screen,
 * and checks the title, publisher, last-played text, manual button and cover. The later tests
 * press the manual, delete and play buttons, press back, or remove the package. They then check
 * which activity was started and which result code the screen finished with (RESULT_PLAY,
 * RESULT_DELETE or RESULT_CANCELED).
 */
package com.ralverio.pssuite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverio.gamesstore.GamesStoreProvider;
import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.data.GameContentProvider;
import com.ralverio.pssuite.data.GamesStore;
import com.ralverio.pssuite.data.PreferenceHandler;
import com.ralverio.pssuite.ui.GameGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

import java.text.DateFormat;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-hdpi")
public class DetailsActivityTest {

    /**
     * Casts the found view to TextView, so it throws if the id is missing from the layout or names
     * another kind of view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void longClickOnDashboardShowsTheGamesDetails() {
        // Robolectric hands a game package the framework's resources, so its ids are framework ids.
        Bundle meta = new Bundle();
        // Metadata carries resource ids, not values, so the expected publisher text is read back
        // from the same id with getString.
        meta.putInt("game_icon", android.R.drawable.star_on);
        meta.putInt("game_publisher_name", android.R.string.copy);
        // Only the exact string "true" turns the manual on; the next test shows that "yes" leaves
        // the button disabled.
        meta.putString("contains_manual", "true");
        Host.installGame("com.example.alpha", "Alpha Quest", meta);
        Host.bindSoundService();
        Host.rebuildGames(1);
        ContentValues played = new ContentValues();
        played.put("package", "com.example.alpha");
        // The last-played label is this millisecond value formatted with a MEDIUM date and SHORT
        // time, so the assertion formats the same number in the same default locale and time zone.
        played.put("launch_time", 1300000000000L);
        // A row in the played table is where the details screen gets its last-played time; without
        // it the label shows the not-played placeholder.
        Host.app().getContentResolver().insert(GameContentProvider.PLAYED_CONTENT_URI, played);

        PSSuiteActivity dashboard = Robolectric.buildActivity(PSSuiteActivity.class).setup().get();
        Host.settle(2000);
        GameGallery gallery = (GameGallery) dashboard.findViewById(R.id.games_gallery);
        // The long press goes through the root view at the selected cover's centre, so hit-testing
        // and the gallery's own touch handling decide what opens.
        View selected = gallery.getSelectedView(); // a long press on the selected cover
        int[] at = new int[2];
        selected.getLocationInWindow(at);
        // Window coordinates of the centre; for example, a cover at (100, 40) that is 120 by 160
        // gives x = 160 and y = 120.
        float x = at[0] + selected.getWidth() / 2f, y = at[1] + selected.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        gallery.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting 1.5 s between down and up is well past the platform's default 500 ms long-press
        // timeout, so the press counts as long and not as a tap.
        Host.settle(1500);
        // The up event reuses the down time so both events belong to one gesture.
        gallery.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        // The dashboard starts details for a result, so the intent is taken from that queue and
        // reused unchanged to build the details screen.
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("Alpha Quest", text(details, R.id.title_text));
        assertEquals(Host.app().getString(android.R.string.copy), text(details, R.id.publisher_text));
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(1300000000000L), text(details, R.id.last_played));
        assertTrue(details.findViewById(R.id.manual_button).isEnabled());
        assertNotNull(((ImageView) details.findViewById(R.id.game_details_image_view)).getDrawable());
    }

    @Test
    public void manualNeedsTrueAndMissingFieldsShowPlaceholders() {
        Bundle meta = new Bundle();
        // Besides the rejected manual flag, this game has no publisher, no played row and no icon,
        // so each field must fall back to its placeholder string or to no drawable.
        meta.putString("contains_manual", "yes");
        Host.installGame("com.example.beta", "Beta", meta);

        Activity details = Robolectric.buildActivity(DetailsActivity.class, packageIntent("com.example.beta"))
                .setup().get();
        assertFalse(details.findViewById(R.id.manual_button).isEnabled());
        assertEquals(details.getString(R.string.details_string_no_publisher), text(details, R.id.publisher_text));
        assertEquals(details.getString(R.string.details_string_not_played), text(details, R.id.last_played));
        assertNull(((ImageView) details.findViewById(R.id.game_details_image_view)).getDrawable());
    }

    /**
     * Here the game has no package: it is a row in the store, shown because the mockup launch mode
     * is set, so details must be opened by GAME_DETAIL with the row's URI.
     */
    @Test
    public void gameWithoutPackageOpensByContentUriAsGameDetailDoes() throws Exception {
        // The device's games store, installed as another program's provider, and its one game.
        Robolectric.buildContentProvider(GamesStoreProvider.class).create(GamesStore.AUTHORITY);
        // A real 4x4 PNG is stored as the icon blob so the screen has bytes it can decode into a
        // cover.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues row = new ContentValues();
        row.put("name", "Gamma Run");
        row.put("publisher_name", "Gamma Soft");
        row.put("last_time_played", 1300000000000L);
        row.put("icon", png.toByteArray());
        row.put("package_location", "/sdcard/games/gamma.psx");
        row.put("manual", "gamma_manual.pdf");
        // The returned URI is the row's own, and the dashboard's intent must carry exactly this
        // one.
        Uri uri = Host.app().getContentResolver().insert(GamesStore.Games.CONTENT_URI, row);
        ((PSSuiteApplication) Host.app()).getPreferenceHandler()
                .setLaunchMode(PreferenceHandler.LAUNCH_MODE_MOCKUP_SDCARD);
        Host.bindSoundService();

        PSSuiteActivity dashboard = Robolectric.buildActivity(PSSuiteActivity.class).setup().get();
        Host.settle(2000);
        GameGallery gallery = (GameGallery) dashboard.findViewById(R.id.games_gallery);
        // The long-click listener is called directly at position 0, the only game, instead of
        // simulating touches.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getSelectedView(), 0, 0);
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Constants.GAME_DETAIL, intent.getAction());
        assertEquals(uri, intent.getData());

        // Another program's implicit GAME_DETAIL: the filter must take the type the store reports.
        Intent implicit = new Intent(Constants.GAME_DETAIL, uri);
        ComponentName component = new ComponentName(Host.app(), DetailsActivity.class);
        IntentFilter filter = shadowOf(Host.app().getPackageManager())
                .getIntentFiltersForActivity(component).get(0);
        // With resolve set to true, match asks the resolver for the URI's MIME type, so the match
        // only succeeds if the manifest filter names the type the store provider reports.
        assertTrue(filter.match(Host.app().getContentResolver(), implicit, true, "test") >= 0);

        Activity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("Gamma Run", text(details, R.id.title_text));
        assertEquals("Gamma Soft", text(details, R.id.publisher_text));
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(1300000000000L), text(details, R.id.last_played));
        assertNotNull(((ImageView) details.findViewById(R.id.game_details_image_view)).getDrawable());
        // Its manual has no package to open from: the tap starts nothing.
        assertTrue(details.findViewById(R.id.manual_button).isEnabled());
        // Clears anything queued earlier so the null check below only sees what the manual tap
        // started.
        shadowOf(Host.app()).clearNextStartedActivities();
        details.findViewById(R.id.manual_button).performClick();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        ContentValues noManual = new ContentValues();
        noManual.put("name", "Delta");
        noManual.put("icon", png.toByteArray());
        // A row with no manual column, used to show that the button depends on the manual field
        // being present.
        Uri other = Host.app().getContentResolver().insert(GamesStore.Games.CONTENT_URI, noManual);
        details = Robolectric.buildActivity(DetailsActivity.class, new Intent(Constants.GAME_DETAIL, other))
                .setup().get();
        assertFalse(details.findViewById(R.id.manual_button).isEnabled());
    }

    /**
     * Explicit intent with only the package extra, the route tests use when they skip the
     * dashboard.
     */
    private static Intent packageIntent(String packageName) {
        Intent intent = new Intent(Host.app(), DetailsActivity.class);
        intent.putExtra(DetailsActivity.KEY_PACKAGE_NAME, packageName);
        return intent;
    }

    /**
     * One screen instance presses each button in turn and checks that only leaving the screen, not
     * losing focus, finishes it after play.
     */
    @Test
    public void buttonsOpenManualAskUninstallAndPlay() {
        Bundle meta = new Bundle();
        meta.putString("contains_manual", "true");
        Host.installGame("com.example.alpha", "Alpha Quest", meta);
        ActivityController<DetailsActivity> controller =
                Robolectric.buildActivity(DetailsActivity.class, packageIntent("com.example.alpha")).setup();
        DetailsActivity details = controller.get();

        details.findViewById(R.id.manual_button).performClick();
        Intent manual = shadowOf(Host.app()).getNextStartedActivity();
        // The manual opens a fixed activity class inside the game's own package, not one resolved
        // by an intent filter.
        assertEquals(new ComponentName("com.example.alpha", "com.sony.android.psone.ManualActivity"),
                manual.getComponent());

        details.findViewById(R.id.delete_button).performClick();
        // Uninstall is started for a result from the details screen, with the package: scheme URI
        // naming the game.
        Intent delete = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), delete.getData());
        // Losing focus to the system's uninstall dialog must not close the screen; the pause and
        // resume stand in for returning from it.
        details.onWindowFocusChanged(false); // the uninstall dialog on top keeps the screen
        assertFalse(details.isFinishing());
        controller.pause().resume();

        details.findViewById(R.id.play_button).performClick();
        // Play appears to start the game only after a delay, hence the wait before reading the
        // started activity.
        Host.settle(1000);
        details.onWindowFocusChanged(false); // so does the game's window, until onStop
        assertFalse(details.isFinishing());
        Intent game = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Main"), game.getComponent());
        // Only onStop after play finishes the screen, with RESULT_PLAY for the dashboard.
        controller.pause().stop();
        assertTrue(details.isFinishing());
        assertEquals(DetailsActivity.RESULT_PLAY, shadowOf(details).getResultCode());
    }

    @Test
    public void backCancelsAndAGonePackageClosesWithDelete() {
        Host.installGame("com.example.alpha", "Alpha Quest", null);
        Activity back = Robolectric.buildActivity(DetailsActivity.class, packageIntent("com.example.alpha"))
                .setup().get();
        // Back alone finishes with RESULT_CANCELED, so the caller can tell it from play and
        // delete.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

        ActivityController<DetailsActivity> controller =
                Robolectric.buildActivity(DetailsActivity.class, packageIntent("com.example.alpha")).setup();
        assertFalse(controller.get().isFinishing());
        // The package vanishes while the screen is paused; on resume the screen notices it is gone
        // and finishes with RESULT_DELETE.
        shadowOf(Host.app().getPackageManager()).removePackage("com.example.alpha");
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(DetailsActivity.RESULT_DELETE, shadowOf(controller.get()).getResultCode());
    }
}
