package com.prinolor.nocopyrightsounds.scentity;

/**
 * A row of the sc_playlist_track table, linking a playlist to a track id. id is 0 until the row
 * is stored.
 */
public class ScPlaylistTrack {

    private long id;
    private long playlistId;
    private String trackId;
    private long trackRowId;
    private int indexNum;

    public long getId() {
        return id;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public long getTrackRowId() {
        return trackRowId;
    }

    public void setTrackRowId(long trackRowId) {
        this.trackRowId = trackRowId;
    }

    public int getIndexNum() {
        return indexNum;
    }

    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }
}
