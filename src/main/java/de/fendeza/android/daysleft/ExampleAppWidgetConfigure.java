/*
 * Sets up a newly placed day-counter widget, starting from the current date with an empty event.
 * Picker, text field and checkbox callbacks update date, days, showEvent and the preview. save
 * writes the '#'-joined record under the widget id to shared preferences, redraws the widget
 * through ExampleAppWidgetProvider and returns RESULT_OK with the id. The static helpers store,
 * read and remove that record for each widget id.
 */
package de.fendeza.android.daysleft;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class ExampleAppWidgetConfigure extends Activity implements DatePicker.OnDateChangedListener {
    /**
     * Request codes for the pickers; onActivityResult matches the returned result code against
     * these values.
     */
    public final static int ICON_SELECTED = 1;
    public final static int OVERLAY_SELECTED = 2;
    static final String TAG = "ExampleAppWidgetConfigure";
    EditText mAppWidgetPrefix;

    private DatePicker datePicker = null;
    private EditText eventEdit = null;
    private String date = "";
    private Button iconButton = null;
    private Button overlayButton = null;
    private ImageView icon = null;
    private ImageView overlay = null;
    private TextView content = null;
    private TextView title = null;
    private CheckBox showEventCheckbox = null;
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private int iconId = 1000;
    /**
     * Left at 0 until the overlay picker returns, so the saved code is iconId alone by default:
     * 1000.
     */
    private int overlayId;
    private static final String PREFS_NAME
            = "de.fendeza.android.daysleft.prefs";
    private static final String PREF_PREFIX_KEY = "prefix_";

    private boolean showEvent = false;
    private int days = 0;

    @Override
    public void onResume() {
        super.onResume();
        // The ad view may be absent from the layout, hence the null check.
        AdView ad = (AdView) findViewById(R.id.ad);
        if (ad != null) {
            ad.requestFreshAd();
        }
    }

    /**
     * Appends event, icon code and flag to date, which onCreate or onDateChanged set. Example:
     * event 'Trip', iconId 1000, overlayId 0, box unchecked gives date + '#Trip#1000#0'.
     */
    public void save(View v) {
        // Reads the checkbox only if onCreate found none; normally showEvent already follows it
        // through the listener.
        if (showEventCheckbox == null) {
            showEventCheckbox = (CheckBox) findViewById(R.id.showEventBox);
            if (showEventCheckbox != null) {
                showEvent = showEventCheckbox.isChecked();
            }
        }
        // Stored as date#event#iconCode#showEvent
        date += "#" + eventEdit.getText().toString().replace('#', ' ');
        date += "#" + Integer.toString(iconId + overlayId);
        date += "#" + (showEvent ? "1" : "0");
        ExampleAppWidgetConfigure.saveDateForAppWidgetId(this, mAppWidgetId, date);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Redraws the new widget at once instead of waiting for the provider's next update.
        ExampleAppWidgetProvider.updateAppWidget(this, appWidgetManager,mAppWidgetId, date);


        // The host needs the widget id back with RESULT_OK to keep the widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    public void cancel(View v) {
        finish();
    }

    public void donate(View v) {
        openWebURL("market://search?q=de.fendeza.android.daysleftpro");
    }

    public void openWebURL( String inURL ) {
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
        startActivity( browse );
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.setup);

        datePicker = (DatePicker) findViewById(R.id.date);
        eventEdit = (EditText) findViewById(R.id.event);
        // Every edit of the event text refreshes the preview title.
        eventEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setEventText();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        iconButton = (Button) findViewById(R.id.iconButton);
        overlayButton = (Button) findViewById(R.id.overlayButton);
        icon = (ImageView) findViewById(R.id.icon);
        overlay = (ImageView) findViewById(R.id.overlay);
        content = (TextView) findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        // Offered on every new widget; each change updates showEvent and the title.
        showEventCheckbox = (CheckBox) findViewById(R.id.showEventBox);
        if (showEventCheckbox != null) {
            showEventCheckbox.setVisibility(View.VISIBLE);
            showEventCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                    showEvent = check;
                    setEventText();
                }
            });
        }

        // Starts from the current moment; until the picker changes, save stores this full ISO
        // timestamp rather than a 23:59 one.
        DateTime dt = new DateTime();
        date = dt.toString();
        // Picker months are 0-based, Joda's 1-based; this activity receives onDateChanged.
        datePicker.init(dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth(), this);


        // Backing out before save reports cancellation; save replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The widget id comes from the launching intent's extras; without extras it stays invalid.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    /**
     * With showEvent, the title shows the event text cut to 8 characters, untouched while empty;
     * otherwise the sign of days picks the label.
     */
    public void setEventText() {
        if (showEvent) {
            if (eventEdit.getText().length() > 0) {
                String eventText = eventEdit.getText().toString().replace('#', ' ');
                if (eventText.length() > 7) {
                    eventText = eventText.substring(0, 8);
                }
                title.setText(eventText);
            }
        } else {
            // Only negative counts, past dates, read 'days since'.
            title.setText(days<0?"days since":"days left");
        }
    }

    public void changeIcon(View v) {
        Intent changeIconIntent = new Intent(this, IconSelectActivity.class);
        startActivityForResult(changeIconIntent, ICON_SELECTED);
    }

    public void changeOverlay(View v) {
        Intent changeOverlayIntent = new Intent(this, OverlaySelectActivity.class);
        startActivityForResult(changeOverlayIntent, OVERLAY_SELECTED);
    }

    /**
     * Uses the returned result code to tell icon from overlay picks and updates only the preview
     * and the id; storage waits for save.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == ICON_SELECTED) {
            iconId = data.getIntExtra("icon", 1000);
            icon.setImageResource(ResourceManager.INSTANCE.getIcon(iconId));
        } else if (resultCode == OVERLAY_SELECTED) {
            overlayId = data.getIntExtra("overlay", 0);
            overlay.setImageResource(ResourceManager.INSTANCE.getIconOverlay(overlayId));
        }
    }

    // Write the data string to the SharedPreferences object for this widget
    static void saveDateForAppWidgetId(Context context, int appWidgetId, String date) {
        // All widgets share one preferences file, keyed 'prefix_' plus the widget id.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, date);
        // commit writes synchronously before returning.
        prefs.commit();
    }

    // Read the data string from the SharedPreferences object for this widget.
    // If there is no preference saved, return a default date
    static String loadDateForAppWidgetId(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PREFIX_KEY + appWidgetId,
                "2011-01-01");
    }

    // Remove the data string from the SharedPreferences object for this widget
    static void deleteDateForAppWidgetId(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId);
        prefs.commit();
    }


    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Picker month 0 becomes 1 for the date string.
        monthOfYear++;
        try {
            date = year + "-" + monthOfYear + "-" + dayOfMonth + "T23:59";

            DateTime now = new DateTime();
            // Both ends use 23:59, so the difference is whole days regardless of the current time.
            DateTime today = new DateTime(now.getYear() + "-" + now.getMonthOfYear() + "-" + now.getDayOfMonth() + "T23:59");
            DateTime then = new DateTime(date);
            // Negative for past dates: a date three days back gives -3, shown as '3' with 'days
            // since'.
            days = Days.daysBetween(today, then).getDays();
            setEventText();
            content.setText("" + Math.abs(days));
        } catch (RuntimeException e) {
            Log.v("DaysLeftWidget", "RuntimeException: " + e.getMessage());
        }
    }


}
