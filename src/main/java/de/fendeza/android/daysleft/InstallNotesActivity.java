/*
 * Shows a prompt offering to install the notes app, where one button opens its store page and the
 * other just closes the screen.
 */
package de.fendeza.android.daysleft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class InstallNotesActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install_notes);

    }

    /**
     * Finishes right after launching the store, so this prompt is not left behind it in the back
     * stack.
     */
    public void install(View view) {
        CatchNotesHelper cnh = new CatchNotesHelper(this);
        Intent market = cnh.notesMarketIntent();
        startActivity(market);
        finish();
    }

    public void dismiss(View view) {
        finish();
    }
}
