/*
 * Contract for the track detail screen, extending the bottom player contract with getters for the
 * playback buttons, an option pane for a track, seek bar and time labels, a page indicator, and
 * the fragment manager and ViewPager for paged content.
 */
package com.prinolor.nocopyrightsounds.view;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.prinolor.nocopyrightsounds.entity.Track;

public interface DetailView extends FullBottomPlayerView {

    View getViewPrev();

    View getViewShuffle();

    View getViewPlayPause();

    View getViewNext();

    View getViewRepeat();

    ImageView getImageShuffle();

    ImageView getImageRepeat();

    boolean isShowingOptionView();

    void hideOptionView();

    void showOptionView(Track track);

    View getOptionViewPane();

    void displayTrackInfo(Track track);

    void displayPageIndicator(int position);

    /**
     * Takes a ready-formatted duration string; the caller does the formatting.
     */
    void setPlayStart(String duration);

    void setPlayEnd(String duration);

    void setSeekBarMax(int max);

    void setSeekBarProgress(int progress);

    FragmentManager getViewFragmentManager();

    ViewPager getViewPager();

}
