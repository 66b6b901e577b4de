/*
 * Robolectric tests of the app's advertising: banners, interstitials, native ad rows, the fetched
 * ad configuration, and the purchase broadcasts and ads-free flag that switch ads off. Tests drive
 * activities through ActivityController lifecycles and wait on conditions through
 * HostApplication.waitFor. The helpers at the end find a banner view of a given class, read the
 * RecyclerView adapters' row counts and last row types, and open a match popup from the results
 * list.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.renvato.liga1.activities.AdConfig;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.MatchDetailsDialogActivity;
import com.renvato.liga1.activities.OtherAppsActivity;
import com.renvato.liga1.scheduling.ActionDispatcher;
import com.renvato.liga1.scheduling.FrequencyCapper;
import com.renvato.liga1.standings.PrefsStore;

import free.football.country.league.india.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A subscription broadcast must hide the main screen's banner. On a second screen, a failed
     * banner load must leave the banner hidden until a restart loads it.
     */
    @Test
    public void bannerShowsOnceLoadedHidesOnSubscriptionAndRetriesAfterFailure() {
        Liga1MainActivity main = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        HostApplication.waitFor(() -> true);
        assertTrue(showsBanner(main, AdView.class));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("intent_bought_subscription"));
        HostApplication.waitFor(() -> true);
        assertEquals(View.GONE, main.adBannerLayout.getVisibility());

        // While failLoads is set, the new screen's banner fails to load. After clearing it,
        // restarting the same screen must show the banner, so a restart retries the load.
        AdView.failLoads = true;
        ActivityController<OtherAppsActivity> other = Robolectric.buildActivity(OtherAppsActivity.class).setup();
        HostApplication.waitFor(() -> true);
        assertEquals(View.GONE, other.get().adBannerLayout.getVisibility());
        AdView.failLoads = false;
        other.pause().stop().restart().start();
        HostApplication.waitFor(() -> true);
        assertTrue(showsBanner(other.get(), AdView.class));
    }

    /**
     * Once a screen is destroyed, neither purchase broadcast may change its banner, even with
     * ads-free set.
     */
    @Test
    public void closedScreenNoLongerReceivesPurchaseBroadcasts() {
        ActivityController<OtherAppsActivity> other = Robolectric.buildActivity(OtherAppsActivity.class).setup();
        // started twice, then closed
        other.pause().stop().restart().start().resume().pause().stop().destroy();
        View banner = other.get().adBannerLayout;
        // Forced visible so that any receiver still registered would show up by hiding it.
        banner.setVisibility(View.VISIBLE);
        PrefsStore.getInstance().setAdsFree(true);
        for (String action : new String[]{"intent_inventory_ready", "intent_bought_subscription"}) {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        }
        HostApplication.waitFor(() -> true);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void adConfigFetchedAtMostEvery12HoursAndAmazonServesAds() throws Exception {
        // The file sits at the host and path of the configuration URL whose requests are counted
        // below.
        File ads = new File(folder.getRoot(), "apps.example/clients/configuration/android/ads.json");
        ads.getParentFile().mkdirs();
        Files.write(ads.toPath(), "{\"provider\":\"amazon\",\"banner\":\"b1\",\"interstitial\":\"i1\"}".getBytes());
        HostApplication.serve(folder.getRoot());
        Context context = RuntimeEnvironment.getApplication();
        AdConfig config = AdConfig.getInstance();
        // Before any fetch the ids come from the AdMob string resources.
        assertEquals(context.getString(R.string.admob_banner_id), config.getBannerId(context));
        assertEquals(context.getString(R.string.admob_interstitial_id), config.getInterstitialId(context));

        ActivityController<Liga1MainActivity> main = Robolectric.buildActivity(Liga1MainActivity.class).setup();
        // Starting the main screen triggers the first fetch; the ids switch once the provider
        // reads amazon.
        HostApplication.waitFor(() -> config.getAdProvider().equals("amazon"));
        assertEquals("b1", config.getBannerId(context));
        assertEquals("i1", config.getInterstitialId(context));
        // Eleven hours is inside the 12-hour gap, so resuming must not fetch and must leave the
        // stored check time unchanged.
        long elevenHoursAgo = System.currentTimeMillis() - 11 * 3600 * 1000L;
        PrefsStore.getInstance().editor.putLong("configuration_last_check", elevenHoursAgo).commit();
        main.pause().resume();
        assertEquals(elevenHoursAgo, PrefsStore.getInstance().preferences.getLong("configuration_last_check", 0));
        // Thirteen hours back is past the gap, so resuming fetches again. The count of 2 is the
        // startup fetch plus this one.
        PrefsStore.getInstance().editor.putLong("configuration_last_check", elevenHoursAgo - 2 * 3600 * 1000L).commit();
        main.pause().resume();
        HostApplication.waitFor(() -> HostApplication.server.getRequests().stream()
                .filter(url -> url.equals("http://apps.example/clients/configuration/android/ads.json")).count() == 2);

        // With the amazon provider, a new screen loads an Amazon interstitial and banner and
        // creates no AdMob interstitial.
        BaseActivity other = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        HostApplication.waitFor(() -> other.amazonInterstitial.isReady());
        assertTrue(showsBanner(other, AdLayout.class));
        assertNull(other.adMobInterstitial);
        // With the limit reached, one primary action shows the Amazon interstitial, after which it
        // is no longer ready, and a dialog is showing.
        FrequencyCapper.getInstance().setLimitReached(true);
        FrequencyCapper.getInstance().recordPrimary();
        assertFalse(other.amazonInterstitial.isReady());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Without a stored banner id the provider still reads amazon, so the id falls back to the
        // Amazon resource rather than the AdMob one.
        PrefsStore.getInstance().editor.remove("ad_banner").commit();
        assertEquals(context.getString(R.string.amazon_ad_unit), config.getBannerId(context));
    }

    /**
     * Both screens load an interstitial, then the second screen is destroyed. Nine clicks on the
     * next-round button leave the main one loaded and the tenth shows it. The destroyed screen's
     * interstitial stays loaded, so only the screen in front shows ads.
     */
    @Test
    public void interstitialShowsAfterEnoughActionsOnFrontScreenOnly() {
        BaseActivity main = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        ActivityController<OtherAppsActivity> other = Robolectric.buildActivity(OtherAppsActivity.class).setup();
        BaseActivity otherScreen = other.get();
        HostApplication.waitFor(() -> main.adMobInterstitial.isLoaded() && otherScreen.adMobInterstitial.isLoaded());
        other.pause().stop().destroy();

        View nextRound = main.findViewById(R.id.buttonRight);
        for (int i = 0; i < 9; i++) {
            nextRound.performClick();
        }
        assertTrue(main.adMobInterstitial.isLoaded());
        nextRound.performClick();
        assertFalse(main.adMobInterstitial.isLoaded());
        assertTrue(otherScreen.adMobInterstitial.isLoaded());
        // The tenth click also leaves a dialog showing; after it is dismissed, the main screen's
        // interstitial must load again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        HostApplication.waitFor(() -> main.adMobInterstitial.isLoaded());
    }

    /**
     * The last row of the results list must have view type 1 and that of the standings list type
     * 3, while adsFreeScreensShowNoAds expects 0 and not 3 for the same rows. The popup's ad card
     * must also become visible with the ad's title.
     */
    @Test
    public void nativeAdsEndListsAndFillMatchPopup() {
        Liga1MainActivity main = startLists();
        HostApplication.waitFor(() -> lastRowType(main, R.id.resultsList) == 1 && lastRowType(main, R.id.rankingsList) == 3);
        MatchDetailsDialogActivity popup = openFirstMatch(main);
        HostApplication.waitFor(() -> popup.findViewById(R.id.cardAdLayout).getVisibility() == View.VISIBLE);
        assertEquals("Ad title", ((TextView) popup.findViewById(R.id.ad_textview_title)).getText().toString());
    }

    @Test
    public void adsFreeScreensShowNoAds() {
        // The store's answer at start sets the flag; the user turns ads-free after it.
        HostApplication.waitFor(() -> PrefsStore.getInstance().preferences.contains("WEEKLY_PRICE"));
        PrefsStore.getInstance().setAdsFree(true);
        Liga1MainActivity main = startLists();
        assertEquals(View.GONE, main.adBannerLayout.getVisibility());
        // The row types that end the lists in nativeAdsEndListsAndFillMatchPopup must not end them
        // here.
        assertEquals(0, lastRowType(main, R.id.resultsList));
        assertTrue(lastRowType(main, R.id.rankingsList) != 3);
        MatchDetailsDialogActivity popup = openFirstMatch(main);
        HostApplication.waitFor(() -> true);
        assertEquals(View.GONE, popup.findViewById(R.id.cardAdLayout).getVisibility());
    }

    /**
     * Traced by the count: extra, other and extra give 0; a primary gives 1; four tertiary actions
     * and a secondary keep it at 1; the next primary gives 2.
     */
    @Test
    public void frequencyCapperCountsWeightedActionsUpToLimit() {
        int[] calls = {0};
        ActionDispatcher.register(() -> calls[0]++);
        FrequencyCapper capper = FrequencyCapper.getInstance();
        capper.recordExtra();
        capper.recordOther();
        capper.recordExtra();
        assertEquals(0, calls[0]);
        capper.recordPrimary();
        assertEquals(1, calls[0]);
        for (int i = 0; i < 4; i++) {
            capper.recordTertiary();
        }
        capper.recordSecondary();
        assertEquals(1, calls[0]);
        capper.recordPrimary();
        assertEquals(2, calls[0]);

        // Once the limit is reached, a single secondary action dispatches, making 3. After another
        // secondary and then setting and clearing the limit, a secondary no longer dispatches, so
        // the count stays 3.
        capper.setLimitReached(true);
        capper.recordSecondary();
        assertEquals(3, calls[0]);
        capper.recordSecondary();
        capper.setLimitReached(true);
        capper.setLimitReached(false);
        capper.recordSecondary();
        assertEquals(3, calls[0]);
    }

    /**
     * Returns the layout's visibility at the first child of the type, and false when no child has
     * that type, whatever the visibility.
     */
    private static boolean showsBanner(BaseActivity activity, Class<?> type) {
        for (int i = 0; i < activity.adBannerLayout.getChildCount(); i++) {
            if (type.isInstance(activity.adBannerLayout.getChildAt(i))) {
                return activity.adBannerLayout.getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    /** Starts the main screen and waits until the results and standings lists show their rows. */
    private static Liga1MainActivity startLists() {
        Liga1MainActivity main = Robolectric.buildActivity(Liga1MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // rowCount answers 0 until each list has an adapter, so the wait can begin before the
        // lists exist.
        HostApplication.waitFor(() -> rowCount(main, R.id.resultsList) > 0 && rowCount(main, R.id.rankingsList) > 0);
        return main;
    }

    private static int rowCount(Activity activity, int list) {
        RecyclerView view = activity.findViewById(list);
        // Gives 0 while the view or its adapter is not there yet.
        return view == null || view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    private static int lastRowType(Activity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // Callers wait for rows first; on an empty adapter the position would be -1.
        return adapter.getItemViewType(adapter.getItemCount() - 1);
    }

    /** Taps the first match of the results list and starts the popup it asks for. */
    private static MatchDetailsDialogActivity openFirstMatch(Liga1MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        HostApplication.waitFor(() -> ((RecyclerView) main.findViewById(R.id.resultsList)).getChildCount() > 0);
        // Drains activities started earlier, so the next one read after the click is the popup's
        // intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        ((RecyclerView) main.findViewById(R.id.resultsList)).getChildAt(0).findViewById(R.id.matchResultLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MatchDetailsDialogActivity.class, intent).setup().get();
    }
}
