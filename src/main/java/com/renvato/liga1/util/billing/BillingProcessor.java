/*
 * Wraps the store's billing service in an object that is set up once and then serves inventory
 * queries, price lookups and purchases. startSetup binds to the service and, once it connects,
 * records whether subscriptions are supported. queryInventoryAsync and purchase throw
 * BillingException until setup has succeeded. A purchase goes out through purchase and comes back
 * through handleActivityResult, which pairs it with one stored listener and request code, so only
 * one purchase can be awaited at a time. Item types learned from detail queries are cached in
 * skuTypes and pick the type of later purchases. dispose ends everything and silences callbacks
 * still on their way.
 */
package com.renvato.liga1.util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to the store's in-app billing service (API version 3): binds to it, queries the owned
 * purchases and the products' details, starts purchases and reads their results. Every purchase's
 * signature is checked against the licence key; a purchase that does not verify does not count.
 * Results are delivered on the main thread.
 */
public class BillingProcessor {

    /**
     * Zero and the small positive codes are values the store itself returns. The negative codes
     * come only from this class, for failures on the device's side such as a remote exception, an
     * unparsable reply or a signature that does not verify. The OK code is package-visible because
     * BillingResult compares against it.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_REMOTE_EXCEPTION = -1001;
    private static final int BILLING_RESPONSE_RESULT_BAD_RESPONSE = -1002;
    private static final int BILLING_RESPONSE_RESULT_VERIFICATION_FAILED = -1003;
    private static final int BILLING_RESPONSE_RESULT_SEND_INTENT_FAILED = -1004;
    private static final int BILLING_RESPONSE_RESULT_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int BILLING_RESPONSE_RESULT_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Passed on every service call; setup asks isBillingSupported with it once per item type.
     */
    private static final int API_VERSION = 3;
    private static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String BILLING_SERVICE_PACKAGE = "com.android.vending";

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private final Context context;
    private final String licenceKey;

    /**
     * Set when the service connects and cleared on disconnect and on dispose. getSkuPrice and
     * purchase copy it into a local before their remote calls, so all the calls of one operation
     * go to the same binder.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * True only once onServiceConnected has passed the in-app support check; dispose clears it.
     */
    private boolean setupDone;
    /**
     * Decides whether findSkuDetails and InventoryTask try the subscription type at all, and
     * whether purchase refuses a SKU cached as a subscription.
     */
    private boolean subscriptionsSupported;
    /**
     * Never reset once set. After dispose, a service connection or a finished inventory task
     * reports nothing, and a later startSetup can bind but never reaches its listener.
     */
    private boolean disposed;

    /** Item type of each SKU the store has given details for. */
    private final Map<String, String> skuTypes = new ConcurrentHashMap<String, String>();

    /**
     * Meaningful only while purchaseListener is non-null. Together they hold the one purchase
     * being awaited, and a second purchase call replaces both, so the first listener is never
     * told.
     */
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    /**
     * Called when setup has finished, successfully or not.
     */
    public interface BillingInitListener {
        void onSetupFinished(BillingResult result);
    }

    /**
     * Called on the main thread when an inventory query has finished.
     */
    public interface BillingInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    /**
     * Called when a purchase has ended. The purchase is null unless the result is a success.
     */
    public interface PurchaseListener {
        void onPurchaseResult(BillingResult result, PurchaseInfo purchase);
    }

    /**
     * Thrown when an operation is asked for before setup has succeeded or after dispose.
     */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    /**
     * The licence key is the app's Base64-encoded X.509 RSA public key from the store.
     */
    public BillingProcessor(Context context, String licenceKey) {
        this.context = context;
        this.licenceKey = licenceKey;
    }

    /**
     * Binds to the store's billing service and checks that it supports in-app items. The listener
     * hears of a failure at once when no billing service is installed.
     */
    public void startSetup(final BillingInitListener listener) {
        // Kept in a field so that dispose can unbind the same object that was bound.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose leaves service unset and the listener
                // silent.
                if (disposed) return;
                // asInterface gives null for a null binder, and that case ends setup as
                // unavailable.
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onSetupFinished(new BillingResult(response, "In-app billing not supported."));
                        return;
                    }
                    // A failed subscription check does not fail setup; it only turns off
                    // subscription queries and purchases.
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_REMOTE_EXCEPTION, "RemoteException during setup."));
                    return;
                }
                // Set before the listener runs, so the listener may start an inventory query or a
                // purchase straight away.
                setupDone = true;
                listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // setupDone stays true, but checkSetupDone also requires a service.
                // queryInventoryAsync and purchase therefore throw until onServiceConnected runs
                // again, which repeats the support checks and calls the setup listener once more.
                service = null;
            }
        };

        Intent serviceIntent = new Intent(BILLING_SERVICE_ACTION);
        // Restricting the intent to the store's package means no other app's service with the same
        // action can be bound.
        serviceIntent.setPackage(BILLING_SERVICE_PACKAGE);
        // bindService is tried only when the package manager resolves at least one service for the
        // intent. A false return from bindService also counts as unavailable.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()
                && context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            return;
        }
        // Cleared so that dispose does not try to unbind a connection that was never bound.
        serviceConnection = null;
        listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Queries the owned purchases of both item types in the background and, when details is true,
     * the details of the given in-app and subscription SKUs (either list may be null).
     */
    public void queryInventoryAsync(boolean details, List<String> itemSkus, List<String> subscriptionSkus,
                                    BillingInventoryListener listener) throws BillingException {
        checkSetupDone("queryInventory");
        // The task gets the service as it is now, so its remote calls use that binder even if the
        // field changes later. dispose only stops the result from reaching the listener.
        new InventoryTask(service, details, itemSkus, subscriptionSkus, listener).execute();
    }

    /**
     * Asks the store for the price of one SKU, in-app first, then as a subscription. Returns null
     * when the store lists no such product or cannot be reached.
     */
    public String getSkuPrice(String packageName, String sku) {
        // Runs on the caller's thread and makes up to two blocking remote queries, in-app first
        // and then subscription. A remote or parse failure returns null, just as an unknown SKU
        // does. The type it finds is cached for purchase as a side effect.
        IInAppBillingService s = service;
        if (!setupDone || s == null) return null;
        try {
            SkuDetails details = findSkuDetails(s, packageName, sku);
            return details == null ? null : details.getPrice();
        } catch (RemoteException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Opens the store's purchase screen for the SKU. Its result reaches the listener through
     * handleActivityResult, which the activity calls from onActivityResult.
     */
    public void purchase(Activity activity, String sku, int requestCode, PurchaseListener listener) throws BillingException {
        // Throws before the listener is touched; every later failure goes to the listener instead,
        // with a null purchase.
        checkSetupDone("purchase");
        IInAppBillingService s = service;
        String packageName = context.getPackageName();
        try {
            // May make one or two remote queries here when the SKU's type is not cached yet. A SKU
            // the store does not list is treated as in-app.
            String itemType = getItemType(s, packageName, sku);
            if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
                listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
                return;
            }
            // The developer payload sent is an empty string.
            Bundle buyIntentBundle = s.getBuyIntent(API_VERSION, packageName, sku, itemType, "");
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseResult(new BillingResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // Stored before launching the screen, so that handleActivityResult, which the activity
            // calls later, can match the result to this listener.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that no later result with the same request code is taken for this failed
            // launch. The remote and JSON failures below happen before the listener is stored.
            purchaseListener = null;
            listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        } catch (JSONException e) {
            listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_BAD_RESPONSE, "Bad SKU details from the store."), null);
        }
    }

    /**
     * Reads the result of the purchase screen and tells the purchase's listener. Returns false when
     * the result is not for the purchase in progress.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and any result when no purchase is awaited (including
        // after dispose), are left for the caller to handle.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        PurchaseListener listener = purchaseListener;
        // Cleared before any callback, so each purchase is reported exactly once, even if the
        // listener starts a new purchase from inside its callback.
        purchaseListener = null;

        if (data == null) {
            listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }
        // An intent without extras gives a null bundle, which getResponseCode counts as OK, so the
        // outcome then rests on resultCode alone.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);

        // A success needs all of these: RESULT_OK, an OK store code, both purchase data and
        // signature present, a signature that verifies, and purchase JSON with a productId.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_UNKNOWN_PURCHASE_RESPONSE, "Purchase data or signature missing."), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_VERIFICATION_FAILED, "Signature verification failed."), null);
                return true;
            }
            try {
                listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success."), new PurchaseInfo(purchaseData));
            } catch (JSONException e) {
                listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // With RESULT_OK and a store error code, the store's code is passed through unchanged.
            listener.onPurchaseResult(new BillingResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Example: a cancel with no RESPONSE_CODE extra gives response 0 and is reported as
            // USER_CANCELED, code 1. A cancel carrying the store's code 3 is reported as 3.
            int cancelResponse = response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response;
            listener.onPurchaseResult(new BillingResult(cancelResponse, "Purchase cancelled."), null);
        } else {
            listener.onPurchaseResult(new BillingResult(BILLING_RESPONSE_RESULT_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Unbinds from the billing service. Results still under way are dropped.
     */
    public void dispose() {
        // From here on, operations throw and pending setup or inventory callbacks return early;
        // the processor stays unusable afterwards.
        setupDone = false;
        disposed = true;
        purchaseListener = null;
        // serviceConnection is null when setup never ran or the bind was not made, so unbind is
        // only called for a connection that was bound.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
    }

    private void checkSetupDone(String operation) throws BillingException {
        // Both checks are needed, because setupDone alone stays true across a service disconnect.
        if (!setupDone || service == null) {
            throw new BillingException("Billing is not set up, cannot perform " + operation + ".");
        }
    }

    /**
     * True only when the signature is the licence key's SHA1withRSA signature of the data. An
     * empty or invalid licence key verifies nothing.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty licence key, data or signature is rejected before any crypto runs.
        if (TextUtils.isEmpty(licenceKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Malformed Base64 in the key or the signature throws IllegalArgumentException, which
            // is caught below as a failed verification.
            byte[] keyBytes = Base64.decode(licenceKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // The signature covers the UTF-8 bytes of the data exactly as the string came from the
            // store.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return false;
        } catch (GeneralSecurityException e) {
            return false;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * The store's response code in the bundle; a bundle without one counts as OK.
     */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle, such as missing extras on a result intent, also counts as OK.
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Integer) return (Integer) code;
        // The code may arrive as an Integer or a Long; a Long is narrowed to int, so a Long 3
        // becomes 3.
        if (code instanceof Long) return (int) ((Long) code).longValue();
        // Any other type, such as a String, is treated as a bad reply.
        return BILLING_RESPONSE_RESULT_BAD_RESPONSE;
    }

    /**
     * The SKU's item type as the store has listed it; asks the store when it is not known yet.
     */
    private String getItemType(IInAppBillingService s, String packageName, String sku) throws RemoteException, JSONException {
        // A SKU the store lists under neither type gets no cache entry, so each purchase of it
        // asks the store again.
        if (!skuTypes.containsKey(sku)) {
            findSkuDetails(s, packageName, sku);
        }
        String itemType = skuTypes.get(sku);
        return itemType != null ? itemType : ITEM_TYPE_INAPP;
    }

    /**
     * The store's details of the SKU, looked for as an in-app item first, then as a subscription;
     * null when the store lists no such product. querySkuDetails records the type it was found as.
     */
    private SkuDetails findSkuDetails(IInAppBillingService s, String packageName, String sku)
            throws RemoteException, JSONException {
        // The subscription query also runs when the in-app query returned an error code, since
        // fetchSkuDetails returns null for an error and for no match alike.
        SkuDetails details = fetchSkuDetails(s, packageName, ITEM_TYPE_INAPP, sku);
        if (details == null && subscriptionsSupported) {
            details = fetchSkuDetails(s, packageName, ITEM_TYPE_SUBS, sku);
        }
        return details;
    }

    private SkuDetails fetchSkuDetails(IInAppBillingService s, String packageName, String itemType, String sku)
            throws RemoteException, JSONException {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        int response = querySkuDetails(s, packageName, itemType, Collections.singletonList(sku), details);
        // An error code and an empty list both give null, so callers cannot tell an unknown SKU
        // from a failed query.
        if (response != BILLING_RESPONSE_RESULT_OK || details.isEmpty()) return null;
        return details.get(0);
    }

    /**
     * Adds the store's details of the SKUs under the item type to out and returns the store's
     * response code.
     */
    private int querySkuDetails(IInAppBillingService s, String packageName, String itemType, List<String> skus,
                                List<SkuDetails> out) throws RemoteException, JSONException {
        // A null or empty SKU list needs no remote call and counts as OK. An inventory query with
        // details but no SKUs of a type therefore adds no details for that type.
        if (skus == null || skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        // Copied into an ArrayList because the Bundle stores string lists only of that type.
        query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(skus));
        Bundle skuDetails = s.getSkuDetails(API_VERSION, packageName, itemType, query);
        int response = getResponseCode(skuDetails);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> detailsList = skuDetails.getStringArrayList(DETAILS_LIST);
        if (detailsList == null) return BILLING_RESPONSE_RESULT_BAD_RESPONSE;
        for (String json : detailsList) {
            SkuDetails details = new SkuDetails(json);
            // The type is cached under the productId the store returned. Details parsed before a
            // JSONException stay in out and in the cache.
            skuTypes.put(details.getSku(), itemType);
            out.add(details);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Adds the owned purchases of the item type whose signatures verify to the inventory and
     * returns the store's response code.
     */
    private int queryPurchases(IInAppBillingService s, Inventory inventory, String itemType) throws RemoteException, JSONException {
        String packageName = context.getPackageName();
        // A null token requests the first page.
        String continuationToken = null;
        do {
            Bundle owned = s.getPurchases(API_VERSION, packageName, itemType, continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> dataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            // The two lists are paired by index, so a missing list or a length mismatch fails the
            // whole query.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return BILLING_RESPONSE_RESULT_BAD_RESPONSE;
            }
            for (int i = 0; i < dataList.size(); i++) {
                // Purchases whose signature does not verify are skipped without an error. A second
                // purchase with the same productId replaces the first in the inventory.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new PurchaseInfo(dataList.get(i)));
                }
            }
            // A missing or empty token ends the loop. Example: a first page with a token and a
            // second page without one make two getPurchases calls.
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuationToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Runs an inventory query off the main thread and hands its result to the listener on the
     * main thread, unless the processor was disposed meanwhile.
     */
    private class InventoryTask extends AsyncTask<Void, Void, BillingResult> {
        private final IInAppBillingService s;
        private final boolean details;
        private final List<String> itemSkus;
        private final List<String> subscriptionSkus;
        private final BillingInventoryListener listener;
        /**
         * Built on the background thread and handed to the listener in onPostExecute even on
         * failure. In that case it may hold purchases from queries that ran before the error.
         */
        private final Inventory inventory = new Inventory();

        InventoryTask(IInAppBillingService s, boolean details, List<String> itemSkus, List<String> subscriptionSkus,
                      BillingInventoryListener listener) {
            this.s = s;
            this.details = details;
            this.itemSkus = itemSkus;
            this.subscriptionSkus = subscriptionSkus;
            this.listener = listener;
        }

        @Override
        protected BillingResult doInBackground(Void... params) {
            String packageName = context.getPackageName();
            List<SkuDetails> skuDetails = new ArrayList<SkuDetails>();
            try {
                int response = queryPurchases(s, inventory, ITEM_TYPE_INAPP);
                if (response == BILLING_RESPONSE_RESULT_OK && details) {
                    response = querySkuDetails(s, packageName, ITEM_TYPE_INAPP, itemSkus, skuDetails);
                }
                // subscriptionsSupported is read when the task runs, not when it was created.
                if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                    response = queryPurchases(s, inventory, ITEM_TYPE_SUBS);
                    if (response == BILLING_RESPONSE_RESULT_OK && details) {
                        response = querySkuDetails(s, packageName, ITEM_TYPE_SUBS, subscriptionSkus, skuDetails);
                    }
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new BillingResult(response, "Error refreshing inventory.");
                }
            } catch (RemoteException e) {
                return new BillingResult(BILLING_RESPONSE_RESULT_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                return new BillingResult(BILLING_RESPONSE_RESULT_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            // Details reach the inventory only when every query succeeded. A failed result can
            // still carry purchases but never details.
            for (SkuDetails d : skuDetails) {
                inventory.addSkuDetails(d);
            }
            return new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        }

        @Override
        protected void onPostExecute(BillingResult result) {
            // onPostExecute runs on the main thread; after dispose the listener is not called at
            // all.
            if (disposed) return;
            listener.onQueryInventoryFinished(result, inventory);
        }
    }
}
