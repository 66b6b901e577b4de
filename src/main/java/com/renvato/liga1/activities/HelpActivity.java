/*
 * Shows the static help screen from the activity_help layout and does nothing else.
 */
package com.renvato.liga1.activities;

import android.app.Activity;
import android.os.Bundle;

import free.football.country.league.india.R;

public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help);
    }
}
