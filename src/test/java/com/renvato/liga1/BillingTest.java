/*
 * Exercises the app's billing against the store service that HostApplication makes bindable: setup
 * storing prices, the subscribe screen buying each product, the periodic prompt check on the main
 * screen, refusal of a purchase whose signature does not verify, and a start with no store to
 * bind. Each test counts local broadcasts through count and calls settle so queued billing work
 * has delivered before it asserts. Every purchase here is expected to end in the "Purchase failed"
 * dialog with the ads-free flag left off.
 */
package com.renvato.liga1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.renvato.liga1.activities.Liga1MainActivity;
import com.renvato.liga1.activities.SubscribeActivity;
import com.renvato.liga1.standings.PrefsStore;
import com.renvato.liga1.util.billing.BillingProcessor;
import com.renvato.liga1.util.billing.BillingResult;

import free.football.country.league.india.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Milliseconds in one day, used to put the last check time 13 or 15 days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void appStartStoresPricesAndSendsInventoryReady() {
        // Set to true before setup finishes; the assertFalse at the end expects the inventory
        // result to have turned it off.
        PrefsStore.getInstance().setAdsFree(true);
        // Registered before settle so the broadcast sent when setup's inventory query ends is
        // counted; exactly one is expected.
        int[] ready = count("intent_inventory_ready");
        settle();
        assertEquals(1, ready[0]);
        SharedPreferences prefs = PrefsStore.getInstance().preferences;
        assertEquals("€0.99", prefs.getString("WEEKLY_PRICE", null));
        assertEquals("€2.99", prefs.getString("MONTHLY_PRICE", null));
        assertEquals("€9.99", prefs.getString("FULL_VERSION_PRICE", null));
        assertFalse(PrefsStore.getInstance().isAdsFree());
    }

    @Test
    public void subscribeScreenShowsPricesBuysEachSkuRestoresAndSkips() {
        int[] ready = count("intent_inventory_ready");
        settle();
        // The screen shows the prices that the settled setup stored.
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        assertEquals("price: €0.99", text(activity, R.id.weeklyPrice));
        // The monthly and full version texts carry more after the price, so only their start is
        // compared.
        assertTrue(text(activity, R.id.monthlyPrice).startsWith("price: €2.99."));
        assertTrue(text(activity, R.id.fullVersionPrice).startsWith("price: €9.99."));

        int[] rows = {R.id.weeklySubscription, R.id.monthlySubscription, R.id.oneTime};
        String[] skus = {"weekly_subscription", "monthly_subscription", "full_version"};
        for (int i = 0; i < rows.length; i++) {
            // buy returns the SKU carried by the purchase request, so each row must open the
            // purchase for its own product; every replayed store result must end in the failure
            // dialog.
            assertEquals(skus[i], buy(activity, rows[i]));
            assertPurchaseFailed();
        }
        assertFalse(PrefsStore.getInstance().isAdsFree());

        activity.findViewById(R.id.restore).performClick();
        settle();
        // Restore runs another inventory query, raising the count from setup's 1 to 2.
        assertEquals(2, ready[0]);
        activity.findViewById(R.id.skip).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promptCheckQueriesAtMostEvery14DaysAndNeverWhenAdsFree() {
        int[] ready = count("intent_inventory_ready");
        settle();
        ActivityController<Liga1MainActivity> main = Robolectric.buildActivity(Liga1MainActivity.class).setup();
        settle();
        // Setup's query gives the first broadcast and the main screen's first resume gives the
        // second.
        assertEquals("first resume checks", 2, ready[0]);

        PrefsStore prefs = PrefsStore.getInstance();
        // 13 days back is still inside the 14-day window, so this resume sends no query.
        prefs.setLastCheckTime(System.currentTimeMillis() - 13 * DAY);
        main.pause().resume();
        settle();
        assertEquals("13 days: no check", 2, ready[0]);

        // 15 days back is past the window, so the resume queries and the count goes to 3.
        prefs.setLastCheckTime(System.currentTimeMillis() - 15 * DAY);
        main.pause().resume();
        settle();
        assertEquals("15 days: check", 3, ready[0]);

        // With ads-free set, an old check time still gives no query, and with no inventory result
        // the flag stays true.
        prefs.setAdsFree(true);
        prefs.setLastCheckTime(System.currentTimeMillis() - 15 * DAY);
        main.pause().resume();
        settle();
        assertEquals("ads-free: no check", 3, ready[0]);
        assertTrue(prefs.isAdsFree());
    }

    @Test
    public void purchaseWithUnverifiedSignatureIsNotCounted() {
        int[] ready = count("intent_inventory_ready");
        int[] bought = count("intent_bought_subscription");
        settle();
        // The store is set to answer purchases as paid with this signature value, which the app
        // must refuse.
        StoreBillingService.setPurchasesPaid("c2lnbmVkIGJ5IG5vYm9keQ==");
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        assertEquals("monthly_subscription", buy(activity, R.id.monthlySubscription));
        assertPurchaseFailed();
        // A refused purchase leaves the subscribe screen open.
        assertFalse(activity.isFinishing());

        // The store now holds the paid purchase as owned; restoring must not count it either.
        activity.findViewById(R.id.restore).performClick();
        settle();
        // Restore still queries (second inventory broadcast) but sends no bought-subscription
        // broadcast and leaves ads on.
        assertEquals(2, ready[0]);
        assertEquals(0, bought[0]);
        assertFalse(PrefsStore.getInstance().isAdsFree());
    }

    @Test
    public void withoutStoreSetupFailsAndSubscribeScreenStaysUsable() {
        // Lets the application's own setup finish before its processor is disposed.
        settle();
        Liga1Application app = Liga1Application.getInstance();
        app.billing.dispose();
        // Once the bind intent no longer resolves, a new processor has no service to reach; its
        // callback has already reported failure when startSetup returns, as the next assert
        // requires.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(StoreBillingService.ACTION_BIND).setPackage(StoreBillingService.STORE_PACKAGE),
                StoreBillingService.STORE_PACKAGE);
        BillingResult[] setup = new BillingResult[1];
        // Replaces the application's processor, so the screens opened below use the failed one.
        app.billing = new BillingProcessor(app, app.getString(R.string.licence_key));
        app.billing.startSetup(result -> setup[0] = result);
        assertTrue(setup[0].isFailure());

        int[] ready = count("intent_inventory_ready");
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        activity.findViewById(R.id.weeklySubscription).performClick();
        // A tap on a row with no set-up store starts no purchase screen.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        activity.findViewById(R.id.restore).performClick();
        // A condition that is already true makes waitFor idle the main looper once, giving queued
        // restore work a chance to broadcast; none is expected.
        HostApplication.waitFor(() -> true);
        assertEquals(0, ready[0]);
    }

    /** Taps the row, plays the store's purchase screen to its end and returns the SKU it was opened for. */
    private static String buy(SubscribeActivity activity, int row) {
        activity.findViewById(row).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        // The SKU is read from the intent saved in the pending intent behind the sender that the
        // app started.
        String sku = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent().getStringExtra("sku");
        // Hands the store's result back with the request code the app used, so the app's result
        // handling runs as it does after a real purchase screen.
        shadow.callOnActivityResult(request.requestCode, StoreBillingService.getPurchaseResultCode(),
                StoreBillingService.getPurchaseResultData());
        return sku;
    }

    private static void assertPurchaseFailed() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Purchase failed", shadowOf(alert).getMessage().toString());
        alert.dismiss();
    }

    private static String text(SubscribeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns a one-element array that the receiver increments on each local broadcast of the
     * action; an array lets the anonymous receiver change a value the test reads. The receiver is
     * never unregistered.
     */
    private static int[] count(String action) {
        int[] count = new int[1];
        LocalBroadcastManager.getInstance(Liga1Application.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(action));
        return count;
    }

    /** Runs the main looper until billing tasks queued so far have delivered their results. */
    private static void settle() {
        // Billing must finish setup first, or later queries would not have been queued yet.
        HostApplication.waitFor(() -> Liga1Application.getInstance().getBilling().isSetupDone());
        AtomicBoolean done = new AtomicBoolean();
        // The static AsyncTask.execute uses the serial default executor, so this task runs only
        // after tasks queued on it earlier; the final idle in waitFor then delivers what they
        // posted.
        AsyncTask.execute(() -> done.set(true));
        HostApplication.waitFor(done::get);
    }
}
