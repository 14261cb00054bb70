/*
 * Stand-in for the Facebook Audience Network SDK: no served version has both
 * AdListener.onLoggingImpression and NativeAd.getAdTitle, which the app uses. It holds only the
 * members the app calls and never fills: every load reports onError.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * An empty banner. loadAd() posts the no-fill error on the main looper and delivers it to the
 * listener set by then: SearchActivity sets its listener right after calling loadAd().
 */
public class AdView extends RelativeLayout implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Nothing was loaded, so there is nothing to release. */
    public void destroy() {
    }
}
