// Stand-in for the Facebook Audience Network SDK's NativeAd: no network; a load answers on the main
// looper as loaded, with plain texts and, for the icon and the cover image, solid bitmaps made in
// code (handed out as bitmaps, where the SDK hands out download addresses).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {

    private final String placementId;
    private AdListener adListener;
    private Image adIcon;
    private Image adCoverImage;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        // Every load succeeds without the network, and placementId is never read.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adIcon = new Image(solidBitmap(64, 64, Color.DKGRAY));
                adCoverImage = new Image(solidBitmap(191, 100, Color.LTGRAY));
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return "Ad title";
    }

    public String getAdBody() {
        return "Ad text";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    /** Null until the ad has loaded. */
    public Image getAdIcon() {
        return adIcon;
    }

    /** Null until the ad has loaded. */
    public Image getAdCoverImage() {
        return adCoverImage;
    }

    /** The SDK makes the view open the ad when tapped; the stand-in's ad leads nowhere. */
    public void registerViewForInteraction(View view) {
    }

    private static Bitmap solidBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** An image of the ad. */
    public static class Image {

        private final Bitmap bitmap;

        Image(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
