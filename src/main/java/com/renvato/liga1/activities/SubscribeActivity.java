/*
 * Offers a weekly subscription, a monthly subscription and a one-time full-version purchase
 * through the BillingProcessor held by Liga1Application. Prices come from preferences saved
 * elsewhere and are shown as they are stored. Tapping an option starts a purchase with request
 * code 10001. onActivityResult hands the result to the billing processor first, and
 * purchaseListener then marks the app ads-free, sends the local broadcast
 * "intent_bought_subscription" and closes the screen. The static showPromptIfDue throttles
 * inventory queries by a day interval kept in PrefsStore.
 */
package com.renvato.liga1.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvato.liga1.Liga1Application;
import com.renvato.liga1.util.billing.BillingProcessor;
import com.renvato.liga1.util.billing.BillingResult;
import com.renvato.liga1.util.billing.PurchaseInfo;
import com.renvato.liga1.standings.PrefsStore;

import free.football.country.league.india.R;

public class SubscribeActivity extends AppCompatActivity {

    /**
     * These IDs are compared with the purchased product ID in purchaseListener; any of the three
     * unlocks ad-free mode.
     */
    public static String weeklySku = "weekly_subscription";
    public static String monthlySku = "monthly_subscription";
    public static String fullVersionSku = "full_version";

    LinearLayout weeklyLayout, monthlyLayout, oneTimeLayout;
    Button restoreButton;
    Button skipButton;
    TextView weeklyPriceText, monthlyPriceText, fullVersionPriceText;
    String weeklyPrice, monthlyPrice, fullVersionPrice;


    private PrefsStore billingPrefs = PrefsStore.getInstance();

    Context context;

    /**
     * days is a long, so the product is computed in long arithmetic; for example, days = 3 gives
     * 259,200,000 ms. Users already ads-free are skipped.
     */
    static void showPromptIfDue(Context activity, long days) {

        if(PrefsStore.getInstance().isAdsFree()) {
            return;
        }

        final long now = System.currentTimeMillis();
        boolean promptDue = now - PrefsStore.getInstance().getLastCheckTime() > days * 24 * 60 * 60 * 1000;

        if (promptDue) {
            // The time is saved before the query runs, so the next query waits the full interval
            // whatever the outcome.
            PrefsStore.getInstance().setLastCheckTime(now);
            Liga1Application.getInstance().queryInventory();
        }
    }

    void showAlert(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageId);
        builder.setNeutralButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor consumes the results it recognises; only the others reach the
        // superclass.
        if (Liga1Application.getInstance().getBilling().handleActivityResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        setTitle("Subscribe for premium");
        context = this;

        restoreButton = (Button) findViewById(R.id.restore);
        skipButton = (Button) findViewById(R.id.skip);
        weeklyPriceText = (TextView) findViewById(R.id.weeklyPrice);
        monthlyPriceText = (TextView) findViewById(R.id.monthlyPrice);
        fullVersionPriceText = (TextView) findViewById(R.id.fullVersionPrice);

        weeklyLayout  = (LinearLayout) findViewById(R.id.weeklySubscription);
        monthlyLayout  = (LinearLayout) findViewById(R.id.monthlySubscription);
        oneTimeLayout  = (LinearLayout) findViewById(R.id.oneTime);

        // "error" is the default when no price was saved, so the label then reads "price: error".
        weeklyPrice = billingPrefs.preferences.getString("WEEKLY_PRICE", "error");
        monthlyPrice = billingPrefs.preferences.getString("MONTHLY_PRICE", "error");
        fullVersionPrice = billingPrefs.preferences.getString("FULL_VERSION_PRICE", "error");

        weeklyPriceText.setText("price: "+weeklyPrice);
        monthlyPriceText.setText("price: "+monthlyPrice+".   SAVE 40%");
        fullVersionPriceText.setText("price: " +fullVersionPrice +". NEVER pay anything else");

        restoreButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Restore only re-queries the inventory; Liga1Application handles what it
                        // finds.
                        Liga1Application.getInstance().queryInventory();
                    }
                }
        );

        weeklyLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            // All three options use request code 10001, and a BillingException is
                            // only printed, so the screen stays as it is.
                            Liga1Application.getInstance().getBilling().purchase(SubscribeActivity.this, weeklySku , 10001, purchaseListener);
                        } catch (BillingProcessor.BillingException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        monthlyLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Liga1Application.getInstance().getBilling().purchase(SubscribeActivity.this, monthlySku, 10001, purchaseListener);
                        } catch (BillingProcessor.BillingException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        oneTimeLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            Liga1Application.getInstance().getBilling().purchase(SubscribeActivity.this, fullVersionSku, 10001, purchaseListener);
                        } catch (BillingProcessor.BillingException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        skipButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

    }

    /**
     * Receives the outcome of each purchase started on this screen.
     */
    BillingProcessor.PurchaseListener purchaseListener = new BillingProcessor.PurchaseListener(){
        @Override
        public void onPurchaseResult(BillingResult purchaseResult, PurchaseInfo purchaseInfo) {
            if(Liga1Application.getInstance().getBilling() == null) {
                return;
            }

            // On failure an alert is shown and the screen stays open for another try.
            if (purchaseResult.isFailure()) {
                showAlert(R.string.purchased_failed);
                return;
            }

            // Only the three known SKUs unlock ads-free mode. Any other product ID leaves the
            // screen open with no message. purchaseInfo must be non-null whenever the result is
            // not a failure.
            if (purchaseInfo.getProductId().equals(weeklySku) || purchaseInfo.getProductId().equals(monthlySku) || purchaseInfo.getProductId().equals(fullVersionSku)) {
                Toast.makeText(context, getResources().getString(R.string.purchased_success), Toast.LENGTH_LONG).show();
                billingPrefs.setAdsFree(true);

                // A local broadcast lets components in the same process react to the purchase at
                // once.
                Intent intentstartweb = new Intent("intent_bought_subscription");
                LocalBroadcastManager.getInstance(Liga1Application.getInstance()).sendBroadcast(intentstartweb);
                finish();
            }
        }
    };

}
