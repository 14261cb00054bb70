/*
 * Contract for a playlist list with an options pane per playlist: access to the list and refresh
 * layout, a progress indicator, showing or hiding the pane for one playlist, and three menu
 * entries each set from a drawable and a string resource id.
 */
package com.prinolor.nocopyrightsounds.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinolor.nocopyrightsounds.entity.Playlist;

public interface PlaylistWithOptionView {
    RecyclerView getRvPlaylist();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void showProgress();

    void hideProgress();

    void showOptionView(Playlist playlist);

    boolean isShowingOptionView();

    void hideOptionView();

    View getOptionView();

    void setMenuOption1(int drawableResId, int stringResId);

    void setMenuOption2(int drawableResId, int stringResId);

    void setMenuOption3(int drawableResId, int stringResId);
}
