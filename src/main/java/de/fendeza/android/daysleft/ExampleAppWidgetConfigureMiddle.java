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
 * The configuration screen for the {@link ExampleAppWidgetProviderMiddle
 * ExampleAppWidgetProviderMiddle} AppWidget.
 */
public class ExampleAppWidgetConfigureMiddle extends Activity implements
		DatePicker.OnDateChangedListener {

	/**
	 * Request codes for the chooser activities. onActivityResult compares these values with the
	 * result code, not the request code.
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
		// If the layout has no ad view, findViewById returns null and no ad is requested.
		if (ad != null) {
			ad.requestFreshAd();
		}
	}


    /**
     * Builds the stored string "date#event#code". For example, event "Trip" with iconId 1000 and
     * overlayId 3 gives "<date>#Trip#1003". '#' in the event is replaced by a space so that
     * splitting on '#' keeps the code in the third field.
     */
    public void save(View theView) {

		// event anhängen
		date += "#" + eventEdit.getText().toString().replace('#', ' ');

		// widget icon code anhängen
		date += "#" + Integer.toString(iconId + overlayId);

		// Push widget update to surface with newly set prefix
		final Context context = ExampleAppWidgetConfigureMiddle.this;

		// commit() writes synchronously, so the string is stored before the widget update below
		// runs.
		saveDateForAppWidgetId(context, mAppWidgetId, date);

		// It is the responsibility of the configuration
		// activity to update the appwidget

		final AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// The provider replaces the passed date with the string it loads from preferences itself.
		ExampleAppWidgetProviderMiddle.updateAppWidget(context, appWidgetManager,
				mAppWidgetId, date);

		// Make sure we pass back the original appWidgetId
		final Intent resultValue = new Intent();
		resultValue.putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// The host needs RESULT_OK together with the same EXTRA_APPWIDGET_ID to keep the placed
		// widget.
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
		// DatePicker months start at 0 and Joda months at 1, hence -1 here and +1 in
		// onDateChanged. The listener fires only on later changes, so until the user picks a date,
		// date holds the full ISO timestamp of now rather than a T23:59 value.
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
			// finish() does not end onCreate, so code added below this point still runs for an
			// invalid id.
			finish();
		}

	}
	
	/**
	 * If no chooser result arrives, the stored code is 1000 + 0 = 1000.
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
		// If the chooser sends no extra, the defaults 1000 and 0 apply.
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
		// Each widget has its own key, e.g. id 42 becomes "prefix_42".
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
		// Removes only this widget's key; the strings of other widgets stay.
		prefs.remove(PREF_PREFIX_KEY + appWidgetId);
		prefs.commit();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		try {
			// Both ends are fixed at 23:59, so daysBetween counts calendar days. Tomorrow gives 1
			// and today 0; yesterday gives -1, shown as "days since" and 1.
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
			// A date Joda cannot parse is only logged; the title and count keep their previous
			// text.
			Log.v("DaysLeftWidget","RuntimeException: " + e.getMessage());
		}
	}
}
