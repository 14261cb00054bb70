package com.prinolor.nocopyrightsounds.presenter;

import com.prinolor.nocopyrightsounds.view.BottomPlayerView;

/**
 * The mini player bar: shows the playing track and forwards its buttons to the player service.
 */
public interface BottomPlayerPresenter {
    void setBottomPlayerView(BottomPlayerView bottomPlayerView);

    void showPlayingTrack();

    void onClickPlayPauseButton();

    void onClickNextButton();

    void onClickPrevButton();
}
