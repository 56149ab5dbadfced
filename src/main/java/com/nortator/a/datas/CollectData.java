package com.nortator.a.datas;

/**
 * One favourite: the book's id (stored as audio_id in collect_info) and its title.
 */
public class CollectData {

	private int id;
	private String title;

	public CollectData() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		// Stays 0 until set, as CollectData starts with no values.
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
