/*
 * Contract for a playlist's detail screen, adding the scroll view, app bar, header, a title setter
 * and a cover display to the track-with-options contract.
 */
package com.prinolor.nocopyrightsounds.view;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinolor.nocopyrightsounds.entity.Playlist;

public interface PlaylistDetailView extends MusicWithOptionView {
    /**
     * Redeclared without change from MusicWithOptionView.
     */
    @Override
    RecyclerView getRvMusic();

    NestedScrollView getScrollView();

    AppBarLayout getAppBarLayout();

    View getHeaderView();

    void displayActionBarTitle(String title);

    void displayPlaylistCover(Playlist playlist);
}
