// Stand-in for the Amazon Mobile Ads SDK's InterstitialAd: no network; a load answers on the main
// looper as loaded, and showAd() covers the screen with a dialog showing the text "Ad";
// dismissing it dismisses the ad.
package com.amazon.device.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAd implements Ad {

    private final Context context;
    private AdListener listener;
    private boolean ready = false;

    /** The context must be an activity, since showAd() opens a dialog on it. */
    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Returns true: the load has started. */
    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the loaded ad once and returns whether it showed; it must be loaded again after. */
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;

        TextView label = new TextView(context);
        label.setText("Ad");
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(label);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        dialog.show();
        return true;
    }
}
