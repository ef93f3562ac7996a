/*
 * Single-instance helper that opens the install prompt when the notes app is missing or below the
 * minimum version, and does nothing otherwise.
 */
package de.fendeza.android.daysleft;

import android.content.Context;
import android.content.Intent;

public enum NotesHelper {
    INSTANCE;
    private static final String INSTALL_CATCH_NOTES_HINT = "You can now enable adding notes to this days left reminder by installing the CatchNotes Application from the Android Market.";

    public void showMarketNotification(Context ctx) {
        CatchNotesHelper catchNotesHelper = new CatchNotesHelper(ctx);
        boolean notesInstalledAndMinimumVersion = catchNotesHelper.isNotesInstalledAndMinimumVersion();
        
        // The check runs on every call, so the prompt shows each time until a recent enough
        // version is installed.
        if(!notesInstalledAndMinimumVersion){
            Intent intent = new Intent(ctx, InstallNotesActivity.class);
            ctx.startActivity(intent);
        }
    }
}
