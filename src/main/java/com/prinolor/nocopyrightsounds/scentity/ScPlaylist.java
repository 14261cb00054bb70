package com.prinolor.nocopyrightsounds.scentity;

import java.util.List;

/**
 * A row of the sc_playlist table, plus the track ids MusicService loads for it. durationSec starts
 * at -1, meaning "not set": ScPlaylistDao.update writes duration_sec only when it is >= 0, so an
 * update built from a new object, such as a rename, keeps the stored duration.
 */
public class ScPlaylist {

    private long id;
    private int playlistType;
    private String title;
    private String artworkURL;
    private int durationSec = -1;
    private long createdAt;
    private int indexNum;
    private List<String> trackIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPlaylistType() {
        return playlistType;
    }

    public void setPlaylistType(int playlistType) {
        this.playlistType = playlistType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtworkURL() {
        return artworkURL;
    }

    public void setArtworkURL(String artworkURL) {
        this.artworkURL = artworkURL;
    }

    public int getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(int durationSec) {
        this.durationSec = durationSec;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }

    public List<String> getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(List<String> trackIds) {
        this.trackIds = trackIds;
    }
}
