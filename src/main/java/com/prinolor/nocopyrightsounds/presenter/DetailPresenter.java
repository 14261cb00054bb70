/*
 * Declares the player screen's presenter: attaching the view, showing a track, a timer dialog,
 * unbinding and teardown.
 */
package com.prinolor.nocopyrightsounds.presenter;

import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.view.DetailView;

/**
 * The player screen.
 */
public interface DetailPresenter {
    void setView(DetailView detailView);

    void displayTrackInfo(Track track);

    void unbindService();

    void onDestroy();

    void showTimerDialog();
}
