/*
 * Lets the user pick an overlay from a grid filled by OverlayAdapter. The choice goes back to the
 * configure screen under OVERLAY_SELECTED.
 */
package de.fendeza.android.daysleft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Shows the overlays in a grid; position p returns the overlay part p+1.
 */
public class OverlaySelectActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlay_select);

        // The grid reuses the id iconSelect in its own layout.
        GridView grid = (GridView) findViewById(R.id.iconSelect);
        grid.setAdapter(new OverlayAdapter(this, getLayoutInflater()));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent result = new Intent();
                // Parts start at 1, so position 4 returns 5. The code's part 0 is left free to
                // mean no overlay.
                result.putExtra("overlay", position + 1);
                setResult(ExampleAppWidgetConfigure.OVERLAY_SELECTED, result);
                finish();
            }
        });
    }
}
