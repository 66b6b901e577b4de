// Stand-in for the store app's in-app billing service: no network and no store account. It answers
// as the store would for a user who has paid nothing: the app's three products with prices, no owned
// purchases, and a purchase screen that ends unpaid. Only a test's own call (addOwnedPurchase,
// setPurchasesPaid) sets it otherwise; reset() brings it back.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's billing service. Apps reach it by binding with ACTION_BIND in STORE_PACKAGE; the
 * purchase screen its buy intents open is the host's part, which ends it with getPurchaseResultCode()
 * and getPurchaseResultData().
 */
public class StoreBillingService extends Service {

    /** The action an app binds to the billing service with. */
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";

    /** The store app's package, which holds the billing service and the purchase screen. */
    public static final String STORE_PACKAGE = "com.android.vending";

    /** The action of the purchase screen a buy intent opens. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final int BILLING_RESPONSE_OK = 0;
    private static final int BILLING_RESPONSE_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_ITEM_UNAVAILABLE = 4;
    private static final int BILLING_RESPONSE_DEVELOPER_ERROR = 5;
    private static final int BILLING_RESPONSE_ITEM_ALREADY_OWNED = 7;

    /** SKU, item type, price, price in micros and title of each product the store lists. */
    private static final String[][] PRODUCTS = {
            {"weekly_subscription", "subs", "€0.99", "990000", "Weekly subscription"},
            {"monthly_subscription", "subs", "€2.99", "2990000", "Monthly subscription"},
            {"full_version", "inapp", "€9.99", "9990000", "Full version"}
    };

    /** Item type, SKU, purchase data JSON and signature of each owned purchase. */
    private static final List<String[]> ownedPurchases = new ArrayList<String[]>();

    /** Signature of the purchases that end paid; null while purchases end unpaid. */
    private static String paidSignature;

    /** Package, SKU, item type and developer payload of the last buy intent handed out. */
    private static String[] lastBuy;

    /**
     * Test switch: the user owns this purchase from now on. The SKU is read from the data's
     * "productId".
     */
    public static synchronized void addOwnedPurchase(String itemType, String purchaseData, String signature) {
        String sku = null;
        try {
            sku = new JSONObject(purchaseData).optString("productId", null);
        } catch (JSONException e) {
            // Kept under no SKU: the store hands the data out as it was given.
        }
        ownedPurchases.add(new String[]{itemType, sku, purchaseData, signature});
    }

    /**
     * Test switch: purchases end paid from now on, their data signed with this signature. Null
     * makes them end unpaid again.
     */
    public static synchronized void setPurchasesPaid(String signature) {
        paidSignature = signature;
    }

    /**
     * Back to a user who has paid nothing: no owned purchases, purchases end unpaid.
     */
    public static synchronized void reset() {
        ownedPurchases.clear();
        paidSignature = null;
        lastBuy = null;
    }

    /**
     * The result code the purchase screen of the last buy intent ends with: RESULT_CANCELED while
     * purchases end unpaid, RESULT_OK once a test made them paid.
     */
    public static synchronized int getPurchaseResultCode() {
        return paidSignature != null && lastBuy != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /**
     * The data Intent the purchase screen of the last buy intent ends with: response code 1 (user
     * cancelled) while purchases end unpaid; once paid, response code 0 with the purchase data and
     * signature, and the purchase is owned from then on.
     */
    public static synchronized Intent getPurchaseResultData() {
        Intent data = new Intent();
        // The outcome is set by setPurchasesPaid, not by anything the user does on the store's
        // screen; while it is unset, every purchase ends as cancelled.
        if (paidSignature == null || lastBuy == null) {
            data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_USER_CANCELED);
            return data;
        }
        String purchaseData = buildPurchaseData(lastBuy[0], lastBuy[1], lastBuy[3]);
        if (findOwned(lastBuy[2], lastBuy[1]) == null) {
            ownedPurchases.add(new String[]{lastBuy[2], lastBuy[1], purchaseData, paidSignature});
        }
        data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_OK);
        data.putExtra("INAPP_PURCHASE_DATA", purchaseData);
        data.putExtra("INAPP_DATA_SIGNATURE", paidSignature);
        return data;
    }

    private static String buildPurchaseData(String packageName, String sku, String developerPayload) {
        JSONObject json = new JSONObject();
        try {
            // The order id and token come from the SKU alone, so repeat purchases of one SKU share
            // them, whereas the store issues each purchase its own.
            json.put("orderId", "GPA.0000-" + sku);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", "token." + sku);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static String[] findProduct(String sku, String type) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(sku) && product[1].equals(type)) {
                return product;
            }
        }
        return null;
    }

    private static String[] findOwned(String type, String sku) {
        for (String[] purchase : ownedPurchases) {
            if (type.equals(purchase[0]) && sku != null && sku.equals(purchase[1])) {
                return purchase;
            }
        }
        return null;
    }

    private static boolean isSupported(int apiVersion, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BillingBinder();
    }

    /**
     * The service's answers to the billing calls.
     */
    private class BillingBinder extends IInAppBillingService.Stub {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return isSupported(apiVersion, type) ? BILLING_RESPONSE_OK : BILLING_RESPONSE_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            if (!isSupported(apiVersion, type)) {
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_BILLING_UNAVAILABLE);
                return result;
            }
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null) {
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_DEVELOPER_ERROR);
                return result;
            }
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skus) {
                String[] product = findProduct(sku, type);
                if (product == null) {
                    continue;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("productId", product[0]);
                    json.put("type", product[1]);
                    json.put("price", product[2]);
                    json.put("price_amount_micros", Long.parseLong(product[3]));
                    // The currency is always EUR, whatever the user's country, whereas the store
                    // prices in the user's own currency.
                    json.put("price_currency_code", "EUR");
                    json.put("title", product[4]);
                    json.put("description", product[4]);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                details.add(json.toString());
            }
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            synchronized (StoreBillingService.class) {
                if (!isSupported(apiVersion, type)) {
                    result.putInt("RESPONSE_CODE", BILLING_RESPONSE_BILLING_UNAVAILABLE);
                    return result;
                }
                if (findProduct(sku, type) == null) {
                    result.putInt("RESPONSE_CODE", BILLING_RESPONSE_ITEM_UNAVAILABLE);
                    return result;
                }
                if (findOwned(type, sku) != null) {
                    result.putInt("RESPONSE_CODE", BILLING_RESPONSE_ITEM_ALREADY_OWNED);
                    return result;
                }
                lastBuy = new String[]{packageName, sku, type, developerPayload == null ? "" : developerPayload};
            }
            Intent purchaseScreen = new Intent(ACTION_PURCHASE);
            purchaseScreen.setPackage(STORE_PACKAGE);
            purchaseScreen.putExtra("packageName", packageName);
            purchaseScreen.putExtra("sku", sku);
            purchaseScreen.putExtra("type", type);
            PendingIntent buyIntent = PendingIntent.getActivity(StoreBillingService.this, 0, purchaseScreen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_OK);
            result.putParcelable("BUY_INTENT", buyIntent);
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            if (!isSupported(apiVersion, type)) {
                result.putInt("RESPONSE_CODE", BILLING_RESPONSE_BILLING_UNAVAILABLE);
                return result;
            }
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (StoreBillingService.class) {
                for (String[] purchase : ownedPurchases) {
                    if (type.equals(purchase[0])) {
                        skus.add(purchase[1]);
                        data.add(purchase[2]);
                        signatures.add(purchase[3]);
                    }
                }
            }
            result.putInt("RESPONSE_CODE", BILLING_RESPONSE_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    }
}
