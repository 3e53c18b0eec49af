/*
 * Checks that on a 320 by 480 dp portrait mdpi screen PSSuiteActivity refuses to run, finishing
 * during onCreate with RESULT_CANCELED.
 */
package com.ralverio.pssuite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralverio.pssuite.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PSSuiteActivityTest {

    @Test
    @Config(qualifiers = "w320dp-h480dp-port-mdpi")
    public void smallDisplayIsRefused() {
        Host.bindSoundService();
        ActivityController<PSSuiteActivity> controller =
                Robolectric.buildActivity(PSSuiteActivity.class).create();
        Activity activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        controller.destroy(); // as the system does after a finish in onCreate
    }
}
