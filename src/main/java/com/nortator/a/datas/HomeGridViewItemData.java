package com.nortator.a.datas;

/**
 * One category of the home data list: its id and name (what the category browser shows and asks
 * the server for), plus poster, status and times as the server sends them.
 */
public class HomeGridViewItemData {

	private String id;
	private String category_name;// 分类名称
	private String category_poster;// 分类图片地址
	private String status;
	private String create_time;
	private String update_time;

	public HomeGridViewItemData() {
		super();
	}

	/**
	 * This id is compared with a book's category, and it becomes the value in
	 * IntentStorytellingData's name-to-id maps.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	/**
	 * Poster, status and both times only have setters; nothing in this class reads them back.
	 */
	public void setCategory_poster(String category_poster) {
		this.category_poster = category_poster;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

}
