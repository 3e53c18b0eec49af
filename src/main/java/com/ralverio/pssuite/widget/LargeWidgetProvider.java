/*
 * Hands every update of the large widget to LargeWidgetUpdateService, passing the widget ids to
 * redraw and the kind of update. The service does the drawing and keeps the paging state. When the
 * last instance is removed, the provider stops that service.
 */
package com.ralverio.pssuite.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralverio.pssuite.data.Constants;

public class LargeWidgetProvider extends AppWidgetProvider {
    private static final String TAG = LargeWidgetProvider.class.getName();

    static final String PACKAGE_THIS_WIDGET = "com.ralverio.pssuite";
    static final String CLASS_THIS_WIDGET = "com.ralverio.pssuite.widget.LargeWidgetProvider";

    /**
     * Built from the fixed strings, so context is not read; the strings must match the app package
     * and this class.
     */
    static ComponentName getComponentName(Context context) {
        return new ComponentName(PACKAGE_THIS_WIDGET, CLASS_THIS_WIDGET);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The custom action carries its own ids and update type. If the ids extra is absent, the
        // service redraws every instance; if the type is missing, it falls back to a plain update.
        if ("com.ralverio.pssuite.action.APPWIDGET_UPDATE".equals(action)) {
            int appWidgetIds[] = intent
                    .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            int updateType = intent.getIntExtra("com.ralverio.pssuite.extra.UPDATE_TYPE",
                    Constants.UPDATE);
            performUpdate(context, appWidgetIds, updateType);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, LargeWidgetUpdateService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        performUpdate(context, appWidgetIds, Constants.UPDATE);
    }

    /**
     * The extras use the same keys that the service reads in onHandleIntent.
     */
    private void performUpdate(Context context, int[] appWidgetIds, int updateType) {
        Intent serviceIntent = new Intent(context, LargeWidgetUpdateService.class);
        serviceIntent.putExtra("com.ralverio.pssuite.extra.UPDATE_TYPE", updateType);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(serviceIntent);
    }
}
