package com.renvato.liga1;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.standings.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        Liga1MainActivity a = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        android.widget.Button b = a.findViewById(free.football.country.league.india.R.id.stage_button);
        HostApplication.waitFor(() -> b.getText().toString().contains("3"));
        HostApplication.waitFor(() -> PrefsStore.getInstance().preferences.getString("WEEKLY_PRICE", null) != null);
        System.out.println("PRICES " + PrefsStore.getInstance().preferences.getAll());
    }
    @Test
    public void startsAgain() throws Exception {
        starts();
    }
}
