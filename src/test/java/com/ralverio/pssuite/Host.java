/*
 * Prepares the Robolectric device that the dashboard runs on. Packages go into the shadow package
 * manager, the sound service's binder is registered for bindService, and time moves through the
 * main looper in 50 ms steps. Callers install games first, then call bindSoundService before any
 * activity binds, then call rebuildGames so the game provider's update sees every installed
 * package. settle is the common wait: the looper clock is simulated, so each step also sleeps
 * briefly in real time to let background threads finish. rebuildGames polls the provider through
 * settle until its row count matches.
 */
package com.ralverio.pssuite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.ralverio.pssuite.data.GameContentProvider;
import com.ralverio.pssuite.sound.SoundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The device's part for runs and tests: installed game packages, the bound sound service and the
 * passing of time on the main thread. The app's own classes do the rest.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with the given label and application meta-data, both may be null. */
    public static PackageInfo installPackage(String packageName, String label, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label goes into nonLocalizedLabel, so the package manager reports it as given,
        // without a resource lookup.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.metaData = metaData;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    /** Installs a content package (playstation_content meta-data) with a launcher activity. */
    public static PackageInfo installGame(String packageName, String label, Bundle metaData) {
        // A bundle passed in is changed in place: the caller's metaData gains the content flag
        // too.
        Bundle content = metaData == null ? new Bundle() : metaData;
        content.putInt("playstation_content", 1);
        PackageInfo info = installPackage(packageName, label, content);
        // The launcher activity is named packageName + ".Main", e.g. com.example.alphaquest.Main,
        // which is the component a launch of the game resolves to.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        return info;
    }

    /** Hands SoundPlayer's bindService the binder of a created SoundService. */
    public static SoundService bindSoundService() {
        // The service is created but never started; only its onBind(null) binder is handed to
        // whoever binds to SoundService.
        SoundService service = Robolectric.buildService(SoundService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), SoundService.class), service.onBind(null));
        return service;
    }

    /** Lets the main thread and background threads run for the given time. */
    public static void settle(long millis) {
        // Time advances in whole 50 ms steps, so 100 gives two steps and 120 gives three (t = 0,
        // 50, 100).
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The looper clock does not pass by itself; this short real sleep gives other
                // threads wall-clock time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on; later sleeps then throw at
                // once, so the remaining steps only idle the looper.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Rebuilds the game database as the system would after installs, and waits for it. */
    public static int rebuildGames(int expected) {
        // An update with no values and no selection is what asks the provider to rebuild its game
        // rows.
        app().getContentResolver().update(GameContentProvider.CONTENT_URI, null, null, null);
        int count = -1;
        // At most 100 polls of 100 ms each, about 10 s of looper time; an expected of -1 skips
        // polling and returns -1 at once.
        for (int i = 0; i < 100 && count != expected; i++) {
            settle(100);
            Cursor c = app().getContentResolver().query(GameContentProvider.CONTENT_URI, null,
                    null, null, null);
            count = c.getCount();
            c.close();
        }
        // This can differ from expected when the count never reached it; DebugMenuActivityTest
        // asserts on it.
        return count;
    }
}
