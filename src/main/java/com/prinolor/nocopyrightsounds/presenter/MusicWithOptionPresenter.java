package com.prinolor.nocopyrightsounds.presenter;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.prinolor.nocopyrightsounds.view.MusicWithOptionView;

/**
 * A paged track list with an option pane. It is also the list's pull-to-refresh listener.
 */
public interface MusicWithOptionPresenter extends SwipeRefreshLayout.OnRefreshListener {
    void initView();

    void initData();

    void refreshData();

    void setMusicWithOptionView(MusicWithOptionView musicWithOptionView);

    /**
     * Returns true when it handled Back itself.
     */
    boolean onBackPressed();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void setMusicType(int musicType);

    void setGenre(String genre);

    void setLimit(int limit);

    void onDestroy();

    void registerMediaEvent();

    void unregisterMediaEvent();

    void unbindService();
}
