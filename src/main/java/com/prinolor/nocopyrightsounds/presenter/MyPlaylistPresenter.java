/*
 * Declares the saved-playlists presenter, which takes a playlist view and loads the user's
 * playlists.
 */
package com.prinolor.nocopyrightsounds.presenter;

import com.prinolor.nocopyrightsounds.view.PlaylistWithOptionView;

/**
 * The user's saved playlists.
 */
public interface MyPlaylistPresenter {
    void loadMyPlaylist();

    void setView(PlaylistWithOptionView playlistWithOptionView);
}
