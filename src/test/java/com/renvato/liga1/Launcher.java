/*
 * Walks the three pager tabs in order, each time waiting until that tab's list exists and has
 * rows, and prints the row texts through HostApplication.texts. It then draws the window's decor
 * view into an ARGB bitmap saved as PNG. Nothing is asserted: the run fails only if a wait passes
 * 15 seconds or the file cannot be written.
 */
package com.renvato.liga1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvato.liga1.activities.Liga1MainActivity;

import free.football.country.league.india.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, the way a device starts it (HostApplication does the host's
 * part and serves stubs/data), lets the loads finish, prints what the main screen shows and
 * writes a picture of it to target/main-screen.png. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class Launcher {

    @Test
    public void launch() throws Exception {
        Liga1MainActivity activity = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // List view ids in pager order, so lists[tab] is the list shown on that page.
        int[] lists = {R.id.resultsList, R.id.rankingsList, R.id.scorersList};
        for (int tab = 0; tab < lists.length; tab++) {
            pager.setCurrentItem(tab);
            int list = lists[tab];
            // A page counts as loaded when its list exists and has at least one child.
            HostApplication.waitFor(() -> activity.findViewById(list) != null
                    && ((ViewGroup) activity.findViewById(list)).getChildCount() > 0);
            if (tab == 0) {
                // The extra second and the looper flush let late background loads reach the first
                // tab before the round label is read.
                Thread.sleep(1000);
                HostApplication.waitFor(() -> true);
                System.out.println("Round: " + ((TextView) activity.findViewById(R.id.stage_button)).getText());
            }
            System.out.println("== " + pager.getAdapter().getPageTitle(tab));
            ViewGroup rows = activity.findViewById(list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                System.out.println("  " + HostApplication.texts(rows.getChildAt(i)));
            }
        }
        // Back to the first tab so the picture shows the matches page.
        pager.setCurrentItem(0);
        HostApplication.waitFor(() -> true);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality
        // argument does not change the output.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }
}
