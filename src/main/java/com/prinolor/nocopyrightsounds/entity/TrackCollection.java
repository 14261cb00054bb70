/*
 * Holds one Gson-parsed page of tracks: the Track items in collection and the next_href string.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TrackCollection implements Serializable {

	@SerializedName("collection")
	private List<Track> tracks;

	// 用于得到下一页的URI
	@SerializedName("next_href")
	private String nextHref;

	public List<Track> getTracks() {
		return this.tracks;
	}

	public String getNextHref() {
		return this.nextHref;
	}

}
