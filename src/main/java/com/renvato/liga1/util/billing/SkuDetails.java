/*
 * Parses the store's SKU JSON for its productId, which must be present, and its price, which stays
 * null when absent. The SKU getter is package-private because only the billing code keys on it.
 */
package com.renvato.liga1.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them in its SKU details JSON.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        price = o.optString("price", null);
    }

    String getSku() {
        return sku;
    }

    /**
     * The formatted price with its currency sign, e.g. "€2.99".
     */
    public String getPrice() {
        return price;
    }
}
