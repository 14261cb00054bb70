package com.prinolor.nocopyrightsounds.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "user" object nested in tracks, playlists and comments. Serializable because Track and
 * Playlist carry it in Intents.
 */
public class MiniUser implements Serializable {

	@SerializedName("id")
	private String id;

	@SerializedName("username")
	private String userName;

	@SerializedName("avatar_url")
	private String avatarUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
