/*
 * Shows the tutorial layout and offers a donate action that opens a market search through a view
 * intent.
 */
package de.fendeza.android.daysleft;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class Tutorial extends Activity {

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.tutorial);
	}
	
    public void donate(View v) {
    	openWebURL("market://search?q=de.fendeza.android.donate");
    }
    
    public void openWebURL( String inURL ) {
        // startActivity throws ActivityNotFoundException if no installed app handles the URI.
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( inURL ) );
        startActivity( browse );
    }

}
