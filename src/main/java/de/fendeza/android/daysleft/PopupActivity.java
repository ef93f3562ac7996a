/*
 * Shows a popup for one widget, built from the extras sent by the widget's click intent. It
 * displays the absolute day count, since/left wording, the formatted date and the event text, and
 * a tap on the popup closes it. share sends the same information as plain text through a chooser.
 * edit forwards the received values to EditWidgetActivity.
 */
package de.fendeza.android.daysleft;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

public class PopupActivity extends Activity {

	private String event = null;
	private String date;
	private int days;
	private boolean since;
	private int id = 0;
	/**
	 * The default code 1000 maps to ids[0] (1000/1000-1 = 0) and to overlay -1 (1000%1000-1), i.e.
	 * no overlay.
	 */
	private int icon = 1000;
	private int overlay = 0;
	private int code = 1000;
	private boolean showEvent = false;
	/**
	 * Records whether SHOW_EVENT was present at all, so edit forwards it only in that case instead
	 * of inventing a false value.
	 */
	private boolean hasEventFlag = false;
	private int type = 0;

	private TextView titleText;
	private TextView contentText;
	private TextView bigContentText;
	private TextView bigContentText2;
	private TextView eventText;

	private View popup;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();

		// Requests a 32-bit RGBA pixel format for this window once it is attached.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.popup);

		// Find the data passed to us

		Intent i = getIntent();

		event = i.getStringExtra("EVENT");
		date = i.getStringExtra("DATE");
		days = i.getIntExtra("DAYS", 0);
		code = i.getIntExtra("CODE", 1000);
		type = i.getIntExtra("TYPE", 0);
		hasEventFlag = i.hasExtra("SHOW_EVENT");
		if (hasEventFlag) {
			showEvent = i.getBooleanExtra("SHOW_EVENT", false);
		}

		icon = ResourceManager.INSTANCE.getIcon(code);
		overlay = ResourceManager.INSTANCE.getIconOverlay(code);

		// Find the widget id from the intent.
		id = i.getIntExtra("appWidgetId", 0);

		// The sign must be captured before abs drops it; -3 gives since = true and days = 3, shown
		// as "3 days since".
		since = days < 0;
		days = Math.abs(days);

		// Fill the views

		findViews();

		if (event != null) {
			eventText.setText(event);
		}
		// Without a date the two long text lines keep their layout text; the short title and count
		// below are always set.
		if (date != null) {
			DateTime then = new DateTime(date);
			DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM,
					Locale.getDefault());
			bigContentText.setText(days + (since ? " days since"
					: " days left until"));
			bigContentText2.setText(df.format(then.toDate()));
		}
		contentText.setText("" + days);
		titleText.setText(since ? "days since" : "days left");

		// Set a click listener to dismiss the popup

		popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the activity, which dismisses the popup.
				finish();
			}
		});

	}

	public void share(View v) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");

		DateTime then = new DateTime(date);
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM,
				Locale.getDefault());
		// Produces text such as "3 days left until <medium date>", followed by a line "-- <event>"
		// when an event is present.
		emailIntent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				"" + days
						+ (since ? " days since " : " days left until ")
								+ df.format(then.toDate())
								+ (event != null ? "\n" + "-- " + event : ""));
		startActivity(Intent.createChooser(emailIntent, "Share event"));

	}

	public void edit(View v) {
		// start edit dialog
		Intent i = new Intent(this, EditWidgetActivity.class);
		i.putExtra("appWidgetId", id);
		i.putExtra("EVENT", event);
		i.putExtra("DATE", date);
		// days holds the absolute value set in onCreate, so a past date arrives here as a positive
		// count.
		i.putExtra("DAYS", days);
		i.putExtra("CODE", code);
		i.putExtra("TYPE", type);
		if (hasEventFlag) {
			i.putExtra("SHOW_EVENT", showEvent);
		}

		startActivity(i);

	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.title);
		contentText = (TextView) findViewById(R.id.content);
		bigContentText = (TextView) findViewById(R.id.bigContent);
		bigContentText2 = (TextView) findViewById(R.id.bigContent2);
		eventText = (TextView) findViewById(R.id.event);
		popup = findViewById(R.id.popup);
	}
}
