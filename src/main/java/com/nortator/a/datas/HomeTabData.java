package com.nortator.a.datas;

import android.support.v4.app.Fragment;

/**
 * Tab of the home pager: its index, the title the indicator
 * shows and the fragment that is the page.
 */
public class HomeTabData {

	private int id;
	private String name;
	private Fragment fragment;

	/**
	 * There are no setters; to change a page's title or fragment, build a new tab.
	 */
	public HomeTabData(int id, String name, Fragment fragment) {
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
