/*
 * Sets theme and classic-mode preferences, opens the dashboard with two games, and reads the
 * renderer calls the Renderer shadow recorded to check the wave's type and corner colours. It then
 * clears the list before each step and checks a fling, a fast-scroller drag and release, a kill
 * followed by a clock advance, and finally pause and destroy. The view's colour HandlerThread is
 * read by reflection before destroy so the test can wait for it to end afterwards.
 */
package com.ralverio.pssuite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.view.View;

import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.R;
import com.ralverio.pssuite.ui.GameGallery;
import com.sonyericsson.android.pswave.PsWaveColorTable;
import com.sonyericsson.android.pswave.PsWaveJniWrapper;
import com.sonyericsson.android.pswave.PsWaveSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wave background. The renderer's JNI entry points are watched by a shadow that notes
 * each call the dashboard makes through PsWaveSurfaceView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-hdpi", shadows = WaveTest.Renderer.class,
        instrumentedPackages = "com.sonyericsson.android.pswave")
public class WaveTest {

    @Implements(PsWaveJniWrapper.class)
    public static class Renderer {
        /**
         * Static and shared by every call; each phase clears it so it holds only that phase's
         * calls.
         */
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected void nativeSetWaveType(int type) {
            calls.add("type " + type);
        }

        @Implementation
        protected void nativeSetCornerColors(float[] colors, float[] overlay) {
            // Only the first three corner values are recorded, enough to compare with the colour
            // table.
            calls.add("colors " + colors[0] + " " + colors[1] + " " + colors[2]);
        }

        @Implementation
        protected void nativeGenerateRipple(float x, float y) {
            calls.add("ripple " + x + " " + y);
        }

        @Implementation
        protected void nativeSetRippleIntensity(float intensity) {
            calls.add("intensity " + intensity);
        }

        @Implementation
        protected void nativeDestroy() {
            calls.add("destroy");
        }
    }

    @Test
    public void waveTakesSettingsRipplesOnFlingAndScrollerAndDiesOnExit() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putInt("SelectedTheme", 1).putInt("psclassicMode", 2)
                .putInt("psclassicIndex", 5).commit();
        Host.installGame("com.example.alpha", "Alpha Quest", null);
        Host.installGame("com.example.beta", "Beta Blast", null);
        Host.bindSoundService();
        Host.rebuildGames(2);
        ActivityController<PSSuiteActivity> controller =
                Robolectric.buildActivity(PSSuiteActivity.class).setup();
        PSSuiteActivity activity = controller.get();
        Host.settle(2000);

        View root = activity.findViewById(R.id.root_layout);
        assertTrue(((android.view.ViewGroup)root).getChildAt(0) instanceof PsWaveSurfaceView);
        float[] colors = new float[16];
        // Fills the values for index 5, the psclassicIndex set above, which the dashboard should
        // have sent.
        PsWaveColorTable.getColorsByIndex(colors, 5);
        assertTrue(Renderer.calls.toString(), Renderer.calls.contains("type 1"));
        assertTrue(Renderer.calls.toString(), Renderer.calls.contains(
                "colors " + colors[0] + " " + colors[1] + " " + colors[2]));
        float[] overlay = new float[4];
        PsWaveColorTable.getColorsByIndex(colors, overlay, PsWaveColorTable.BLACK);
        // Only a range check: the black overlay's first component must not exceed 1.
        assertTrue(Arrays.toString(overlay), overlay[0] <= 1f);

        Renderer.calls.clear();
        ((GameGallery)activity.findViewById(R.id.games_gallery)).onFling(null, null, -3000, 0);
        assertEquals(Arrays.asList("ripple 1.0 1.0"), Renderer.calls);

        Renderer.calls.clear();
        View scroller = activity.findViewById(R.id.fast_scroll_view);
        // Drags from the middle to the right edge; the intensity rises to 1.0 during the drag and
        // is reset to 0.0 on release.
        DashboardTest.drag(scroller, scroller.getWidth() / 2f, scroller.getWidth() - 1);
        DashboardTest.release(scroller);
        assertEquals("intensity 1.0", Renderer.calls.get(0));
        assertEquals("intensity 0.0", Renderer.calls.get(Renderer.calls.size() - 1));

        // Killed while its colour mode runs: no colour update reaches the destroyed renderer.
        PsWaveSurfaceView wave = (PsWaveSurfaceView)((android.view.ViewGroup)root).getChildAt(0);
        wave.kill();
        Renderer.calls.clear();
        // After the kill, 31 seconds pass so any timed colour change would be due; none may reach
        // the renderer.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        Host.settle(200);
        assertFalse(Renderer.calls.toString(), Renderer.calls.toString().contains("colors"));

        activity.finish();
        controller.pause();
        assertTrue(Renderer.calls.contains("destroy"));
        // Reads the private thread before destroy so the test can later wait on it.
        HandlerThread colorThread = ReflectionHelpers.getField(wave, "mHandlerThread");
        controller.stop().destroy();
        colorThread.join(1000);
        assertFalse(colorThread.isAlive());
    }
}
