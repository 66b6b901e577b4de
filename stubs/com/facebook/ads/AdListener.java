// Stand-in for the Facebook Audience Network SDK's AdListener: only the load callback, since the
// stand-in ads never fail.
package com.facebook.ads;

public interface AdListener {

    void onAdLoaded(Ad ad);
}
