// Stand-in for the Amazon Mobile Ads SDK's AdProperties: handed to onAdLoaded, carries nothing.
package com.amazon.device.ads;

public class AdProperties {
}
