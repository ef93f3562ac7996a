/*
 * Redraws one widget on request, for the app's own UPDATE action. The widget id arrives as a
 * string extra and is parsed. The receiver then looks up which provider class the id is bound to
 * and passes the stored record to that provider's static updateAppWidget, so each widget is drawn
 * in its own size.
 */
package de.fendeza.android.daysleft;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the widget named by the string extra APPWIDGET_ID through the provider of its size.
 */
public class ExampleBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (!"de.fendeza.android.daysleft.UPDATE".equals(intent.getAction())) {
            return;
        }
        int appWidgetId = Integer.parseInt(intent.getStringExtra("APPWIDGET_ID"));
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        // An id the manager has no widget for yields null, and nothing is drawn.
        if (info == null) {
            return;
        }
        String date = ExampleAppWidgetConfigure.loadDateForAppWidgetId(context, appWidgetId);
        String provider = info.provider.getClassName();
        // The record is loaded once above and passed on. Only the middle and wide class names are
        // matched; any other provider, the normal one included, goes to the plain provider.
        if (provider.equals(ExampleAppWidgetProviderMiddle.class.getName())) {
            ExampleAppWidgetProviderMiddle.updateAppWidget(context, appWidgetManager, appWidgetId, date);
        } else if (provider.equals(ExampleAppWidgetProviderWide.class.getName())) {
            ExampleAppWidgetProviderWide.updateAppWidget(context, appWidgetManager, appWidgetId, date);
        } else {
            ExampleAppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId, date);
        }
    }
}
