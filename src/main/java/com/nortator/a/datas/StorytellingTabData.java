package com.nortator.a.datas;

import android.support.v4.app.Fragment;

/**
 * Tab of the category browser's pager (今日最热 / 最近更新): its index, the title the indicator
 * shows and the fragment that is the page.
 */
public class StorytellingTabData {

	private int id;
	private String name;
	private Fragment fragment;

	/**
	 * There are no setters, so a tab's index, title and page are fixed once the pager's list is
	 * built.
	 */
	public StorytellingTabData(int id, String name, Fragment fragment) {
		super();
		this.id = id;
		this.name = name;
		this.fragment = fragment;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Fragment getFragment() {
		return fragment;
	}

}
