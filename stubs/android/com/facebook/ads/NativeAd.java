/*
 * Stand-in for the Facebook Audience Network SDK: no served version has both
 * AdListener.onLoggingImpression and NativeAd.getAdTitle, which the app uses. It holds only the
 * members the app calls and never fills: every load reports onError.
 */
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

/**
 * A native ad that never loads, so its texts and icon are null. The app's only user of it
 * (CloudTrackRecyclerAdapter.fillNativeAd) is never reached.
 */
public class NativeAd implements Ad {

    public static class Image {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    /** There is never an image, so the view is cleared. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    /** A never-filled ad has no interaction to register. */
    public void registerViewForInteraction(View view) {
    }
}
