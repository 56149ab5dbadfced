/*
 * Feeds a view pager one page per HomeTabData entry, returning the fragment each entry already
 * holds; the page count is the tab list's size, and FragmentPagerAdapter asks getItem only for
 * pages its fragment manager has not stored.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortator.a.datas.HomeTabData;

import java.util.ArrayList;

public class HomeTabFragmentsAdapter extends FragmentPagerAdapter{
	
	ArrayList<HomeTabData> tabs = null;
	Context context = null;
	public HomeTabFragmentsAdapter(Context context,FragmentManager fm, ArrayList<HomeTabData> tabs) {
		super(fm);
		this.tabs = tabs;
		this.context = context;
	}


	@Override
	public Fragment getItem(int index) {
		return this.tabs.get(index).getFragment();
	}
	
	@Override
	public int getCount() {
		return this.tabs.size();
	}
}
