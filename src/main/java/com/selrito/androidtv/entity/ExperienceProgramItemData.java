/*
 * Plain bean for one experience program, with every field null until set. ExperienceFragment shows
 * the name as a row and passes the free video URL and the id to VideoFreeActivity as the "url" and
 * "program_id" extras.
 */
package com.selrito.androidtv.entity;

/**
 * One free experience program: its id, name, image and the URL of its free video.
 */
public class ExperienceProgramItemData {
	private String id = null;
	private String name = null;
	private String image = null;
	private String freeVideoURL = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFreeVideoURL() {
		return freeVideoURL;
	}

	public void setFreeVideoURL(String freeVideoURL) {
		this.freeVideoURL = freeVideoURL;
	}
}
