package com.prinolor.nocopyrightsounds.entity;

import java.io.Serializable;

/**
 * A genre tile: the shown name and the chart code such as "soundcloud:genres:all-music". Built in
 * code from AppConst.MUSIC_GENRES_MAP, not read from JSON.
 */
public class Genre implements Serializable {

	private String name;

	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
