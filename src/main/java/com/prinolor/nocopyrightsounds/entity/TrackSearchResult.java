/*
 * Holds a Gson-parsed track search response: the collection of Track objects found and the
 * total_results count.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TrackSearchResult implements Serializable {

	@SerializedName("collection")
	private List<Track> tracks;

	@SerializedName("total_results")
	private int totalResults;

	public List<Track> getTracks() {
		return tracks;
	}

	public int getTotalResults() {
		return totalResults;
	}

}
