/*
 * Callback that hands a loaded native ad and its icon and cover bitmaps to the code that shows it.
 */
package com.renvato.liga1.advertising;

import android.graphics.Bitmap;

import com.facebook.ads.NativeAd;

/**
 * Receives a loaded native ad together with its icon and cover bitmaps, ready to be shown.
 */
public interface NativeAdListener {

    void onNativeAdReady(NativeAd nativeAd, Bitmap icon, Bitmap cover);
}
