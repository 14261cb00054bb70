package com.prinolor.nocopyrightsounds.presenter;

import com.prinolor.nocopyrightsounds.view.HomeHeaderView;

/**
 * The NCS tab header: the top and repost strips.
 */
public interface NcsHeaderPresenter {
    void setHomeHeaderView(HomeHeaderView homeHeaderView);

    void initTopList();

    void initRepostList();

    void showTopMusic();

    void showRepostMusic();
}
