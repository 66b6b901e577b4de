// Stand-in for the Amazon Mobile Ads SDK's DefaultAdListener: an AdListener whose callbacks do
// nothing.
package com.amazon.device.ads;

public class DefaultAdListener implements AdListener {

    @Override
    public void onAdExpanded(Ad ad) {
    }

    @Override
    public void onAdCollapsed(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    @Override
    public void onAdDismissed(Ad ad) {
    }
}
