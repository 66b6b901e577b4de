// Stand-in for the Amazon Mobile Ads SDK's AdListener; the stand-in ads never call the expand and
// collapse callbacks.
package com.amazon.device.ads;

public interface AdListener {

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdDismissed(Ad ad);
}
