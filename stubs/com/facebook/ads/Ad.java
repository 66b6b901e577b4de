// Stand-in for the Facebook Audience Network SDK's Ad: the ad a listener callback is about.
package com.facebook.ads;

/**
 * Empty here; the SDK's Ad also declares methods such as loadAd and destroy.
 */
public interface Ad {
}
