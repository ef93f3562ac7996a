/*
 * Robolectric tests that use the configure and edit screens as a user would. Each test opens a
 * screen for a widget id placed through Host, sets a date and an event, and runs the colour and
 * overlay choosers, feeding their results back into the screen. It then presses save and checks
 * the stored record and the redrawn widget. Records are fields joined by #: the date, the event
 * and a code of colour thousands plus overlay part. The normal and edit screens add a fourth flag
 * of 0 or 1.
 */
package de.fendeza.android.daysleft;

import static de.fendeza.android.daysleft.Host.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    /**
     * Sends the configure action with the widget id extra, as the home screen does after placing a
     * widget. setup() takes the activity through create, start and resume, so its views exist.
     */
    private static <T extends Activity> T open(Class<T> screen, int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(context(), screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks the day in the date picker and types the event; returns the date as stored. */
    private static String fill(Activity screen, LocalDate day, String event) {
        ((DatePicker) screen.findViewById(R.id.date)).updateDate(day.getYear(), day.getMonthOfYear() - 1,
                day.getDayOfMonth());
        ((EditText) screen.findViewById(R.id.event)).setText(event);
        // The expected date has no zero padding and a fixed time: 3 May 2030 becomes
        // 2030-5-3T23:59. The DatePicker month counts from 0, hence the minus one in the
        // updateDate call.
        return day.getYear() + "-" + day.getMonthOfYear() + "-" + day.getDayOfMonth() + "T23:59";
    }

    /**
     * Clicks the button and checks that the next activity the screen started is the expected
     * chooser. The returned request is the one the chooser's result must answer.
     */
    private static Intent chooserRequest(Activity screen, int buttonId, Class<?> chooser) {
        screen.findViewById(buttonId).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(chooser.getName(), request.getComponent().getClassName());
        return request;
    }

    /**
     * Runs the colour chooser on the request the screen sent and clicks the n-th colour. The
     * screen then receives the code n*1000; for n = 2 that is 2000.
     */
    private static void chooseColour(Activity screen, int n) {
        Intent request = chooserRequest(screen, R.id.iconButton, IconSelectActivity.class);
        IconSelectActivity chooser = Robolectric.buildActivity(IconSelectActivity.class, request).setup().get();
        ((ViewGroup) chooser.findViewById(R.id.iconSelect)).getChildAt(n - 1).performClick();
        assertTrue(chooser.isFinishing());
        // receiveResult hands the chooser's result code and intent to the screen's
        // onActivityResult, as the system would once the chooser finishes.
        shadowOf(screen).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * The same round trip for overlays. Position p comes back as part p+1, and that part is added
     * to the colour code.
     */
    private static void chooseOverlay(Activity screen, int position) {
        Intent request = chooserRequest(screen, R.id.overlayButton, OverlaySelectActivity.class);
        OverlaySelectActivity chooser = Robolectric.buildActivity(OverlaySelectActivity.class, request).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.iconSelect);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        assertTrue(chooser.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * The resource id the ImageView's drawable was created from, as recorded by Robolectric.
     */
    private static int image(Activity screen, int viewId) {
        return shadowOf(((ImageView) screen.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    @Test
    public void placingANormalWidgetStoresItsRecordAndDrawsIt() {
        int id = Host.place(ExampleAppWidgetProvider.class);
        ExampleAppWidgetConfigure screen = open(ExampleAppWidgetConfigure.class, id);
        // Opening the normal configure screen issues exactly one ad request.
        assertEquals(1, ((AdView) screen.findViewById(R.id.ad)).getRequests());

        // Colour 2 gives 2000 and overlay position 4 gives part 5, so the code is 2005.
        String date = fill(screen, LocalDate.now().plusDays(10), "Exam");
        chooseColour(screen, 2);
        chooseOverlay(screen, 4);
        CheckBox box = (CheckBox) screen.findViewById(R.id.showEventBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The box starts unchecked, and this click makes the stored flag 1.
        box.performClick();
        screen.findViewById(R.id.button1).performClick();

        assertEquals(date + "#Exam#2005#1", ExampleAppWidgetConfigure.loadDateForAppWidgetId(context(), id));
        View widget = shadowOf(Host.manager()).getViewFor(id);
        assertEquals("Exam", text(widget, R.id.title));
        // Ten days ahead draws 10. With the flag set, the title shows the event instead of the
        // days left label.
        assertEquals("10", text(widget, R.id.content));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // RESULT_OK together with the widget id is how the home screen learns that configuration
        // succeeded.
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void configureScreenWithoutIdCancelAndDonate() {
        ExampleAppWidgetConfigure noId = Robolectric.buildActivity(ExampleAppWidgetConfigure.class).setup().get();
        // Without EXTRA_APPWIDGET_ID the screen finishes at once.
        assertTrue(noId.isFinishing());

        ExampleAppWidgetConfigure screen = open(ExampleAppWidgetConfigure.class, Host.place(ExampleAppWidgetProvider.class));
        screen.findViewById(R.id.donateButton).performClick();
        // The donate button starts a view intent for a store search.
        assertEquals("market://search?q=de.fendeza.android.daysleftpro",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // button2 cancels, and the screen finishes with RESULT_CANCELED.
        screen.findViewById(R.id.button2).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void middleAndWideScreensStoreThreeFieldsAndDrawTheirSize() {
        int middle = Host.place(ExampleAppWidgetProviderMiddle.class);
        ExampleAppWidgetConfigureMiddle middleScreen = open(ExampleAppWidgetConfigureMiddle.class, middle);
        // The middle screen hides the show-event box, so no flag field is written.
        assertEquals(View.GONE, middleScreen.findViewById(R.id.showEventBox).getVisibility());
        String date = fill(middleScreen, LocalDate.now().plusDays(3), "Trip");
        chooseOverlay(middleScreen, 2);
        middleScreen.findViewById(R.id.button1).performClick();
        // No colour was chosen, so the code starts at 1000. Overlay position 2 adds part 3, which
        // gives 1003.
        assertEquals(date + "#Trip#1003", ExampleAppWidgetConfigure.loadDateForAppWidgetId(context(), middle));
        // The middle widget's memo ends with a newline followed by the event.
        assertTrue(text(shadowOf(Host.manager()).getViewFor(middle), R.id.memo).endsWith("\nTrip"));
        assertEquals(Activity.RESULT_OK, shadowOf(middleScreen).getResultCode());

        int wide = Host.place(ExampleAppWidgetProviderWide.class);
        ExampleAppWidgetConfigureWide wideScreen = open(ExampleAppWidgetConfigureWide.class, wide);
        date = fill(wideScreen, LocalDate.now().plusDays(3), "Trip");
        chooseColour(wideScreen, 3);
        wideScreen.findViewById(R.id.button1).performClick();
        // Colour 3 with no overlay chosen gives 3000. Like the middle screen, the wide screen
        // stores three fields.
        assertEquals(date + "#Trip#3000", ExampleAppWidgetConfigure.loadDateForAppWidgetId(context(), wide));
        // The wide layout shows the event in the view with id image.
        assertEquals("Trip", text(shadowOf(Host.manager()).getViewFor(wide), R.id.image));
        assertEquals(Activity.RESULT_OK, shadowOf(wideScreen).getResultCode());
    }

    @Test
    public void colourChooserShowsTheTenColoursAndReturnsTheCode() {
        ExampleAppWidgetConfigureMiddle screen = open(ExampleAppWidgetConfigureMiddle.class,
                Host.place(ExampleAppWidgetProviderMiddle.class));
        Intent request = chooserRequest(screen, R.id.iconButton, IconSelectActivity.class);
        IconSelectActivity chooser = Robolectric.buildActivity(IconSelectActivity.class, request).setup().get();
        ViewGroup colours = (ViewGroup) chooser.findViewById(R.id.iconSelect);
        // The chooser shows exactly the ten ResourceManager colours, in their order.
        assertEquals(10, colours.getChildCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(ResourceManager.INSTANCE.ids[i],
                    shadowOf(((ImageView) colours.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        colours.getChildAt(9).performClick();
        assertEquals(ExampleAppWidgetConfigure.ICON_SELECTED, shadowOf(chooser).getResultCode());
        // The tenth colour returns 10*1000 = 10000.
        assertEquals(10000, shadowOf(chooser).getResultIntent().getIntExtra("icon", 0));

        shadowOf(screen).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The screen's preview takes the returned code and shows the yellow drawable.
        assertEquals(R.drawable.yellow, image(screen, R.id.icon));
    }

    @Test
    public void overlayChooserShowsTheOverlaysAndReturnsTheCode() {
        ExampleAppWidgetConfigureWide screen = open(ExampleAppWidgetConfigureWide.class,
                Host.place(ExampleAppWidgetProviderWide.class));
        Intent request = chooserRequest(screen, R.id.overlayButton, OverlaySelectActivity.class);
        OverlaySelectActivity chooser = Robolectric.buildActivity(OverlaySelectActivity.class, request).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.iconSelect);
        assertEquals(ResourceManager.INSTANCE.overlays.length, grid.getAdapter().getCount());
        // getView builds the cell for position 4, which shows o_bookmark; clicking it must return
        // part 5.
        View cell = grid.getAdapter().getView(4, null, grid);
        assertEquals(R.drawable.o_bookmark, shadowOf(((ImageView) cell).getDrawable()).getCreatedFromResId());
        grid.performItemClick(cell, 4, grid.getItemIdAtPosition(4));
        assertEquals(ExampleAppWidgetConfigure.OVERLAY_SELECTED, shadowOf(chooser).getResultCode());
        assertEquals(5, shadowOf(chooser).getResultIntent().getIntExtra("overlay", 0));

        shadowOf(screen).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(R.drawable.o_bookmark, image(screen, R.id.overlay));
    }

    @Test
    public void editScreenShowsTheWidgetAndSaveRedrawsItsSize() {
        int id = Host.place(ExampleAppWidgetProviderWide.class);
        // Code 4007 means colour 4000 (darkgreen) with overlay part 7 (o_cal). The edit screen
        // must show both.
        ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), id, "2030-5-3T23:59#Party#4007");
        Intent fromPopup = new Intent(context(), EditWidgetActivity.class).putExtra("appWidgetId", id)
                .putExtra("DATE", "2030-5-3T23:59").putExtra("DAYS", 1234).putExtra("CODE", 4007)
                .putExtra("EVENT", "Party").putExtra("TYPE", WidgetType.WIDE.getId());
        EditWidgetActivity screen = Robolectric.buildActivity(EditWidgetActivity.class, fromPopup).setup().get();
        DatePicker picker = (DatePicker) screen.findViewById(R.id.date);
        assertEquals(2030, picker.getYear());
        // DatePicker months count from 0, so May reads as 4.
        assertEquals(4, picker.getMonth());
        assertEquals(3, picker.getDayOfMonth());
        assertEquals("Party", text(screen.getWindow().getDecorView(), R.id.event));
        // The count shows the DAYS extra 1234 passed by the popup, not a number worked out from
        // the date.
        assertEquals("1234", text(screen.getWindow().getDecorView(), R.id.content));
        assertEquals(R.drawable.darkgreen, image(screen, R.id.icon));
        assertEquals(R.drawable.o_cal, image(screen, R.id.overlay));
        // The wide type hides the show-event box.
        assertEquals(View.GONE, screen.findViewById(R.id.showEventBox).getVisibility());

        String date = fill(screen, LocalDate.now().plusDays(6), "Big party");
        screen.findViewById(R.id.button1).performClick();
        // Saving from the edit screen keeps code 4007 and writes a 0 flag, even for a wide widget.
        // The redraw goes through the wide provider, so it puts the event in image and the count 6
        // in content.
        assertEquals(date + "#Big party#4007#0", ExampleAppWidgetConfigure.loadDateForAppWidgetId(context(), id));
        View widget = shadowOf(Host.manager()).getViewFor(id);
        assertEquals("Big party", text(widget, R.id.image));
        assertEquals("6", text(widget, R.id.content));
        assertTrue(screen.isFinishing());
    }

    /**
     * TYPE 0 is the normal widget. Its box is visible, is checked when SHOW_EVENT is true, and
     * then the title shows the event.
     */
    @Test
    public void editScreenOfANormalWidgetOffersTheShowEventBox() {
        Intent fromPopup = new Intent(context(), EditWidgetActivity.class).putExtra("appWidgetId", 3)
                .putExtra("DATE", "2030-5-3T23:59").putExtra("CODE", 1000).putExtra("EVENT", "Holidays")
                .putExtra("TYPE", 0).putExtra("SHOW_EVENT", true);
        EditWidgetActivity screen = Robolectric.buildActivity(EditWidgetActivity.class, fromPopup).setup().get();
        CheckBox box = (CheckBox) screen.findViewById(R.id.showEventBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());
        assertEquals("Holidays", text(screen.getWindow().getDecorView(), R.id.title));
        // Code 1000 has overlay part 0, so the overlay view gets no drawable.
        assertNull(((ImageView) screen.findViewById(R.id.overlay)).getDrawable());
        screen.findViewById(R.id.button2).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * A # inside the event would split the record into extra fields, so the screen stores it as a
     * space: a#b is saved as a b.
     */
    @Test
    public void hashInEventBecomesSpaceAndLabelFollowsThePickedDate() {
        int id = Host.place(ExampleAppWidgetProvider.class);
        ExampleAppWidgetConfigure screen = open(ExampleAppWidgetConfigure.class, id);
        View root = screen.getWindow().getDecorView();
        // Label and count follow the picker without a save. A date four days back shows days since
        // and 4; four days ahead shows days left.
        fill(screen, LocalDate.now().minusDays(4), "a#b");
        assertEquals("days since", text(root, R.id.title));
        assertEquals("4", text(root, R.id.content));
        String date = fill(screen, LocalDate.now().plusDays(4), "a#b");
        assertEquals("days left", text(root, R.id.title));
        screen.findViewById(R.id.button1).performClick();
        // With no colour or overlay chosen and the box unchecked, the screen saves code 1000 and
        // flag 0.
        assertEquals(date + "#a b#1000#0", ExampleAppWidgetConfigure.loadDateForAppWidgetId(context(), id));
    }
}
