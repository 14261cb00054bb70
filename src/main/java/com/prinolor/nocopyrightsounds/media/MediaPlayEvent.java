package com.prinolor.nocopyrightsounds.media;

import com.prinolor.nocopyrightsounds.entity.Track;

import java.util.List;

/**
 * Queue command posted on EventBus to MediaPlayerService.onMediaPlayEvent. Modes:
 * 0 replaces the queue with the tracks and plays the first;
 * 1 appends them and, if the player is stopped, plays the queue from its first track;
 * 2 adds them and plays the first given track;
 * 3 removes them, keeping the current track if it stays.
 */
public class MediaPlayEvent {

    private int mode;
    private List<Track> tracks;

    public MediaPlayEvent(int mode, List<Track> tracks) {
        this.mode = mode;
        this.tracks = tracks;
    }

    public int getMode() {
        return mode;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
