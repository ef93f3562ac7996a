/*
 * Robolectric tests for four things: the launcher tutorial, the popup opened by a widget tap, the
 * notes helper and the weekday counter. The popup test starts from a stored record, goes through a
 * provider update and a tap on the drawn widget, and then uses the popup's share, edit and close
 * buttons. Each step's extras must carry what the next step needs. The notes helper builds intents
 * for an external notes app when a recent enough version is installed, and store page intents
 * otherwise.
 */
package de.fendeza.android.daysleft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupAndNotesTest {

    @Test
    public void launcherOpensTutorialAndDonateSearchesTheStore() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Exactly one activity in this package answers the launcher intent, and it is Tutorial.
        assertEquals(1, found.size());
        assertEquals(Tutorial.class.getName(), found.get(0).activityInfo.name);

        Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, launch).setup().get();
        tutorial.findViewById(R.id.donateButton).performClick();
        Intent started = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://search?q=de.fendeza.android.donate", started.getDataString());
    }

    private static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    @Test
    public void popupFromAWidgetTapShowsSharesEditsAndCloses() {
        int id = Host.place(ExampleAppWidgetProvider.class);
        // Ten and a half days ahead, for which the popup is expected to show 10.
        DateTime then = new DateTime().plusDays(10).plusHours(12);
        ExampleAppWidgetConfigure.saveDateForAppWidgetId(Host.context(), id, then + "#Exam#2005#0");
        Host.update(new ExampleAppWidgetProvider(), id);
        shadowOf(Host.manager()).getViewFor(id).performClick();
        // The popup is built from the very intent that the click on the drawn widget started.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
        // The popup formats the date in the default locale's medium style, so the expected text is
        // built the same way.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(then.toDate());
        assertEquals("days left", text(popup, R.id.title));
        assertEquals("10", text(popup, R.id.content));
        assertEquals("10 days left until", text(popup, R.id.bigContent));
        assertEquals(date, text(popup, R.id.bigContent2));
        assertEquals("Exam", text(popup, R.id.event));

        popup.findViewById(R.id.button1).performClick();
        Intent chooser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing wraps an ACTION_SEND in a chooser. Its text is the big line, the date, a newline
        // and the event after two dashes.
        assertEquals("10 days left until " + date + "\n-- Exam", send.getStringExtra(Intent.EXTRA_TEXT));

        popup.findViewById(R.id.button2).performClick();
        Intent edit = shadowOf(popup).getNextStartedActivity();
        assertEquals(EditWidgetActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("appWidgetId", 0));
        assertEquals(then.toString(), edit.getStringExtra("DATE"));
        assertEquals(2005, edit.getIntExtra("CODE", 0));
        assertEquals(0, edit.getIntExtra("TYPE", -1));
        assertEquals("Exam", edit.getStringExtra("EVENT"));
        // SHOW_EVENT is false to match the record's 0 flag.
        assertFalse(edit.getBooleanExtra("SHOW_EVENT", true));

        // A click on the popup's root view closes it.
        popup.findViewById(R.id.popup).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void popupOfAPastDateCountsDaysSince() {
        Intent tap = new Intent(Host.context(), PopupActivity.class).putExtra("DATE", "2020-3-1T23:59")
                .putExtra("DAYS", -5).putExtra("CODE", 1000);
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
        assertEquals("days since", text(popup, R.id.title));
        assertEquals("5", text(popup, R.id.content));
        assertEquals("5 days since", text(popup, R.id.bigContent));
        popup.findViewById(R.id.button2).performClick();
        assertEquals(5, shadowOf(popup).getNextStartedActivity().getIntExtra("DAYS", 0));
    }

    /**
     * Registers the notes package with the given versionCode in Robolectric's package manager, so
     * the helper's version check can see it.
     */
    private static void installNotes(int versionCode) {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.threebanana.notes";
        notes.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
    }

    /**
     * The store page intent that the helper returns whenever the notes app cannot be used. It must
     * carry FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET.
     */
    private static void assertMarket(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://market.android.com/details?id=com.threebanana.notes", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET) != 0);
    }

    @Test
    public void catchNotesIntentsFollowTheInstalledVersion() {
        CatchNotesHelper helper = new CatchNotesHelper(Host.context());
        // With no notes app, and again with version 53, both intents go to the store page. 54 is
        // the lowest version the helper accepts.
        assertFalse(helper.isNotesInstalledAndMinimumVersion());
        assertMarket(helper.createNoteIntent("Exam"));
        assertMarket(helper.viewNotesIntent("work"));

        installNotes(53);
        assertFalse(helper.isNotesInstalledAndMinimumVersion());
        assertMarket(helper.createNoteIntent("Exam"));

        installNotes(54);
        assertTrue(helper.isNotesInstalledAndMinimumVersion());
        Intent add = helper.createNoteIntent("Exam");
        assertEquals(CatchNotesHelper.ACTION_ADD, add.getAction());
        assertEquals("Exam\n", add.getStringExtra(Intent.EXTRA_TEXT));
        // The note text is the event plus a newline. Cursor 5 is the length of Exam\n, so typing
        // goes on in the second line.
        assertEquals(5, add.getIntExtra(CatchNotesHelper.EXTRA_CURSOR_POSITION, 0));
        Intent view = helper.viewNotesIntent("work");
        assertEquals(CatchNotesHelper.ACTION_VIEW, view.getAction());
        assertEquals("#work", view.getStringExtra(CatchNotesHelper.EXTRA_VIEW_FILTER));
        // A leading # is added only when it is missing, so work and #work both give #work.
        assertEquals("#work", helper.viewNotesIntent("#work").getStringExtra(CatchNotesHelper.EXTRA_VIEW_FILTER));
        // The intent carries FLAG_ACTIVITY_NEW_TASK because the helper was built with the
        // application context, not an activity.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void installNotesPromptOnlyWhenNotesAreMissingOrOld() {
        Tutorial activity = Robolectric.buildActivity(Tutorial.class).setup().get();
        // With no notes app installed, the helper starts the InstallNotesActivity prompt.
        NotesHelper.INSTANCE.showMarketNotification(activity);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallNotesActivity.class.getName(), prompt.getComponent().getClassName());

        InstallNotesActivity install = Robolectric.buildActivity(InstallNotesActivity.class, prompt).setup().get();
        install.findViewById(R.id.button1).performClick();
        // button1 opens the store page and closes the prompt; button2 only closes it.
        assertMarket(shadowOf(install).getNextStartedActivity());
        assertTrue(install.isFinishing());
        InstallNotesActivity dismiss = Robolectric.buildActivity(InstallNotesActivity.class, prompt).setup().get();
        dismiss.findViewById(R.id.button2).performClick();
        assertTrue(dismiss.isFinishing());

        installNotes(60);
        NotesHelper.INSTANCE.showMarketNotification(activity);
        // Once version 60 is installed, no prompt is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void weekdaysBetweenDropsWeekendsAndAWeekendStart() {
        // 1 January 2024 is a Monday. The count includes the start day and leaves out the end day:
        // Monday to the next Monday gives 5, and three weeks give 15.
        DateTime monday = new DateTime(2024, 1, 1, 9, 0);
        assertEquals(5, JodaUtils.weekdaysBetween(monday, monday.plusWeeks(1)));
        assertEquals(15, JodaUtils.weekdaysBetween(monday, monday.plusWeeks(3)));
        DateTime wednesday = monday.plusDays(9);
        // A weekend start is skipped. Saturday or Sunday to the Wednesday after counts only Monday
        // and Tuesday, giving 2.
        assertEquals(2, JodaUtils.weekdaysBetween(monday.plusDays(5), wednesday));
        assertEquals(2, JodaUtils.weekdaysBetween(monday.plusDays(6), wednesday));
        // Friday to the next Monday counts only the Friday, giving 1.
        assertEquals(1, JodaUtils.weekdaysBetween(monday.plusDays(4), monday.plusDays(7)));
    }
}
