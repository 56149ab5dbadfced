package com.nortator.a.datas;

/**
 * One picture of the home banner (strip ad). "app_id", "insert" and "type_id" arrive as numbers
 * and are kept as ints; the id goes into the link opened on a tap.
 */
public class StripAdData {

	private String id;
	/**
	 * app_id, type_id and insert are only written: each has a setter but no getter.
	 */
	private int app_id;
	private int type_id;
	private int insert;
	private String title;
	private String picture;// 图片地址

	public StripAdData() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public void setInsert(int insert) {
		this.insert = insert;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}
