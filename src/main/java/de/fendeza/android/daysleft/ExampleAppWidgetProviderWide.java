/*
 * Drives the wide home-screen widget. On each update it reads every widget's stored entry, which
 * has the form "date#event#code". It fills a RemoteViews layout with the day count, the since/left
 * title, the formatted date, the shortened event text, a color icon and an optional overlay. It
 * also wires a click that opens PopupActivity with the same values. Deleting widgets cancels a
 * pending alarm broadcast to ExampleBroadcastReceiver and removes their stored entries. Adding the
 * first widget enables that receiver component, and removing the last one disables it.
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
 * This is the wide widget
 */
public class ExampleAppWidgetProviderWide extends AppWidgetProvider {

    public static final CustomFontApply font = CustomFontApply
    .getInstance();

	private static final String TAG = "ExampleAppWidgetProviderWide";

	/**
	 * Title shown when the target date is in the future or today; DAYS_SINCE is used once the day
	 * difference turns negative.
	 */
	public static final String DAYS_LEFT = "days left";
	public static final String DAYS_SINCE = "days since";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

            // load the date and settings from pref.
            String date = ExampleAppWidgetConfigure.loadDateForAppWidgetId(context,
                    appWidgetId);

            updateAppWidget(context, appWidgetManager, appWidgetId, date);
           }
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
		// Guards the [0] access below; the cancel matches any alarm registered with an equivalent
		// broadcast PendingIntent (same receiver, action and request code 0).
		if ( appWidgetIds.length > 0 ) {
			Intent i = new Intent(context, ExampleBroadcastReceiver.class);
			i.setAction("de.fendeza.android.daysleft.UPDATE");
			i.putExtra("APPWIDGET_ID", ""+appWidgetIds[0]);
	        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
			AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			mgr.cancel(pi);
		}

		final int N = appWidgetIds.length;

		// Remove the stored date of each deleted App Widget
		for (int i = 0; i < N; i++) {
			ExampleAppWidgetConfigure.deleteDateForAppWidgetId(context,
					appWidgetIds[i]);
		}
	}
	
	@Override
	public void onEnabled(Context context) {
		PackageManager pm = context.getPackageManager();
		// Called when the first instance of this provider is placed, so the receiver starts
		// getting its broadcasts; DONT_KILL_APP keeps the running process alive during the change.
		pm.setComponentEnabledSetting(new ComponentName("de.fendeza.android.daysleft",
                ExampleBroadcastReceiver.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
	}

	@Override
    public void onDisabled(Context context) {
        PackageManager pm = context.getPackageManager();
        // Mirror of onEnabled, run after the last instance is removed, so the receiver stops being
        // delivered broadcasts.
        pm.setComponentEnabledSetting(new ComponentName("de.fendeza.android.daysleft",
                ExampleBroadcastReceiver.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

	static void updateAppWidget(final Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, String date) {

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.big);

        // The stored entry is read again here rather than taken from the date parameter; field 0
        // is the date, field 1 the event text and field 2 the resource code.
        String savedDate = ExampleAppWidgetConfigure.loadDateForAppWidgetId(context, appWidgetId);
        String[] data = savedDate.split("#");
        String dateString = data[0];

        // Default code when no third field is stored: ResourceManager turns 3002 into ids[2]
        // (3002/1000-1) and overlays[1] (3002%1000-1).
        int code = 3002;
        if ( data.length > 2 ) {
            // A non-numeric third field throws NumberFormatException here.
            code = Integer.parseInt(data[2]);
        }

        Log.v("DaysLeftWidget", "Update widget " + appWidgetId + " date: " +savedDate);

        // With an empty date nothing is pushed to the widget, so it keeps whatever it showed
        // before.
        if( dateString != null && !dateString.equals("")) {

            DateTime now = new DateTime();
            DateTime then = new DateTime(data[0]);
            // Counts only whole days from the current instant, so a target at midnight tomorrow
            // seen at noon today gives 0, and a past date gives a negative number.
            int days = Days.daysBetween(now, then).getDays();

            // use the res manager to get the resource ids
            int icon = ResourceManager.INSTANCE.getIcon(code);
            int overlay = ResourceManager.INSTANCE.getIconOverlay(code);


            // the event text info the user had entered
            String event = "";
            if ( data.length > 1 ) {
                event = data[1];
            }

            // The sign picks the wording and the absolute value is displayed, e.g. -5 becomes
            // "days since" with "5".
            views.setTextViewText(R.id.title, days < 0 ? DAYS_SINCE : DAYS_LEFT);
            views.setTextViewText(R.id.content, "" + Math.abs(days)); // no negative values allowed
            views.setImageViewResource(R.id.icon, icon); // set the dynamic icon
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String memoText = "" + df.format(then.toDate());
            views.setTextViewText(R.id.memo, memoText); // display the date
            // Cuts the event to 12 characters; the shortened text is also what the popup receives
            // below.
            if ( event.length() > 12 ) { // limit number of characters
                 event = event.substring(0,12);
            }

            views.setTextViewText(R.id.image, event); // set the event text

            // Set the iconOverlay
            if ( overlay > 0 ) {
                views.setImageViewResource(R.id.overlay, overlay);
            }

            // setup popup-dialog

            Intent i = new Intent(context.getApplicationContext(), PopupActivity.class);
            // A per-widget action makes each widget's Intent distinct, because PendingIntent
            // matching ignores extras; without it, FLAG_UPDATE_CURRENT would make all widgets
            // share one PendingIntent carrying the last widget's extras.
            i.setAction("" + appWidgetId);
            i.putExtra("DATE", data[0]);
            i.putExtra("DAYS", days);
            i.putExtra("CODE", code);
            i.putExtra("EVENT", event);
            i.putExtra("appWidgetId", appWidgetId);
            // Tells the popup, and the edit screen it forwards to, which widget variant sent the
            // click.
            i.putExtra("TYPE", WidgetType.WIDE.getId());

            PendingIntent pi = PendingIntent.getActivity(
                    context.getApplicationContext(), 1, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.main, pi);

            // Tell the widget manager
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
