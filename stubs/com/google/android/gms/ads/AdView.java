// Stand-in for the AdMob SDK's AdView: no network; the banner is a view showing the text "Ad", and
// a load answers on the main looper as loaded, or as failed while failLoads is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView {

    /** While true, every banner load reports failure (error code 3, no fill) instead of loading. */
    public static boolean failLoads = false;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
    }

    /**
     * Stored but never read: the banner keeps the same size and text whatever size is set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports the result to the listener set at the time the answer is posted. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (failLoads) {
                    adListener.onAdFailedToLoad(3);
                } else {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
