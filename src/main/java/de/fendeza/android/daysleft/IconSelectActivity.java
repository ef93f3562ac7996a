/*
 * Lets the user pick a colour. One ImageView is shown per ResourceManager colour id, and tapping
 * one returns its code to the configure screen under the result code ICON_SELECTED.
 */
package de.fendeza.android.daysleft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the colours of ResourceManager; the n-th (1-based) returns the colour code n*1000.
 */
public class IconSelectActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_select);

        ViewGroup iconSelect = (ViewGroup) findViewById(R.id.iconSelect);
        int[] ids = ResourceManager.INSTANCE.ids;
        // n runs from 1 so that the code is n*1000; the tenth colour gives 10000.
        for (int n = 1; n <= ids.length; n++) {
            ImageView iconView = (ImageView) getLayoutInflater().inflate(R.layout.icon_view, iconSelect, false);
            iconView.setImageResource(ids[n - 1]);
            // Final so the anonymous listener can capture this iteration's value.
            final int iconCode = n * 1000;
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra("icon", iconCode);
                    // A custom result code rather than RESULT_OK, which is how the caller tells
                    // this result apart from the overlay chooser's.
                    setResult(ExampleAppWidgetConfigure.ICON_SELECTED, result);
                    finish();
                }
            });
            iconSelect.addView(iconView);
        }
    }
}
