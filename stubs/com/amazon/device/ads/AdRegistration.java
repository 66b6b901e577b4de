// Stand-in for the Amazon Mobile Ads SDK's AdRegistration: no network; the app key and the two
// debug switches are taken and ignored.
package com.amazon.device.ads;

public class AdRegistration {

    public static void setAppKey(String appKey) {
    }

    /** Debug switch for test ads; ignored here. */
    public static void enableTesting(boolean enable) {
    }

    /** Debug switch for the SDK's logging; ignored here. */
    public static void enableLogging(boolean enable) {
    }
}
