/*
 * Contract for a bottom player bar: setting up its controls, showing track and playback state,
 * exposing the bar and setting a menu option.
 */
package com.prinolor.nocopyrightsounds.view;

import android.view.View;

import com.prinolor.nocopyrightsounds.entity.Track;

public interface BottomPlayerView {
    void initBottomPlayerControl(View rootView);

    void showBottomPlayerInfo(Track track);

    void showBottomPlayerState(int state);

    View getLayoutPlayer();

    void setMenuOption2(int drawableId, int stringId);
}
