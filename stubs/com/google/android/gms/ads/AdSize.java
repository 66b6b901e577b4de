// Stand-in for the AdMob SDK's AdSize: only the three sizes the app uses, under its short names.
package com.google.android.gms.ads;

public final class AdSize {

    /** Banner, 320x50. */
    public static final AdSize a = new AdSize(320, 50);

    /** Large banner, 320x100. */
    public static final AdSize c = new AdSize(320, 100);

    /** Medium rectangle, 300x250. */
    public static final AdSize e = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
