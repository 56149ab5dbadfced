/*
 * Shows one book's detail as a page added over the home activity. onAttach reads "bookid" and
 * "category" from the arguments and pushes an entry onto the application's shared fragment stack.
 * onCreateView then either starts a worker thread to fetch the detail, or redraws the cached
 * detailData. The thread reports to mHandler with REQUEST_SUCCESS, REQUEST_FAIL or CONNECT_FAIL;
 * the handler switches between the content and the two failure layouts, and on success builds the
 * three child tab pages. The back button and a right swipe pop both the shared stack and the back
 * stack. The collect button writes through the Dao and sends a broadcast that this page and the
 * collect list both receive.
 */
package com.nortator.a.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.activity.CommentsActivity;
import com.nortator.a.activity.DownloadOffActivity;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.adapter.DetailTabFragmentsAdapter;
import com.nortator.a.adapter.DetailThrAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.CollectData;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailTabData;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.HomeGridViewData;
import com.nortator.a.datas.HomeGridViewItemData;
import com.nortator.a.datas.IntentStorytellingData;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Constants;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.weight.LeftSliderLayout;
import com.nortator.a.weight.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.evdanor.android.imageloader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书的详情：封面、书名、作者、演播、播放与评论数，简介 / 目录 / 相关三页，离线下载、评论、收藏、分类按钮。
 * 加在首页的 container 上，登记在 NortatorAudioApplication 的碎片栈里；返回按钮、右滑和返回键关闭。
 * 参数 "bookid"、"category"。
 */
public class DetailPagerScrollerFragment extends Fragment implements
		LeftSliderLayout.OnLeftSliderLayoutStateListener, View.OnClickListener,
		ViewPager.OnPageChangeListener, HomeTabPagerScrollerFragmentActivity.onBackListener {

	/**
	 * Message codes sent from the worker runnable to mHandler; only the handler's switch reads
	 * them.
	 */
	private static final int REQUEST_SUCCESS = 1;
	private static final int REQUEST_FAIL = 2;
	private static final int CONNECT_FAIL = 3;

	/**
	 * The same action string that MyCollectFragment's receiver filters on, so one broadcast
	 * refreshes the collect list and every live detail page.
	 */
	private static final String CHANGE_COLLECT = "com.nortator.broadcast.CHANGE_COLLECT";

	/**
	 * Title colours for the three tab headers; setCurrentTab gives the selected colour to exactly
	 * one header.
	 */
	private static final int COLOR_TAB_SELECTED = Color.parseColor("#FF8800");
	private static final int COLOR_TAB_NORMAL = Color.parseColor("#666666");

	/**
	 * 详情页是否在显示（首页的 onKeyDown 读它）
	 */
	private static boolean isVisible = false;

	/**
	 * Set once, in the first onAttach; the cast requires the host to be the home activity,
	 * otherwise it throws ClassCastException.
	 */
	private FragmentActivity mContext;
	private HomeTabPagerScrollerFragmentActivity mActivity;
	private LeftSliderLayout leftSliderLayout;
	private LoadingDialog mLoadingDialog;

	private LinearLayout detail_content, loading_fail_layout, loading_fail_conn;
	private ImageView head_img, iv_collect;
	private TextView tv_title, tv_author, tv_reader, tv_play, tv_comment;
	private TextView[] tabTitles;
	private ViewPager viewPager;
	/**
	 * Rebuilt with fresh child fragments each time setTabsAndAdapter runs.
	 */
	protected DetailTabFragmentsAdapter adapter;
	protected ArrayList<DetailTabData> tabs;

	/**
	 * Must hold a decimal integer, because setCollectState and changeCollect pass it to
	 * Integer.parseInt for the Dao.
	 */
	private String bookid;
	private String category;
	/**
	 * Survives view recreation: once set by the handler, a later onCreateView calls setData
	 * instead of fetching again.
	 */
	private DetailData detailData;

	private ChangeCollectBroadcastReceiver mChangeCollectReceiver;

	/**
	 * This page's entry on the shared stack; setLeft(true) means the swipe switch is turned on
	 * whenever this page is on top again.
	 */
	private FrgMag mFrgMag;
	/**
	 * The application's single list, shared with other panels; its last element is treated as the
	 * top page by close, the back key and the swipe handler.
	 */
	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();
	// 手指按下时的X坐标
	private float currentDownX;

	/**
	 * The bundle must carry "bookid" and "category"; onAttach reads both.
	 */
	public static DetailPagerScrollerFragment getInstance(Bundle bundle) {
		DetailPagerScrollerFragment f = new DetailPagerScrollerFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Static, so it reflects the most recent attach or destroy of any detail page, not of one
	 * instance.
	 */
	public static boolean getIsVisible() {
		return isVisible;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isVisible = true;
		// 只在第一次 attach 时登记，避免同一页在碎片栈里出现两次
		if (mContext == null) {
			// The mContext == null guard also keeps the arguments from being reread after a
			// reattach.
			mContext = getActivity();
			mActivity = (HomeTabPagerScrollerFragmentActivity) activity;
			bookid = getArguments().getString("bookid");
			category = getArguments().getString("category");
			Log.d(Constants.TAG, "detail--bookid=" + bookid + " category=" + category);
			mLoadingDialog = new LoadingDialog(mContext);
			mFrgMag = new FrgMag();
			mFrgMag.setFragment(this);
			mFrgMag.setLeft(true);
			fragments.add(mFrgMag);
		}
		// 返回键交给最上面的详情页
		mActivity.setmListener(this);
		// setEnable is static, so this one switch governs swipe-to-close for whichever slider is
		// on top.
		LeftSliderLayout.setEnable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_detail, container, false);
		leftSliderLayout = (LeftSliderLayout) v.findViewById(R.id.main_slider_layout);
		leftSliderLayout.setOnLeftSliderLayoutListener(this);

		detail_content = (LinearLayout) v.findViewById(R.id.detail_content);
		loading_fail_layout = (LinearLayout) v.findViewById(R.id.detail_fail_layout);
		loading_fail_conn = (LinearLayout) v.findViewById(R.id.detail_fail_conn);
		head_img = (ImageView) v.findViewById(R.id.head_img);
		iv_collect = (ImageView) v.findViewById(R.id.iv_detail_collect);
		tv_title = (TextView) v.findViewById(R.id.tv_detail_title);
		tv_author = (TextView) v.findViewById(R.id.tv_detail_author);
		tv_reader = (TextView) v.findViewById(R.id.tv_detail_reader);
		tv_play = (TextView) v.findViewById(R.id.tv_detail_play);
		tv_comment = (TextView) v.findViewById(R.id.tv_detail_comment);
		// Header order must match pager indexes 0, 1, 2, because setTabsAndAdapter writes
		// tabs.get(i) into tabTitles[i] and clicks select item i.
		tabTitles = new TextView[] { (TextView) v.findViewById(R.id.detail_tab_one),
				(TextView) v.findViewById(R.id.detail_tab_two), (TextView) v.findViewById(R.id.detail_tab_thr) };
		viewPager = (ViewPager) v.findViewById(R.id.detail_vPager);
		viewPager.setOnPageChangeListener(this);

		v.findViewById(R.id.img_detail_back).setOnClickListener(this);
		v.findViewById(R.id.detail_img_freshen).setOnClickListener(this);
		v.findViewById(R.id.detail_iv_no_network).setOnClickListener(this);
		v.findViewById(R.id.detail_download).setOnClickListener(this);
		v.findViewById(R.id.detail_comment).setOnClickListener(this);
		v.findViewById(R.id.detail_collect).setOnClickListener(this);
		v.findViewById(R.id.detail_category).setOnClickListener(this);
		for (int i = 0; i < tabTitles.length; i++) {
			// A final copy of i is needed for the anonymous listener to capture the index.
			final int position = i;
			tabTitles[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewPager.setCurrentItem(position);
				}
			});
		}

		// 收藏有变（收藏列表里删除）时重看收藏状态
		mChangeCollectReceiver = new ChangeCollectBroadcastReceiver();
		// Registered for every created view and unregistered in onDestroyView, so each view has
		// exactly one registration.
		mContext.registerReceiver(mChangeCollectReceiver, new IntentFilter(CHANGE_COLLECT));
		setCollectState();

		// On the first view there is no data and the dialog stays up until mHandler answers; after
		// a return from the back stack, the kept data is redrawn without a request.
		if (detailData == null) {
			mLoadingDialog.show();
			getData();
		} else {
			setData();
		}
		return v;
	}

	private void getData() {
		// Hides both failure layouts before retrying; the content is shown again only by setData
		// on success.
		loading_fail_layout.setVisibility(View.GONE);
		loading_fail_conn.setVisibility(View.GONE);
		new Thread(runnable).start();
	}

	/**
	 * Runs off the main thread and touches no views; a null response or a JSONException both end
	 * as REQUEST_FAIL, and no network ends as CONNECT_FAIL before any request.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (!NetUtil.isConnnected(mContext)) {
				mHandler.sendEmptyMessage(CONNECT_FAIL);
				return;
			}
			try {
				JSONObject js = Conn.getBookDetail(bookid);
				if (js == null) {
					mHandler.sendEmptyMessage(REQUEST_FAIL);
					return;
				}
				DetailData data = JsonUtils.parsePopuJson(js, category);
				mHandler.obtainMessage(REQUEST_SUCCESS, data).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(REQUEST_FAIL);
			}
		}
	};

	/**
	 * Created on the main thread when the fragment is constructed, so handleMessage runs on the
	 * main thread. The dialog is dismissed before the view check so it never outlives a closed
	 * page.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// 数据回来前已经关掉的页面不再更新
			if (getView() == null) {
				return;
			}
			switch (msg.what) {
			case REQUEST_SUCCESS:
				// msg.obj is the DetailData parsed by the runnable.
				detailData = (DetailData) msg.obj;
				Log.d(Constants.TAG, "detail--" + detailData.getTitle());
				setData();
				break;
			case REQUEST_FAIL:
				// INVISIBLE keeps the content's space in the layout while a failure layout covers
				// it.
				detail_content.setVisibility(View.INVISIBLE);
				loading_fail_layout.setVisibility(View.VISIBLE);
				loading_fail_conn.setVisibility(View.GONE);
				break;
			case CONNECT_FAIL:
				detail_content.setVisibility(View.INVISIBLE);
				loading_fail_conn.setVisibility(View.VISIBLE);
				loading_fail_layout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示书的信息和三页
	 */
	private void setData() {
		detail_content.setVisibility(View.VISIBLE);
		loading_fail_layout.setVisibility(View.GONE);
		loading_fail_conn.setVisibility(View.GONE);
		ImageLoader.getInstance(mContext).display(detailData.getPoster_180_260(), head_img,
				NortatorAudioApplication.mDisplayOptions_cornor);
		// Fills the header from detailData; play and comment counts are shown as the parser
		// returned them.
		tv_title.setText(detailData.getTitle());
		tv_author.setText("作者：" + detailData.getAuthor());
		tv_reader.setText("演播：" + detailData.getReader());
		tv_play.setText("播放：" + detailData.getPlay() + "次");
		tv_comment.setText("评论：" + detailData.getComment() + "条");
		setTabsAndAdapter();
	}

	// 构造选项卡标签，选项卡下Fragment的列表
	protected void setTabsAndAdapter() {
		// The three pages get, in order: the intro text under "NAME", the whole DetailData as a
		// Serializable, and the category for the related list.
		tabs = new ArrayList<DetailTabData>();
		Bundle one = new Bundle();
		one.putString("NAME", detailData.getIntro());
		tabs.add(new DetailTabData(0, "简介", DetailOneFragment.getInstance(one)));
		Bundle two = new Bundle();
		two.putSerializable("detailData", detailData);
		tabs.add(new DetailTabData(1, "目录", DetailTwoFragment.getInstance(two)));
		Bundle thr = new Bundle();
		thr.putString("category", category);
		tabs.add(new DetailTabData(2, "相关", DetailThrFragment.getInstance(thr)));
		for (int i = 0; i < tabs.size(); i++) {
			tabTitles[i].setText(tabs.get(i).getName());
		}
		// 滑动切换选项卡，三页都是本页的子fragment
		adapter = new DetailTabFragmentsAdapter(mContext, getChildFragmentManager(), tabs);
		viewPager.setAdapter(adapter);
		// Keeps the highlighted header in line with the pager after a rebuild; on the first build
		// the current item is 0.
		setCurrentTab(viewPager.getCurrentItem());
	}

	/**
	 * For example, index 1 colours the middle header orange and the other two gray.
	 */
	private void setCurrentTab(int index) {
		for (int i = 0; i < tabTitles.length; i++) {
			tabTitles[i].setTextColor(i == index ? COLOR_TAB_SELECTED : COLOR_TAB_NORMAL);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_detail_back:
			close();
			break;
		case R.id.detail_img_freshen:
		// Both retry views, the generic failure and the no-network one, refetch the same way.
		case R.id.detail_iv_no_network:
			mLoadingDialog.show();
			getData();
			break;
		case R.id.detail_download:
			// 离线下载：选集下载
			Intent downIntent = new Intent(mContext, DownloadOffActivity.class);
			// Reads detailData, which is set only after a successful load.
			downIntent.putExtra("datalist", detailData.getEpisode());
			downIntent.putExtra("img_uri", detailData.getPoster_400_400());
			downIntent.putExtra("img_small_uri", detailData.getPoster_180_260());
			downIntent.putExtra("id", detailData.getId());
			downIntent.putExtra("author", detailData.getAuthor());
			downIntent.putExtra("category", category);
			startActivity(downIntent);
			break;
		case R.id.detail_comment:
			Intent commentIntent = new Intent(mContext, CommentsActivity.class);
			commentIntent.putExtra("id", bookid);
			commentIntent.putExtra("category", category);
			startActivity(commentIntent);
			break;
		case R.id.detail_collect:
			changeCollect();
			break;
		case R.id.detail_category:
			// Network is checked first so a request is never started offline; the toast replaces
			// the dialog in that case.
			if (!NetUtil.isConnnected(mContext)) {
				Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
			} else {
				mLoadingDialog.show();
				new CategoryTask().execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 返回按钮：带动画移除本页，碎片栈同时出栈，300毫秒后弹出回退栈
	 */
	private void close() {
		mContext.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out).remove(this).commit();
		// With one entry or none, the list is cleared instead of removing an index; for example,
		// size 3 becomes 2.
		if (fragments.size() <= 1) {
			fragments.clear();
		} else {
			fragments.remove(fragments.size() - 1);
		}
		// The pop is posted 300 ms after the remove transaction is committed, rather than run at
		// once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mContext.getSupportFragmentManager().popBackStack();
			}
		}, 300);
		// The swipe switch follows the entry now on top; if the stack is empty, the switch is left
		// as it was.
		if (fragments.size() > 0) {
			LeftSliderLayout.setEnable(fragments.get(fragments.size() - 1).isLeft());
		}
	}

	/**
	 * 返回键：首页的 onKeyDown 随后弹出碎片栈顶和回退栈，这里只在本页就是最上面一层时带动画移除自己，
	 * 并按将露出的那层设置右滑开关。
	 */
	@Override
	public void onkeybackDetail() {
		// The size is read before the activity pops, so size - 1 is this page and size - 2 is the
		// layer about to show; for example, with size 2 the switch follows entry 0.
		int size = fragments.size();
		if (size > 0 && fragments.get(size - 1).getFragment() == this) {
			mContext.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out).remove(this).commit();
		}
		if (size > 1) {
			LeftSliderLayout.setEnable(fragments.get(size - 2).isLeft());
		}
	}

	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		FragmentManager mFragmentManager = mContext.getSupportFragmentManager();
		if (fragments.size() <= 1) {
			fragments.clear();
		} else {
			fragments.remove(fragments.size() - 1);
		}
		mFragmentManager.popBackStack();
		if (fragments.size() > 0) {
			LeftSliderLayout.setEnable(fragments.get(fragments.size() - 1).isLeft());
		}
	}

	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		// Returning true lets the slider take the gesture. For example, a press at x=100 followed
		// by a move to x=80 gives -20, so the leftward drag is left to the pager.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			currentDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 向左的拖动不拦截
			if (ev.getX() - currentDownX < 0) {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// 只有第一页允许右滑关闭，其他页右滑是翻页
		LeftSliderLayout.setEnable(arg0 == 0);
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentTab(position);
	}

	/**
	 * 收藏按钮的样子跟着收藏表
	 */
	private void setCollectState() {
		// Checked in onCreateView, on every resume and on every broadcast, so the icon tracks
		// changes made elsewhere.
		if (Dao.getInstance(mContext).isHadCollectData(Integer.parseInt(bookid))) {
			iv_collect.setImageResource(R.drawable.bg_like_btn_on);
		} else {
			iv_collect.setImageResource(R.drawable.detailpagerscrollerfragment_like_off);
		}
	}

	/**
	 * 收藏或取消收藏，并通知收藏列表
	 */
	private void changeCollect() {
		// Toggles on what the Dao currently holds; a new record stores only the numeric id and the
		// title from detailData.
		Dao dao = Dao.getInstance(mContext);
		int id = Integer.parseInt(bookid);
		if (dao.isHadCollectData(id)) {
			dao.DelCollectData(id);
			Toast.makeText(mContext, "已取消收藏", Toast.LENGTH_SHORT).show();
		} else {
			CollectData data = new CollectData();
			data.setId(id);
			data.setTitle(detailData.getTitle());
			dao.insertCollectData(data);
			Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
		}
		setCollectState();
		Log.d(Constants.TAG, "detail-->CHANGE_COLLECT");
		// The sender's own receiver also gets this, which runs setCollectState a second time.
		mContext.sendBroadcast(new Intent(CHANGE_COLLECT));
	}

	/**
	 * Inner, non-static class: it updates this page's icon through the outer instance.
	 */
	public class ChangeCollectBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CHANGE_COLLECT)) {
				setCollectState();
			}
		}
	}

	/**
	 * 取分类列表，打开分类浏览并选中本书的分类
	 */
	class CategoryTask extends AsyncTask<Void, Void, HomeGridViewData> {

		@Override
		protected HomeGridViewData doInBackground(Void... params) {
			try {
				return JsonUtils.JsonData(Conn.getCategoryList());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(HomeGridViewData result) {
			super.onPostExecute(result);
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// The dialog is closed first so it cannot stay up after the page is gone; isAdded
			// guards every later use of the context.
			if (!isAdded()) {
				return;
			}
			if (result == null || result.getList().size() == 0) {
				Toast.makeText(mContext, "分类加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<String> titles = new ArrayList<String>();
			ArrayList<Map<String, String>> titles_ids = new ArrayList<Map<String, String>>();
			String title = null;
			// Each category adds its name to titles and a one-entry name-to-id map at the same
			// index, keeping the two lists aligned. The entry whose id equals this book's category
			// gives the preselected title.
			for (HomeGridViewItemData item : result.getList()) {
				titles.add(item.getCategory_name());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(item.getCategory_name(), item.getId());
				titles_ids.add(map);
				if (item.getId().equals(category)) {
					title = item.getCategory_name();
				}
			}
			// 找不到本书的分类时选第一个
			if (title == null) {
				title = titles.get(0);
			}
			// The maps are HashMaps, so the whole object stays serializable for the Bundle.
			IntentStorytellingData data = new IntentStorytellingData();
			data.setTitle(title);
			data.setTitles(titles);
			data.setTitles_ids(titles_ids);
			Log.d(Constants.TAG, "detail--category-->" + data.toString());

			Bundle mB = new Bundle();
			mB.putSerializable("data", data);
			// Added on top of the activity's container and recorded on the back stack, so the back
			// key returns to this detail page.
			mContext.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
					.add(R.id.container, StorytellingPagerScrollerFragment.getInstance(mB))
					.addToBackStack(null).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从收藏列表等处回来时再看一次收藏状态
		setCollectState();
		MobclickAgent.onPageStart("DetailPagerScrollerFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetailPagerScrollerFragment");
	}

	@Override
	public void onDestroyView() {
		// Balances the registerReceiver made in onCreateView for this view.
		mContext.unregisterReceiver(mChangeCollectReceiver);
		// 本页已出碎片栈；栈里还有别的详情页（分类浏览里又打开的详情下面那个）时，它仍在显示，返回键交给它
		DetailPagerScrollerFragment below = null;
		// The loop keeps the last match, the other detail page nearest the top of the stack;
		// isVisible stays true only if one remains.
		for (FrgMag frgMag : fragments) {
			if (frgMag.getFragment() instanceof DetailPagerScrollerFragment && frgMag.getFragment() != this) {
				below = (DetailPagerScrollerFragment) frgMag.getFragment();
			}
		}
		isVisible = below != null;
		// The back-key listener is handed over only when this page still holds it, so a newer
		// page's registration is not overwritten.
		if (mActivity.getmListener() == this) {
			mActivity.setmListener(below);
		}
		super.onDestroyView();
	}

	/**
	 * 详情第三页“相关”：同一分类最新的18本书，每行三本（DetailThrAdapter），点一本换成它的详情
	 */
	public static class DetailThrFragment extends Fragment {

		private ListView listView;
		private TextView tv_empty;
		private DetailThrAdapter adapter;
		private String category;

		public static DetailThrFragment getInstance(Bundle bundle) {
			DetailThrFragment detailThrFragment = new DetailThrFragment();
			detailThrFragment.setArguments(bundle);
			return detailThrFragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The view is built in code: the list fills the frame, and the empty-state text is
			// centred over it and hidden until needed.
			category = getArguments().getString("category");
			FrameLayout v = new FrameLayout(getActivity());
			v.setBackgroundColor(Color.WHITE);
			listView = new ListView(getActivity());
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setDividerHeight(0);
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			v.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			tv_empty = new TextView(getActivity());
			tv_empty.setTextColor(Color.parseColor("#666666"));
			tv_empty.setTextSize(16);
			tv_empty.setVisibility(View.GONE);
			v.addView(tv_empty, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			// 点一本书时弹出当前详情、加上新的，所以用首页的 FragmentManager
			adapter = new DetailThrAdapter(getActivity(), getActivity().getSupportFragmentManager(), category);
			listView.setAdapter(adapter);

			// Offline, no task is started and the text explains why; the list stays empty.
			if (!NetUtil.isConnnected(getActivity())) {
				tv_empty.setText("网络未连接");
				tv_empty.setVisibility(View.VISIBLE);
			} else {
				new ThrDataTask().execute();
			}
			return v;
		}

		class ThrDataTask extends AsyncTask<Void, Void, ArrayList<StorytellingItemData>> {

			@Override
			protected ArrayList<StorytellingItemData> doInBackground(Void... params) {
				try {
					// A JSONException gives null, which onPostExecute shows as a load failure
					// rather than as an empty result.
					JSONObject js = Conn.get_lastest_book_list(category, "no", "1", "18");
					return JsonUtils.JsonStorytellData(js);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<StorytellingItemData> result) {
				super.onPostExecute(result);
				// The task can finish after the page's view is destroyed; in that case nothing is
				// touched.
				if (getView() == null) {
					return;
				}
				// A null result (failed parse) and an empty list show different messages.
				if (result == null) {
					tv_empty.setText("加载失败，请稍后再试");
					tv_empty.setVisibility(View.VISIBLE);
				} else if (result.size() == 0) {
					tv_empty.setText("暂无相关节目");
					tv_empty.setVisibility(View.VISIBLE);
				} else {
					Log.d(Constants.TAG, "detail--related-->" + result.size());
					tv_empty.setVisibility(View.GONE);
					adapter.setData(result);
				}
			}
		}
	}
}
