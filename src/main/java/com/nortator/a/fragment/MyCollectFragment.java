/*
 * Lists the collected books read from the Dao and keeps the list in step through the
 * collect-change broadcast. Each broadcast rereads the whole table, hands it to the adapter and
 * toggles the empty text. The back button removes the panel with an animation and pops the back
 * stack 300 ms later. A completed swipe only does the delayed pop. Both paths call the activity's
 * buttonChanged.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.adapter.MyCollectAdapter;
import com.nortator.a.datas.CollectData;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;
import com.nortator.a.weight.LeftSliderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的收藏面板：从首页底栏打开，列出 collect_info 表中的收藏；行上的心形由 MyCollectAdapter 询问后删除。
 * 打开和关闭（返回按钮、右滑）与收听历史面板相同。
 */
public class MyCollectFragment extends Fragment implements
		LeftSliderLayout.OnLeftSliderLayoutStateListener,View.OnClickListener {

	private ChangeCollectBroadcastReceiver mChangeCollectBroadcastReceiver;
	private FragmentActivity mContext;
	private LeftSliderLayout leftSliderLayout;
	private HomeTabPagerScrollerFragmentActivity mActivity;

	private ListView lv;
	/**
	 * Given the list read by getData; after each reread it is handed the new list before
	 * notifyDataSetChanged.
	 */
	private MyCollectAdapter adapter;
	private ArrayList<CollectData> mCollectDataList;
	private Dao dao;
	private TextView tv_no_collect;
	private ImageView img_back;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		mActivity = (HomeTabPagerScrollerFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 先读数据再建适配器，setList 和 checkCollectEmpty 时列表已在
		getData();
		View v = inflater
				.inflate(R.layout.fragment_my_collect, container, false);
		leftSliderLayout = (LeftSliderLayout) v
				.findViewById(R.id.main_slider_layout);
		img_back = (ImageView) v.findViewById(R.id.img_back);
		lv = (ListView) v.findViewById(R.id.c_listView);
		tv_no_collect = (TextView) v.findViewById(R.id.tv_no_collect);
		// Built with the home activity, which MyCollectAdapter receives in place of a plain
		// context.
		adapter = new MyCollectAdapter(mActivity);
		mChangeCollectBroadcastReceiver = new ChangeCollectBroadcastReceiver();
		IntentFilter mChangeCollectFilter = new IntentFilter(
				"com.nortator.broadcast.CHANGE_COLLECT");
		// Registered here and unregistered in onDestroy.
		getActivity().registerReceiver(mChangeCollectBroadcastReceiver,
				mChangeCollectFilter);

		img_back.setOnClickListener(this);
		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		adapter.setList(mCollectDataList);
		lv.setAdapter(adapter);

		checkCollectEmpty();
		return v;
	}

	private void checkCollectEmpty() {
		// An empty table shows the "no collection" text; otherwise INVISIBLE hides it but keeps
		// its space.
		if (mCollectDataList.size() == 0) {
			tv_no_collect.setVisibility(View.VISIBLE);
		} else {
			tv_no_collect.setVisibility(View.INVISIBLE);
		}
	}

	private void getData(){
		// Rereads the whole list from the database on each call, replacing mCollectDataList rather
		// than changing it.
		dao = Dao.getInstance(getActivity());
		mCollectDataList = dao.getCollectList();
	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		// A completed swipe commits no remove transaction; only the back stack pop runs, 300 ms
		// later. bIsOpen is not read.
		final FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
		Log.d(Constants.TAG, "myCollect---2>" + mFragmentManager.getBackStackEntryCount());
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mFragmentManager.popBackStack();
			}
		}, 300);
		mActivity.buttonChanged();
	}

	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		// Always intercepts, unlike the detail page, which lets leftward drags through.
		return true;
	}

	@Override
	public void onClick(View v) {
		Log.d(Constants.TAG, "onClick");
		switch (v.getId()) {
		case R.id.img_back:
			// 先带动画移除本面板，300 毫秒后再弹出回退栈
			mContext.getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.push_right_in,R.anim.push_right_out)
			.remove(this).commit();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mContext.getSupportFragmentManager().popBackStack();
				}
			}, 300);
			mActivity.buttonChanged();
			break;
		default:
			break;
		}
	}

	public class ChangeCollectBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Must equal the action DetailPagerScrollerFragment broadcasts, or changes made on a
		 * detail page won't reach this list.
		 */
		String CHANGE_COLLECT = "com.nortator.broadcast.CHANGE_COLLECT";

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// 收藏有变（删除或详情页增删）时重读收藏表，删光时显示“暂无收藏”
			if (intent.getAction().equals(CHANGE_COLLECT)) {
				getData();
				adapter.setList(mCollectDataList);
				adapter.notifyDataSetChanged();
				checkCollectEmpty();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(mChangeCollectBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCollect");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCollect");
	}
}
