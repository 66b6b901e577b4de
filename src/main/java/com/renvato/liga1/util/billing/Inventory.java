/*
 * Collects owned purchases and SKU details keyed by SKU. Only the billing package adds to it, and
 * a later entry with the same SKU replaces the earlier one. The maps are unsynchronized: the
 * inventory task fills them on its background thread and hands them to the listener afterwards.
 */
package com.renvato.liga1.util.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and the product details an inventory query found, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    private final Map<String, PurchaseInfo> purchases = new HashMap<String, PurchaseInfo>();

    /**
     * True when the user owns the SKU through a purchase whose signature verified.
     */
    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * Null when the store gave no details for the SKU under the queried item type.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(PurchaseInfo purchase) {
        purchases.put(purchase.getProductId(), purchase);
    }
}
