package com.nortator.a.datas;

/**
 * One row of the cacheUrl table: an id with the address and title cached under it.
 */
public class CacheUrlData {

	private int id;
	private String url;
	private String title;

	public CacheUrlData(int id, String url, String title) {
		super();
		// Fields are set only here and have no setters, so a row never changes after it is built.
		this.id = id;
		this.url = url;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

}
