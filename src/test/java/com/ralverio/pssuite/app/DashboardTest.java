/*
 * Drives PSSuiteActivity through Robolectric the way a user would and checks what the dashboard
 * shows and starts. Each test installs games and binds the sound service through games(), records
 * launch and install times with record(), then starts the activity and lets two seconds pass so
 * the provider and the cover loader have run. Interaction goes through real touch events, item
 * clicks and the options menu. Screens are drawn frame by frame with draw(), and started
 * activities are read back in order with nextStarted().
 */
package com.ralverio.pssuite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.R;
import com.ralverio.pssuite.data.GameContentProvider;
import com.ralverio.pssuite.data.PreferenceHandler;
import com.ralverio.pssuite.settings.PSSuiteSettings;
import com.ralverio.pssuite.sound.SoundService;
import com.ralverio.pssuite.ui.GameDataSourceAdapter;
import com.ralverio.pssuite.ui.GameGallery;
import com.ralverio.pssuite.ui.LabelView;
import com.ralverio.pssuite.ui.TabHeaderView;
import com.ralverio.pssuite.ui.UISettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

/**
 * The dashboard's tabs, gallery, launch, menu, store button, start tab and sounds, run through
 * PSSuiteActivity as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /**
     * Set by start() so a test can later pause, resume or destroy the same activity it is
     * inspecting.
     */
    private ActivityController<PSSuiteActivity> controller;

    /** Installs the games (package com.example.NAME), binds the sound service, rebuilds. */
    private static SoundService games(String... titles) {
        // Package names only lowercase the title and drop its spaces: "Mid Town" becomes
        // com.example.midtown. With no titles, rebuildGames waits for zero rows.
        for (String title : titles) {
            Host.installGame("com.example." + title.toLowerCase().replace(" ", ""), title, null);
        }
        SoundService sounds = Host.bindSoundService();
        Host.rebuildGames(titles.length);
        return sounds;
    }

    /** Records a launch or install time the way PackageIntentReceiver does: insert, else update. */
    private static void record(String pkg, String column, long time) {
        // Any column other than launch_time is written through the installed URI.
        Uri uri = column.equals("launch_time") ? GameContentProvider.PLAYED_CONTENT_URI
                : GameContentProvider.INSTALLED_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("package", pkg);
        values.put(column, time);
        // The internal URI is asked whether the package already has a row, which decides between
        // update and insert.
        Cursor c = Host.app().getContentResolver().query(GameContentProvider.INTERNAL_CONTENT_URI,
                null, "package=?", new String[] {pkg}, null);
        boolean known = c.getCount() > 0;
        c.close();
        if (known) {
            Host.app().getContentResolver().update(uri, values, "package=?", new String[] {pkg});
        } else {
            Host.app().getContentResolver().insert(uri, values);
        }
    }

    private PSSuiteActivity start(Intent intent) {
        controller = Robolectric.buildActivity(PSSuiteActivity.class, intent).setup();
        // Two seconds of settling let the game list and the first covers load before any
        // assertion.
        Host.settle(2000);
        return controller.get();
    }

    private PSSuiteActivity start() {
        return start(new Intent(Host.app(), PSSuiteActivity.class));
    }

    /** Taps library tab 0, 1 or 2 (three equal tabs across the screen) and lets it switch. */
    private static void selectTab(PSSuiteActivity activity, int index) {
        View tabs = activity.findViewById(R.id.child_tabs_library);
        // x is the centre of the index-th third: on a 600 px bar, index 1 gives 600 * 3 / 6 = 300.
        float x = tabs.getWidth() * (2 * index + 1) / 6f;
        long t = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Down and up 50 ms apart at the same point make a tap, not a drag.
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // 1500 ms covers the tab switch and the new gallery's loading.
        Host.settle(1500);
    }

    private static GameGallery gallery(PSSuiteActivity activity) {
        return (GameGallery)activity.findViewById(R.id.games_gallery);
    }

    private static String titles(PSSuiteActivity activity) {
        GameDataSourceAdapter adapter = (GameDataSourceAdapter)gallery(activity).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Titles are joined with commas and no trailing comma; an empty gallery gives an empty
            // string.
            titles.append(i == 0 ? "" : ",").append(adapter.getGameDataSource().getGameTitle(i));
        }
        return titles.toString();
    }

    private static String placeholder(PSSuiteActivity activity) {
        // null means the placeholder is not showing; otherwise the result is its message text.
        return activity.findViewById(R.id.place_holder_layout).getVisibility() != View.VISIBLE
                ? null
                : ((TextView)activity.findViewById(R.id.place_holder_text)).getText().toString();
    }

    private static String label(PSSuiteActivity activity, int id) {
        // Reads the label's private mText field, the text it was given, whatever it currently
        // draws.
        return ReflectionHelpers.getField(activity.findViewById(id), "mText");
    }

    /** Draws the screen as the display would, a frame each 50 ms; returns the last frame. */
    private static Bitmap draw(PSSuiteActivity activity, int frames) {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < frames; frame++) {
            // There is no wait before the first frame, so 20 frames span 19 settles, about 950 ms.
            if (frame > 0) {
                Host.settle(50);
            }
            // A frame's drawing time, which ViewRootImpl would set, starts the view animations.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"),
                    "mDrawingTime", SystemClock.uptimeMillis());
            // Each frame starts transparent, so the returned bitmap holds only the last frame.
            screen.eraseColor(0);
            decor.draw(new Canvas(screen));
        }
        return screen;
    }

    /** Grabs the fast scroller's thumb at from and drags it to x. */
    static void drag(View scroller, float from, float x) {
        long t = SystemClock.uptimeMillis();
        // Both events share one time stamp and y = 5; no ACTION_UP is sent, so the thumb stays
        // held until release().
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 5, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 5, 0));
    }

    /**
     * Lets the fast scroller go and runs the main thread task by task while the clock moves on:
     * the gallery's scroller reposts itself at once, which Host.settle would never get past.
     */
    static void release(View scroller) {
        long t = SystemClock.uptimeMillis();
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 5, 0));
        // 500 single tasks with 5 ms of clock between them move time on by 2.5 s while running the
        // reposted task only once per step.
        for (int i = 0; i < 500; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The options menu's item of that title as the menu opens now, or null. */
    private static MenuItem item(PSSuiteActivity activity, String title) {
        // A fresh menu is built and prepared on every call, so an item's visibility reflects the
        // activity's state at that moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // getTitle returns a CharSequence, so contentEquals compares the text rather than the
            // object.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static Intent nextStarted(PSSuiteActivity activity) {
        // Each call takes the oldest started intent off Robolectric's queue, so the next call
        // returns the following one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void libraryTabsSortByTitleLastLaunchAndInstallTime() throws Exception {
        games("Zeta Racer", "Alpha Quest", "Mid Town");
        // Install times are Zeta 3000 and Alpha 2000, with none for Mid Town; launch times are Mid
        // Town 6000 and Alpha 5000, with none for Zeta.
        record("com.example.zetaracer", "install_time", 3000);
        record("com.example.alphaquest", "install_time", 2000);
        record("com.example.alphaquest", "launch_time", 5000);
        record("com.example.midtown", "launch_time", 6000);
        PSSuiteActivity activity = start();
        // The titles tab sorts alphabetically and lists every game.
        assertEquals("Alpha Quest,Mid Town,Zeta Racer", titles(activity));
        // The titles tab's cover loader thread is read before switching, so the test can see that
        // it ends.
        Thread loader = ReflectionHelpers.getField(gallery(activity).getAdapter(), "mImageLoader");

        selectTab(activity, 1);
        // The titles tab's cover loader ends with its gallery.
        loader.join(2000);
        assertFalse(loader.isAlive());
        assertEquals(1, ((TabHeaderView)activity.findViewById(R.id.child_tabs_library))
                .getSelectedIndex());
        // Recently played orders by launch time, latest first: 6000 before 5000; Zeta Racer, never
        // launched, is left out.
        assertEquals("Mid Town,Alpha Quest", titles(activity));
        selectTab(activity, 2);
        // Recently added orders by install time, latest first: 3000 before 2000; Mid Town, with no
        // install time, is left out.
        assertEquals("Zeta Racer,Alpha Quest", titles(activity));
        assertNull(placeholder(activity));
    }

    @Test
    public void emptyTabsShowTheirPlaceholders() {
        // With no games, rebuildGames waits for zero rows and each tab shows its own placeholder
        // message.
        games();
        PSSuiteActivity activity = start();
        assertEquals("No titles", placeholder(activity));
        selectTab(activity, 1);
        assertEquals("No games played yet", placeholder(activity));
    }

    @Test
    public void galleryShowsTitleDateCoverAndIndexLetter() throws Exception {
        // Beta and Gamma are rebuilt to two rows first; Alpha is installed afterwards, so a second
        // rebuild waits for three.
        games("Beta Blast", "Gamma Ray");
        Bundle meta = new Bundle();
        meta.putInt("game_icon", android.R.drawable.btn_default); // a cover that is no bitmap
        Host.installGame("com.example.alphaquest", "Alpha Quest", meta);
        Host.rebuildGames(3);
        record("com.example.alphaquest", "launch_time", 1300000000000L);
        PSSuiteActivity activity = start();
        // Alpha Quest sorts first, so it is the selected cover whose title shows.
        assertEquals("Alpha Quest", label(activity, R.id.games_title));

        // The cover loader hands a game without a bitmap cover the cover placeholder (grey
        // 0x707070).
        Rect cover = new Rect();
        // The cover's centre, in window coordinates, is sampled after about a second of drawn
        // frames.
        gallery(activity).getSelectedView().getGlobalVisibleRect(cover);
        assertEquals(0xff707070, draw(activity, 20).getPixel(cover.centerX(), cover.centerY()));

        // The recently played tab shows the last launch under the title.
        selectTab(activity, 1);
        assertEquals("Alpha Quest", label(activity, R.id.games_title));
        // The expected text formats the recorded launch time with a long date and a short time.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
                .format(new Date(1300000000000L)), label(activity, R.id.games_date));

        // On the titles tab, dragging the fast scroller far shows the index letter instead of the
        // title until the scroller is let go.
        selectTab(activity, 0);
        View scroller = activity.findViewById(R.id.fast_scroll_view);
        assertEquals(View.VISIBLE, scroller.getVisibility());
        // A touch on the bar away from the thumb is left to the views beneath.
        long t = SystemClock.uptimeMillis();
        assertFalse(scroller.dispatchTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0)));
        // The drag starts at the bar's middle, where the thumb is grabbed, and moves to its far
        // end.
        drag(scroller, scroller.getWidth() / 2f, scroller.getWidth() - 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.index_label).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.games_title).getVisibility());
        assertEquals("A", label(activity, R.id.index_label));
        release(scroller);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.index_label).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.games_title).getVisibility());

        // Scrolling left from the last game brings the selection back to the first.
        GameGallery gallery = gallery(activity);
        // The selection jumps to the last of the three games without animation before scrolling
        // starts.
        gallery.setSelection(2, false);
        gallery.startScrollingLeft();
        // The loop stops once position 0 is reached; 500 rounds bound it if that never happens.
        for (int i = 0; i < 500 && gallery.getSelectedItemPosition() > 0; i++) {
            Thread.sleep(2); // its steps follow the wall clock
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        gallery.stopScrolling();
        assertEquals(0, gallery.getSelectedItemPosition());

        // A label given its text, then its alpha, before its first layout keeps that alpha.
        LabelView label = new LabelView(activity);
        label.setTextPaint(UISettings.getInstance().getSelectedIconTextPaint());
        label.setText("Alpha Quest");
        label.setAlpha(0);
        label.layout(0, 0, 300, 40);
        Bitmap drawn = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        label.draw(new Canvas(drawn));
        // A fresh bitmap of the same size is all transparent, so sameAs shows that nothing was
        // drawn.
        assertTrue(drawn.sameAs(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void clickOnSelectedCoverLaunchesTheGameAfterTheFade() {
        games("Zeta Racer", "Alpha Quest");
        PSSuiteActivity activity = start();
        GameGallery gallery = gallery(activity);
        // This click, on the cover at position 1 rather than the selected one, starts no game:
        // only one launch follows below.
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        View cover = gallery.getSelectedView();
        // The second click hits the selected cover at position 0, Alpha Quest.
        gallery.performItemClick(cover, 0, 0);
        // A snapshot of the cover fades out in its place; the game starts once the fade has run.
        draw(activity, 3);
        View snapshot = activity.findViewById(R.id.start_game_view);
        assertEquals(View.VISIBLE, snapshot.getVisibility());
        assertEquals(View.INVISIBLE, cover.getVisibility());
        assertNull(nextStarted(activity));
        // Twenty more frames let the fade finish, after which exactly one launch intent is queued.
        draw(activity, 20);
        Intent launch = nextStarted(activity);
        // The launch resolves to the Main activity that installGame registered with a launcher
        // filter.
        assertEquals(new ComponentName("com.example.alphaquest", "com.example.alphaquest.Main"),
                launch.getComponent());
        assertNull(nextStarted(activity));
        assertEquals(View.GONE, snapshot.getVisibility());
    }

    @Test
    public void longClickAndMenuDetailsOpenDetailsOfTheSelectedGame() {
        games("Zeta Racer", "Alpha Quest");
        PSSuiteActivity activity = start();
        GameGallery gallery = gallery(activity);
        // The long-click listener is called directly, with the selected cover at position 0.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getSelectedView(),
                0, 0);
        Intent details = nextStarted(activity);
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.alphaquest",
                details.getStringExtra(DetailsActivity.KEY_PACKAGE_NAME));

        controller.pause().resume();
        assertTrue(item(activity, "Details").isVisible());
        shadowOf(activity).clickMenuItem(item(activity, "Details").getItemId());
        assertEquals("com.example.alphaquest",
                nextStarted(activity).getStringExtra(DetailsActivity.KEY_PACKAGE_NAME));

        selectTab(activity, 1);
        // On the recently played tab, the Details item is hidden.
        assertFalse(item(activity, "Details").isVisible());
    }

    @Test
    public void optionsMenuOpensSettingsAndDebugMenuOnlyInDebugMode() {
        games();
        PSSuiteActivity activity = start();
        // Without debug mode the menu has no DBG item at all, since item() returns null only when
        // nothing matches.
        assertNull(item(activity, "DBG"));
        shadowOf(activity).clickMenuItem(item(activity, "Settings").getItemId());
        assertEquals(PSSuiteSettings.class.getName(),
                nextStarted(activity).getComponent().getClassName());

        // debugMode is read when the application starts.
        Host.app().getSharedPreferences(PreferenceHandler.PREFERENCES_NAME, 0).edit()
                .putBoolean(PreferenceHandler.PREF_DEBUG_MODE, true).commit();
        // Running the application's onCreate again makes it read the preference just committed, so
        // the running activity's next menu has DBG.
        Host.app().onCreate();
        shadowOf(activity).clickMenuItem(item(activity, "DBG").getItemId());
        assertEquals(DebugMenuActivity.class.getName(),
                nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void storeButtonStartsTheInstalledStoreAndSearchKeyTheWebPage() {
        PackageInfo store = new PackageInfo();
        // Only a package name and a launcher activity are registered for the store; that is enough
        // for the store button to start it.
        store.packageName = ViewHandler.PSSTORE_PACKAGE_NAME;
        shadowOf(Host.app().getPackageManager()).installPackage(store);
        ComponentName main = new ComponentName(store.packageName, store.packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(main, filter);
        games();
        PSSuiteActivity activity = start();
        activity.findViewById(R.id.search_tab_button).performClick();
        assertEquals(main, nextStarted(activity).getComponent());
        // The search key opens the web page even with the store installed.
        activity.onSearchRequested();
        assertEquals(WebViewActivity.class.getName(),
                nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void storeButtonAndSearchKeyOpenTheWebPageWithoutStore() {
        games();
        PSSuiteActivity activity = start();
        activity.findViewById(R.id.search_tab_button).performClick();
        assertEquals(WebViewActivity.class.getName(),
                nextStarted(activity).getComponent().getClassName());
        activity.onSearchRequested();
        assertEquals(WebViewActivity.class.getName(),
                nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void startTabExtraSelectsTabAndTabsSavedOnExitAreRestored() {
        games("Zeta Racer", "Alpha Quest");
        record("com.example.zetaracer", "install_time", 3000);
        record("com.example.alphaquest", "install_time", 2000);
        record("com.example.alphaquest", "launch_time", 5000);
        // recently_added selects tab 2 at start: Zeta at 3000 before Alpha at 2000.
        PSSuiteActivity activity = start(new Intent(Host.app(), PSSuiteActivity.class)
                .putExtra("startTab", "recently_added"));
        assertEquals("Zeta Racer,Alpha Quest", titles(activity));

        selectTab(activity, 1);
        // The activity is finished and destroyed after tab 1 is chosen; the next start has no
        // startTab extra, so the tab comes from what was saved.
        activity.finish();
        controller.pause().stop().destroy();
        activity = start();
        assertEquals(1, ((TabHeaderView)activity.findViewById(R.id.child_tabs_library))
                .getSelectedIndex());
        // Only Alpha Quest has a launch time, so the restored recently played tab holds just that
        // game.
        assertEquals("Alpha Quest", titles(activity));
        // Without a context nothing is stored, and the tabs start as on a first run.
        assertEquals("[1, 0, 0]", Arrays.toString(new PreferenceHandler(null).getTabIndices()));
    }

    @Test
    public void effectsPlayThroughSoundServiceWhileKeyToneIsOn() {
        // With the system's sound effects off, the app plays its own click through the bound
        // service's SoundPool.
        Settings.System.putInt(Host.app().getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 0);
        SoundService service = games("Zeta Racer", "Alpha Quest");
        PSSuiteActivity activity = start();
        SoundPool pool = ReflectionHelpers.getField(service, "mSoundPool");

        selectTab(activity, 1);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));

        shadowOf(pool).clearPlayed();
        // Turning the app's key_tone preference off silences the click without restarting the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putBoolean("key_tone", false).commit();
        selectTab(activity, 0);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void effectsAreLeftToTheSystemWhileItsSoundEffectsAreOn() {
        // With the system's sound effects on, the app plays nothing itself, so the service's pool
        // records no click.
        Settings.System.putInt(Host.app().getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 1);
        SoundService service = games("Zeta Racer", "Alpha Quest");
        PSSuiteActivity activity = start();
        selectTab(activity, 1);
        SoundPool pool = ReflectionHelpers.getField(service, "mSoundPool");
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
    }
}
