/*
 * A single Gson-parsed class that can hold a user, track or playlist item from a mixed collection,
 * with kind telling which one it is. Fields that belong to the other kinds are absent from the
 * JSON and keep their defaults: null for objects and 0 for numbers. Values are set only by
 * deserialization, since the class has getters and no setters.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class CommonScEntity implements Serializable {

    /**
     * The three kind values this class is built to carry, for callers to test getKind against.
     */
    public static final String KIND_USER = "user",

            KIND_TRACK = "track",

            KIND_PLAYLIST = "playlist";

    @SerializedName("kind")
    private String kind;

    /**
     * Kept as a String, so numeric and text ids read the same way.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("comments_count")
    private int commentsCount;

    @SerializedName("artwork_url")
    private String artworkURL;

    /**
     * Filled for playlist items; track and user items leave it 0.
     */
    @SerializedName("track_count")
    private int trackCount;

    @SerializedName("title")
    private String title;

    /**
     * Nested uploader object, present on track and playlist items.
     */
    @SerializedName("user")
    private MiniUser miniUser;

    /**
     * full_name and username are user-item fields; other kinds leave them null.
     */
    @SerializedName("full_name")
    private String fullName;

    @SerializedName("username")
    private String userName;

    @SerializedName("followers_count")
    private int followersCount;

    /**
     * Gson turns the string into a Date, so it must match the date format of the Gson instance
     * used.
     */
    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("playback_count")
    private int playbackCount;

    @SerializedName("likes_count")
    private int likesCount;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("permalink_url")
    private String permalinkUrl;

    @SerializedName("avatar_url")
    private String avatarUrl;

    @SerializedName("duration")
    private int duration;

    /**
     * Playlist items list their tracks here as MiniTrack objects.
     */
    @SerializedName("tracks")
    private List<MiniTrack> tracks;

    public String getId() {
        return this.id;
    }

    public String getKind() {
        return this.kind;
    }

    public int getCommentsCount() {
        return this.commentsCount;
    }

    public String getArtworkURL() {
        return this.artworkURL;
    }

    public int getTrackCount() {
        return this.trackCount;
    }

    public String getTitle() {
        return this.title;
    }

    public MiniUser getMiniUser() {
        return this.miniUser;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getUserName() {
        return this.userName;
    }

    public int getFollowersCount() {
        return this.followersCount;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }

    public int getPlaybackCount() {
        return this.playbackCount;
    }

    public int getLikesCount() {
        return this.likesCount;
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public String getPermalinkUrl() {
        return this.permalinkUrl;
    }

    public int getDuration() {
        return this.duration;
    }

    public List<MiniTrack> getTracks() {
        return this.tracks;
    }
}
