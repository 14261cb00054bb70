/*
 * Contract for the local music list, exposing its RecyclerView and pull-to-refresh layout to a
 * caller.
 */
package com.prinolor.nocopyrightsounds.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

public interface LocalMusicView {
    RecyclerView getRvMusic();

    SwipeRefreshLayout getSwipeRefreshLayout();
}
