/*
 * Contract for a track list with a per-track option pane: access to the list and refresh layout, a
 * progress indicator, opening or hiding the pane for a track, and its favorite icon and label.
 */
package com.prinolor.nocopyrightsounds.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinolor.nocopyrightsounds.entity.Track;

public interface MusicWithOptionView {

    RecyclerView getRvMusic();

    SwipeRefreshLayout getSwipeRefreshLayout();

    void showProgress();

    void hideProgress();

    boolean isShowingOptionView();

    void hideOptionView();

    void showOptionView(Track track);

    View getOptionViewPane();

    /**
     * Takes a drawable resource id, while setOptionFavoriteText takes ready text rather than a
     * string id.
     */
    void setOptionFavoriteImage(int drawableId);

    void setOptionFavoriteText(String favorite);

}
