// Stand-in for the Amazon Mobile Ads SDK's AdError: the stand-in ads never fail, so it carries
// nothing.
package com.amazon.device.ads;

public class AdError {
}
