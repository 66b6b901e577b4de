/*
 * Created only inside the billing package and read by listeners through isSuccess, isFailure and
 * toString. Any code other than the OK constant counts as a failure, whether it came from the
 * store or from the processor.
 */
package com.renvato.liga1.util.billing;

/**
 * Outcome of a billing operation: the store's response code (0 is success) or one of the
 * processor's own negative codes, with a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingProcessor.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
