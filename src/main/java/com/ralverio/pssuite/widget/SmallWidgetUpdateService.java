/*
 * Rebuilds the 2x2 home-screen widget on the IntentService worker thread. onHandleIntent passes
 * the requested widget ids to performUpdate, which queries the played and installed game tables
 * and lets getContentViews pick whichever newest row is more recent, falling back to
 * getNoContentViews when there is nothing to show. The chosen game's cover or a placeholder fills
 * the image, and a reflection bitmap fills the slot below it. getLaunchIntent makes the title row
 * open the main activity on the matching tab, and the result goes to the given ids or to every
 * SmallWidgetProvider instance.
 */
package com.ralverio.pssuite.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.app.PSSuiteActivity;
import com.ralverio.pssuite.data.GameContentProvider;
import com.ralverio.pssuite.ui.UISettings;
import com.ralverio.pssuite.ui.Utils;

/**
 * Service to update small homescreen widget(2x2)
 */
public class SmallWidgetUpdateService extends IntentService {
    /** category: recently played */
    static final int CATEGORY_RECENTLY_PLAYED = 1;
    /** category: recently added */
    static final int CATEGORY_RECENTLY_ADDED = 2;
    /** category: none */
    static final int CATEGORY_NONE = 0;
    /**
     * Tag for the warning logged when a game's package cannot be resolved.
     */
    private static final String TAG = SmallWidgetUpdateService.class
            .getSimpleName();

    /**
     * Constructor.
     * 
     * name is used as a tag to identify the WorkerThread
     */
    public SmallWidgetUpdateService() {
        // IntentService uses this name for its worker thread, where onHandleIntent runs.
        super(SmallWidgetUpdateService.class.getSimpleName());
    }

    private void performUpdate(Context context, int[] appWidgetIds) {

        // Always assigned in the try below, either to content views or to the no-content layout.
        RemoteViews views = null;

        ContentResolver res = context.getContentResolver();

        Cursor playedCursor = null;
        Cursor installedCursor = null;
        try {
            // Both queries sort descending, so row 0 of each cursor is the newest entry; either
            // may be null.
            playedCursor = getLatestPlayedCursor(res);
            installedCursor = getLatestInstalledCursor(res);

            // if no data is available
            if (playedCursor == null && installedCursor == null) {
                views = getNoContentViews(context);
            } else {
                // Called with at least one non-null cursor; getContentViews still handles the null
                // or empty one itself.
                views = getContentViews(context, playedCursor, installedCursor);
            }

        } finally {
            // Cursors are closed only after the views are built, because getContentViews reads the
            // current row; RemoteViews keeps what it was given, so it stays usable after the
            // close.
            if (playedCursor != null)
                playedCursor.close();
            if (installedCursor != null)
                installedCursor.close();
        }

        // Push update for this widget to the home screen
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        // A missing or empty id array means update every placed instance of this widget instead of
        // a subset.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            manager.updateAppWidget(appWidgetIds, views);
        } else {
            ComponentName thisWidget = new ComponentName(context,
                    SmallWidgetProvider.class);
            manager.updateAppWidget(thisWidget, views);
        }

    }

    /**
     * Builds the widget views for whichever game was played or installed most recently.
     */
    private RemoteViews getContentViews(Context context, Cursor playCursor,
            Cursor installCursor) {
        RemoteViews views = null;
        // Zero stands for "no timestamp", so an empty or null cursor can never win the comparison
        // below.
        long lastplayed = 0;
        long lastinstall = 0;
        // moveToPosition(0) leaves the cursor on its newest row, which getContentViews reads again
        // further down.
        if (playCursor != null && playCursor.getCount() > 0) {// populate last
                                                              // play time
            playCursor.moveToPosition(0);
            lastplayed = playCursor.getLong(playCursor
                    .getColumnIndex("launch_time"));
        }
        if (installCursor != null && installCursor.getCount() > 0) {// populate
                                                                  // last
                                                                  // install
                                                                  // time
            installCursor.moveToPosition(0);
            lastinstall = installCursor.getLong(installCursor
                    .getColumnIndex("install_time"));
        }
        Cursor cursor = null;
        long maxTime = 0;
        int category = CATEGORY_NONE;

        // A tie goes to the installed side; for example played 500 and installed 900 shows the
        // installed game, and 0 and 0 also picks the install cursor but then fails the maxTime
        // check.
        if (lastplayed > lastinstall) {// if playtime greater than install time
            maxTime = lastplayed;
            cursor = playCursor;
            category = CATEGORY_RECENTLY_PLAYED;
        } else {// if install time greater
            maxTime = lastinstall;
            cursor = installCursor;
            category = CATEGORY_RECENTLY_ADDED;
        }
        // maxTime is positive only if the chosen cursor had a row with a positive timestamp, so
        // the row read below exists.
        if (cursor != null && maxTime > 0) {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_2x2);
            // The title row opens the app on the tab matching the category that won above.
            views.setOnClickPendingIntent(R.id.widget_small_title_row,
                    getLaunchIntent(category));
            int indx = cursor
                    .getColumnIndex("package");
            String packagename = cursor.getString(indx);
            // A resource id inside the game's own package; -1 skips the lookup and goes straight
            // to the placeholder.
            int coverId = cursor
                    .getInt(cursor
                            .getColumnIndex("cover"));

            Bitmap coverBitmap = null;
            Bitmap reflection = null;
            Uri bitmapUri = null;
            if (!TextUtils.isEmpty(packagename)) {

                PackageManager pm = context.getPackageManager();

                try {

                    if (coverId != -1) {
                        // Throws NameNotFoundException when the package is not installed, which
                        // leaves bitmapUri null and so ends in the no-content layout.
                        Resources applicationResources = pm
                                .getResourcesForApplication(packagename);
                        try {
                            Drawable gamecover = applicationResources
                                    .getDrawable(coverId);
                            // A non-bitmap drawable throws ClassCastException here and is caught
                            // below, leaving coverBitmap null.
                            coverBitmap = ((BitmapDrawable) gamecover).getBitmap();

                            // The image view is filled from this URI, while coverBitmap is only
                            // used to draw the reflection.
                            bitmapUri = Uri.parse("android.resource://"
                                    + packagename + "/" + coverId);
                        } catch (Resources.NotFoundException | ClassCastException e) {
                            // A stale or non-bitmap cover gets the placeholder below.
                        }
                    }
                    if (coverBitmap == null) { // if no cover set default
                        // Loaded from this app's resources, so the reflection still has a source
                        // when the game's cover failed.
                        Resources r = getResources();
                        coverBitmap = BitmapFactory.decodeResource(r,
                                R.drawable.cover_placeholder);
                    }
                    if (bitmapUri == null) { // use cover_placeholder of PSSuite
                        bitmapUri = Uri.parse("android.resource://com.ralverio.pssuite/"
                                + R.drawable.cover_placeholder);
                    }
                    // The reflection always comes from whichever bitmap ended up chosen, cover or
                    // placeholder.
                    reflection = Utils.getReflection(coverBitmap);

                    // populate all info for updating widget
                    views.setImageViewUri(R.id.widget_small_image, bitmapUri);
                    views.setImageViewBitmap(R.id.widget_small_reflection,
                            reflection);

                    // Can still throw after the images were set; then the cover stays visible but
                    // the content area gets no click target.
                    PackageInfo pi = pm.getPackageInfo(packagename, 0);

                    // Null when the package has no launchable activity, in which case tapping the
                    // cover does nothing.
                    Intent i = pm.getLaunchIntentForPackage(pi.packageName);

                    if (i != null) {// set on click intent
                        views.setOnClickPendingIntent(R.id.widget_small_content,
                                PendingIntent.getActivity(context, 0, i, 0));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG,
                            "Could not get application info for package: "
                                    + packagename);
                }
            }
            // bitmapUri is null only when the package name was empty or the package lookup failed
            // before it was assigned.
            if (bitmapUri != null) {// if bitmap uri is available
                views.setViewVisibility(R.id.widget_small_image, View.VISIBLE);
                if (reflection != null) {// if reflection is available
                    views.setViewVisibility(
                            R.id.widget_small_reflection,
                            View.VISIBLE);
                } else { // not available
                    // Covers a null result from Utils.getReflection, so no empty reflection slot
                    // takes space.
                    views.setViewVisibility(
                            R.id.widget_small_reflection,
                            View.GONE);
                }
                // hide no content text
                views.setViewVisibility(
                        R.id.widget_no_content_text, View.GONE);
            } else {// if uri for cover is not avail
                // Discards the partly filled views in favor of a fresh no-content layout.
                views = getNoContentViews(context);
            }

        } else {
            views = getNoContentViews(context);
        }

        return views;
    }

    /**
     * Builds the widget views shown when there is no game to display.
     */
    private RemoteViews getNoContentViews(Context context) {
        // Same layout as the content case, but with the images hidden and the fallback text shown.
        RemoteViews views;
        // Get an instance of widget UI
        views = new RemoteViews(context.getPackageName(),
                R.layout.widget_2x2);

        // With no category the launch intent carries no start tab, so the activity opens on its
        // default view.
        views.setOnClickPendingIntent(R.id.widget_small_title_row,
                getLaunchIntent(CATEGORY_NONE));

        // hide image view
        views.setViewVisibility(R.id.widget_small_image,
                View.GONE);

        // hide reflection
        views.setViewVisibility(
                R.id.widget_small_reflection, View.GONE);

        // display text
        views.setViewVisibility(R.id.widget_no_content_text,
                View.VISIBLE);

        return views;
    }

    /**
     * No selection, so every installed row is returned, newest first; ContentResolver.query may
     * return null, which performUpdate checks.
     */
    private Cursor getLatestInstalledCursor(ContentResolver resolver) {
        final String[] columns = { "cover",
                "package",
                "install_time" };

        Uri uri = GameContentProvider.INSTALLED_CONTENT_URI;
        return resolver.query(uri, columns, null, null,
                "install_time"
                        + " DESC");
    }

    /**
     * Same as the installed query, but ordered by launch time, so row 0 is the most recently
     * played game.
     */
    private Cursor getLatestPlayedCursor(ContentResolver resolver) {
        final String[] columns = { "cover",
                "package",
                "launch_time" };
        Uri uri = GameContentProvider.PLAYED_CONTENT_URI;
        return resolver.query(uri, columns, null, null,
                "launch_time"
                        + " DESC");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null when the sender gave no ids; performUpdate then updates all instances.
        final int[] appWidgetIds = intent
                .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // Do the actual work required
        performUpdate(this, appWidgetIds);
    }

    /**
     * Builds a title drawable from three strings, with the trademark string in the smaller paint,
     * no left spacing, and a top spacing of -5. FILL_HORIZONTAL stretches the bitmap across the
     * drawable's full width.
     */
    private BitmapDrawable createPlayStationLogo() {
        Paint fontPaint = UISettings.getInstance().getWidgetTitlePaint();
        Paint smallFontPaint = UISettings.getInstance().getWidgetTrademarkPaint();
        String playstation = getResources().getString(
                R.string.dashboard_string_title_playstation);
        String trademark = getResources().getString(
                R.string.dashboard_string_title_trademark);
        String pocket = getResources().getString(
                R.string.dashboard_string_title_pocket);
        String[] title = {
                playstation, trademark, pocket
        };

        Paint[] fontPaints = {
                fontPaint, smallFontPaint, fontPaint
        };
        int[] leftSpaces = {
                0, 0, 0
        };
        final int PS_LOGO_TOP_SPACE = -5;
        BitmapDrawable psLogo = Utils.createBitmapWithLabels(getResources(),
                null, title, fontPaints, leftSpaces, PS_LOGO_TOP_SPACE);
        psLogo.setGravity(Gravity.FILL_HORIZONTAL);
        return psLogo;
    }

    /**
     * The start tab travels both as a query parameter on the data URI and as an extra.
     * PendingIntent matching ignores extras, so the differing data URI keeps each category's
     * PendingIntent distinct despite the shared request code 0.
     */
    private PendingIntent getLaunchIntent(int category) {
        Intent launchIntent = new Intent();
        Uri.Builder uriBuilder = new Uri.Builder();
        // Required to start an activity from a non-activity context such as a widget click.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (category) {
        case CATEGORY_RECENTLY_PLAYED:
            uriBuilder.appendQueryParameter("startTab",
                    "recently_played");
            launchIntent.putExtra("startTab",
                    "recently_played");
            break;
        case CATEGORY_RECENTLY_ADDED:
            uriBuilder.appendQueryParameter("startTab",
                    "recently_added");
            launchIntent.putExtra("startTab",
                    "recently_added");
            break;
        default:
        }

        // For CATEGORY_NONE this is an empty URI with no query parameters.
        launchIntent.setData(uriBuilder.build());

        launchIntent.setClass(this, PSSuiteActivity.class);
        return PendingIntent.getActivity(this, 0, launchIntent, 0);
    }
}
