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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PSSuiteActivityTest {

    @Test
    @Config(qualifiers = "w320dp-h480dp-port-mdpi")
    public void smallDisplayIsRefused() {
        Host.bindSoundService();
        Activity activity = Robolectric.buildActivity(PSSuiteActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
