// Stand-in for the Amazon Mobile Ads SDK's AdListener, with the SDK's short names a and b for the
// expand and collapse callbacks, which the stand-in ads never call.
package com.amazon.device.ads;

public interface AdListener {

    void a(Ad ad);

    void b(Ad ad);

    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdDismissed(Ad ad);
}
