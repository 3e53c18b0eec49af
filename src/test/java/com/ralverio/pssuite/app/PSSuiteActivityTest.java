package com.ralverio.pssuite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralverio.pssuite.Host;
import com.ralverio.pssuite.R;
import com.ralverio.pssuite.ui.GameDataSourceAdapter;
import com.ralverio.pssuite.ui.GameGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w569dp-h320dp-land-hdpi")
public class PSSuiteActivityTest {

    @Test
    public void dashboardListsInstalledContentPackagesInTitleOrder() {
        Host.installGame("com.example.zeta", "Zeta Racer", null);
        Host.installGame("com.example.alpha", "Alpha Quest", null);
        Host.bindSoundService();
        assertEquals(2, Host.rebuildGames(2));

        PSSuiteActivity activity = Robolectric.buildActivity(PSSuiteActivity.class).setup().get();
        Host.settle(2000);

        GameGallery gallery = (GameGallery)activity.findViewById(R.id.games_gallery);
        GameDataSourceAdapter adapter = (GameDataSourceAdapter)gallery.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Alpha Quest", adapter.getGameDataSource().getGameTitle(0));
        assertEquals("Zeta Racer", adapter.getGameDataSource().getGameTitle(1));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-port-mdpi")
    public void smallDisplayIsRefused() {
        Host.bindSoundService();
        Activity activity = Robolectric.buildActivity(PSSuiteActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
