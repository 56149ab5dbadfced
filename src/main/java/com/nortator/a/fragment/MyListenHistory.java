/*
 * Shows the listen history stored in the database in a list inside a LeftSliderLayout, with a
 * button that clears every record after confirmation. Both the back button and a slider state
 * change close the page: they pop the fragment back stack 300 ms later and call buttonChanged on
 * the host right away. A receiver for CHANGE_LISTEN_HISTORY reloads the records from the Dao and
 * hands the new list to the adapter. Page timing is reported to MobclickAgent between onResume and
 * onPause.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.nortator.a.adapter.MyListenAdapter;
import com.nortator.a.datas.ListenData;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;
import com.nortator.a.weight.LeftSliderLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyListenHistory extends Fragment implements
		LeftSliderLayout.OnLeftSliderLayoutStateListener,View.OnClickListener {
	
	private ChangeListenHistoryBroadcastReceiver mChangeListenHistoryBroadcastReceiver;
	private FragmentActivity mContext;
	private LeftSliderLayout leftSliderLayout;
	private HomeTabPagerScrollerFragmentActivity mActivity;
	
	private ListView lv;
	private MyListenAdapter adapter;
	private ArrayList<ListenData> mListenDataList;
	private ListenData mListenData;
	private Dao dao;
	private TextView tv_no_listen;
	private ImageView iv_delete;
	private ImageView img_back;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity() already returns the attaching activity here, so mContext and mActivity
		// refer to the same object.
		mContext = getActivity();
		mActivity = (HomeTabPagerScrollerFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loads the records before inflation so the list exists when the adapter is given it and
		// when checkListenEmpty runs.
		getData();
		View v = inflater
				.inflate(R.layout.fragment_listen_history, container, false);
		leftSliderLayout = (LeftSliderLayout) v
				.findViewById(R.id.main_slider_layout);
		iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
		img_back = (ImageView) v.findViewById(R.id.img_back);
		lv = (ListView) v.findViewById(R.id.h_listView);
		tv_no_listen = (TextView) v.findViewById(R.id.tv_no_listen);
		adapter = new MyListenAdapter(mActivity);
		// Drops the receiver left by an earlier view of this instance before registering a new
		// one, so only one is ever registered.
		if (mChangeListenHistoryBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mChangeListenHistoryBroadcastReceiver);
		}
		mChangeListenHistoryBroadcastReceiver = new ChangeListenHistoryBroadcastReceiver();
		IntentFilter mChangeListenHistoryFilter = new IntentFilter(
				"com.nortator.broadcast.CHANGE_LISTEN_HISTORY");
		getActivity().registerReceiver(mChangeListenHistoryBroadcastReceiver,
				mChangeListenHistoryFilter);
		
		img_back.setOnClickListener(this);
		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		// The adapter is given the same list object that the delete dialog clears. Clearing it and
		// notifying therefore empties the rows without reloading.
		adapter.setList(mListenDataList);
		lv.setAdapter(adapter);
		
		checkListenEmpty();
		
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(getActivity()).setTitle("删除收听记录")
				.setMessage("确认删除所有记录?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears the list in memory, then the table, and shows the empty-state text.
						mListenDataList.clear();
						adapter.notifyDataSetChanged();
						dao.ClearListenData();
						checkListenEmpty();
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		return v;
	}

	/**
	 * INVISIBLE keeps the text's space in the layout when records exist, unlike GONE.
	 */
	private void checkListenEmpty() {
		if (mListenDataList.size() == 0) {
			tv_no_listen.setVisibility(View.VISIBLE);
		} else {
			tv_no_listen.setVisibility(View.INVISIBLE);
		}
	}
	
	private void getData(){
		dao = Dao.getInstance(getActivity());
		mListenDataList = dao.getListenList();
	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		// Runs for either slider state. The back-stack pop is delayed 300 ms on a main-thread
		// Handler, while buttonChanged runs at once.
		final FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
		System.out.println("myListen---2>"+mFragmentManager.getBackStackEntryCount());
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
		return true;
	}

	@Override
	public void onClick(View v) {
		Log.d(Constants.TAG, "onClick");
		switch (v.getId()) {
		case R.id.img_back:
			// Removes this fragment with the slide-out animation, then pops the back stack 300 ms
			// later.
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
	
	public class ChangeListenHistoryBroadcastReceiver extends BroadcastReceiver {

		String CHANGE_LISTEN_HISTORY = "com.nortator.broadcast.CHANGE_LISTEN_HISTORY";

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// getData replaces mListenDataList with a fresh list from the Dao, so the adapter must
			// be given the new reference before it redraws.
			if (intent.getAction().equals(CHANGE_LISTEN_HISTORY)) {
				getData();
				adapter.setList(mListenDataList);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView, where a second view created before destroy
		// replaces the earlier receiver. The home screen adds this instance again after a destroy,
		// so the field is cleared.
		getActivity().unregisterReceiver(mChangeListenHistoryBroadcastReceiver);
		mChangeListenHistoryBroadcastReceiver = null;
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each visible period is
		// counted once.
		MobclickAgent.onPageStart("ListenHistory");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ListenHistory");
	}
}
