/*
 * Holds a Gson-parsed search response: the reported total_results count and the collection array,
 * each item read as a CommonScEntity whose kind tells its type.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AllSearchResult implements Serializable{

	@SerializedName("total_results")
	private int totalResults;

	@SerializedName("collection")
	private List<CommonScEntity> resultItems;

	public int getTotalResults() {
		return this.totalResults;
	}

	public List<CommonScEntity> getResultItems() {
		return this.resultItems;
	}

}
