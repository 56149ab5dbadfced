/*
 * Hosts a two-page ViewPager, hot ("今日最热") and new ("最近更新"), for one id taken from the "id"
 * argument, with a StorytellingTitleIndicator kept in step with paging. Only the hot page gets the
 * id when created; the new page receives it through setUIArguments the first time page 1 is
 * selected. Each page selection also sets isLeft on the last FrgMag in the shared application list
 * and enables the left swipe only on page 0, and onDestroyView re-enables it.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.a.adapter.StorytellingTabFragmentsAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.StorytellingTabData;
import com.nortator.a.glqj.R;
import com.nortator.a.weight.LeftSliderLayout;
import com.nortator.a.weight.StorytellingTitleIndicator;

import java.util.ArrayList;

public class StorytellingTitleFragment extends Fragment implements ViewPager.OnPageChangeListener{
	
	private StorytellingTitleIndicator title;
	protected StorytellingTabFragmentsAdapter adapter;
	protected ArrayList<StorytellingTabData> tabs;
	private ViewPager viewPager;                                             
	/**
	 * Must lie within the tab range when onCreateView runs; setDefaultTab has effect only if
	 * called before then.
	 */
	private int defaultTab = 0;                                             
	/**
	 * One-shot guard so the new page is handed its id only on the first visit to page 1.
	 */
	private boolean thrIsActive = true;                             
    private StorytellingHotFragment commentaryHotFragment;  
    private StorytellingNewFragment commentaryNewFragment;       
    private String id;
    
    /**
     * Shared with StorytellingPagerScrollerFragment; onPageSelected needs at least one entry and
     * edits the last one.
     */
    private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before setTabsAndAdapter, which copies it into the hot page's bundle.
		id = getArguments().getString("id");
		View v = inflater.inflate(R.layout.fragment_storytitle, container, false);
		setTabsAndAdapter();
		viewPager = (ViewPager)v.findViewById(R.id.vPager);
		viewPager.setAdapter(adapter);
		// With a limit of 2, both pages stay alive while paging.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		title = (StorytellingTitleIndicator)v.findViewById(R.id.title);
		title.init(tabs, viewPager);
		try {
            // Any defaultTab outside 0..1 throws IndexOutOfBoundsException instead of selecting a
            // page.
            if (defaultTab >= 0 && defaultTab < tabs.size()) {                
                title.setDefaultTab(defaultTab);
                viewPager.setCurrentItem(defaultTab);
            } else {
                Log.v("default", String.valueOf(defaultTab));
                throw new IndexOutOfBoundsException();                        
            }
        } catch (NullPointerException e) {
            throw e;
        }
		return v;
	}
	protected void setTabsAndAdapter() {
        commentaryNewFragment = new StorytellingNewFragment(); 
        Bundle mBundle = new Bundle();
        mBundle.putString("id",id);
        commentaryHotFragment = StorytellingHotFragment.getInstance(mBundle);
        tabs = new ArrayList<StorytellingTabData>();
        tabs.add(new StorytellingTabData(0,"今日最热",commentaryHotFragment));
        tabs.add(new StorytellingTabData(1,"最近更新",commentaryNewFragment));
        adapter = new StorytellingTabFragmentsAdapter(getActivity(), getChildFragmentManager(), tabs);
    }
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The indicator gets an absolute scroll offset: width 720, margin 0, position 1 and 100
		// offset pixels give 820.
		title.onScroll((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
	}
	@Override
	public void onPageSelected(int position) {
		title.setCurrentTab(position);
		if(position == 1 && thrIsActive){
			/**
			 * 这儿是滑动到最近更新的时候刷新界面数据
			 * 
			 */
			thrIsActive = false;
			Bundle mB = new Bundle();
			mB.putString("id",id);
			if (commentaryNewFragment != null) {
				commentaryNewFragment.setUIArguments(mB);
			}
		}
		if(position==0)
        {
        	// Page 0 lets the slider close the screen; page 1 turns the swipe off so it can page
        	// left instead.
        	fragments.get(fragments.size()-1).setLeft(true);
        	LeftSliderLayout.setEnable(true);
        }
        else
        {
        	fragments.get(fragments.size()-1).setLeft(false);
        	LeftSliderLayout.setEnable(false);
        }
	}
	public void setDefaultTab(int index) {
        defaultTab = index;
    }
	@Override
	public void onDestroyView()
	{
		// Restores the swipe in case this was destroyed while page 1 had disabled it.
		LeftSliderLayout.setEnable(true);
		super.onDestroyView();
		
	}
}
