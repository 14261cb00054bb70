/*
 * Contract for a player-side track list: its RecyclerView and whether the view is ready.
 */
package com.prinolor.nocopyrightsounds.view;

import android.support.v7.widget.RecyclerView;

public interface LeftPlayerView {
    RecyclerView getRvMusic();

    boolean isViewInitialized();
}
