/*
 * STAND-IN, not Google's library: com.google.android.gms.ads is served by no registry here and the ad
 * service is not rebuilt. Only the members that SMDCodeDroidActivity calls; a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {
        /**
         * Ignores the id; the real builder records test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
