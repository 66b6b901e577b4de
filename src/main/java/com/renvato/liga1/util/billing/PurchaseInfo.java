/*
 * Keeps only the productId field of the purchase JSON. Construction throws JSONException when that
 * field is missing or the text is not a JSON object.
 */
package com.renvato.liga1.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store describes it in its purchase data JSON. Only purchases whose signature
 * verified are handed out.
 */
public class PurchaseInfo {
    private final String productId;

    PurchaseInfo(String json) throws JSONException {
        productId = new JSONObject(json).getString("productId");
    }

    /**
     * The SKU that was bought.
     */
    public String getProductId() {
        return productId;
    }
}
