/*
 * Holds a Gson-parsed chart response: genre and kind strings plus the collection of ChartItem
 * entries, each pairing a Track with a score; it only exposes getters.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Chart breakdown
 *
 */
public class Chart implements Serializable {

	@SerializedName("genre")
	private String genre;

	@SerializedName("kind")
	private String kind;

	@SerializedName("collection")
	private List<ChartItem> chartItems;

	public String getGenre() {
		return this.genre;
	}

	public String getKind() {
		return this.kind;
	}

	public List<ChartItem> getChartItems() {
		return this.chartItems;
	}

}
