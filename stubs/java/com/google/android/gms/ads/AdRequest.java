package com.google.android.gms.ads;

/**
 * Stand-in for an ad request of the ads service (not available here); it carries nothing.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        /**
         * The id is ignored here, whereas the library's builder adds it to the request's test
         * devices.
         */
        public Builder addTestDevice(String id) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
