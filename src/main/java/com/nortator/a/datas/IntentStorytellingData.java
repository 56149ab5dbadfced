package com.nortator.a.datas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * What the category browser is opened with, through its arguments ("data"): the category to show
 * first, every category name in grid order, and for each index a map from that name to the
 * category id. titles and titles_ids must line up index by index.
 */
public class IntentStorytellingData implements Serializable {
	/**
	 * It travels in a Bundle, so every value in it must be serializable too: put HashMaps in
	 * titles_ids.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This should be one of titles. The detail page falls back to titles.get(0) when the book's
	 * category id matches no category.
	 */
	private String title;// 选中的分类名称
	private ArrayList<String> titles;// 分类名称
	/**
	 * Each entry is a one-element map from name to id, and entry i belongs to titles.get(i); the
	 * two lists must have the same size.
	 */
	private ArrayList<Map<String, String>> titles_ids;// 分类名称->分类id

	public IntentStorytellingData() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getTitles() {
		return titles;
	}

	public void setTitles(ArrayList<String> titles) {
		this.titles = titles;
	}

	public ArrayList<Map<String, String>> getTitles_ids() {
		return titles_ids;
	}

	public void setTitles_ids(ArrayList<Map<String, String>> titles_ids) {
		this.titles_ids = titles_ids;
	}

	@Override
	public String toString() {
		return "IntentStorytellingData [title=" + title + ", titles=" + titles
				+ ", titles_ids=" + titles_ids + "]";
	}

}
