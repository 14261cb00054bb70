/*
 * Represents one track, filled either by Gson from a response or by fromCursor from a sc_track
 * row. Alongside the response fields it keeps local state that the JSON does not supply: selection
 * and played flags, trackType and localId. equals picks which identifier to compare from
 * trackType, so trackType and localId must be set consistently for local tracks.
 */
package com.prinolor.nocopyrightsounds.entity;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Track implements Serializable {
	
	/**
	 * Starts as "" rather than null, so equals can call id.equals on an object whose id was never
	 * set.
	 */
	@SerializedName("id")
	private String id = "";

	@SerializedName("title")
	private String title;

	@SerializedName("artwork_url")
	private String artworkURL;

	@SerializedName("user")
	private MiniUser miniUser;

	@SerializedName("playback_count")
	private int playbackCount;

	@SerializedName("likes_count")
	private int likesCount;

	@SerializedName("stream_url")
	private String streamUrl;

	@SerializedName("permalink_url")
	private String permalinkUrl;

	@SerializedName("duration")
	private int duration;

	/**
	 * Local UI flags that no annotation ties to the JSON; both start false.
	 */
	private boolean isSelected = false;
	private boolean isPlayed = false;
	
	/**0:online track*/
	private int trackType = 0;
	
	/**
	 * Starts as "" so the localId branch of equals does not fail on an unset value.
	 */
	private String localId = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the stream_url field; the method name uses URL while the field uses Url.
	 */
	public String getStreamURL() {
		return streamUrl;
	}

	public void setStreamURL(String streamURL) {
		this.streamUrl = streamURL;
	}

	public String getArtworkURL() {
		return artworkURL;
	}

	public void setArtworkURL(String artworkURL) {
		this.artworkURL = artworkURL;
	}

	public MiniUser getMiniUser() {
		return miniUser;
	}

	public void setMiniUser(MiniUser miniUser) {
		this.miniUser = miniUser;
	}

	public String getPermalinkUrl() {
		return permalinkUrl;
	}

	public void setPermalinkUrl(String permalinkUrl) {
		this.permalinkUrl = permalinkUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}



	public String getArtworkURL500() {
		// A null artwork gives "", and "art-large.jpg" becomes "art-t500x500.jpg"; URLs without
		// "-large.jpg" are returned unchanged.
		return artworkURL == null ? "" : artworkURL.replace("-large.jpg", "-t500x500.jpg");
	}

	public int getPlaybackCount() {
		return playbackCount;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public boolean isPlayed() {
		return isPlayed;
	}

	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}

	public int getTrackType() {
		return trackType;
	}

	public void setTrackType(int trackType) {
		this.trackType = trackType;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void setPlaybackCount(int playbackCount) {
		this.playbackCount = playbackCount;
	}

	@Override
	public boolean equals(final Object object) {
		// The branch follows the argument's trackType, not this object's: if the argument has type
		// 0, ids are compared (id "5" matches id "5" whatever the localIds are); for any other
		// type, localIds are compared.
		if (object != null && object instanceof Track) {
			return ((Track)object).getTrackType()==0 ? 
					id.equals(((Track)object).getId())
					:localId.equals(((Track)object).getLocalId());
		} else {
			return false;
		}
	}
	
	/**
	 * 根据cursor中的内容构建Track实例
	 */
	public static Track fromCursor(Cursor c){
		// Reads the seven columns getFavoriteTrack selects, by name. user_name and user_id go into
		// a new MiniUser and track_id becomes id. trackType stays 0, so equals compares these
		// tracks by that id; the counts, permalink and localId keep their defaults.
		Track rs = new Track();
		String userName = c.getString(c.getColumnIndex("user_name"));
		String trackId = c.getString(c.getColumnIndex("track_id"));
		String artworkUrl = c.getString(c.getColumnIndex("artwork_url"));
		int duration = c.getInt(c.getColumnIndex("duration"));
		String streamUrl = c.getString(c.getColumnIndex("stream_url"));
		String title = c.getString(c.getColumnIndex("title"));
		String userId = c.getString(c.getColumnIndex("user_id"));
		MiniUser mu = new MiniUser();
		mu.setUserName(userName);
		mu.setId(userId);
		rs.setId(trackId);
		rs.setTitle(title);
		rs.setArtworkURL(artworkUrl);
		rs.setDuration(duration);
		rs.setMiniUser(mu);
		rs.setStreamURL(streamUrl);
		return rs;
	}
}
