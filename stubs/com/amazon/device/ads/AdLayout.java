// Stand-in for the Amazon Mobile Ads SDK's AdLayout: no network; the banner is a view showing the
// text "Ad", and a load answers on the main looper as loaded.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdLayout extends TextView implements Ad {

    private final AdSize adSize;
    private AdListener listener;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
        setText("Ad");
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Returns true: the load has started. */
    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        });
        return true;
    }
}
