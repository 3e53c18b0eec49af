/*
 * Forwards every update of the small widget to SmallWidgetUpdateService as a plain update, and
 * stops that service when the last instance is removed.
 */
package com.ralverio.pssuite.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralverio.pssuite.data.Constants;

public class SmallWidgetProvider extends AppWidgetProvider {
    static final String PACKAGE_THIS_WIDGET = "com.ralverio.pssuite";
    static final String CLASS_THIS_WIDGET = "com.ralverio.pssuite.widget.SmallWidgetProvider";

    /**
     * context is not used; the constants must match the app's package and this class's name.
     */
    static ComponentName getComponentName(Context context) {
        return new ComponentName(PACKAGE_THIS_WIDGET, CLASS_THIS_WIDGET);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The custom action passes null ids here, unlike the large widget, which reads ids from
        // the intent.
        if ("com.ralverio.pssuite.action.APPWIDGET_UPDATE".equals(action)) {
            performUpdate(context, null);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, SmallWidgetUpdateService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        performUpdate(context, appWidgetIds);
    }

    /**
     * Only Constants.UPDATE is ever sent as the type; the ids are passed through as given, null
     * included, and the drawing happens in the service.
     */
    private void performUpdate(Context context, int[] appWidgetIds) {
        Intent serviceIntent = new Intent(context, SmallWidgetUpdateService.class);
        serviceIntent.putExtra("com.ralverio.pssuite.extra.UPDATE_TYPE", Constants.UPDATE);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(serviceIntent);
    }
}
