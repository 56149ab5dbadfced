/*
 * Holds one item as five mutable string fields: an id, a title and three poster references. It has
 * a no-argument constructor, an all-fields constructor, plain getters and setters, and a toString
 * that prints every field.
 */
package com.nortator.a.datas;

public class StorytellingItemData {

	private String id;
	private String title;
	private String poster_source;
	private String poster_180_260;
	private String poster_400_400;
	
	
	/**
	 * Leaves every field null until the setters are called, so code reading the getters of such an
	 * instance must expect null.
	 */
	public StorytellingItemData() {
		super();
	}
	public StorytellingItemData(String id, String title,
			String poster_source, String poster_180_260, String poster_400_400) {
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
	@Override
	public String toString() {
		// Concatenation renders unset fields as the text null rather than throwing, so this works
		// on a partly filled object.
		return "StorytellingItemData [id=" + id + ", title=" + title
				+ ", poster_source=" + poster_source + ", poster_180_260="
				+ poster_180_260 + ", poster_400_400=" + poster_400_400 + "]";
	}
	
	
}
