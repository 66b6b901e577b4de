// Stand-in for the Amazon Mobile Ads SDK's AdSize: only the banner size the app uses.
package com.amazon.device.ads;

public class AdSize {

    /** Banner, 320x50. */
    public static final AdSize SIZE_320x50 = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
