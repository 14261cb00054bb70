/*
 * Holds a Gson-parsed comment response, whose collection array becomes a list of TrackComment.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TrackCmtResult implements Serializable{

	@SerializedName("collection")
	private List<TrackComment> comments;
	
	public List<TrackComment> getComments() {
		return this.comments;
	}
	
}
