package com.prinolor.nocopyrightsounds.presenter;

import com.prinolor.nocopyrightsounds.view.HomeHeaderView;

/**
 * The Home header: the top and hot strips and the genre tiles.
 */
public interface HomeHeaderPresenter {
    void setHomeHeaderView(HomeHeaderView homeHeaderView);

    void initTopList();

    void initHotList();

    void initGenreView();

    void showTopMusic();

    void showHotMusic();
}
