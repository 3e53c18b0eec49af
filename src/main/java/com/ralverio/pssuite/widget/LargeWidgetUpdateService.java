/*
 * Draws the large app widget: a strip of three game covers taken from one of three lists (all
 * titles, recently played, recently added), with arrows to page and an icon to switch lists.
 * onHandleIntent turns each intent into widget ids and an update type. performUpdate then moves
 * each widget's saved list and page, queries GameContentProvider for that list, builds fresh
 * RemoteViews and pushes them. The click handlers it sets send intents back to this same service,
 * so each click leads to a state change and a redraw.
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
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.ralverio.pssuite.R;
import com.ralverio.pssuite.app.PSSuiteActivity;
import com.ralverio.pssuite.data.Constants;
import com.ralverio.pssuite.data.GameContentProvider;
import com.ralverio.pssuite.ui.UISettings;
import com.ralverio.pssuite.ui.Utils;

import java.util.HashMap;

public class LargeWidgetUpdateService extends IntentService {

    private static final String TAG = LargeWidgetUpdateService.class.getName();

    /**
     * Static because IntentService stops itself when its queue is empty; the map keeps each
     * widget's list and page between intents while the process lives. All access runs inside
     * onHandleIntent, which IntentService calls on one worker thread, one intent at a time.
     */
    private static HashMap<Integer, Widget> sWidgets = new HashMap<Integer, Widget>();

    /**
     * Categories run from 0 to NBR_OF_CATEGORIES - 1, and performUpdate wraps them with modulo.
     * Adding a category needs a higher count and new cases in getCursor, getTitleText and
     * getLaunchIntent.
     */
    static final int CATEGORY_ALL = 0;
    static final int CATEGORY_RECENTLY_PLAYED = 1;
    static final int CATEGORY_RECENTLY_ADDED = 2;
    static final int NBR_OF_CATEGORIES = 3;

    /**
     * contentIds, imageIds and reflectionIds are parallel: slot i of the strip uses entry i of
     * each, and the loops assume exactly three entries.
     */
    int[] contentIds = new int[] {
            R.id.widget_large_content1,
            R.id.widget_large_content2,
            R.id.widget_large_content3
    };

    int[] imageIds = new int[] {
            R.id.widget_large_image1,
            R.id.widget_large_image2,
            R.id.widget_large_image3

    };

    int[] reflectionIds = new int[] {
            R.id.widget_large_reflection1,
            R.id.widget_large_reflection2,
            R.id.widget_large_reflection3
    };

    /**
     * Paging state of one widget. category selects the list, and index is the cursor position of
     * the leftmost of the three covers shown.
     */
    private static class Widget {
        private final int appWidgetId;
        private int category;
        private int index;

        private Widget(int appWidgetId) {
            this.appWidgetId = appWidgetId;
            category = CATEGORY_ALL;
            index = 0;
        }

    }

    public LargeWidgetUpdateService() {
        super("LargeWidgetUpdateService");
    }

    /**
     * Creates the entry the first time an id is seen, so a widget starts on the all-titles list at
     * position 0, including after the process restarts.
     */
    private Widget getWidget(int appWidgetId) {
        Widget widget = sWidgets.get(appWidgetId);

        if (widget == null) {
            widget = new Widget(appWidgetId);
            sWidgets.put(appWidgetId, widget);
        }

        return widget;
    }

    /**
     * A null ids array means every placed instance of the large widget. A navigation type becomes
     * a step of three covers or one list; then each widget's state is moved, its list queried and
     * its views rebuilt and pushed.
     */
    private void performUpdate(Context context, int updateType, int[] ids) {
        int[] appWidgetIds = ids;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ContentResolver contentResolver = context.getContentResolver();
        int categoryDelta = 0;
        int indexDelta = 0;

        if (appWidgetIds == null) {
            // Get all ids
            ComponentName thisWidget = new ComponentName(context, LargeWidgetProvider.class);
            appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        }

        // 1: next page, 2: previous page, 3: next category, 4: previous category
        switch (updateType) {
            case Constants.NEXT_GAME:
                indexDelta = 3;
                break;

            case Constants.PREVIOUS_GAME:
                indexDelta = -3;
                break;

            case Constants.NEXT_CATEGORY:
                categoryDelta = 1;
                break;

            case Constants.PREVIOUS_CATEGORY:
                categoryDelta = -1;
                break;

            default:
                break;
        }

        for (int appWidgetId : appWidgetIds) {
            Widget widget = getWidget(appWidgetId);
            // Adding NBR_OF_CATEGORIES keeps the sum non-negative before the modulo. Going back
            // from category 0 gives (0 - 1 + 3) % 3 = 2, and going forward from 2 gives (2 + 1 +
            // 3) % 3 = 0. A new list then starts at its first cover.
            widget.category = (widget.category + categoryDelta + NBR_OF_CATEGORIES) % NBR_OF_CATEGORIES;

            if (categoryDelta != 0) {
                widget.index = 0;
            }

            Cursor cursor = null;
            RemoteViews views;
            try {
                cursor = getCursor(contentResolver, widget.category);
                // A null cursor from the provider gets the empty layout; an open but empty cursor
                // is handled inside getContentViews.
                if (cursor == null) {
                    views = getNoContentViews(context, widget.category);
                } else {
                    // Calculate start index.
                    if ((widget.index + indexDelta) < 0) {
                        widget.index = 0;
                    } else if (indexDelta > 0) {
                        int contentCount = cursor.getCount();
                        if (contentCount > 3) {
                            if ((widget.index + indexDelta) >= (contentCount - 3)) {
                                widget.index = contentCount - 3;
                            } else {
                                widget.index += indexDelta;
                            }
                        } else {
                            widget.index = 0;
                        }
                    } else {
                        widget.index += indexDelta;
                    }
                    views = getContentViews(context, cursor, widget);
                }
            } finally {
                // Closed in finally after getContentViews has read it, so the cursor is released
                // even when building the views throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Set after both branches, so the title icon and list switcher work even when the list
            // is empty; the switcher only steps forward through the lists.
            views.setOnClickPendingIntent(R.id.widget_large_title_icon,
                    getLaunchIntent(widget.category));
            views.setOnClickPendingIntent(R.id.widget_large_category_switcher_icon,
                    getUpdatePendingIntent(widget, Constants.NEXT_CATEGORY));
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private String getTitleText(int category) {
        String title = getString(R.string.dashboard_string_child_tab_library_titles);
        switch (category) {
            case CATEGORY_RECENTLY_PLAYED:
                title = getString(R.string.dashboard_string_child_tab_library_recentlyplayed);
                break;

            case CATEGORY_RECENTLY_ADDED:
                title = getString(R.string.dashboard_string_child_tab_library_recentlyadded);
                break;

            case CATEGORY_ALL:
            default:
                break;
        }
        return title;
    }

    /**
     * Fills the three slots starting at widget.index and sets the arrows for that page; it reads
     * widget.index but never changes it.
     */
    private RemoteViews getContentViews(Context context, Cursor cursor, Widget widget) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
        String title = getTitleText(widget.category);
        if (cursor == null || cursor.getCount() <= 0) {
            // RemoteViews in case of no-content.
            views = getNoContentViews(context, widget.category);
        } else {
            PackageManager packageManager = context.getPackageManager();
            String packageName = null;
            int resourceId = -1;
            Uri imageUri = null;
            Bitmap cover = null;
            Bitmap reflection = null;

            int index = widget.index;
            // If the list has shrunk below the saved start, this page is drawn from 0, while
            // widget.index itself keeps its old value.
            if (widget.index >= cursor.getCount()) {
                index = 0;
            }

            for (int i = 0; i < 3; i++) {
                cover = null;
                reflection = null;
                imageUri = null;

                // A slot past the end of the list, or a row with an empty pkg, leaves imageUri and
                // reflection null, so both views of that slot are hidden below.
                if ((index + i) < cursor.getCount()) {
                    cursor.moveToPosition(index + i);
                    // Every projection in getCursor includes the pkg and cover columns read here.
                    packageName = cursor.getString(cursor.getColumnIndex("pkg"));
                    resourceId = cursor.getInt(cursor.getColumnIndex("cover"));
                    if (!TextUtils.isEmpty(packageName)) {
                        // A cover of -1 skips the lookup and falls through to the placeholder.
                        if (resourceId != -1) {
                            try {
                                // The cover is a drawable resource id inside the game's own
                                // package, so it is loaded through that package's Resources. The
                                // bitmap feeds only the reflection; the image view gets an
                                // android.resource URI to the same drawable.
                                Resources resources = packageManager
                                        .getResourcesForApplication(packageName);

                                BitmapDrawable pictureDrawable = (BitmapDrawable) resources
                                        .getDrawable(resourceId);
                                cover = pictureDrawable.getBitmap();
                                imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                                        + "://" + packageName + "/" + resourceId);

                                final PackageInfo packageInfo = packageManager.getPackageInfo(
                                        packageName, 0);
                                // Reached only when the cover id is not -1 and loading it did not
                                // throw, and set only if the package has a launch intent. Other
                                // slots get no click handler.
                                final Intent startIntent = packageManager
                                        .getLaunchIntentForPackage(packageInfo.packageName);
                                if (startIntent != null) {
                                    PendingIntent pendingIntent = PendingIntent.getActivity(
                                            context, 0, startIntent, 0);
                                    views.setOnClickPendingIntent(contentIds[i], pendingIntent);
                                }
                            } catch (PackageManager.NameNotFoundException
                                    | Resources.NotFoundException | ClassCastException e) {
                                e.printStackTrace();
                            }
                        }

                        // Show cover_placeholder picture.
                        if (cover == null) {
                            cover = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.cover_placeholder);
                        }
                        reflection = Utils.getReflection(cover);
                        if (imageUri == null) {
                            imageUri = Uri.parse("android.resource://com.ralverio.pssuite/"
                                    + R.drawable.cover_placeholder);
                        }
                    }
                }

                if (imageUri != null) {
                    views.setImageViewUri(imageIds[i], imageUri);
                    views.setViewVisibility(imageIds[i], View.VISIBLE);
                } else {
                    views.setViewVisibility(imageIds[i], View.GONE);
                }

                if (reflection != null) {
                    views.setImageViewBitmap(reflectionIds[i], reflection);
                    views.setViewVisibility(reflectionIds[i], View.VISIBLE);
                } else {
                    views.setViewVisibility(reflectionIds[i], View.GONE);
                }
            }

            // Right arrow click intent action.
            if ((cursor.getCount() - index) > 3) {
                views.setImageViewResource(R.id.widget_large_right_arrow_button,
                        R.drawable.widget_large_right_arrow_normal);
                views.setOnClickPendingIntent(R.id.widget_large_right_arrow_button,
                        getUpdatePendingIntent(widget, Constants.NEXT_GAME));
            } else {
                views.setImageViewResource(R.id.widget_large_right_arrow_button,
                        R.drawable.widget_large_right_arrow_disabled);
            }

            // Left arrow click intent action.
            if (index != 0) {
                views.setImageViewResource(R.id.widget_large_left_arrow_button,
                        R.drawable.widget_large_left_arrow_normal);
                views.setOnClickPendingIntent(R.id.widget_large_left_arrow_button,
                        getUpdatePendingIntent(widget, Constants.PREVIOUS_GAME));
            } else {
                views.setImageViewResource(R.id.widget_large_left_arrow_button,
                        R.drawable.widget_large_left_arrow_disabled);
            }
            // Reverses what getNoContentViews sets on the same layout: the arrows show and the
            // empty message is hidden.
            views.setViewVisibility(R.id.widget_large_left_arrow_button, View.VISIBLE);
            views.setViewVisibility(R.id.widget_large_right_arrow_button, View.VISIBLE);
            views.setViewVisibility(R.id.widget_large_no_content_text, View.GONE);
            views.setTextViewText(R.id.widget_large_category_title, title);
        }
        return views;
    }

    /**
     * The type and widget id go both into the extras, which onHandleIntent reads, and into the
     * data URI. PendingIntent matching ignores extras but compares data, so the URI keeps each
     * widget-and-action pair separate. Without it, intents sharing request code 0 would collapse
     * into one and reuse the first extras stored.
     */
    private PendingIntent getUpdatePendingIntent(Widget widget, int type) {
        Intent panelIntent = new Intent(this, LargeWidgetUpdateService.class);
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.appendQueryParameter("com.ralverio.pssuite.extra.UPDATE_TYPE", String.valueOf(type));

        uriBuilder.appendQueryParameter(AppWidgetManager.EXTRA_APPWIDGET_ID,
                String.valueOf(widget.appWidgetId));

        panelIntent.setData(uriBuilder.build());

        panelIntent.putExtra("com.ralverio.pssuite.extra.UPDATE_TYPE", type);
        panelIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.appWidgetId);

        return PendingIntent.getService(this, 0, panelIntent, 0);
    }

    private RemoteViews getNoContentViews(Context context, int category) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);

        String title = getTitleText(category);
        views.setTextViewText(R.id.widget_large_category_title, title);
        views.setViewVisibility(R.id.widget_large_no_content_text, View.VISIBLE);

        for (int i = 0; i < 3; i++) {
            views.setViewVisibility(imageIds[i], View.GONE);
            views.setViewVisibility(reflectionIds[i], View.GONE);
        }

        views.setViewVisibility(R.id.widget_large_left_arrow_button, View.GONE);
        views.setViewVisibility(R.id.widget_large_right_arrow_button, View.GONE);

        return views;
    }

    /**
     * The two recent lists come from their own URIs with an extra time column, newest first. The
     * full list uses CONTENT_URI sorted by title, with pkg breaking ties. Any other value queries
     * CONTENT_URI for all columns in no set order.
     */
    private Cursor getCursor(ContentResolver resolver, int category) {
        String[] projection = null;
        Uri uri = GameContentProvider.CONTENT_URI;
        String order = null;

        switch (category) {
            case CATEGORY_RECENTLY_PLAYED:
                projection = new String[] {
                        "title", "pkg",
                        "cover", "package",
                        "launch_time"
                };
                uri = GameContentProvider.PLAYED_CONTENT_URI;
                order = "launch_time DESC";
                break;

            case CATEGORY_RECENTLY_ADDED:
                projection = new String[] {
                        "title", "pkg",
                        "cover", "package",
                        "install_time"
                };
                uri = GameContentProvider.INSTALLED_CONTENT_URI;
                order = "install_time DESC";
                break;

            case CATEGORY_ALL:
                projection = new String[] {
                        "title", "pkg",
                        "cover"
                };
                order = "title ASC, pkg ASC";
                break;

            default:
                break;
        }

        return resolver.query(uri, projection, null, null, order);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int updateType = intent.getIntExtra("com.ralverio.pssuite.extra.UPDATE_TYPE",
                Constants.UPDATE);
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (appWidgetIds == null) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                appWidgetIds = new int[1];
                appWidgetIds[0] = appWidgetId;
            }
        }
        performUpdate(this, updateType, appWidgetIds);
    }

    /**
     * Opens PSSuiteActivity on the tab matching the widget's current list. The same tab value in
     * the data URI keeps the three intents separate PendingIntents, since they share request code
     * 0.
     */
    private PendingIntent getLaunchIntent(int category) {
        Intent startIntent = new Intent();
        Uri.Builder uriBuilder = new Uri.Builder();

        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        switch (category) {
            case LargeWidgetUpdateService.CATEGORY_RECENTLY_PLAYED:
                uriBuilder.appendQueryParameter("startTab", "recently_played");
                startIntent.putExtra("startTab", "recently_played");
                break;
            case LargeWidgetUpdateService.CATEGORY_RECENTLY_ADDED:
                uriBuilder.appendQueryParameter("startTab", "recently_added");
                startIntent.putExtra("startTab", "recently_added");
                break;
            default:
                uriBuilder.appendQueryParameter("startTab", "title");
                startIntent.putExtra("startTab", "title");
                break;
        }

        startIntent.setData(uriBuilder.build());
        startIntent.setClass(this, PSSuiteActivity.class);

        return PendingIntent.getActivity(this, 0, startIntent, 0);
    }

    @SuppressWarnings("unused")
    private BitmapDrawable createPlayStationLogo() {
        Paint textPaint = UISettings.getInstance().getWidgetTitlePaint();
        Paint tradeMarkPaint = UISettings.getInstance().getWidgetTrademarkPaint();
        String playstation = getResources().getString(R.string.dashboard_string_title_playstation);
        String trademark = getResources().getString(R.string.dashboard_string_title_trademark);
        String pocket = getResources().getString(R.string.dashboard_string_title_pocket);
        String[] strings = new String[] {
                playstation, trademark, pocket
        };
        Paint[] paints = new Paint[] {
                textPaint, tradeMarkPaint, textPaint
        };
        int[] offsets = new int[] {
                0, 0, 0
        };
        int baseOffset = -8;
        BitmapDrawable background = Utils.createBitmapWithLabels(getResources(), null, strings,
                paints, offsets, baseOffset);
        background.setGravity(Gravity.FILL_HORIZONTAL);
        return background;
    }
}
