/*
 * Builds the main screen under Robolectric and checks that its tab strip and view pager stay in
 * step. It checks the three tab titles in order, that the first tab is selected at start, that a
 * tap on a tab moves the pager, and that moving the pager selects the matching tab. assertSelected
 * requires exactly one selected child, so a selection left on another tab also fails.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvato.liga1.activities.Liga1MainActivity;

import free.football.country.league.india.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainScreenTabsFollowAndSwitchThePager() {
        Liga1MainActivity main = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // The tabs view's first child is the strip holding one child per tab, so clicks and
        // selection checks go to its children.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = {"Matches", "Standings", "Scorers"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i).findViewById(R.id.tabTile)).getText().toString());
        }
        assertSelected(strip, 0);

        strip.getChildAt(2).performClick();
        HostApplication.waitFor(() -> pager.getCurrentItem() == 2);
        assertSelected(strip, 2);
        pager.setCurrentItem(1);
        // Waiting for the standings list, not just the current item, lets the page's fragment
        // exist before the strip is checked.
        HostApplication.waitFor(() -> main.findViewById(R.id.rankingsList) != null);
        assertSelected(strip, 1);
    }

    private static void assertSelected(ViewGroup strip, int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            assertEquals(i == position, strip.getChildAt(i).isSelected());
        }
    }
}
