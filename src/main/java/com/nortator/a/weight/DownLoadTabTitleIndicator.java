/*
 * Title bar for the download manager's pager. It collects each tab's name, binds those titles to
 * the pager through the parent class, then selects the default tab.
 */
package com.nortator.a.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.nortator.a.datas.DownLoadTabData;

import java.util.ArrayList;

/**
 * 下载管理（已下载 / 下载中）ViewPager 上方的标题栏，和分类页的标题栏一样。
 */
public class DownLoadTabTitleIndicator extends StorytellingTitleIndicator {

	public DownLoadTabTitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按选项卡建标题，选中 defaultTab
	 */
	public void init(ArrayList<DownLoadTabData> tabs, ViewPager pager, int defaultTab) {
		// Titles are added in the same order as the tabs.
		ArrayList<String> names = new ArrayList<String>();
		for (DownLoadTabData tab : tabs) {
			names.add(tab.getName());
		}
		initTitles(names, pager);
		setDefaultTab(defaultTab);
	}
}
