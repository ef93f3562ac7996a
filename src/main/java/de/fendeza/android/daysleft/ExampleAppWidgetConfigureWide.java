package de.fendeza.android.daysleft;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * The configuration screen for the {@link ExampleAppWidgetProviderWide
 * ExampleAppWidgetProviderWide} AppWidget.
 */
public class ExampleAppWidgetConfigureWide extends Activity implements
		DatePicker.OnDateChangedListener {

	/**
	 * Chooser request codes. onActivityResult checks these values against the result code it
	 * receives.
	 */
	public static final int ICON_SELECTED = 1;
	public static final int OVERLAY_SELECTED = 2;

	private DatePicker datePicker = null;
	private EditText eventEdit = null;
	private String date = "";
	private Button iconButton = null;
	private Button overlayButton = null;

	private ImageView icon = null;
	private ImageView overlay = null;
	private TextView content = null;
	private TextView title = null;

	private int overlayId;

	@Override
	public void onResume() {

		super.onResume();

		final AdView ad = (AdView) findViewById(R.id.ad);
		// This only runs if the layout contains an ad view.
		if (ad != null) {
			ad.requestFreshAd();
		}
	}


    /**
     * Builds "date#event#code". For example, event "Trip" with iconId 1000 and overlayId 3 gives
     * "<date>#Trip#1003". '#' in the event becomes a space, so the code always stays the third
     * '#'-separated field.
     */
    public void save(View theView) {

		// event anhängen
		date += "#" + eventEdit.getText().toString().replace('#', ' ');

		// widget icon code anhängen
		date += "#" + Integer.toString(iconId + overlayId);

		// Push widget update to surface with newly set prefix
		final Context context = ExampleAppWidgetConfigureWide.this;

		// The synchronous commit() stores the string before the provider update that follows.
		saveDateForAppWidgetId(context, mAppWidgetId, date);

		// It is the responsibility of the configuration
		// activity to update the appwidget

		final AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// The provider reloads the stored string and uses that rather than this argument.
		ExampleAppWidgetProviderWide.updateAppWidget(context, appWidgetManager,
				mAppWidgetId, date);

		// Make sure we pass back the original appWidgetId
		final Intent resultValue = new Intent();
		resultValue.putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// RESULT_OK with the original widget id tells the host the configuration finished.
		setResult(RESULT_OK, resultValue);

		finish();
	}

    public void cancel (View v) {
        finish();
    }

    public void donate (View v) {
        openWebURL("market://search?q=de.fendeza.android.daysleftpro");
    }

	public void openWebURL(String inURL) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));
        startActivity( browse );
    }

	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	EditText mAppWidgetPrefix;

	static final String TAG = "ExampleAppWidgetConfigure";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.setup);
		
        datePicker = (DatePicker) findViewById(R.id.date);
        eventEdit = (EditText) findViewById(R.id.event);
        iconButton = (Button) findViewById(R.id.iconButton);
        overlayButton = (Button) findViewById(R.id.overlayButton);
        
        icon = (ImageView) findViewById(R.id.icon);
		overlay = (ImageView) findViewById(R.id.overlay);
		content = (TextView) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.title);
		
		DateTime dt = new DateTime();
		date = dt.toString();
		// Months are 0-based in DatePicker and 1-based in Joda. Without a date change, date stays
		// this full timestamp of now instead of a T23:59 value.
		datePicker.init(dt.getYear(), dt.getMonthOfYear()-1, dt.getDayOfMonth(), this);
		
		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// Find the widget id from the intent.
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// onCreate does not stop here; any code added after this check would still run.
			finish();
		}

	}
	
	/**
	 * Unchanged icon and overlay choices give the code 1000 + 0 = 1000.
	 */
	private int iconId = 1000;


    /**
     * start icon selection activity
     * @param theView
     */
    public void changeIcon(View theView) {
        Intent changeIconIntent = new Intent(this, IconSelectActivity.class);
        startActivityForResult(changeIconIntent, ICON_SELECTED);
    }


    /**
     * start overlay select activity
     * @param theView
     */
    public void changeOverlay(View theView) {
    	Intent changeOverlayIntent = new Intent(this, OverlaySelectActivity.class);
    	startActivityForResult(changeOverlayIntent, OVERLAY_SELECTED);
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing extra falls back to 1000 for the icon and 0 for the overlay.
		if (resultCode == ICON_SELECTED) {
			iconId = data.getIntExtra("icon", 1000);
			icon.setImageResource(ResourceManager.INSTANCE.getIcon(iconId));
		} else if (resultCode == OVERLAY_SELECTED) {
			overlayId = data.getIntExtra("overlay", 0);
			overlay.setImageResource(ResourceManager.INSTANCE.getIconOverlay(overlayId));
		}
	}

	private static final String PREFS_NAME = "de.fendeza.android.daysleft.prefs";
	private static final String PREF_PREFIX_KEY = "prefix_";

	// Write the date to the SharedPreferences object for this widget
	static void saveDateForAppWidgetId(Context context, int appWidgetId,
			String date) {
		// Key per widget, e.g. id 7 becomes "prefix_7".
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(PREF_PREFIX_KEY + appWidgetId, date);
		prefs.commit();
	}

	// Read the date from the SharedPreferences object for this widget.
	// If there is no preference saved, a fixed default date is returned
	static String loadDateForAppWidgetId(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(PREF_PREFIX_KEY + appWidgetId,
				"2011-01-01");
	}

	static void deleteDateForAppWidgetId(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Only this widget's entry is removed.
		prefs.remove(PREF_PREFIX_KEY + appWidgetId);
		prefs.commit();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		try {
			// Fixing both times at 23:59 makes the difference count calendar days: tomorrow 1,
			// today 0, yesterday -1 (shown as 1 "days since").
			date = year + "-" + (monthOfYear+1) + "-" + dayOfMonth
					+ "T23:59";
			
			DateTime now = new DateTime();
			DateTime today = new DateTime(now.getYear() +"-"+now.getMonthOfYear() + "-"
					+ now.getDayOfMonth() + "T23:59");
			DateTime then = new DateTime(date);
			int dayCount = Days.daysBetween(today, then).getDays();
			title
					.setText(dayCount < 0 ? ExampleAppWidgetProvider.DAYS_SINCE
							: ExampleAppWidgetProvider.DAYS_LEFT);
			content.setText("" + Math.abs((dayCount)));
			
		} catch (RuntimeException e) {
			// Dates that fail to parse are logged and the labels are left unchanged.
			Log.v("DaysLeftWidget","RuntimeException: " + e.getMessage());
		}
	}
	
}
