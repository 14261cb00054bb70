package com.prinolor.nocopyrightsounds.presenter;

import com.prinolor.nocopyrightsounds.view.LocalMusicView;

/**
 * The device's own music, which has its own mini player bar.
 */
public interface LocalMusicPresenter extends BottomPlayerPresenter {
    void loadLocalMusic();

    void setLocalMusicView(LocalMusicView localMusicView);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onDestroy();
}
