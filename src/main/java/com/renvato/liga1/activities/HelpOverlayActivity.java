/*
 * Shows the help overlay layout and closes it when its root LinearLayout is tapped, so a tap
 * anywhere on that layout dismisses the overlay.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import free.football.country.league.india.R;

public class HelpOverlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.help_overlay_layout);

        LinearLayout parentLayout = (LinearLayout)findViewById(R.id.helpOverlayLinearLayout);
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
