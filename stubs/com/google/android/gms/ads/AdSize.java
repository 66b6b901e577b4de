// Stand-in for the AdMob SDK's AdSize: only the three sizes the app uses.
package com.google.android.gms.ads;

public final class AdSize {

    /** Banner, 320x50. */
    public static final AdSize BANNER = new AdSize(320, 50);

    /** Large banner, 320x100. */
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    /** Medium rectangle, 300x250. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /**
     * No getters here, unlike the SDK's getWidth and getHeight.
     */
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
