/*
 * Holds only the stream_url read by Gson from a track detail response.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackDetail implements Serializable{
	
	@SerializedName("stream_url")
	private String streamURL;
	
	public String getStreamURL() {
		return streamURL;
	}
	
	
	
}
