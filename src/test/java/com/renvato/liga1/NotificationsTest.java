/*
 * Robolectric tests of per-team notification tags: the first load of the main screen, the
 * notifications settings screen, and what opening a pushed notification starts. Each test starts
 * the main activity and waits for StandingsManager to hold teams, then reads
 * OneSignal.getSentTags, which holds one JSONObject per send, in order. A tag map has one "t_<id>"
 * key per team in IDS, whose value is the key itself when the team is followed and an empty string
 * when it is not. On the settings screen, clicks change rows at once, but tags are sent only when
 * the screen is left.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.renvato.liga1.activities.ActivateNotificationsDialogActivity;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.model.Team;
import com.renvato.liga1.standings.PrefsStore;
import com.renvato.liga1.standings.StandingsManager;

import free.football.country.league.india.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Team ids in the loaded standings, in the order the settings list shows its rows; assertTags
     * and the row loops both index by this order.
     */
    private static final int[] IDS = {11, 12, 13, 14, 15, 16};

    private Liga1MainActivity startMain() {
        Liga1MainActivity main = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        // Activity setup returns before the standings load finishes, so wait for getTeams to be
        // non-null; every later check of teams or sent tags depends on it.
        HostApplication.waitFor(() -> StandingsManager.getInstance().getTeams() != null);
        return main;
    }

    /** The tags of the one call expected, each team's "t_<id>" followed or empty. */
    private static void assertTags(JSONObject tags, boolean... followed) {
        // Exactly one key per team is allowed, so an extra or dropped key fails here.
        assertEquals(IDS.length, tags.length());
        for (int i = 0; i < IDS.length; i++) {
            // With null as the default a missing key fails against both values; for example
            // followed[1] false expects key "t_12" to map to "".
            assertEquals(followed[i] ? "t_" + IDS[i] : "", tags.optString("t_" + IDS[i], null));
        }
    }

    private static boolean marked(RecyclerView list, int row) {
        // A row counts as marked only when its notif_icon is VISIBLE; GONE and INVISIBLE both read
        // as unmarked.
        return list.getChildAt(row).findViewById(R.id.notif_icon).getVisibility() == View.VISIBLE;
    }

    private ActivateNotificationsDialogActivity openSettings() {
        Liga1MainActivity main = startMain();
        main.findViewById(R.id.notifcations_button).performClick();
        // Under Robolectric the click only records the intent, so the screen is built from that
        // same intent to receive whatever the main screen put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivateNotificationsDialogActivity.class.getName(), intent.getComponent().getClassName());
        ActivateNotificationsDialogActivity screen = Robolectric.buildActivity(ActivateNotificationsDialogActivity.class, intent).setup().get();
        // Rows are laid out later than setup; until all six exist, getChildAt(row) returns null.
        HostApplication.waitFor(() -> ((RecyclerView) screen.findViewById(R.id.notif_recycler_view)).getChildCount() == IDS.length);
        return screen;
    }

    @Test
    public void firstLoadFollowsEveryTeamAndSendsTagsOnce() {
        Liga1MainActivity main = startMain();
        List<JSONObject> sent = OneSignal.getSentTags();
        assertEquals(1, sent.size());
        assertTags(sent.get(0), true, true, true, true, true, true);
        for (Team team : StandingsManager.getInstance().getTeams()) {
            assertTrue(team.isFollowed());
        }

        // Whichever of 125 and 126 is not current; the load writes a "current_season"+id
        // preference, and the wait uses that key as the sign the load has finished.
        int other = StandingsManager.getInstance().getCurrentSeasonId() == 125 ? 126 : 125;
        main.loadSeason(47, other, 2);
        HostApplication.waitFor(() -> PrefsStore.getInstance().preferences.contains("current_season" + other));
        // Loading another season must neither send tags again nor drop the follow state.
        assertEquals(1, OneSignal.getSentTags().size());
        assertTrue(StandingsManager.getInstance().getTeams().get(0).isFollowed());
    }

    @Test
    public void settingsScreenFlipsRowsAndToolbarBackSendsTags() {
        ActivateNotificationsDialogActivity screen = openSettings();
        RecyclerView list = screen.findViewById(R.id.notif_recycler_view);
        for (int row = 0; row < IDS.length; row++) {
            assertEquals(StandingsManager.getInstance().getTeams().get(row).getName(),
                    ((TextView) list.getChildAt(row).findViewById(R.id.notifTeamName)).getText().toString());
            assertTrue(marked(list, row));
        }

        // Row 1 clicked once turns off; row 2 clicked twice comes back on; no send happens yet.
        list.getChildAt(1).performClick();
        assertFalse(marked(list, 1));
        list.getChildAt(2).performClick();
        list.getChildAt(2).performClick();
        assertTrue(marked(list, 2));
        assertEquals(1, OneSignal.getSentTags().size());

        // The toolbar back button finishes the screen and sends the second tag set, with only id
        // 12 off.
        screen.findViewById(R.id.button_back).performClick();
        assertTrue(screen.isFinishing());
        List<JSONObject> sent = OneSignal.getSentTags();
        assertEquals(2, sent.size());
        assertTags(sent.get(1), true, false, true, true, true, true);
    }

    @Test
    public void selectAllFollowsAllThenUnfollowsAllAndSystemBackSends() {
        ActivateNotificationsDialogActivity screen = openSettings();
        RecyclerView list = screen.findViewById(R.id.notif_recycler_view);
        // Unmarking row 0 first gives a mixed state, from which select-all marks every row; a
        // second click then unmarks them all.
        list.getChildAt(0).performClick();

        View selectAll = screen.findViewById(R.id.checkAll);
        selectAll.performClick();
        // The list refreshes after the click, so wait on row 0 before checking every row.
        HostApplication.waitFor(() -> marked(list, 0));
        for (int row = 0; row < IDS.length; row++) {
            assertTrue(marked(list, row));
        }

        selectAll.performClick();
        HostApplication.waitFor(() -> !marked(list, 0));
        for (int row = 0; row < IDS.length; row++) {
            assertFalse(marked(list, row));
        }

        // System back also sends; the result is at index 1 because the first load sent index 0.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTags(OneSignal.getSentTags().get(1), false, false, false, false, false, false);
    }

    @Test
    public void openedNotificationLaunchesAppStorePageOrMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Installing a package and giving it a launcher activity lets a launch intent for it
        // resolve.
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = installed.packageName;
        launcher.activityInfo.name = installed.packageName + ".Start";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName), launcher);

        assertTrue(OneSignal.openNotification(new JSONObject().put("app_id_android", installed.packageName)));
        assertEquals(launcher.activityInfo.name, shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A package that is not installed gets a market: details intent instead.
        OneSignal.openNotification(new JSONObject().put("app_id_android", "com.example.other"));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.other", store.getDataString());

        // Null data, no key and an empty id all fall back to the main screen; started from the
        // application context, it needs FLAG_ACTIVITY_NEW_TASK.
        for (JSONObject data : new JSONObject[]{null, new JSONObject(), new JSONObject().put("app_id_android", "")}) {
            OneSignal.openNotification(data);
            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(Liga1MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }

        // no store app, only a browser: the store's web page opens
        String page = "http://play.google.com/store/apps/details?id=com.example.other";
        // With activity checks on, starting an intent that nothing resolves throws, so the market
        // URI fails and only the web page, registered to launcher, can open.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), launcher);
        OneSignal.openNotification(new JSONObject().put("app_id_android", "com.example.other"));
        assertEquals(page, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsScreenWithoutStandingsSelectsAllAndClosesOnBack() {
        // Built with no intent and without waiting for standings; select-all and back must still
        // work, and nothing is sent.
        ActivateNotificationsDialogActivity screen = Robolectric.buildActivity(ActivateNotificationsDialogActivity.class).setup().get();
        screen.findViewById(R.id.checkAll).performClick();
        screen.findViewById(R.id.button_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, OneSignal.getSentTags().size());
    }
}
