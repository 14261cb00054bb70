/*
 * Holds a Gson-parsed playlist with its title, artwork, uploader, counts and tracks. It also has
 * two fields the response does not name, playlistType and localId, which callers set to tag the
 * playlist locally. getArtworkURL500 derives a larger artwork address from the stored one.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Vector;

public class Playlist implements Serializable{

	@SerializedName("artwork_url")
	private String artworkURL;
	
	@SerializedName("title")
	private String title;
	
	@SerializedName("user")
	private MiniUser miniUser;
	
	@SerializedName("track_count")
	private int trackCount;
	
	@SerializedName("likes_count")
	private int likesCount;
	
	/**
	 * A Vector rather than a List, so callers receive and replace the list as a Vector.
	 */
	@SerializedName("tracks")
	private Vector<Track> tracks;
	
	/**
	 * A long here, while Track stores its duration as an int.
	 */
	@SerializedName("duration")
	private long duration;
	
	/**
	 * Not annotated, so Gson fills these only from JSON keys spelled playlistType or localId;
	 * otherwise they stay 0 until a setter runs.
	 */
	private int playlistType = 0;
	private long localId = 0;
	
	public String getArtworkURL() {
		return artworkURL;
	}
	
	public String getTitle() {
		return title;
	}
	
	public MiniUser getMiniUser() {
		return miniUser;
	}
	
	public int getTrackCount() {
		return trackCount;
	}
	
	public int getLikesCount() {
		return likesCount;
	}

	public void setArtworkURL(String artworkURL) {
		this.artworkURL = artworkURL;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMiniUser(MiniUser miniUser) {
		this.miniUser = miniUser;
	}

	public void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public Vector<Track> getTracks() {
		return tracks;
	}

	public void setTracks(Vector<Track> tracks) {
		this.tracks = tracks;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public String getArtworkURL500() {
		// A null URL gives ""; otherwise every "-large.jpg" is replaced, so "cover-large.jpg"
		// becomes "cover-t500x500.jpg", and a URL without that suffix comes back unchanged.
		return artworkURL == null ? "" : artworkURL.replace("-large.jpg", "-t500x500.jpg");
	}

	public int getPlaylistType() {
		return playlistType;
	}

	public void setPlaylistType(int playlistType) {
		
		this.playlistType = playlistType;
	}

	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}
	
}
