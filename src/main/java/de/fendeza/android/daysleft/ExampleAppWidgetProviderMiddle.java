/*
 * Draws a second widget variant on the big2 layout, adding a memo with the formatted target date
 * and the event to the day count. onUpdate hands each id to updateAppWidget, which rereads the
 * '#'-separated stored string, counts whole days from now to its date and fills title, count,
 * icon, memo, optional overlay and a click intent for PopupActivity. onDeleted cancels the pending
 * update broadcast and removes stored strings; onEnabled and onDisabled toggle
 * ExampleBroadcastReceiver the same way the small provider does.
 */
package de.fendeza.android.daysleft;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Implementation of App Widget functionality.
 */
public class ExampleAppWidgetProviderMiddle extends AppWidgetProvider {

    private static final String TAG = "ExampleAppWidgetProviderMiddle";
    public static final String DAYS_LEFT = "days left";
    public static final String DAYS_SINCE = "days since";
    public static final CustomFontApply font = CustomFontApply.getInstance();
    
    
    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			String date = ExampleAppWidgetConfigure.loadDateForAppWidgetId(context, appWidgetId);
			updateAppWidget(context, appWidgetManager, appWidgetId, date);
		}
	}

    @Override
	public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
		if( appWidgetIds.length > 0 ) {
			Intent i = new Intent(context, ExampleBroadcastReceiver.class);
            i.setAction("de.fendeza.android.daysleft.UPDATE");
	        i.putExtra("APPWIDGET_ID", "" + appWidgetIds[0]);
	        // Extras are ignored when PendingIntents are matched, so this finds the alarm set for
	        // the same receiver and action with request code 0, whatever widget id it carried.
	        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

	        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        mgr.cancel(pi);
		}
        final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			// Removes the stored string of every deleted id, so a later lookup for that id finds
			// no old entry.
			ExampleAppWidgetConfigure.deleteDateForAppWidgetId(context, appWidgetIds[i]);
		}
    }
    
    @Override
    public void onEnabled(Context context) {
        // Enable {@link ExampleBroadcastReceiver}
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName("de.fendeza.android.daysleft",
                 ExampleBroadcastReceiver.class.getName()),
                 PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
                 PackageManager.DONT_KILL_APP);

    }

    @Override
    public void onDisabled(Context context) {
        // Disable {@link ExampleBroadcastReceiver}
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName("de.fendeza.android.daysleft",
        		ExampleBroadcastReceiver.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
                PackageManager.DONT_KILL_APP);
    }
    
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, String date) {

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.big2);
		
		// As in the small provider, the date argument is overwritten by the reread stored string,
		// whose fields are date, event and icon code.
		String savedDate = ExampleAppWidgetConfigure.loadDateForAppWidgetId(context, appWidgetId);
		String[] data = savedDate.split("#");
		date = data[0];
		
		// Fallback code when no third field is stored; a non-numeric third field makes parseInt
		// throw NumberFormatException.
		int code = 3002;
		if (data.length > 2 ) {
			code = Integer.parseInt(data[2]);
		}
		
		Log.v("DaysLeftWidget", "Update widget "+appWidgetId+" date: " + savedDate);

		if( date != null && !date.equals("") ) {

			DateTime now = new DateTime();
			DateTime then = new DateTime(data[0]);
			// Whole days from this moment, truncated toward zero; a target 1.5 days back gives -1,
			// shown as "1" under DAYS_SINCE.
			int dayCount = Days.daysBetween(now, then).getDays();

			int icon = ResourceManager.INSTANCE.getIcon(code);
			int overlay = ResourceManager.INSTANCE.getIconOverlay(code);

			String event = "";
	        if (data.length > 1 ) {
	        	event = data[1];
	        }
			        
	        // days Title
	        views.setTextViewText(R.id.title, 
	        			 ( dayCount < 0? DAYS_SINCE : DAYS_LEFT) );

	        // days count
	        views.setTextViewText(R.id.content, "" + Math.abs( (dayCount) ) );

	        // bild-id
			views.setImageViewResource(R.id.icon, icon);

			// The memo's first line is the target date in the default locale's medium style, for
			// example "May 1, 2011" in US English, and its second line is the event, empty when
			// none was stored.
			DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
			String memoText = df.format(then.toDate()) + "\n" + event;
			views.setTextViewText(R.id.memo, memoText);
			
			if (overlay > 0) {
				views.setImageViewResource(R.id.overlay, overlay);
			}
			
	        // onclick
	        Intent i = new Intent(context.getApplicationContext(), PopupActivity.class);	        
	        // Per-widget action keeps each widget's PendingIntent separate under
	        // FLAG_UPDATE_CURRENT, so one widget's extras never replace another's.
	        i.setAction("" + appWidgetId);				        
	        i.putExtra("DATE", data[0]);
	        i.putExtra("DAYS", dayCount);
	        i.putExtra("CODE", code);
	        // EVENT is always put here, empty when absent, while the small provider adds it only
	        // when an event field exists.
	        i.putExtra("EVENT", event);
	        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        i.putExtra("TYPE", WidgetType.MIDDLE.getId());

	        PendingIntent pi = PendingIntent.getActivity(
	        		context.getApplicationContext(), 1, i, 
	                PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.main, pi);

			// Tell the widget manager
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
    }

}
