/*
 * Stand-in for the Facebook Audience Network SDK: no served version has both
 * AdListener.onLoggingImpression and NativeAd.getAdTitle, which the app uses. It holds only the
 * members the app calls and never fills: every load reports onError.
 */
package com.facebook.ads;

public class AdError {
    /** The only error this stand-in reports. */
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
