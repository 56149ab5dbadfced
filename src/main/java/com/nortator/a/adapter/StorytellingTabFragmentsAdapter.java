/*
 * Feeds a fragment pager from a list of StorytellingTabData, so each tab entry supplies the page
 * at its index. The list is shared with the caller, not copied, and must be non-null.
 */
package com.nortator.a.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortator.a.datas.StorytellingTabData;

import java.util.ArrayList;

public class StorytellingTabFragmentsAdapter extends FragmentPagerAdapter {
    ArrayList<StorytellingTabData> tabs=null;
    Context context=null;
    
    public StorytellingTabFragmentsAdapter(Context context,
			FragmentManager fm, ArrayList<StorytellingTabData> tabs) {
		super(fm);
		this.tabs=tabs;
		this.context=context;
	}

    @Override
    public Fragment getItem(int index) {
        // Fragment instances come from the tab entries, so the pager's caching works on those same
        // objects.
        return tabs.get(index).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
