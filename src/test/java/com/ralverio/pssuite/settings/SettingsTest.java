/*
 * Drives the settings and background preference screens by clicking their rows as a user would.
 * The checks cover SharedPreferences, the sound pool, started activities, the search suggestion
 * rows and the dashboard's wave view. clickRow and choose settle after each click so the
 * preference change and its listeners have run before the asserts. The background tests work out
 * how theme and colour entries map to the stored mode and index for each theme.
 */
package com.ralverio.pssuite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.R;
import com.ralverio.pssuite.app.PSSuiteActivity;
import com.ralverio.pssuite.sound.SoundPlayer;
import com.ralverio.pssuite.sound.SoundService;
import com.sonyericsson.android.pswave.PsWaveSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-hdpi")
public class SettingsTest {

    static final Uri SUGGESTIONS =
            Uri.parse("content://com.ralverio.pssuite.search.SuggestionProvider/suggestions");

    /** A click on the screen's row at position, as the user's tap hands it to the list. */
    static void clickRow(PreferenceActivity activity, int position) {
        ListView list = activity.getListView();
        // getChildAt(position) is the same row as the adapter position only while the list shows
        // its first row at the top, which these short screens do; the position is passed as the id
        // too.
        list.performItemClick(list.getChildAt(position), position, position);
        Host.settle(200);
    }

    /** Opens the list preference at row and picks the dialog's entry. */
    static void choose(BackgroundSetting activity, int row, int entry) {
        clickRow(activity, row);
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        // The dialog list is clicked with no view, with the entry as both position and id, which
        // is enough to pick the item.
        dialog.getListView().performItemClick(null, entry, entry);
        Host.settle(200);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    @Test
    public void keyToneSilencesEffectsBackgroundOpensAndClearHistoryEmptiesSuggestions() {
        // The sound service and SoundPlayer are bound first, so that a click sound ends up in the
        // service's mSoundPool, which is read below.
        SoundService service = Host.bindSoundService();
        SoundPlayer.getInstance().bindService(Host.app());
        ContentValues v = new ContentValues();
        v.put("display1", "racer");
        v.put("query", "racer");
        v.put("date", 1L);
        // A suggestion row is stored now so that the clear-history confirmation has something to
        // delete.
        Host.app().getContentResolver().insert(SUGGESTIONS, v);

        PSSuiteSettings activity = Robolectric.buildActivity(PSSuiteSettings.class).setup().get();
        Host.settle(200);
        // The key tone is on when the screen first opens.
        assertTrue(prefs().getBoolean("key_tone", false));
        SoundPool pool = ReflectionHelpers.getField(service, "mSoundPool");

        // Key tone off: its own click is already silent.
        clickRow(activity, 0);
        assertFalse(prefs().getBoolean("key_tone", true));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));
        clickRow(activity, 0);
        // Turning the tone back on plays the click for this very tap.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));

        clickRow(activity, 1);
        assertEquals(BackgroundSetting.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        clickRow(activity, 2);
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is deleted before the positive button is pressed; the empty cursor afterwards
        // shows that the confirmation cleared the suggestions.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle(200);
        Cursor c = Host.app().getContentResolver().query(SUGGESTIONS, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void colourChosenPerThemeReachesTheWaveOnTheDashboardsResume() {
        Host.bindSoundService();
        Host.rebuildGames(0);
        // The dashboard is started and then stopped, so that its later resume reads the colour
        // chosen meanwhile.
        ActivityController<PSSuiteActivity> dashboard =
                Robolectric.buildActivity(PSSuiteActivity.class).setup();
        dashboard.pause().stop();

        BackgroundSetting bg = Robolectric.buildActivity(BackgroundSetting.class).setup().get();
        Host.settle(200);
        // Row 1 is the colour list and row 0 the theme list. Colour entry 5 is saved for theme 0,
        // and switching to theme 1 shows "4", the default swatch, because that theme has nothing
        // stored.
        choose(bg, 1, 5);
        choose(bg, 0, 1);
        assertEquals("4", bg.colorPref.getValue());
        // Entry 9 is stored for theme 1 only; going back to theme 0 shows its own entry 5 again.
        // Entry 5 means mode 2 with index 3, shown as "Colour 4".
        choose(bg, 1, 9);
        choose(bg, 0, 0);
        assertEquals("5", bg.colorPref.getValue());
        assertEquals("Colour: Colour 4", bg.colorPref.getSummary().toString());

        dashboard.restart().start().resume();
        PsWaveSurfaceView wave = ReflectionHelpers.getField(dashboard.get(), "mWaveBackground");
        int[] stored = { ReflectionHelpers.getField(wave, "mWaveType"),
                ReflectionHelpers.getField(wave, "mMode"), ReflectionHelpers.getField(wave, "mIndex") };
        // The resumed wave holds theme 0 as wave type, with mode 2 and index 3 from entry 5.
        assertEquals("[0, 2, 3]", Arrays.toString(stored));
    }

    @Test
    public void namedModesAndNumberedSwatchesConvertToModeAndIndexAndBack() {
        Resources res = Host.app().getResources();
        BackgroundSetting bg = Robolectric.buildActivity(BackgroundSetting.class).setup().get();
        Host.settle(200);
        // Nothing stored yet: the dashboard's default, mode 2 with index 2, is swatch 3.
        assertEquals("Colour: Colour 3", bg.colorPref.getSummary().toString());

        // Entry 1 is the "Time of day" mode: mode 1 with index 0, stored under the psoriginal keys
        // while theme 0 is selected.
        choose(bg, 1, 1);
        assertEquals(1, prefs().getInt("psoriginalMode", -1));
        assertEquals(0, prefs().getInt("psoriginalIndex", -1));
        assertEquals("Colour: Time of day", bg.colorPref.getSummary().toString());

        choose(bg, 0, 1);
        // On theme 1 the psclassic keys are used. Entry 15 gives mode 2 with index 13 (entry minus
        // 2) and label "Colour 14" (index plus 1).
        choose(bg, 1, 15);
        assertEquals(1, prefs().getInt("SelectedTheme", -1));
        assertEquals(2, prefs().getInt("psclassicMode", -1));
        assertEquals(13, prefs().getInt("psclassicIndex", -1));
        assertEquals("Colour: Colour 14", bg.colorPref.getSummary().toString());

        // The screen opened again shows what is stored, and the other theme keeps its mode.
        BackgroundSetting again = Robolectric.buildActivity(BackgroundSetting.class).setup().get();
        assertEquals("Colour: Colour 14", again.colorPref.getSummary().toString());
        assertEquals("Theme: " + res.getStringArray(R.array.themes_names)[1],
                again.themePref.getSummary().toString());
        // Going back to theme 0 brings up its stored Time of day choice as value "1".
        choose(again, 0, 0);
        assertEquals("1", again.colorPref.getValue());
        assertEquals("Colour: Time of day", again.colorPref.getSummary().toString());
    }
}
