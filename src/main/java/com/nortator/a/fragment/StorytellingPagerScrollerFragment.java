/*
 * Shows a slide-in screen whose title bar drops down a grid of titles; picking a title swaps in a
 * fresh StorytellingTitleFragment child that is given that title's id. onAttach reads an
 * IntentStorytellingData argument (a title, a title list and title-to-id maps) and pushes a FrgMag
 * record onto the application-wide list from NortatorAudioApplication.getFragMags(). Closing by
 * swipe or by the back button pops that list and the activity back stack. onCreateView relies on
 * the lists read in onAttach, while mDragOut and height_ll drive the grid's slide animation.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortator.a.adapter.StorytellingPopuLvAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.CommentaryTabData;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.IntentStorytellingData;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LeftSliderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorytellingPagerScrollerFragment extends Fragment implements LeftSliderLayout.OnLeftSliderLayoutStateListener, View.OnClickListener{
	
	/**
	 * Static, so it is shared by every instance: set true on attach and false in onDestroyView, it
	 * reflects whichever instance changed it last.
	 */
	public static boolean isVisible = false;
	private LeftSliderLayout leftSliderLayout;
	private FragmentActivity mContext;
	private TextView title_name;
	private RelativeLayout rele_title;
	private ImageView img_comment_back;
	private ImageView imgdot;
	private RelativeLayout back_rele;
	private GridView gv_popu;	
	protected ArrayList<CommentaryTabData> tabs;
	private FragmentTransaction fragmentTransaction;
	private StorytellingTitleFragment storytellingTitleFragment;

	private String id;
	private String title_intent;
	/**
	 * Overwritten in onAttach by the "data" argument, which must be present because its getters
	 * are called right away.
	 */
	private IntentStorytellingData intentStorytellingData = new IntentStorytellingData();
	/**
	 * Each map is read as title -> id and is index-aligned with titles, since ChangeRadioImg looks
	 * up titles_ids.get(i).get(titles.get(i)).
	 */
	private ArrayList<Map<String, String>> titles_ids = new ArrayList<Map<String,String>>();
	private ArrayList<String> titles= new ArrayList<String>();;
	private StorytellingPopuLvAdapter storytellingPopuLvAdapter;

	private FrgMag mFrgMag;
	/**
	 * Same list object StorytellingTitleFragment uses; its last element stands for the top-most
	 * sliding screen, and that element's isLeft value decides whether the left swipe is enabled.
	 */
	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();
	/**
	 * Index of the grid item currently marked selected; -1 means none, so the first click has
	 * nothing to unmark.
	 */
	private int mLastItem = -1;
	private int selectedPosition;
//	  POPU拖动设置，start   
	private boolean mDragOut;
	private TranslateAnimation animation;
	private TranslateAnimation reverse_animation;
	private float currentDownX;
//	 POPU拖动设置，end 
	private int height_ll = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isVisible = true;
		// Only the first attach of this instance reads the arguments and registers a FrgMag; a
		// later attach with mContext already set leaves the shared list unchanged.
		if (mContext == null) {
			mContext = getActivity();
			intentStorytellingData = (IntentStorytellingData) getArguments().getSerializable("data");
			title_intent  = intentStorytellingData.getTitle();
			titles_ids  = intentStorytellingData.getTitles_ids();
			titles = intentStorytellingData.getTitles();
			
			Log.d(Constants.TAG, "IntentStorytellingData-->" + intentStorytellingData.toString());
			
			mFrgMag=new FrgMag();
			mFrgMag.setFragment(this);
			// Marked as left-swipeable so the slider may close this screen, which then removes
			// this record again.
			mFrgMag.setLeft(true);
			fragments.add(mFrgMag);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDragOut = false;
		View v = inflater.inflate(R.layout.fragment_comment, container, false);
		leftSliderLayout = (LeftSliderLayout) v.findViewById(R.id.main_slider_layout);
		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		
		title_name = (TextView) v.findViewById(R.id.text_title);
		rele_title = (RelativeLayout) v.findViewById(R.id.rele_title);
		img_comment_back = (ImageView) v.findViewById(R.id.img_comment_back);
		gv_popu = (GridView) v.findViewById(R.id.gv_popu);
		imgdot = (ImageView) v.findViewById(R.id.imgdot);
		back_rele = (RelativeLayout) v.findViewById(R.id.back_rele);
		
		rele_title.setOnClickListener(this);
		img_comment_back.setOnClickListener(this);
		
		// Every row starts with the trans_img image; the selected row is switched to
		// radio_selected below.
		storytellingPopuLvAdapter = getRadioButtonAdapter(R.drawable.trans_img,titles);
		gv_popu.setAdapter(storytellingPopuLvAdapter);	
		gv_popu.requestFocus();
		gv_popu.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_popu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(Constants.TAG, "position-->"+position);
				Log.d(Constants.TAG, "titles-->"+String.valueOf(titles));
				Log.d(Constants.TAG, "IntentStorytellingData-->" + intentStorytellingData.toString());
				// The title text updates on every click, but clicking the already selected item
				// does not rebuild the child fragment because ChangeRadioImg is skipped.
				title_name.setText(titles.get(position));
				if (mLastItem != position) {
					if (mLastItem >= 0) {
						ChangeRadioImg(storytellingPopuLvAdapter, mLastItem, false);
					}
					mLastItem = position;
					ChangeRadioImg(storytellingPopuLvAdapter, position, true);
				}
					
			}
		});
		// While the grid is out, any touch on back_rele closes it and consumes the touch;
		// otherwise the event passes on.
		back_rele.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mDragOut){
					playanimation();
					return true;
				}
				return false;
			}
		});
//		现在做成 全 屏 popu 所以 宽度不用管 ，高度 整句做的 
		if (titles!=null&&titles.size()!=0) {
			if((titles.size()%3) == 0){
				height_ll = Utils.Dp2Px(mContext, (titles.size()/3) * 41);
			}else{
				height_ll = Utils.Dp2Px(mContext, (titles.size()/3 + 1) * 41);
			}
		}
				
		setpopuTitle(title_intent);
		// Replaces the listener set on rele_title earlier, so title-bar clicks toggle the grid
		// rather than reaching onClick.
		setDragListener();
		System.out.println("id--->"+selectedPosition);
		// selectedPosition was set by setpopuTitle just above; if no entry matched title_intent it
		// stays 0, so the first title is selected and its child fragment is added again.
		ChangeRadioImg(storytellingPopuLvAdapter, selectedPosition, true);
		mLastItem = selectedPosition;
		return v;
	}
	private void setDragListener(){
		rele_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playanimation();
			}
		});
	}
	private void playanimation(){
		// Any running slide is dropped first, so a tap during an animation starts the opposite
		// slide at once.
		gv_popu.clearAnimation();
		if(!mDragOut){
//			从 -height_ll 处向下滑出
			 animation = new TranslateAnimation(0.0f, 0.0f, -height_ll, 0.0f);
			animation.setFillAfter(true);
			animation.setDuration(300);
			imgdot.setImageResource(R.drawable.popup_ico_top);
			gv_popu.setVisibility(View.VISIBLE);
			gv_popu.setAnimation(animation);
			mDragOut = true;
		}else{
			 reverse_animation = new TranslateAnimation(0.0f, 0.0f,
					0.0f, -height_ll);
			reverse_animation.setDuration(300);
			imgdot.setImageResource(R.drawable.popup_ico);
			gv_popu.setAnimation(reverse_animation);
			reverse_animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					gv_popu.setVisibility(View.GONE);
				}
			});
			mDragOut = false;
		}
	}
//	RadioButton数据填充
	private StorytellingPopuLvAdapter getRadioButtonAdapter(int rImageId,ArrayList<String> titles) {
		ArrayList<HashMap<String, String>> radioButtonList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		for (int i = 0; i < titles.size(); i++) {
			map = new HashMap<String, String>();
			map.put("itemRadioImg",String.valueOf(rImageId));
			map.put("itemRadioText",titles.get(i));
		
			radioButtonList.add(map);
	    }

		return new StorytellingPopuLvAdapter(
				mContext,radioButtonList);
	}
	
	/**
	 * Both branches end with addFragment, so unmarking the previous item in onItemClick also
	 * builds a child for the old title, which the following select call immediately replaces.
	 */
	private void ChangeRadioImg(StorytellingPopuLvAdapter adapter,
			int selectItem, boolean showImage) {
		
		HashMap<String, String> item = adapter.getItem(selectItem);
		if (showImage) {
			System.out.println("map--->"+item);
			item.put("itemRadioImg", String.valueOf(R.drawable.radio_selected));
		} else {
			item.put("itemRadioImg", String.valueOf(R.drawable.radio_unselected));
		}
		adapter.notifyDataSetChanged();
		addFragment(titles_ids.get(selectItem).get(titles.get(selectItem)));
	}
	
	/**
	 * Every map holding the title as a key sets the text and selectedPosition and adds a child, so
	 * with duplicates the last match wins; with no match nothing changes and selectedPosition
	 * keeps its value.
	 */
	private void setpopuTitle(String title){
		for (int i = 0; i < titles_ids.size(); i++) {
			if(titles_ids.get(i).containsKey(title)){
				title_name.setText(title);
				selectedPosition = i;
				id = titles_ids.get(i).get(title);
				addFragment(id);
			}
		}
	}
	/**
	 * 添加展示fragment
	 */
	private void addFragment(String id){
		// Removal of the previous child and addition of the new one share one transaction, so at
		// most one child sits in comment_contain; the id goes under "id", which
		// StorytellingTitleFragment reads in onCreateView.
		fragmentTransaction = getChildFragmentManager().beginTransaction();
		Bundle mB = new Bundle();
		mB.putString("id", id);
		if (storytellingTitleFragment != null) {
			fragmentTransaction.remove(storytellingTitleFragment);
		}
		storytellingTitleFragment = new StorytellingTitleFragment();
		storytellingTitleFragment.setArguments(mB);
		fragmentTransaction.add(R.id.comment_contain, storytellingTitleFragment).commit();
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		FragmentManager mFragmentManager=mContext.getSupportFragmentManager();
		if(fragments.size()<=1)
			fragments.clear();
		else
			fragments.remove(fragments.size()-1);
		mFragmentManager.popBackStack();
		if(fragments.size()>0)
			LeftSliderLayout.setEnable(fragments.get(fragments.size()-1).isLeft());
	}

	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		 // Example: down at x=200 then a move to x=150 gives -50, so leftward moves return false;
		 // every other event returns true.
		 switch (ev.getAction()) {
         case MotionEvent.ACTION_DOWN:
         	currentDownX = ev.getX();
             break;
         case MotionEvent.ACTION_MOVE:
             if (ev.getX() - currentDownX < 0)
                 return false;
             break;
         default:
             break;
     }
		 return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_comment_back:
			FragmentManager mFragmentManager=mContext.getSupportFragmentManager();
			// The fragment is removed with the push-right animation at once, while the activity
			// back stack is popped 300 ms later from a Handler.
			mFragmentManager.beginTransaction().setCustomAnimations(R.anim.push_right_in,R.anim.push_right_out).remove(this).commit();
			if(fragments.size()<=1)
				fragments.clear();
			else
				fragments.remove(fragments.size()-1);
			
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run() {
					mContext.getSupportFragmentManager().popBackStack();
				}
			},300);
			break;

		default:
			break;
		}
	}
	/**
	 * The bundle must carry an IntentStorytellingData under "data" for onAttach.
	 */
	public static StorytellingPagerScrollerFragment getInstance(Bundle bundle) {
		StorytellingPagerScrollerFragment f = new StorytellingPagerScrollerFragment();
		f.setArguments(bundle);
		return f;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page timing for analytics, started here and ended in onPause under the same name.
		MobclickAgent.onPageStart("StorytellingPagerScrollerFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StorytellingPagerScrollerFragment");
	}
	@Override
	public void onDestroyView()
	{
		isVisible=false;
		super.onDestroyView();
	}
}
