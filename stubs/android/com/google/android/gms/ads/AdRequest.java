package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request (play-services-ads). The served play-services-ads 8.4.0 needs
 * the play-services-basement of its own version, while firebase-messaging brings basement 17, so
 * its NativeExpressAdView cannot be created; these stand-ins never fill.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
