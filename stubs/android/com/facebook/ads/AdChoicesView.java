/*
 * Stand-in for the Facebook Audience Network SDK: no served version has both
 * AdListener.onLoggingImpression and NativeAd.getAdTitle, which the app uses. It holds only the
 * members the app calls and never fills: every load reports onError.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** An empty AdChoices badge. */
public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
