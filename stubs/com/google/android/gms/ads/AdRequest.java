// Stand-in for the AdMob SDK's AdRequest: carries nothing, since the stand-in ads load without a
// request to any server.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /** Takes a device id that would get test ads; the stand-in serves only plain ads anyway. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
