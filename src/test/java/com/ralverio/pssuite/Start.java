/*
 * Builds a device state from system properties and captures the dashboard it produces. Titles from
 * -Dgames are installed as game packages, and the sound service is bound and the game provider
 * rebuilt before the games store provider is created and filled from -DstoreGames. When
 * -DdataSource is set, the debug menu's spinner is moved to that position and the menu is closed,
 * so the choice is in place before PSSuiteActivity starts. After three seconds of settling, the
 * visible texts and the gallery's titles are printed, and twenty drawn frames lead to a PNG under
 * target/.
 */
package com.ralverio.pssuite;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralverio.gamesstore.GamesStoreProvider;
import com.ralverio.pssuite.app.DebugMenuActivity;
import com.ralverio.pssuite.app.PSSuiteActivity;
import com.ralverio.pssuite.data.GamesStore;
import com.ralverio.pssuite.ui.GameDataSourceAdapter;
import com.ralverio.pssuite.ui.GameGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The start: runs the dashboard in Robolectric with the games named in -Dgames (comma-separated
 * titles) installed and the games store holding the games named in -DstoreGames, chooses the
 * debug menu's data source -DdataSource (0 installed packages, 1 static list, 2 games store) and
 * an optional -DstartTab, prints the texts on screen and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // An empty property splits into a single empty title, which the blank check skips, so no
        // games are installed and count stays 0.
        String games = System.getProperty("games", "");
        int count = 0;
        for (String title : games.split(",")) {
            if (!title.trim().isEmpty()) {
                // Package names keep only lowercase letters and digits: "Zeta Racer!" becomes
                // com.example.zetaracer.
                String pkg = "com.example." + title.trim().toLowerCase().replaceAll("[^a-z0-9]", "");
                Host.installGame(pkg, title.trim(), null);
                count++;
            }
        }
        Host.bindSoundService();
        // Waits until the provider holds one row per installed title.
        Host.rebuildGames(count);
        // The store provider is created only after the rebuild, then filled row by row below.
        Robolectric.buildContentProvider(GamesStoreProvider.class).create(GamesStore.AUTHORITY);
        for (String title : System.getProperty("storeGames", "").split(",")) {
            if (!title.trim().isEmpty()) {
                ContentValues values = new ContentValues();
                values.put("name", title.trim());
                // The location is built from the title, e.g. /sdcard/games/Memory Run.iso, spaces
                // included.
                values.put("package_location", "/sdcard/games/" + title.trim() + ".iso");
                try (InputStream in = Host.app().getResources()
                        .openRawResource(R.drawable.cover_placeholder)) {
                    // Every store game gets the same cover: the raw bytes of the cover_placeholder
                    // drawable.
                    values.put("icon", in.readAllBytes());
                }
                Host.app().getContentResolver().insert(GamesStore.Games.CONTENT_URI, values);
            }
        }
        String dataSource = System.getProperty("dataSource", "");
        if (!dataSource.isEmpty()) {
            // The menu is set up fully so its spinner is attached; a non-numeric dataSource makes
            // parseInt throw and ends the run.
            DebugMenuActivity menu = Robolectric.buildActivity(DebugMenuActivity.class).setup().get();
            ((Spinner)menu.findViewById(R.id.class_spinner))
                    .setSelection(Integer.parseInt(dataSource));
            // Gives the selection 200 ms of looper time to take effect before the menu finishes.
            Host.settle(200);
            menu.finish();
        }

        Intent intent = new Intent(Host.app(), PSSuiteActivity.class);
        String startTab = System.getProperty("startTab");
        // An empty startTab is treated like a missing one, and no extra is sent.
        if (startTab != null && !startTab.isEmpty()) {
            intent.putExtra("startTab", startTab);
        }
        PSSuiteActivity activity = Robolectric.buildActivity(PSSuiteActivity.class, intent)
                .setup().get();
        // Three seconds let the gallery load and its covers arrive before anything is read.
        Host.settle(3000);

        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen texts");
        printTexts(decor);
        GameGallery gallery = (GameGallery)decor.findViewById(R.id.games_gallery);
        // Either may be null when the layout has no gallery or the gallery has no adapter yet; the
        // listing is then skipped.
        if (gallery != null && gallery.getAdapter() != null) {
            GameDataSourceAdapter adapter = (GameDataSourceAdapter)gallery.getAdapter();
            System.out.println("== gallery (" + adapter.getCount() + " games)");
            for (int i = 0; i < adapter.getCount(); i++) {
                // The selected cover's title is marked with "* "; the others are indented by the
                // same width to line up.
                System.out.println((i == gallery.getSelectedItemPosition() ? "* " : "  ")
                        + adapter.getGameDataSource().getGameTitle(i));
            }
        }
        // The display's part: Robolectric draws no frames by itself, so the fades and cover
        // transitions that run from onDraw get a second of frames before the screenshot.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Twenty frames with 50 ms of settling after each make about one second of animation.
        for (int frame = 0; frame < 20; frame++) {
            decor.draw(new Canvas(bitmap));
            Host.settle(50);
        }
        // Clearing to transparent first keeps pixels left by earlier frames out of the saved image
        // wherever the final frame draws nothing.
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the file is overwritten on each run.
        File file = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + file.getAbsolutePath());
    }

    /**
     * Prints the text of every visible TextView, depth first in child order. A view that is not
     * VISIBLE hides its whole subtree, so texts inside an invisible layout are never printed;
     * empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
            System.out.println(((TextView)view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
