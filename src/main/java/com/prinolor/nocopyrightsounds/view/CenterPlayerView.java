/*
 * Contract for a central player view that shows track info, starts and stops an animation, reports
 * whether it is initialized and exposes its circular cover and click listener.
 */
package com.prinolor.nocopyrightsounds.view;

import android.view.View;

import com.prinolor.nocopyrightsounds.entity.Track;

import de.hdodenhof.circleimageview.CircleImageView;

public interface CenterPlayerView {
    boolean isViewInitialized();

    void displayTrackInfo(Track track);

    void startAnimation();

    void stopAnimation();

    void setOnClickListener(View.OnClickListener listener);

    CircleImageView getImageCover();
}
