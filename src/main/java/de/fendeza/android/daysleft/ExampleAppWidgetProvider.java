/*
 * Draws the small days-left widget from the '#'-separated string stored per widget id and keeps
 * that storage and ExampleBroadcastReceiver in step with the widget's lifecycle. onUpdate hands
 * each id to updateAppWidget, which rereads the stored string, counts whole days from now to its
 * date and fills the main layout with title, count, icon, optional overlay and a click intent for
 * PopupActivity. onDeleted cancels the pending update broadcast and drops stored strings, while
 * onEnabled and onDisabled switch the receiver on for the first instance and off after the last.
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

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Implementation of App Widget functionality.
 */
public class ExampleAppWidgetProvider extends AppWidgetProvider {
	
    private static final String TAG = "ExampleAppWidgetProvider";
	
    public static final String DAYS_LEFT = "days left";
	public static final String DAYS_SINCE = "days since";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

    	Log.v("DaysLeftWidget", "UPDATING all widgets");	
    	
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
			// Rebuilds the intent the update alarm was scheduled with; PendingIntent matching
			// compares component and action but not extras, so with request code 0 cancel finds
			// it. Only the first deleted id is used here.
			Intent i = new Intent(context, ExampleBroadcastReceiver.class);
            i.setAction("de.fendeza.android.daysleft.UPDATE");
	        i.putExtra("APPWIDGET_ID", "" + appWidgetIds[0]);
	        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

	        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        mgr.cancel(pi);
		}
        final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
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

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main);
		
		// The date argument is replaced, since the string is reread from storage and split on '#';
		// for example "2011-05-01T23:59#Trip#1003" gives date, event "Trip" and code 1003.
		String savedDate = ExampleAppWidgetConfigure.loadDateForAppWidgetId(context, appWidgetId);
		String[] data = savedDate.split("#");
		date = data[0];
		
		// Fallback code when fewer than three fields are stored; a non-numeric third field makes
		// parseInt throw NumberFormatException.
		int code = 3002;
		if (data.length > 2 ) {
			code = Integer.parseInt(data[2]);
		}
		
		Log.v("DaysLeftWidget", "Update widget "+appWidgetId+" date: " + savedDate);

		// An empty first field, as from an empty stored string, leaves the widget untouched.
		if( date != null && !date.equals("") ) {

			DateTime now = new DateTime();
			DateTime then = new DateTime(data[0]);
			// Counts whole days from this moment, truncating toward zero, so a target 2.5 days
			// ahead gives 2 and one 1.5 days back gives -1; the sign picks the title and the view
			// shows the absolute value.
			int dayCount = Days.daysBetween(now, then).getDays();

			int icon = ResourceManager.INSTANCE.getIcon(code);
			int overlay = ResourceManager.INSTANCE.getIconOverlay(code);
			boolean showEvent = false;
		
			if (data.length > 3 ) {
				showEvent = data[3].equals("1");
			}
			
	        Intent i = new Intent(context.getApplicationContext(), PopupActivity.class);	        
	        // A distinct action per widget keeps the intents from comparing equal, so each widget
	        // gets its own PendingIntent rather than sharing one whose extras FLAG_UPDATE_CURRENT
	        // would overwrite.
	        i.setAction("" + appWidgetId);				        
	        i.putExtra("DATE", data[0]);
	        i.putExtra("DAYS", dayCount);
	        i.putExtra("CODE", code);
	        i.putExtra("SHOW_EVENT", showEvent);
	        i.putExtra("TYPE", WidgetType.NORMAL.getId());

	        Log.v("provider","put code: "+code);
	        
	        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        
	        // With "1" in the fourth field the title shows the event cut to eight characters, so
	        // "Birthday party" becomes "Birthday"; otherwise it shows DAYS_SINCE or DAYS_LEFT.
	        String event = "";
	        if (data.length > 1 ) {
	        	event = data[1];
		        i.putExtra("EVENT", event);
	        }
				        
	        // days Title
	        views.setTextViewText(R.id.title, 
	        		showEvent ?
	        		(event.length() > 7? event.substring(0, 8) : event) :
	        			 ( dayCount < 0? DAYS_SINCE : DAYS_LEFT) );

	        // days count
	        views.setTextViewText(R.id.content, "" + Math.abs( (dayCount) ) );

	        // bild-id
			views.setImageViewResource(R.id.icon, icon);

			// A zero or negative overlay resource leaves the layout's own overlay image in place.
			if (overlay > 0) {
				views.setImageViewResource(R.id.overlay, overlay);
			}
			
	        PendingIntent pi = PendingIntent.getActivity(
	        		context.getApplicationContext(), 1, i, 
	                PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.widget, pi);

			// Tell the widget manager
			appWidgetManager.updateAppWidget(appWidgetId, views);
			
			Log.v("DaysLeftWidget", "Updated widget "+appWidgetId);
		}
    }
}
