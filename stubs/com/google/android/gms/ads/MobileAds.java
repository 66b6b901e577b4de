// Stand-in for the AdMob SDK's MobileAds: no network; initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Takes the app id; the stand-in needs no set-up. */
    public static void initialize(Context context, String applicationId) {
    }
}
