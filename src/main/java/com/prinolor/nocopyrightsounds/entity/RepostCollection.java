/*
 * Holds one Gson-parsed page of reposts: the TrackRepost items in collection and the next_href
 * string.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RepostCollection implements Serializable{

	@SerializedName("collection")
	private List<TrackRepost> trackReposts;
	
	//用于得到下一页的URI
	@SerializedName("next_href")
	private String nextHref;
	
	public List<TrackRepost> getTrackReposts() {
		return this.trackReposts;
	}
	
	public String getNextHref() {
		return this.nextHref;
	}
	
}
