/*
 * Shows a two-tab download manager (downloaded and downloading) in a ViewPager, with a title
 * indicator, an edit toggle and a storage usage bar. On attach the fragment appends itself to the
 * application-wide FrgMag list. Closing it by the back icon or by the left-slide gesture removes
 * the last list entry, pops the back stack 300 ms later and calls the host activity's
 * buttonChanged. The edit toggle flips a static flag and forwards to the current tab's fragment,
 * which onPageSelected keeps up to date. Storage figures are read on a background thread and
 * applied to the views in onPostExecute.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.adapter.DownLoadTabFragmentsAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DownLoadTabData;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;
import com.nortator.a.util.EditButtonListener;
import com.nortator.a.util.FileUtils;
import com.nortator.a.weight.DownLoadTabTitleIndicator;
import com.nortator.a.weight.LeftSliderLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DownLoadPagerScrollerFragment extends Fragment implements
		LeftSliderLayout.OnLeftSliderLayoutStateListener, ViewPager.OnPageChangeListener {

	// 手指按下时的X坐标
	private float currentDownX;
	// 左滑关闭布局
	private LeftSliderLayout leftSliderLayout;

	/**
	 * Static, so every instance shares one value; onCreateView resets it to false and the edit
	 * button flips it.
	 */
	public static boolean isEditStatus = false;

	private TextView tv_edit, tv_storage;
	private ImageView iv_percent;
	private RelativeLayout rl_edit;
	private Dao dao;
	/**
	 * Read from the database in onCreateView; true makes the "downloading" tab (index 1) the
	 * default.
	 */
	private boolean hasUnFinishTask;

	private int defaultTab = 0;

	// Tab ViewPager 容器
	private ViewPager viewPager;
	// Tab Pager 自定义标签
	private DownLoadTabTitleIndicator title;
	// Tab Pager 滑动切换选项卡
	protected DownLoadTabFragmentsAdapter adapter;
	// 构造选项卡标签，选项卡下Fragment的列表
	protected ArrayList<DownLoadTabData> tabs;
	// 关闭
	private ImageView iv_down_back;
	// 用于编辑
	private EditButtonListener mListener;
	// Fragment 管理器
	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();
	// FragmentMag
	private FrgMag mFrgMag;
	// 父Activity
	private FragmentActivity mContext;
	// 最外部Activity,为提供方法回调
	private HomeTabPagerScrollerFragmentActivity mActivity;
	
	private WindowManager mWindowManager;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		Log.d(Constants.TAG, "downlaod--onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support library's private child fragment manager field to null after detach, so
		// a later attach does not reuse this attachment's manager; any exception, such as the
		// field being absent, is ignored and leaves the field unchanged.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (Exception e) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Runs before super.onAttach and casts the host, so a host other than
		// HomeTabPagerScrollerFragmentActivity throws ClassCastException here.
		mActivity = (HomeTabPagerScrollerFragmentActivity) getActivity();
		mContext = getActivity();
		mFrgMag = new FrgMag();
		mFrgMag.setFragment(this);
		mFrgMag.setLeft(true);
		// setLeft(true) records that this fragment allows the left-slide close; both close paths
		// later remove the last list entry on the assumption that it is this one.
		fragments.add(mFrgMag);
		super.onAttach(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mWindowManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		View view = inflater.inflate(R.layout.fragment_downloadmanager,
				container, false);
		leftSliderLayout = (LeftSliderLayout) view
				.findViewById(R.id.main_slider_layout);
		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		rl_edit = (RelativeLayout) view.findViewById(R.id.rl_edit);
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		iv_percent = (ImageView) view.findViewById(R.id.iv_percent);
		tv_storage = (TextView) view.findViewById(R.id.tv_storage);
		dao = Dao.getInstance(getActivity());

		// Must run before defaultTab is chosen below.
		hasUnFinishTask = dao.hasUnFinishDownloadInfo();

		iv_down_back = (ImageView) view.findViewById(R.id.iv_down_back);
		iv_down_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = mContext.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
				fragmentTransaction.remove(DownLoadPagerScrollerFragment.this).commit();
				// With zero or one entries the list is emptied; otherwise only the last entry is
				// dropped.
				if (fragments.size() <= 1) {
					fragments.clear();
				} else {
					fragments.remove(fragments.size() - 1);
				}
				// The Handler is created on the main thread inside onClick, so the pop runs on
				// that thread 300 ms after the removal is committed.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mContext.getSupportFragmentManager().popBackStack();
					}
				}, 300);
				mActivity.buttonChanged();
			}
		});
		// Builds tabs and adapter, which the ViewPager and the title indicator below both need.
		setTabsAndAdapter();

		getAvailailRom();

		// 实例化ViewPager
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		// 前面直接setDefaultTab()也不会设置，这里使用任务数来选择默认的，下载中才有未完成任务
		if (hasUnFinishTask)
			defaultTab = 1;
		else
			defaultTab = 0;
		// 滑动
		title = (DownLoadTabTitleIndicator) view.findViewById(R.id.title);
		title.init(tabs, viewPager, defaultTab);

		// Starts on tab 0's fragment; when defaultTab is 1, setCurrentItem below fires
		// onPageSelected, which moves the listener to tab 1.
		mListener = (EditButtonListener) tabs.get(0).getFragment();

		// A new view shows "编辑" and new tabs out of edit mode, so the flag starts there too.
		DownLoadPagerScrollerFragment.isEditStatus = false;
		rl_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (DownLoadPagerScrollerFragment.isEditStatus) {
					DownLoadPagerScrollerFragment.isEditStatus = false;
					tv_edit.setText("编辑");
				} else {
					DownLoadPagerScrollerFragment.isEditStatus = true;
					tv_edit.setText("取消");
				}
				// Called after the flag and label change, so the tab sees the new edit state.
				mListener.tabEditButton();
			}
		});

		Log.d(Constants.TAG, "hasUnFinishTask-->" + hasUnFinishTask);

		try {
			if (defaultTab >= 0 && defaultTab < tabs.size()) {
				title.setDefaultTab(defaultTab);
				viewPager.setCurrentItem(defaultTab);
			} else {
				throw new java.lang.IndexOutOfBoundsException();
			}
		} catch (NullPointerException e) {
			throw e;
		}
		return view;
	}

	private void getAvailailRom() {

		new AsyncTask<Void, Void, Void>() {

			// Written in doInBackground and read in onPostExecute on the main thread.
			long total;
			private long availabe;
			private int percent;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				total = FileUtils.getSDTotalSizeData(getActivity());
				availabe = FileUtils.getSDAvailableSizeData(getActivity());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Used percentage, e.g. total 32000 and available 8000 gives (24000*100)/32000 =
				// 75; when total is 0 percent stays 0 and a toast is shown instead.
				if (total != 0) {
					percent = (int) (((total - availabe) * 100) / total);
				} else {
					Toast.makeText(mContext, "内存异常，请检查内存卡！",
							Toast.LENGTH_SHORT).show();
				}

				ViewGroup.LayoutParams lp = iv_percent.getLayoutParams();
				iv_percent.setLayoutParams(lp);
				// Bar width is that share of the screen, e.g. 75% of 1080 px is 810 px.
				int windowWidth = mWindowManager.getDefaultDisplay().getWidth();
				lp.width = (percent * windowWidth) / (100);

				tv_storage
						.setText("总共大小："
								+ FileUtils.getSDTotalSize(getActivity())
								+ "  剩余空间："
								+ FileUtils.getSDAvailableSize(getActivity()));
				super.onPostExecute(result);
			}
		}.execute();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
	 * (int)
	 */
	public void onPageScrollStateChanged(int arg0) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int,
	 * float, int)
	 */
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// 同步标题滚动位置，只有第一页允许左滑关闭
		title.onScroll((viewPager.getWidth() + viewPager.getPageMargin())
				* arg0 + arg2);
		// Offset 0 is the first page's position, so the left-slide close is enabled only while the
		// first page is the left page in view; the title scroll above gets pixels, e.g. width
		// 1080, margin 0, page 1, offset 200 gives 1280.
		if (arg0 == 0) {
			LeftSliderLayout.setEnable(true);
		} else {
			LeftSliderLayout.setEnable(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	public void onPageSelected(int position) {
		// Each tab fragment must implement EditButtonListener or this cast fails; keeps the edit
		// button bound to the visible tab.
		mListener = (EditButtonListener) tabs.get(position).getFragment();
		title.setCurrentTab(position);
	}

	/**
	 * Has effect only on the field; onCreateView overwrites defaultTab from hasUnFinishTask.
	 */
	public void setDefaultTab(int index) {
		defaultTab = index;
	}

	// 构造选项卡标签，选项卡下Fragment的列表
	protected void setTabsAndAdapter() {
		tabs = new ArrayList<DownLoadTabData>();
		// Order fixes the indices: 0 is downloaded and 1 is downloading, which the default-tab
		// choice depends on.
		tabs.add(new DownLoadTabData(0, "已下载", new DownloadedFragment()));
		tabs.add(new DownLoadTabData(1, "下载中", new DownLoadingFragment()));
		// 滑动切换选项卡
		adapter = new DownLoadTabFragmentsAdapter(getActivity(),
				getChildFragmentManager(), tabs);
	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		final FragmentManager mFragmentManager = getActivity()
				.getSupportFragmentManager();
		// Size taken before removal, so after the delay index frgnum-2 is the new last entry, e.g.
		// 3 entries: index 2 is removed and the slider then follows entry 1's isLeft.
		final int frgnum = fragments.size();
		if (frgnum <= 1) {
			fragments.clear();
		} else {
			fragments.remove(frgnum - 1);
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mFragmentManager.popBackStack();
				if (frgnum > 1) {
					System.out.println("frgnum------>"+frgnum);
					LeftSliderLayout.setEnable(fragments.get(frgnum - 2)
							.isLeft());
				}
			}
		}, 300);
		mActivity.buttonChanged();
	}

	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		// ACTION_DOWN records X; a move to the left returns false, e.g. down at 300 and move to
		// 250 gives -50; every other event returns true.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float downDistance = ev.getX() - currentDownX;
			if (downDistance < 0) {
				return false;
			}
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so page time is tracked under this name.
		MobclickAgent.onPageStart("DownLoadPagerScrollerFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DownLoadPagerScrollerFragment");
	}
}
