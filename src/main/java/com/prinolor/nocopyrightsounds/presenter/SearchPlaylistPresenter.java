/*
 * Declares the search playlists presenter, which takes a playlist view and reloads results for a
 * keyword.
 */
package com.prinolor.nocopyrightsounds.presenter;

import com.prinolor.nocopyrightsounds.view.PlaylistWithOptionView;

/**
 * The playlists tab of search.
 */
public interface SearchPlaylistPresenter {
    void refreshData(String keyword);

    void setView(PlaylistWithOptionView playlistWithOptionView);
}
