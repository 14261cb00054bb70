/*
 * Contract for the home header with hot and top music lists: access to both RecyclerViews, hiding
 * their loading indicators and the genre section, and setting section labels from string resource
 * ids.
 */
package com.prinolor.nocopyrightsounds.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public interface HomeHeaderView {

    RecyclerView getRvHotMusic();

    RecyclerView getRvTopMusic();

    void hideHotLoading();

    void hideTopLoading();

    void hideGenreView();

    View getHeaderView();

    LayoutInflater getLayoutInflater();

    void setLabelHot(int stringId);

    void setLabelTop(int stringId);

}
