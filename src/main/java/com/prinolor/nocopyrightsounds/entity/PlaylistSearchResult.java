/*
 * Holds a Gson-parsed playlist search response: the total_results count and the collection of
 * Playlist objects found.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlaylistSearchResult implements Serializable{

	@SerializedName("total_results")
	private int totalResults;
	
	@SerializedName("collection")
	private List<Playlist> playlists;

	public List<Playlist> getPlaylists() {
		return playlists;
	}

	public int getTotalResults() {
		return totalResults;
	}

}
