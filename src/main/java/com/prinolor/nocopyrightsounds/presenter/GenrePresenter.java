package com.prinolor.nocopyrightsounds.presenter;

import android.support.v7.widget.RecyclerView;

import com.prinolor.nocopyrightsounds.view.GenreView;

/**
 * The genre list. setAdapter must come before loadAllGenres.
 */
public interface GenrePresenter {
    void loadAllGenres();

    void setAdapter(RecyclerView rvGenre);

    void setView(GenreView genreView);
}
