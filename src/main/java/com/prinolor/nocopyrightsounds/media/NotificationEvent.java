package com.prinolor.nocopyrightsounds.media;

import com.prinolor.nocopyrightsounds.entity.Track;

/**
 * Posted by MediaPlayerService for the media notification. Type 0 shows or updates it for the
 * track in the given player state (MediaPlayerService.STATE_*); type 1 dismisses it, with no track.
 */
public class NotificationEvent {

    private int type;
    private Track track;
    private int state;

    public NotificationEvent(int type, Track track, int state) {
        this.type = type;
        this.track = track;
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public Track getTrack() {
        return track;
    }

    public int getState() {
        return state;
    }
}
