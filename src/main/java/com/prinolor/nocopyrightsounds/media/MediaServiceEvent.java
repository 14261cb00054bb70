/*
 * Reports what the player service did to the UI through an action code. With ACTION_CHANGE_TRACK
 * it also carries the newly selected track, posted before that track finishes preparing.
 */
package com.prinolor.nocopyrightsounds.media;

import com.prinolor.nocopyrightsounds.entity.Track;

public class MediaServiceEvent {

    public static final int ACTION_START = 0;
    public static final int ACTION_STOP = 1;
    public static final int ACTION_PAUSE = 2;
    public static final int ACTION_BUFFER = 3;
    public static final int ACTION_CHANGE_TRACK = 4;

    private int action;
    /**
     * Set only together with ACTION_CHANGE_TRACK; it stays null for the other actions.
     */
    private Track track;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
