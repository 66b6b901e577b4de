/*
 * Wraps one native ad load. The constructor creates the ad, attaches a load listener and starts
 * loading, and the listener then forwards the ad with its two images.
 */
package com.renvato.liga1.advertising;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Starts loading one native ad for the placement as soon as it is created. When the ad has loaded,
 * its icon and cover bitmaps are taken from it and all three go to the listener, on the main
 * thread.
 */
public class NativeAdPreloader {

    /**
     * Kept in a field, so the ad passed to the listener is the same object this preloader created.
     */
    private final NativeAd nativeAd;
    private final NativeAdListener listener;

    public NativeAdPreloader(Context context, String placementId, NativeAdListener listener) {
        this.listener = listener;

        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                NativeAdPreloader.this.listener.onNativeAdReady(nativeAd, nativeAd.getAdIcon().getBitmap(),
                        nativeAd.getAdCoverImage().getBitmap());
            }
        });
        // Loading starts only after the listener is attached, so even a load that finishes quickly
        // still reaches it.
        nativeAd.loadAd();
    }
}
