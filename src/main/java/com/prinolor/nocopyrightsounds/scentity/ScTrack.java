/*
 * Holds one stored track row. fromTrack copies the fields of an app Track into a new row. id,
 * localPath and isFavorite are not set by it and are left for callers. The remaining members are
 * plain accessors with no checks.
 */
package com.prinolor.nocopyrightsounds.scentity;

import com.prinolor.nocopyrightsounds.entity.MiniUser;
import com.prinolor.nocopyrightsounds.entity.Track;

/**
 * A row of the sc_track table. trackType 0 marks an online track, the only kind MusicService adds
 * to playlists, so it is the default. duration is in milliseconds, as in Track.
 */
public class ScTrack {

    private long id;
    /**
     * fromTrack replaces this default with the type of the copied Track.
     */
    private int trackType = 0;
    private String trackId;
    private String title;
    private String userId;
    private String userName;
    private String streamUrl;
    private String localPath;
    private String artworkUrl;
    private int duration;
    /**
     * An int, not a boolean; fromTrack does not set it, so a copied track starts at 0.
     */
    private int isFavorite;

    /**
     * Copies the columns that Track.fromCursor reads back. A null track gives null; a track without
     * a user leaves the user columns null.
     */
    public static ScTrack fromTrack(Track track) {
        // A null track gives a null row, so callers must check the result before using it.
        if (track == null) {
            return null;
        }

        // The new row keeps id 0 until a caller sets it through setId.
        ScTrack rs = new ScTrack();
        // Each of these copies is taken as is, with no check, so a null title or URL stays null in
        // the row.
        rs.setTrackType(track.getTrackType());
        rs.setTrackId(track.getId());
        rs.setTitle(track.getTitle());
        rs.setArtworkUrl(track.getArtworkURL());
        rs.setStreamUrl(track.getStreamURL());
        rs.setDuration(track.getDuration());

        // The user id and name come from the nested user, which may be absent.
        MiniUser mu = track.getMiniUser();
        if (mu != null) {
            rs.setUserId(mu.getId());
            rs.setUserName(mu.getUserName());
        }
        return rs;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }
}
