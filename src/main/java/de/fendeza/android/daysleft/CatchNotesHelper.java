/*
 * Builds intents that hand text or a tag filter to an external notes app, and gives a store-page
 * intent instead when that app is absent or older than the required version code. Both note-intent
 * methods run the install check first, so a caller always gets an intent it can start. The wrapped
 * Context is used only for the package lookup.
 */
package de.fendeza.android.daysleft;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class CatchNotesHelper {
    private static final String TAG = "CatchNotesHelper";
    public static final String ACTION_ADD = "com.catchnotes.intent.action.ADD";
    public static final String ACTION_ADD_REMINDER = "com.catchnotes.intent.action.ADD_REMINDER";
    public static final String ACTION_ADD_VOICE = "com.catchnotes.intent.action.ADD_VOICE";
    public static final String ACTION_VIEW = "com.catchnotes.intent.action.VIEW";
    public static final String EXTRA_AUTOSAVE = "com.catchnotes.intent.extra.AUTOSAVE";
    public static final String EXTRA_CURSOR_POSITION = "com.catchnotes.intent.extra.CURSOR_POSITION";
    public static final String EXTRA_REMINDER = "com.catchnotes.intent.extra.REMINDER";
    public static final String EXTRA_SOURCE = "com.catchnotes.intent.extra.SOURCE";
    public static final String EXTRA_VOICE = "com.catchnotes.intent.extra.VOICE";
    public static final String EXTRA_VIEW_FILTER = "com.catchnotes.intent.extra.VIEW_FILTER";
    public static final String EXTRA_LOCATION = "com.catchnotes.intent.extra.LOCATION";
    public static final String EXTRA_SOURCE_URL = "com.catchnotes.intent.extra.SOURCE_URL";
    private static final String NOTES_PACKAGE_NAME = "com.threebanana.notes";
    /**
     * An installed package with a lower version code is treated like a missing one, so callers get
     * the store intent.
     */
    private static final int NOTES_MIN_VERSION_CODE = 54;
    private static final String NOTES_MARKET_URI = "http://market.android.com/details?id=com.threebanana.notes";
    private final Context mContext;

    public CatchNotesHelper(Context c) {
        mContext = c;
    }
    
    /**
     * A trailing newline is added and the cursor is set just past it. For "Hi" the text is "Hi\n"
     * and the cursor position is 3. The same string is also sent as the title.
     */
    public Intent createNoteIntent(String message) {
        if (!isNotesInstalledAndMinimumVersion())
            return notesMarketIntent();
        
        String text = message + "\n";
        final Intent i = new Intent();
        i.setAction(ACTION_ADD);
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.putExtra(EXTRA_SOURCE, "Days Left Widget");
        i.putExtra(EXTRA_CURSOR_POSITION, text.length());
        i.putExtra(Intent.EXTRA_TITLE, text);
        return i;
    }

    public Intent viewNotesIntent(String filter) {
        if (!isNotesInstalledAndMinimumVersion())
            return notesMarketIntent();

        // The filter is turned into a tag: "work" becomes "#work", while "#work" stays as it is.
        if (!filter.startsWith("#")) {
            filter = "#" + filter;
        }
        final Intent i = new Intent();
        i.setAction(ACTION_VIEW);
        i.putExtra(EXTRA_VIEW_FILTER, filter);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public boolean isNotesInstalledAndMinimumVersion() {
        boolean installed = true;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
                    NOTES_PACKAGE_NAME, PackageManager.GET_ACTIVITIES);
            // Only a package that is found and is at or above the minimum version counts as
            // installed.
            installed = pInfo.versionCode >= NOTES_MIN_VERSION_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            // The package manager throws this when no package has that name.
            installed = false;
        }

        return installed;
    }

    public Intent notesMarketIntent() {
        final Uri uri = Uri.parse(NOTES_MARKET_URI);
        final Intent i = new Intent(Intent.ACTION_VIEW, uri);
        // CLEAR_WHEN_TASK_RESET removes the store activity from this task when the task is reset
        // from the launcher.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return i;
    }

}
