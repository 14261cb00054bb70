/*
 * Holds one Gson-parsed repost entry: the reposted track and a uuid; only the track can be read or
 * replaced.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackRepost implements Serializable {
	
	@SerializedName("track")
	private Track track;
	
	@SerializedName("uuid")
	private String uuid;
	
	public Track getTrack() {
		return track;
	}
	
	public void setTrack(Track track) {
		this.track = track;
	}
}
