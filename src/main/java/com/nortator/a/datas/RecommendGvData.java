/*
 * Holds one recommended item: a string id, a title and the same three poster address fields
 * DetailData carries, under the same names.
 */
package com.nortator.a.datas;

public class RecommendGvData {

	/**
	 * A String, matching DetailData's id, whereas ListenData uses an int id.
	 */
	private String id;
	private String title;
	private String poster_source;
	/**
	 * Poster address at the size the field names, kept next to the other two; no method chooses
	 * between them.
	 */
	private String poster_180_260;
	private String poster_400_400;

	public RecommendGvData() {
		super();
	}

	/**
	 * Arguments map to fields in declaration order with no checks; the empty constructor leaves
	 * all five null.
	 */
	public RecommendGvData(String id, String title, String poster_source,
			String poster_180_260, String poster_400_400) {
		super();
		this.id = id;
		this.title = title;
		this.poster_source = poster_source;
		this.poster_180_260 = poster_180_260;
		this.poster_400_400 = poster_400_400;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPoster_source() {
		return poster_source;
	}

	public void setPoster_source(String poster_source) {
		this.poster_source = poster_source;
	}

	public String getPoster_180_260() {
		return poster_180_260;
	}

	public void setPoster_180_260(String poster_180_260) {
		this.poster_180_260 = poster_180_260;
	}

	public String getPoster_400_400() {
		return poster_400_400;
	}

	public void setPoster_400_400(String poster_400_400) {
		this.poster_400_400 = poster_400_400;
	}


	/**
	 * Lists all five fields for logging.
	 */
	@Override
	public String toString() {
		return "RecommendGvData [id=" + id + ", title=" + title + ", poster_source=" + poster_source
				+ ", poster_180_260=" + poster_180_260 + ", poster_400_400=" + poster_400_400 + "]";
	}

}
