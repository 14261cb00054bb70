/*
 * Holds one Gson-parsed chart entry: the nested track object and its float score, exposed through
 * getters only.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChartItem implements Serializable {

	@SerializedName("track")
	private Track track;

	@SerializedName("score")
	private float score;

	public float getScore() {
		return this.score;
	}

	public Track getTrack() {
		return this.track;
	}

}
