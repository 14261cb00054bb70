/*
 * Contract for the favorite tracks list: a caller fetches the RecyclerView, installs an adapter
 * and layout manager on it, and toggles an empty-list message.
 */
package com.prinolor.nocopyrightsounds.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;

public interface TrackFavoriteView {
    RecyclerView getRvTrackFavorite();

    void initRvTrackFavorite(MusicRvAdapter rvAdapter, LinearLayoutManager layoutManager);

    void showEmptyMessage(boolean isEmpty);
}
