package com.nortator.a.datas;

/**
 * One recommended app. Unlike StripAdData, every field is kept as a string, exactly as optString
 * reads it; the ids go into the download link.
 */
public class SoftwareData {

	private String id;
	/**
	 * app_id and type_id stay strings here, while StripAdData keeps fields of the same names as
	 * ints; convert them when moving values between the two.
	 */
	private String app_id;
	private String type_id;
	private String title;
	/**
	 * Icon address; the server's field is "picture", the name here keeps the callers' spelling.
	 */
	private String pictrue;
	/**
	 * insert only has a setter; nothing in this class reads it back.
	 */
	private String insert;

	public SoftwareData() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPictrue() {
		return pictrue;
	}

	public void setPictrue(String pictrue) {
		this.pictrue = pictrue;
	}

	public void setInsert(String insert) {
		this.insert = insert;
	}

}
