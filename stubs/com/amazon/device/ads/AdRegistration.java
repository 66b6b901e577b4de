// Stand-in for the Amazon Mobile Ads SDK's AdRegistration: no network; the app key and the two
// debug switches are taken and ignored.
package com.amazon.device.ads;

public class AdRegistration {

    public static void setAppKey(String appKey) {
    }

    /** One of the SDK's two debug switches (logging, test ads); ignored here. */
    public static void a(boolean enable) {
    }

    /** The other of the SDK's two debug switches; ignored here. */
    public static void b(boolean enable) {
    }
}
