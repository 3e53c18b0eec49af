/*
 * Places small and large widgets through Robolectric's AppWidgetManager and feeds them from the
 * game table. Changes are recorded in the played and installed lists, and the test reads the
 * rendered views or clicks them. HomeScreen lets an update addressed by provider reach the placed
 * widgets. runServices then runs the update services that the widget broadcasts start until each
 * stops itself. Every click and record() goes through runServices, so the views checked afterwards
 * show the finished update and click() can return the activity that was started.
 */
package com.ralverio.pssuite.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.R;
import com.ralverio.pssuite.app.PSSuiteActivity;
import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.data.GameContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Widgets placed on the home screen (Robolectric's AppWidgetManager), fed by the game database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-hdpi", shadows = WidgetTest.HomeScreen.class)
public class WidgetTest {

    /** The system's part that Robolectric lacks: an update by provider reaches its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Fans the views out to every widget id placed for that provider, so a widget placed
            // by createWidget sees the update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static ShadowAppWidgetManager home() {
        return shadowOf(AppWidgetManager.getInstance(Host.app()));
    }

    /** Delivers pending broadcasts, then runs each started service as the system would. */
    private static void runServices() {
        Host.settle(50);
        Intent intent;
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            // Any started service that is not the small widget's is run as the large widget's
            // service.
            Class<? extends Service> cls = intent.getComponent().getClassName()
                    .equals(SmallWidgetUpdateService.class.getName())
                    ? SmallWidgetUpdateService.class : LargeWidgetUpdateService.class;
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            // Waits up to 100 times 50 ms for the service to stop itself, which ends its update;
            // the settle after it delivers what it sent.
            for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
                Host.settle(50);
            }
            Host.settle(50);
        }
    }

    /** Records a time as PackageIntentReceiver does and sends the widget update broadcast. */
    private static void record(Uri uri, String column, String pkg, long time) {
        ContentValues values = new ContentValues();
        values.put("package", pkg);
        values.put(column, time);
        Host.app().getContentResolver().insert(uri, values);
        // Inserting the row does not refresh the widgets by itself; the update broadcast starts
        // the services that runServices then runs.
        Host.app().sendBroadcast(new Intent(Constants.ACTION_PSSUITE_APPWIDGET_UPDATE));
        runServices();
    }

    /** Clicks a view of the widget and returns the activity it started, if any. */
    private static Intent click(int widget, int viewId) {
        // The click runs the view's pending intent; the activity it starts, or null, is taken from
        // the started-activity queue.
        home().getViewFor(widget).findViewById(viewId).performClick();
        runServices();
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    private static int visibility(int widget, int viewId) {
        return home().getViewFor(widget).findViewById(viewId).getVisibility();
    }

    private static int drawableRes(int widget, int viewId) {
        ImageView view = home().getViewFor(widget).findViewById(viewId);
        // The id the drawable was created from, which tells the placeholder apart from a real
        // cover.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void smallWidgetShowsTheLatestPlayedOrInstalledGame() {
        Host.installGame("com.example.alpha", "Alpha Quest", null);
        Bundle selector = new Bundle();
        // A cover that is not a bitmap (a state list): the widget shows the placeholder.
        selector.putInt("game_icon", android.R.drawable.btn_default);
        Host.installGame("com.example.beta", "Beta Run", selector);
        assertEquals(2, Host.rebuildGames(2));
        // Nothing has been played or installed yet, so the widget shows its no-content text and
        // hides the image.
        int widget = home().createWidget(SmallWidgetProvider.class, R.layout.widget_2x2);
        runServices();
        assertEquals(View.VISIBLE, visibility(widget, R.id.widget_no_content_text));
        assertEquals(View.GONE, visibility(widget, R.id.widget_small_image));

        record(GameContentProvider.PLAYED_CONTENT_URI, "launch_time", "com.example.alpha", 2000);
        assertEquals(View.GONE, visibility(widget, R.id.widget_no_content_text));
        // alpha has no game_icon, so even the played game shows the placeholder, together with a
        // reflection drawable.
        assertEquals(R.drawable.cover_placeholder, drawableRes(widget, R.id.widget_small_image));
        assertNotNull(((ImageView) home().getViewFor(widget)
                .findViewById(R.id.widget_small_reflection)).getDrawable());
        assertEquals("com.example.alpha", click(widget, R.id.widget_small_content).getPackage());
        Intent dashboard = click(widget, R.id.widget_small_title_row);
        assertEquals(PSSuiteActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("recently_played", dashboard.getStringExtra("startTab"));

        // The install at 3000 is newer than the launch at 2000, so the widget switches to beta and
        // its title row now opens the recently added tab.
        record(GameContentProvider.INSTALLED_CONTENT_URI, "install_time", "com.example.beta", 3000);
        assertEquals("com.example.beta", click(widget, R.id.widget_small_content).getPackage());
        // beta's state-list cover is not a bitmap, so the placeholder is shown here as well.
        assertEquals(R.drawable.cover_placeholder, drawableRes(widget, R.id.widget_small_image));
        assertEquals("recently_added",
                click(widget, R.id.widget_small_title_row).getStringExtra("startTab"));
    }

    /** The first game on the page, its arrows' drawables. */
    private static void assertPage(int widget, String firstPkg, int left, int right) {
        assertEquals(firstPkg, click(widget, R.id.widget_large_content1).getPackage());
        assertEquals(left, drawableRes(widget, R.id.widget_large_left_arrow_button));
        assertEquals(right, drawableRes(widget, R.id.widget_large_right_arrow_button));
    }

    private static String category(int widget) {
        return ((TextView) home().getViewFor(widget)
                .findViewById(R.id.widget_large_category_title)).getText().toString();
    }

    @Test
    public void largeWidgetPagesByThreeAndSwitchesCategories() {
        for (int i = 0; i < 7; i++) {
            Bundle meta = new Bundle();
            // A bitmap in the game's Resources (Robolectric hands out the framework's); game 2's
            // cover id no longer exists there.
            meta.putInt("game_icon", i == 2 ? 0x7f0200ff : android.R.drawable.star_big_on);
            Host.installGame("com.example.g" + i, "Game " + i, meta);
        }
        assertEquals(7, Host.rebuildGames(7));
        int widget = home().createWidget(LargeWidgetProvider.class, R.layout.widget_4x2);
        runServices();
        // The large widget starts on the Titles category with games g0 to g2 on its first page.
        assertEquals("Titles", category(widget));
        assertEquals(View.VISIBLE, visibility(widget, R.id.widget_large_image3));
        assertEquals(R.drawable.cover_placeholder, drawableRes(widget, R.id.widget_large_image3));
        int leftOff = R.drawable.widget_large_left_arrow_disabled;
        int leftOn = R.drawable.widget_large_left_arrow_normal;
        int rightOff = R.drawable.widget_large_right_arrow_disabled;
        int rightOn = R.drawable.widget_large_right_arrow_normal;
        assertPage(widget, "com.example.g0", leftOff, rightOn);
        click(widget, R.id.widget_large_right_arrow_button);
        // One step right moves three games on, to g3, and both arrows are enabled.
        assertPage(widget, "com.example.g3", leftOn, rightOn);
        // The last page is a full one: it ends on the last game, and going on stays there.
        click(widget, R.id.widget_large_right_arrow_button);
        // From g3 a full page of three would pass g6, so the page starts at g4 and ends on g6; the
        // right arrow is disabled there.
        assertPage(widget, "com.example.g4", leftOn, rightOff);
        click(widget, R.id.widget_large_right_arrow_button);
        assertPage(widget, "com.example.g4", leftOn, rightOff);
        click(widget, R.id.widget_large_left_arrow_button);
        click(widget, R.id.widget_large_left_arrow_button);
        // Two steps left from g4 come back to g0 with the left arrow disabled, so paging back
        // stops at the first game.
        assertPage(widget, "com.example.g0", leftOff, rightOn);

        click(widget, R.id.widget_large_category_switcher_icon);
        assertEquals("Recently played", category(widget));
        // The played list is still empty, so it shows the no-content text and the arrows are
        // hidden.
        assertEquals(View.VISIBLE, visibility(widget, R.id.widget_large_no_content_text));
        assertEquals(View.GONE, visibility(widget, R.id.widget_large_left_arrow_button));
        record(GameContentProvider.PLAYED_CONTENT_URI, "launch_time", "com.example.g5", 2000);
        assertEquals(View.GONE, visibility(widget, R.id.widget_large_no_content_text));
        // A single played game fills only the first slot, and both arrows show as disabled because
        // there is no other page.
        assertEquals(View.GONE, visibility(widget, R.id.widget_large_image2));
        assertPage(widget, "com.example.g5", leftOff, rightOff);
        assertEquals("recently_played",
                click(widget, R.id.widget_large_title_icon).getStringExtra("startTab"));

        click(widget, R.id.widget_large_category_switcher_icon);
        assertEquals("Recently added", category(widget));
        // The switcher goes through Titles, Recently played and Recently added, then back to
        // Titles.
        click(widget, R.id.widget_large_category_switcher_icon);
        assertEquals("Titles", category(widget));
        assertEquals("title", click(widget, R.id.widget_large_title_icon).getStringExtra("startTab"));
    }
}
