package com.prinolor.nocopyrightsounds.presenter;

import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;
import com.prinolor.nocopyrightsounds.view.TrackFavoriteView;

/**
 * The Favorites tab, which has its own mini player bar.
 */
public interface FavoritePresenter extends BottomPlayerPresenter {
    void setTrackFavoriteView(TrackFavoriteView trackFavoriteView);

    void setMusicWithOptionView(MusicWithOptionView musicWithOptionView);

    void loadFavoriteTrack();

    void onDestroy();
}
