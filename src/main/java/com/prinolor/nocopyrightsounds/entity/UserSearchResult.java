/*
 * Holds a Gson-parsed user search response: the collection of User objects found and the
 * total_results count.
 */
package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserSearchResult implements Serializable{

	@SerializedName("collection")
	private List<User> users;
	
	@SerializedName("total_results")
	private int totalResults;

	public List<User> getUsers() {
		return users;
	}

	public int getTotalResults() {
		return totalResults;
	}

}
