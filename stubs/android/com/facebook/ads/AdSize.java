/*
 * Stand-in for the Facebook Audience Network SDK: no served version has both
 * AdListener.onLoggingImpression and NativeAd.getAdTitle, which the app uses. It holds only the
 * members the app calls and never fills: every load reports onError.
 */
package com.facebook.ads;

public class AdSize {
    /** A never-filled banner takes no room, so the size carries nothing. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
