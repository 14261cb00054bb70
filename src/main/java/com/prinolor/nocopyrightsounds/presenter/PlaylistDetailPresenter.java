package com.prinolor.nocopyrightsounds.presenter;

import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.view.PlaylistDetailView;

/**
 * The playlist screen. A saved playlist lets the user remove tracks.
 */
public interface PlaylistDetailPresenter {
    void loadPlaylistInfo(Playlist playlist);

    void setView(PlaylistDetailView playlistDetailView);

    void unbindService();

    void setSavedPlaylist(boolean savedPlaylist);
}
