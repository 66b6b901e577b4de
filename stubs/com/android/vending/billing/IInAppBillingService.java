// Stand-in for the store's IInAppBillingService contract (version 3), written by hand from the calls
// the billing processor makes: no AIDL proxy, so only an in-process Binder (the one
// StoreBillingService returns) can be reached through Stub.asInterface.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The store's in-app billing service as seen by an app. Each call answers with a response code:
 * directly for isBillingSupported, under "RESPONSE_CODE" in the returned Bundle otherwise.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Returns 0 when the store supports this API version and item type ("inapp" or "subs").
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * Details of the SKUs listed under "ITEM_ID_LIST", as JSON strings under "DETAILS_LIST".
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * A PendingIntent under "BUY_INTENT" that opens the store's purchase screen for the SKU.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * The owned purchases of the type: SKUs, purchase data JSON and signatures in matching lists.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * Base of the service's Binder. It registers itself as its own local interface.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service behind the binder, or null when it is not a local billing service.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IInAppBillingService) {
                return (IInAppBillingService) iin;
            }
            // A binder from another process gives null here, unlike the AIDL-generated Stub, which
            // wraps it in a proxy that makes the calls across processes.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
