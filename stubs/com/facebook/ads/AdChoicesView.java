// Stand-in for the Facebook Audience Network SDK's AdChoicesView: a view showing the text
// "AdChoices"; tapping it does nothing.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    /**
     * The ad and expandable arguments are ignored.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
