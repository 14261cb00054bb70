package com.prinolor.nocopyrightsounds.presenter;

import android.support.v4.widget.SwipeRefreshLayout;

import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;

/**
 * The tracks tab of search. It is also the list's pull-to-refresh listener.
 */
public interface SearchMusicPresenter extends SwipeRefreshLayout.OnRefreshListener {
    void setView(MusicWithOptionView musicWithOptionView);

    void initView();

    void refreshData(String keyword);

    /**
     * Returns true when it handled Back itself.
     */
    boolean onBackPressed();
}
