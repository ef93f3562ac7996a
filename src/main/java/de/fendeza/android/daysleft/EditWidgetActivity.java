/*
 * Edits an existing day-counter widget. onCreate reads the widget id, event text, date, day count,
 * icon code, widget type and an optional show-event flag from the launching intent, fills the
 * picker, text field and preview from them, and leaves the result as canceled. The date picker,
 * text field and checkbox callbacks keep the shared fields date, days and showEvent in step with
 * the preview title and number. save joins these into one '#'-separated record, stores it under
 * the widget id in shared preferences, redraws the widget through the provider for its type and
 * returns the id with RESULT_OK.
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

public class EditWidgetActivity extends Activity implements DatePicker.OnDateChangedListener {
    /**
     * Request codes for the two picker screens; onActivityResult compares the returned result code
     * against these same values.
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
    /**
     * Stays INVALID_APPWIDGET_ID when the intent lacks the extra, which makes onCreate call
     * finish().
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Icon and overlay parts of the widget picture; onCreate replaces both from the incoming code,
     * and save stores their sum as one icon code.
     */
    private int iconId = 1000;
    private int overlayId = 0;
    private static final String PREFS_NAME
            = "de.fendeza.android.daysleft.prefs";
    private static final String PREF_PREFIX_KEY = "prefix_";

    private boolean showEvent = false;
    private String event = "";
    private int days = 0;
    /**
     * Combined icon code from the intent, 1000 when absent; used only in onCreate to derive
     * iconId, overlayId and the preview images.
     */
    private int code;
    private int typeId = 0;
    private WidgetType type = WidgetType.NORMAL;
    /**
     * True when the intent carried SHOW_EVENT; only then does onCreate show and preset the
     * checkbox.
     */
    private boolean hasEventFlag;

    /**
     * Builds the record by appending to date, which must already hold the date string set by
     * onCreate or onDateChanged. Example: date D, event 'Party#1', iconId 1000, overlayId 0,
     * showEvent true gives 'D#Party 1#1000#1'.
     */
    public void save(View v) {
        // When onCreate did not look up the checkbox (no SHOW_EVENT extra), its state is read here
        // so showEvent still follows it.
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
        saveDateForAppWidgetId(this, mAppWidgetId, date);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        Log.v("UPDATE", "FOR " + type + "  " + typeId);

        // Redraws the widget at once through the provider matching the widget type from the
        // intent; any other type only gets the stored record.
        switch (type) {
            case NORMAL:
                ExampleAppWidgetProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId, date);
                break;
            case MIDDLE:
                ExampleAppWidgetProviderMiddle.updateAppWidget(this, appWidgetManager, mAppWidgetId, date);
                break;
            case WIDE:
                ExampleAppWidgetProviderWide.updateAppWidget(this, appWidgetManager, mAppWidgetId, date);
                break;
        }

        // The widget id travels back with RESULT_OK so the host knows which widget the result
        // belongs to.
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

    public void openWebURL(String inURL) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));
        startActivity(browse);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The layout may have no ad view, hence the null check.
        AdView ad = (AdView) findViewById(R.id.ad);
        if (ad != null) {
            ad.requestFreshAd();
        }
    }


    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.setup);
        Intent intent = getIntent();
        // Missing extras fall back to the defaults given here; missing strings become empty below.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        event = intent.getStringExtra("EVENT");
        date = intent.getStringExtra("DATE");
        days = intent.getIntExtra("DAYS", 0);
        code = intent.getIntExtra("CODE", 1000);
        typeId = intent.getIntExtra("TYPE", 0);
        type = WidgetType.fromId(typeId);
        // hasExtra tells an absent flag apart from a false one, which decides whether the checkbox
        // is offered at all.
        hasEventFlag = intent.hasExtra("SHOW_EVENT");
        if (hasEventFlag) {
            showEvent = intent.getBooleanExtra("SHOW_EVENT", false);
        }


        // Splits the incoming code into the two ids the icon and overlay pickers work with.
        iconId = ResourceManager.INSTANCE.getIconId(code);
        overlayId = ResourceManager.INSTANCE.getOverlayId(code);


        if (event == null) {
            event = "";
        }
        if (date == null) {
            date = "";
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }


        datePicker = (DatePicker) findViewById(R.id.date);
        eventEdit = (EditText) findViewById(R.id.event);
        // Keeps the preview title in step with every edit of the event text.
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
        if (hasEventFlag) {
            showEventCheckbox = (CheckBox) findViewById(R.id.showEventBox);
            if (showEventCheckbox != null) {
                showEventCheckbox.setVisibility(View.VISIBLE);
                showEventCheckbox.setChecked(showEvent);
                showEventCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                        showEvent = check;
                        setEventText();
                    }
                });
            }
        }
        // Parses the incoming date with Joda-Time and puts it in ISO form, which save stores if
        // the picker is never touched.
        DateTime dt = new DateTime(date);
        date = dt.toString();
        // DatePicker months start at 0 and Joda months at 1, hence the -1; passing this routes
        // picker changes to onDateChanged.
        datePicker.init(dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth(), this);


        // Set before any save, so leaving by back or cancel reports cancellation; save replaces it
        // with RESULT_OK.
        setResult(RESULT_CANCELED);

        // Filling the text field fires the TextWatcher, which calls setEventText.
        setToEvent();

        icon.setImageResource(ResourceManager.INSTANCE.getIcon(code));
        overlay.setImageResource(ResourceManager.INSTANCE.getIconOverlay(code));

        setEventText();
        // The number is shown without sign; the title carries the direction.
        content.setText("" + Math.abs(days));
    }

    private void setToEvent() {
        eventEdit.setText(event);
    }

    /**
     * With showEvent, the title shows the event text with '#' replaced and cut to its first 8
     * characters ('Graduation' becomes 'Graduati'), and stays unchanged while the field is empty;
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
            // Only a negative count, a date before today, reads 'days since'; 0 reads 'days left'.
            title.setText(days < 0 ? "days since" : "days left");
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
     * Branches on the result code the picker screen returned and reads the chosen id from its
     * extras; other codes change nothing. Only the preview and the id fields change; nothing is
     * stored until save.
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
        // A single preferences file holds every widget; each record lives under 'prefix_' plus the
        // widget id, for example 'prefix_42'.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId, date);
        // commit writes synchronously, so the record is stored before the widget is redrawn and
        // the activity closes.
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
        // Turns the picker's 0-based month into the 1-based month the string needs: 0 becomes 1.
        monthOfYear++;
        try {
            date = year + "-" + monthOfYear + "-" + dayOfMonth + "T23:59";

            DateTime now = new DateTime();
            // Both ends are set to 23:59 of their day, so the difference is whole days whatever
            // the current time.
            DateTime today = new DateTime(now.getYear() + "-" + now.getMonthOfYear() + "-" + now.getDayOfMonth() + "T23:59");
            DateTime then = new DateTime(date);
            // Positive for future dates and negative for past ones; a date two days back gives -2,
            // shown as '2' under 'days since'.
            days = Days.daysBetween(today, then).getDays();
            setEventText();
            content.setText("" + Math.abs(days));
        } catch (RuntimeException e) {
            Log.v("DaysLeftWidget", "RuntimeException: " + e.getMessage());
        }
    }


}
