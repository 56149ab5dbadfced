/*
 * Feeds a ViewPager the fragments held in a list of DownLoadTabData, one page per entry, so page
 * order and count follow that list, which must be non-null when the pager first asks for its
 * count.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortator.a.datas.DownLoadTabData;

import java.util.ArrayList;

public class DownLoadTabFragmentsAdapter  extends FragmentPagerAdapter{
	ArrayList<DownLoadTabData> tabs = null;
	Context context = null;
	
	public DownLoadTabFragmentsAdapter(Context context,FragmentManager fm,ArrayList<DownLoadTabData> tabs) {
		super(fm);
		this.tabs = tabs;
		this.context = context;
	}

	@Override
	public Fragment getItem(int index) {
		return tabs.get(index).getFragment();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	
}
