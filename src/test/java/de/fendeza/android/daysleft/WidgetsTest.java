/*
 * Robolectric tests for the three widget providers. Each test stores a record with
 * saveDateForAppWidgetId, triggers a redraw through Host.update or the update broadcast, and then
 * reads the view that the shadow AppWidgetManager holds for the id. They check how codes map to
 * colours and overlays, how long events are cut, and what a tap starts. They also cover what
 * deleting, enabling and disabling widgets does.
 */
package de.fendeza.android.daysleft;

import static de.fendeza.android.daysleft.Host.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static View view(int id) {
        // The widget as the provider last drew it for this id.
        return shadowOf(Host.manager()).getViewFor(id);
    }

    private static String text(View widget, int viewId) {
        return ((TextView) widget.findViewById(viewId)).getText().toString();
    }

    private static int image(View widget, int viewId) {
        return shadowOf(((ImageView) widget.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The widgets print dates in the default locale's medium style, so expected memos are built
     * the same way.
     */
    private static String medium(DateTime date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date.toDate());
    }

    @Test
    public void normalWidgetRefreshDrawsRecordAndTapOpensPopup() {
        int id = Host.place(ExampleAppWidgetProvider.class);
        // Ten and a half days ahead draws 10. Code 2005 splits into colour 2000 (blue) and overlay
        // part 5 (o_bookmark).
        DateTime then = new DateTime().plusDays(10).plusHours(12);
        ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), id, then + "#Exam#2005#0");
        Host.update(new ExampleAppWidgetProvider(), id);

        View widget = view(id);
        assertEquals("days left", text(widget, R.id.title));
        assertEquals("10", text(widget, R.id.content));
        assertEquals(R.drawable.blue, image(widget, R.id.icon));
        assertEquals(R.drawable.o_bookmark, image(widget, R.id.overlay));

        // A tap on the widget root starts PopupActivity with the stored date string, the day
        // count, the code, the event, the widget id and type 0.
        widget.findViewById(R.id.widget).performClick();
        Intent popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(then.toString(), popup.getStringExtra("DATE"));
        assertEquals(10, popup.getIntExtra("DAYS", 0));
        assertEquals(2005, popup.getIntExtra("CODE", 0));
        assertEquals("Exam", popup.getStringExtra("EVENT"));
        assertEquals(id, popup.getIntExtra("appWidgetId", 0));
        assertEquals(0, popup.getIntExtra("TYPE", -1));
    }

    @Test
    public void middleAndWideWidgetsRefreshWithMemo() {
        int middle = Host.place(ExampleAppWidgetProviderMiddle.class);
        DateTime past = new DateTime().minusDays(5).minusHours(12);
        // A past date draws days since. 10003 is colour 10000 (yellow) with overlay part 3
        // (o_attach), and the middle memo is the date, a newline and the event.
        ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), middle, past + "#Wedding#10003");
        Host.update(new ExampleAppWidgetProviderMiddle(), middle);
        View widget = view(middle);
        assertEquals("days since", text(widget, R.id.title));
        assertEquals("5", text(widget, R.id.content));
        assertEquals(R.drawable.yellow, image(widget, R.id.icon));
        assertEquals(R.drawable.o_attach, image(widget, R.id.overlay));
        assertEquals(medium(past) + "\nWedding", text(widget, R.id.memo));

        int wide = Host.place(ExampleAppWidgetProviderWide.class);
        DateTime ahead = new DateTime().plusDays(3).plusHours(12);
        // 1001 gives red with o_address. The wide memo holds only the date, and the event is cut
        // to 12 characters in the image view.
        ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), wide, ahead + "#Summer holidays#1001#1");
        Host.update(new ExampleAppWidgetProviderWide(), wide);
        widget = view(wide);
        assertEquals("days left", text(widget, R.id.title));
        assertEquals("3", text(widget, R.id.content));
        assertEquals(R.drawable.red, image(widget, R.id.icon));
        assertEquals(R.drawable.o_address, image(widget, R.id.overlay));
        assertEquals(medium(ahead), text(widget, R.id.memo));
        assertEquals("Summer holid", text(widget, R.id.image));

        widget.findViewById(R.id.main).performClick();
        Intent popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Summer holid", popup.getStringExtra("EVENT"));
        // The wide widget's tap passes the cut event and type 2.
        assertEquals(2, popup.getIntExtra("TYPE", -1));
        assertEquals(wide, popup.getIntExtra("appWidgetId", 0));
    }

    @Test
    public void recordOfADateAloneDrawsWithCode3002() {
        int id = Host.place(ExampleAppWidgetProvider.class);
        // No record was saved, so the provider draws whatever loadDateForAppWidgetId returns for
        // an id without one. The test expects that value to draw like code 3002: green with
        // o_appoint, counting days since.
        Host.update(new ExampleAppWidgetProvider(), id);
        View widget = view(id);
        assertEquals("days since", text(widget, R.id.title));
        assertEquals(R.drawable.green, image(widget, R.id.icon));
        assertEquals(R.drawable.o_appoint, image(widget, R.id.overlay));
    }

    @Test
    public void shownEventIsCutToEightCharactersAndNoOverlayKeepsTheLayoutImage() {
        int id = Host.place(ExampleAppWidgetProvider.class);
        String date = new DateTime().plusDays(2).plusHours(12).toString();
        ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), id, date + "#Birthday party#1000#1");
        Host.update(new ExampleAppWidgetProvider(), id);
        // With flag 1 the normal title shows the event cut to eight characters, so Birthday party
        // becomes Birthday.
        assertEquals("Birthday", text(view(id), R.id.title));
        // Code 1000 has overlay part 0, and the overlay view is left without a drawable.
        assertNull(((ImageView) view(id).findViewById(R.id.overlay)).getDrawable());

        ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), id, date + "#Party#1000#1");
        Host.update(new ExampleAppWidgetProvider(), id);
        // A shorter event is shown whole.
        assertEquals("Party", text(view(id), R.id.title));
    }

    @Test
    public void deletingWidgetsRemovesOnlyTheirRecords() {
        for (AppWidgetProvider provider : new AppWidgetProvider[] {new ExampleAppWidgetProvider(),
                new ExampleAppWidgetProviderMiddle(), new ExampleAppWidgetProviderWide()}) {
            // Records are saved again before each provider, so each provider's onDeleted is
            // checked on its own.
            ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), 7, "2030-1-1T23:59#a#1000");
            ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), 8, "2030-1-2T23:59#b#1000");
            ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), 9, "2030-1-3T23:59#c#1000");
            provider.onDeleted(context(), new int[] {7, 8});
            // Ids 7 and 8 now load the same value as an id that was never saved, while 9 keeps its
            // record.
            assertEquals("2011-01-01", ExampleAppWidgetConfigure.loadDateForAppWidgetId(context(), 7));
            assertEquals("2011-01-01", ExampleAppWidgetConfigure.loadDateForAppWidgetId(context(), 8));
            assertEquals("2030-1-3T23:59#c#1000", ExampleAppWidgetConfigure.loadDateForAppWidgetId(context(), 9));
        }
    }

    @Test
    public void firstAndLastWidgetSetTheReceiverState() {
        PackageManager pm = context().getPackageManager();
        ComponentName receiver = new ComponentName(context(), ExampleBroadcastReceiver.class);
        for (AppWidgetProvider provider : new AppWidgetProvider[] {new ExampleAppWidgetProvider(),
                new ExampleAppWidgetProviderMiddle(), new ExampleAppWidgetProviderWide()}) {
            // Resetting to the default state before each call ensures the asserted state comes
            // from that provider's own onEnabled or onDisabled.
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
            provider.onEnabled(context());
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
            provider.onDisabled(context());
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
        }
    }

    @Test
    public void updateBroadcastRedrawsTheWidgetInItsOwnSize() {
        int id = Host.place(ExampleAppWidgetProviderWide.class);
        ExampleAppWidgetConfigure.saveDateForAppWidgetId(context(), id,
                new DateTime().plusDays(4).plusHours(12) + "#Move#4000");
        // The id is sent as a string, which is what the receiver parses.
        Host.broadcast(new Intent(context(), ExampleBroadcastReceiver.class)
                .setAction("de.fendeza.android.daysleft.UPDATE").putExtra("APPWIDGET_ID", "" + id));
        View widget = view(id);
        // The receiver found the wide provider for this id, so the event lands in the wide
        // layout's image view. Code 4000 draws darkgreen.
        assertEquals("4", text(widget, R.id.content));
        assertEquals("Move", text(widget, R.id.image));
        assertEquals(R.drawable.darkgreen, image(widget, R.id.icon));
    }

    @Test
    public void resourceManagerSplitsCodesAndFallsBack() {
        ResourceManager rm = ResourceManager.INSTANCE;
        // A code splits into thousands for the colour and the remainder for the overlay part: 3002
        // gives 3000 and 2.
        assertEquals(3000, rm.getIconId(3002));
        assertEquals(2, rm.getOverlayId(3002));
        assertEquals(R.drawable.yellow, rm.getIcon(10000));
        // 10000 is the tenth colour. 11999 lies past the ten colours and is expected to give red.
        assertEquals(R.drawable.red, rm.getIcon(11999));
        // Part 0 gives -1 for no overlay. The highest part, overlays.length, maps to tree_32, and
        // one past it gives -1 again.
        assertEquals(-1, rm.getIconOverlay(3000));
        assertEquals(R.drawable.tree_32, rm.getIconOverlay(1000 + rm.overlays.length));
        assertEquals(-1, rm.getIconOverlay(1001 + rm.overlays.length));
    }
}
