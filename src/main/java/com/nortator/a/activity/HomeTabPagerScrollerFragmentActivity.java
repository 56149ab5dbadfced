/*
 * Runs the app's home screen. A worker thread fetches strip ads and recommended items, and
 * mHandler shows the grid, the ad pager or a retry/no-network layout on the main thread. Three
 * radio tabs stack download, listen-history and collect panels over the shared container.
 * onKeyDown unwinds those panels and the application-wide fragments list before falling back to a
 * double-press exit. A mini-player restores the last episode from the "musicInfo" preferences and
 * stays current through broadcasts handled by RotateBroadcastReceiver.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nortator.a.adapter.RecommendListViewAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.FrgMag;
import com.nortator.a.datas.RecommendGvData;
import com.nortator.a.datas.StripAdData;
import com.nortator.a.fragment.DetailPagerScrollerFragment;
import com.nortator.a.fragment.DownLoadPagerScrollerFragment;
import com.nortator.a.fragment.MyCollectFragment;
import com.nortator.a.fragment.MyListenHistory;
import com.nortator.a.glqj.R;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.BitmapUtil;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Constants;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.FormatUtil;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.NetWorkUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.AutoScrollViewPager;
import com.nortator.a.weight.LeftSliderLayout;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.MarqueeTextView;
import com.nortator.a.weight.MyGridView;
import com.nortator.a.weight.RoundImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import me.evdanor.android.imageloader.ImageLoader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener interfaces so the radio group, clicks on its own views and the ad
 * pager all route back to this one instance.
 */
public class HomeTabPagerScrollerFragmentActivity extends BaseaActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener {

	private DisplayMetrics dm;

	/**
	 * Static so other classes can reach these tabs; each initView reassigns them, so they point at
	 * the views of the most recently created instance.
	 */
	public static RadioButton listenManager, downManager, collectManager;

	private RadioGroup radioderGroup;

	/**
	 * 页面资源区
	 */

	private static final int REQUEST_SUCCESS = 1;
	/**
	 * REQUEST_FAIL marks a null or unparsable server reply, while CONNECT_FAIL is sent before any
	 * request when there is no network.
	 */
	private static final int REQUEST_FAIL = 2;
	private static final int CONNECT_FAIL = 3;

	private ImageView home_btn_settings;// 设置按钮

	private LinearLayout loading_fail_layout, loading_fail_conn;// 服务器异常显示布局

	private ImageView img_freshen, img_offline, iv_no_network;

	/**
	 * Written on the worker thread and read by mHandler on the main thread.
	 */
	private JSONObject adJs, stripAdJs;

	private ImageView iv_play_pause;

	/**
	 * Index into detailData's episode list; -1 means no episode, the default both in getShareData
	 * and in the SET_PLAYER broadcast.
	 */
	public int musicPosition = 0;

	private LoadingDialog mLoadingDialog;

	private RecommendListViewAdapter grid_adapter;

	private MyGridView gridview;

	private RoundImageView play_btn;

	private MarqueeTextView text_song_name;

	private TextView text_song_time, tv_app_name;

	/**
	 * mp3Path stays null until getShareData decodes a stored detail, becomes "" when the stored
	 * position is -1, and otherwise holds that episode's source file.
	 */
	private String mp3Path, timeLeft, app_name;

	private Bitmap mCatchBitmap;

	/**
	 * Recreated on every onResume, with the previous instance unregistered first, so only one is
	 * registered at a time.
	 */
	private RotateBroadcastReceiver mRotateReceiver;

	/**
	 * Hidden tab: checking it unchecks the visible ones, so a later tap on the same visible tab
	 * changes the checked id again and reaches onCheckedChanged.
	 */
	private RadioButton goneManager;

	private DetailData detailData;

	private MyListenHistory myListenHistory;

	private MyCollectFragment myCollectFragment;

	private DownLoadPagerScrollerFragment downLoadPagerScrollerFragment;
	private FragmentManager mFragmentManager;

	/**
	 * These keys select the panel in addFragment(String). DOWNLOAD's value also matches the
	 * "download" type tested in onClick.
	 */
	public static String DOWNLOAD = "download";
	public static String LISTENHIS = "listenhis";
	public static String COLLECT = "collect";
	private Intent onHomeIntent;

	/**
	 * Read from the "musicInfo" preferences; the value "download" makes onClick skip the network
	 * checks before playing.
	 */
	public static String type = "";
	/**
	 * Set true only by startPlay; nothing in this class resets it.
	 */
	public static boolean isCircle = false;
	/**
	 * Time of the last unconfirmed back press; exitApp quits only if the next press comes within
	 * 2000 ms of it.
	 */
	private long startTime;
	public static int screenHeight;

	public Animation operatingAnim;

	public static int WIDTH; // 得到宽度

	public onBackListener getmListener() {
		return mListener;
	}

	/**
	 * Invoked by onKeyDown when a detail page is visible, so it must be set before then.
	 */
	private onBackListener mListener;

	public interface onBackListener {
		void onkeybackDetail();
	}

	public void setmListener(onBackListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Ends the page started under the same name in onResume, keeping the two analytics calls
	 * paired.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("RecommendFragment");
	}

	/**
	 * Order matters here: the window feature must be requested before setContentView, the views
	 * must exist before iniView, and mQueue must exist before setPlayer can load a poster.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tab);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		// The mini-player below may load its poster through this queue in setPlayer.
		mQueue = Volley.newRequestQueue(this);
		mFragmentManager = getSupportFragmentManager();
		// 设置Fragment管理者
		myListenHistory = new MyListenHistory();
		myCollectFragment = new MyCollectFragment();
		downLoadPagerScrollerFragment = new DownLoadPagerScrollerFragment();
		////////////////////////////应用名称
		app_name = getResources().getString(R.string.app_name);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_app_name.setText(app_name);
		iniView();
		////////////////////////////////设置播放器状态
		try {
			getShareData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(Constants.TAG, "home-------oncreat()!!!!!!!!!!");
		// A usable mp3Path means detailData and musicPosition were both restored, so the player
		// shows the saved poster, title and time left. Otherwise it shows the default disc and
		// hides the pause overlay.
		if ((mp3Path != "") && (mp3Path != null)) {
			setPlayer(detailData.getPoster_180_260(), detailData.getId(), detailData.getEpisode().get(musicPosition).getTitle(), detailData.getAuthor());
			text_song_time.setText(timeLeft);
		} else {
			play_btn.setImageResource(R.drawable.cd_small);
			iv_play_pause.setVisibility(View.GONE);
		}

		// 启动意图带有bookid时直接打开详情页
		Intent intent = getIntent();
		if (intent != null) {

			if (intent.getStringExtra("bookid") != null) {
				Bundle mBundle = new Bundle();
				mBundle.putString("category", intent.getStringExtra("category"));
				mBundle.putString("bookid", intent.getStringExtra("bookid"));
				DetailPagerScrollerFragment fragment = new DetailPagerScrollerFragment();
				fragment.setArguments(mBundle);
				addFragment(fragment);
			}
		}
		// Unregistered in onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Replaces the container content and records the change on the back stack, so a back-stack pop
	 * restores the page below.
	 */
	private void addFragment(Fragment fragment) {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out);
		fragmentTransaction.replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("RecommendFragment");
		// The receiver is not unregistered in onPause, so the old one is removed here before
		// registering again, which avoids a duplicate registration.
		if (mRotateReceiver != null) {
			unregisterReceiver(mRotateReceiver);
		}
		mRotateReceiver = new RotateBroadcastReceiver();
		IntentFilter mRotateFilter = new IntentFilter();
		mRotateFilter.addAction("com.nortator.broadcast.BEGIN_PLAY");
		mRotateFilter.addAction("com.nortator.broadcast.BEGIN_PAUSE");
		mRotateFilter.addAction("com.nortator.broadcast.SET_PLAYER");
		mRotateFilter.addAction("nortator.action.close");
		mRotateFilter.addAction("com.nortator.broadcast.PLAY_TIME");
		// Only senders holding Constants.BROADCAST_PERMISSION can reach this receiver.
		registerReceiver(mRotateReceiver, mRotateFilter, Constants.BROADCAST_PERMISSION, null);
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		// A linear interpolator keeps the animation at a constant rate with no easing at its start
		// or end.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	@Override
	void iniView() {
		dm = new DisplayMetrics();
		mLoadingDialog = new LoadingDialog(HomeTabPagerScrollerFragmentActivity.this);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored in a static field so other code can size views to the screen width without
		// measuring it again.
		WIDTH = dm.widthPixels;
		initView();
	}

	/**
	 * Adds a panel on top of the container without replacing it. When no panel is visible, the
	 * retained instance is added. Otherwise the visible panel is popped and a fresh instance
	 * added, so only one of the three panels is shown at a time.
	 */
	private void addFragment(String categoty_str) {
		if (mFragmentManager == null) {
			mFragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_left_out);
		// Set before any branch, so every add below is recorded on the back stack.
		fragmentTransaction.addToBackStack(null);
		Log.d(Constants.TAG, "dgetFragments-->" + String.valueOf(mFragmentManager.getFragments()));
		// Captured before any trimming: with 3 entries, one is removed, leaving 2, and frgnum - 2
		// = 1 then indexes the new last entry.
		int frgnum = fragments.size();
		if (categoty_str.equals(DOWNLOAD)) {
			if (!myListenHistory.isVisible() && !downLoadPagerScrollerFragment.isVisible() && !myCollectFragment.isVisible()) {
				fragmentTransaction.add(R.id.container, downLoadPagerScrollerFragment).commit();
			} else {
				// Pops the currently shown panel before a fresh download panel is added.
				mFragmentManager.popBackStack();
				downLoadPagerScrollerFragment = new DownLoadPagerScrollerFragment();
				fragmentTransaction.add(R.id.container, downLoadPagerScrollerFragment).commit();
			}

		} else if (categoty_str.equals(LISTENHIS)) {

			if (!myListenHistory.isVisible() && !downLoadPagerScrollerFragment.isVisible() && !myCollectFragment.isVisible()) {
				fragmentTransaction.add(R.id.container, myListenHistory).commit();
			} else {
				if (downLoadPagerScrollerFragment.isVisible()) {
					// Leaving the download panel drops the top entry of the shared list, the same
					// entry onKeyDown removes when it closes that panel.
					if (fragments.size() <= 1) {
						fragments.clear();
					} else {
						fragments.remove(fragments.size() - 1);
					}
					if (frgnum > 1) {
						// The entry now on top decides whether left sliding is enabled again.
						LeftSliderLayout.setEnable(fragments.get(frgnum - 2).isLeft());
					}
				}
				// Pops whichever panel was visible so the new history panel replaces it.
				mFragmentManager.popBackStack();
				myListenHistory = new MyListenHistory();
				fragmentTransaction.add(R.id.container, myListenHistory).commit();
			}

		} else if (categoty_str.equals(COLLECT)) {

			if (!myListenHistory.isVisible() && !downLoadPagerScrollerFragment.isVisible() && !myCollectFragment.isVisible()) {
				fragmentTransaction.add(R.id.container, myCollectFragment).commit();
			} else {
				// Same trimming as the history branch when switching away from the download panel.
				if (downLoadPagerScrollerFragment.isVisible()) {
					if (fragments.size() <= 1) {
						fragments.clear();
					} else {
						fragments.remove(fragments.size() - 1);
					}
					if (frgnum > 1) {
						LeftSliderLayout.setEnable(fragments.get(frgnum - 2).isLeft());
					}
				}
				mFragmentManager.popBackStack();
				myCollectFragment = new MyCollectFragment();
				fragmentTransaction.add(R.id.container, myCollectFragment).commit();
			}

		}
	}

	/**
	 * Binds the views and listeners, then starts the ad pager's auto scroll and the first data
	 * load with the loading dialog shown.
	 */
	@SuppressLint("NewApi")
	private void initView() throws IndexOutOfBoundsException, NullPointerException {
		goneManager = (RadioButton) findViewById(R.id.radio_button); // 隐藏
		radioderGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		downManager = (RadioButton) findViewById(R.id.radio_button0);
		listenManager = (RadioButton) findViewById(R.id.radio_button2);
		collectManager = (RadioButton) findViewById(R.id.radio_button3);
		play_btn = (RoundImageView) findViewById(R.id.round_img);
		text_song_name = (MarqueeTextView) findViewById(R.id.text_song_name);
		text_song_time = (TextView) findViewById(R.id.text_song_time);
		home_btn_settings = (ImageView) findViewById(R.id.home_btn_settings);
		iv_play_pause = (ImageView) findViewById(R.id.iv_play_pause);
		mViewPager = (AutoScrollViewPager) findViewById(R.id.viewPager);
		gridview = (MyGridView) findViewById(R.id.GridView);

		loading_fail_layout = (LinearLayout) findViewById(R.id.loading_fail_layout);
		loading_fail_conn = (LinearLayout) findViewById(R.id.loading_fail_conn);
		img_freshen = (ImageView) findViewById(R.id.img_freshen);
		img_offline = (ImageView) findViewById(R.id.img_offline);
		iv_no_network = (ImageView) findViewById(R.id.iv_no_network);
		play_btn.setOnClickListener(this);
		img_freshen.setOnClickListener(this);
		img_offline.setOnClickListener(this);
		iv_no_network.setOnClickListener(this);
		home_btn_settings.setOnClickListener(this);
		loading_fail_layout.setOnClickListener(this);
		radioderGroup.setOnCheckedChangeListener(this);

		grid_adapter = new RecommendListViewAdapter(this);

		gridview.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		gridview.setAdapter(grid_adapter);
		gridview.setFocusable(false);

		mViewPager.setOnPageChangeListener(this);
		// The interval is in milliseconds.
		mViewPager.setInterval(4000);// 轮播4秒
		mViewPager.startAutoScroll();
		// Shown before the load starts; mHandler dismisses it on every outcome.
		mLoadingDialog.show();
		getData();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// When offline, the no-connection layout replaces the grid instead of a detail
				// page opening.
				if (!NetUtil.isConnnected(mContext)) {
					loading_fail_conn.setVisibility(View.VISIBLE);
					loading_fail_layout.setVisibility(View.GONE);
					gridview.setVisibility(View.GONE);
				} else {
					Bundle mB = new Bundle();
					mB.putString("category", "1");
					// The position indexes mRecommendGvDataList, the same list handed to
					// grid_adapter on a successful load.
					mB.putString("bookid", mRecommendGvDataList.get(position).getId());
					DetailPagerScrollerFragment fragment = new DetailPagerScrollerFragment();
					fragment.setArguments(mB);
					addFragment(fragment);
				}
			}
		});
	}

	/**
	 * Recomputed on every key press, so they describe the screen at that moment.
	 */
	private boolean isListenHistoryVisible, isDownloadVisible, isDetailVisible, isCollectVisible;

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		isListenHistoryVisible = myListenHistory != null ? myListenHistory.isVisible() : false;
		isDownloadVisible = downLoadPagerScrollerFragment != null ? downLoadPagerScrollerFragment.isVisible() : false;
		isDetailVisible = DetailPagerScrollerFragment.getIsVisible();
		isCollectVisible = myCollectFragment != null ? myCollectFragment.isVisible() : false;
		boolean isConsume = false; // 是否在处理手机按键时，屏蔽其他操作。 false 不屏蔽，true是屏蔽
		// A repeat count of zero keeps a held back key from firing this branch again and again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			System.out.println("KEYCODE_BACK");

			if (isListenHistoryVisible || isDownloadVisible || isCollectVisible || (fragments.size() > 0)) {
				if (myListenHistory != null && myListenHistory.isAdded()) {
					mFragmentManager.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out).remove(myListenHistory).commit();
				} else if (myCollectFragment != null && myCollectFragment.isAdded()) {
					mFragmentManager.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out).remove(myCollectFragment).commit();
				} else {
					if (downLoadPagerScrollerFragment != null && downLoadPagerScrollerFragment.isAdded()) {
						// Closing the download panel also removes the top entry of the shared
						// list, which keeps it in step with the panel.
						fragments.remove(fragments.size() - 1);
						mFragmentManager.beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out).remove(downLoadPagerScrollerFragment).commit();
					}
				}
				if (fragments.size() > 0 && !isListenHistoryVisible && !isDownloadVisible && !isCollectVisible) {// 不在其他fragment的情况下才能进到这里
					// Only a visible detail page is told about the back press before its entry is
					// dropped.
					if (isDetailVisible) {
						mListener.onkeybackDetail();
					}
					fragments.remove(fragments.size() - 1);
				}
				// The pop is posted 200 ms later on the main thread, after the remove transaction
				// above has been committed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mFragmentManager.popBackStack();
					}
				}, 200);

				// Resets the tabs to the hidden button so any tab can be chosen again.
				buttonChanged();

				isConsume = true;
			} else {
				// Nothing is tracked but the back stack is not empty, so the base class handles
				// the key; with an empty stack the press counts toward exit.
				if (mFragmentManager.getBackStackEntryCount() >= 1) {
					isConsume = super.onKeyDown(keyCode, event);
				} else {
					exitApp();
					isConsume = true;
				}
			}
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

	/**
	 * For example, a first press at t sets startTime = t and shows a toast. A second press at t +
	 * 1500 gives 1500 < 2000 and exits, while a press at t + 2500 just restarts the count.
	 * startTime begins at 0, so the first press never exits.
	 */
	private void exitApp() {
		Intent playIntent = new Intent(getApplicationContext(), MediaService.class);
		long stopTime = System.currentTimeMillis();
		if ((stopTime - startTime) < 2000) { // 判断2次操作之间的间隔；
			stopServ();
			finish();
			stopService(playIntent);
			// "isTIME" is written false before the app exits.
			SharedPreferences sp = getSharedPreferences("settingdata", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isTIME", false);
			editor.commit();
			MusicMainActivity.startPlay = false;
			Utils.exitApp(this);
		} else { // 无操作的时间过长，等同于第一次操作。
			startTime = stopTime;
			Toast.makeText(HomeTabPagerScrollerFragmentActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each visible tab opens its panel, then marks itself checked and selected so its drawable
	 * selector shows the active state.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			addFragment(DOWNLOAD);
			downManager.setChecked(true);
			downManager.setSelected(true);
			break;
		case R.id.radio_button2:
			addFragment(LISTENHIS);
			listenManager.setChecked(true);
			listenManager.setSelected(true);
			break;
		case R.id.radio_button3:
			addFragment(COLLECT);
			collectManager.setChecked(true);
			collectManager.setSelected(true);
			break;
		default:
			break;
		}
	}

	public void buttonChanged() {
		goneManager.setChecked(true);
		goneManager.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.home_btn_settings:
			startActivity(new Intent(HomeTabPagerScrollerFragmentActivity.this, SettingActivity.class));
			break;

		case R.id.round_img:

			try {
				getShareData();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if ((mp3Path != "") && (mp3Path != null)) {

				if (!type.equals("download")) {
					if (!NetUtil.isConnnected(mContext)) {
						Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
						return;
					}
					// Shown only on mobile data when is3G is false; onOkListener sets is3G to
					// true, so later taps skip the dialog.
					if (!SettingActivity.is3G && !NetWorkUtil.isWifiNetwork(HomeTabPagerScrollerFragmentActivity.this)) {
						DialogUtil.showConformDialog(HomeTabPagerScrollerFragmentActivity.this, "温馨提示", "当前网络为3G状态,是否继续收听?", "继续播放", "设置wifi", "取消", onOkListener, onCancelListener, onNeutralListener);
					} else {
						startPlay();
					}
				} else {
					startPlay();
				}
			} else {
				Toast.makeText(HomeTabPagerScrollerFragmentActivity.this, "当前没有播放的节目...", Toast.LENGTH_SHORT).show();
			}
			break;
		// All three retry views reload the same way.
		case R.id.loading_fail_layout:
			mLoadingDialog.show();
			getData();
			break;
		case R.id.iv_no_network:
			mLoadingDialog.show();
			getData();
			break;
		// Checking the download tab fires onCheckedChanged, which opens the download panel if the
		// tab was not already checked.
		case R.id.img_offline:
			downManager.setChecked(true);
			downManager.setSelected(true);
			break;
		case R.id.img_freshen:
			mLoadingDialog.show();
			getData();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the retry layout and runs the load on a new thread for each call.
	 */
	private void getData() {
		loading_fail_layout.setVisibility(View.GONE);
		new Thread(runnale).start();
	}

	/**
	 * Checks connectivity, then loads the strip ads, then the recommendations; the first failure
	 * sends its message and stops. A JSONException from either step counts as REQUEST_FAIL.
	 */
	private Runnable runnale = new Runnable() {

		@Override
		public void run() {

			try {
				if (!NetUtil.isConnnected(HomeTabPagerScrollerFragmentActivity.this)) {
					mHandler.sendEmptyMessage(CONNECT_FAIL);
					return;
				}

				// prepareData has already sent REQUEST_FAIL when it returns false, so returning
				// here avoids a second message.
				if (!prepareData()) {
					return;
				}
				adJs = Conn.getAdRead();
				if (adJs == null) {
					mHandler.sendEmptyMessage(REQUEST_FAIL);
					return;
				}
				// The list is replaced on this thread; mHandler passes it to the adapter on the
				// main thread.
				mRecommendGvDataList = JsonUtils.JsonAvData(adJs);
				if (mRecommendGvDataList == null) {
					mHandler.sendEmptyMessage(REQUEST_FAIL);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(REQUEST_FAIL);
				return;
			}
			mHandler.sendEmptyMessage(REQUEST_SUCCESS);

		}
	};

	/**
	 * 数据区
	 */
	private RequestQueue mQueue;
	private ArrayList<RecommendGvData> mRecommendGvDataList = new ArrayList<RecommendGvData>();
	private ArrayList<StripAdData> mStripAdDatas = new ArrayList<StripAdData>();
	/**
	 * Application-wide list shared with other screens; addFragment and onKeyDown remove its top
	 * entries, and each entry's isLeft drives LeftSliderLayout.
	 */
	private ArrayList<FrgMag> fragments = NortatorAudioApplication.getFragMags();
	/**
	 * Used only to route login results in onActivityResult.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case REQUEST_SUCCESS:

				gridview.setVisibility(View.VISIBLE);
				loading_fail_conn.setVisibility(View.GONE);
				loading_fail_layout.setVisibility(View.GONE);
				grid_adapter.setData(mRecommendGvDataList);

				// The ad adapter is built only from a strip-ad reply, over the imageViewList that
				// prepareData filled.
				if (stripAdJs != null) {
					ViewPagerAdapter vpAdapter = new ViewPagerAdapter();
					mViewPager.setAdapter(vpAdapter);
				}

				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}

				break;
			case REQUEST_FAIL:
				// The ad pager is hidden on failure and is not made visible again by the success
				// branch.
				mViewPager.setVisibility(View.GONE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				loading_fail_layout.setVisibility(View.VISIBLE);
				loading_fail_conn.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				break;
			case CONNECT_FAIL:
				loading_fail_conn.setVisibility(View.VISIBLE);
				loading_fail_layout.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Pages are the ImageViews built in prepareData. Tapping page i opens urList entry i with
	 * ACTION_VIEW; both lists come from the same loop, so their indices line up.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViewList.get(position));
		}

		/**
		 * Returns the page view itself, which is what lets the identity check in isViewFromObject
		 * match.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			View view  = imageViewList.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(urList.get(position));
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					
				}
			});
			((ViewGroup) container).addView(view);

			return imageViewList.get(position);
		}

	}

	/**
	 * Cleared and refilled in prepareData, one tracking URL per strip ad, in the same order as
	 * imageViewList.
	 */
	private List<String> urList = new ArrayList<String>();

	/**
	 * Runs on the worker thread. It fetches and parses the strip ads, then makes a new
	 * imageViewList of image views whose pictures ImageLoader fills, and builds their URLs. It
	 * returns false after sending REQUEST_FAIL when either step yields null.
	 */
	private boolean prepareData() throws JSONException {

		stripAdJs = Conn.getStripAd();
		System.out.println("ad-------->" + stripAdJs);
		if (stripAdJs == null) {
			mHandler.sendEmptyMessage(REQUEST_FAIL);
			return false;
		}

		mStripAdDatas.clear();

		mStripAdDatas = JsonUtils.JsonStripData(stripAdJs);
		if (mStripAdDatas == null) {
			mHandler.sendEmptyMessage(REQUEST_FAIL);
			return false;
		}

		// A new list on each load, so the adapter built after success sees only the current ads.
		imageViewList = new ArrayList<ImageView>();
		urList.clear();
		for (int i = 0; i < mStripAdDatas.size(); i++) {

			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance(this).display(mStripAdDatas.get(i).getPicture(), iv, NortatorAudioApplication.mDisplayOptions_cornor);
			imageViewList.add(iv);
			prepareStripUrls(i);
			System.out.println("ad-------->" + mStripAdDatas.get(i).getPicture());
		}
		return true;
	}

	/**
	 * Joins the parameters as name=value pairs separated by "&" with none trailing; for example,
	 * two pairs a=1 and b=2 give DISTRIBUTE_URL?a=1&b=2.
	 */
	private void prepareStripUrls(int pos) {
		List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
		postparameters.add(new BasicNameValuePair("app_id", "2"));
		postparameters.add(new BasicNameValuePair("type_id", "3"));
		postparameters.add(new BasicNameValuePair("platform", "android"));
		postparameters.add(new BasicNameValuePair("ad_id", mStripAdDatas.get(pos).getId()));
		postparameters.add(new BasicNameValuePair("app_version", "1.0"));
		postparameters.add(new BasicNameValuePair("mac", NortatorAudioApplication.AppMac));
		String url = Constants.DISTRIBUTE_URL;
		url += "?";
		for (int i = 0; i < postparameters.size(); i++) {
			url += postparameters.get(i).getName() + "=" + postparameters.get(i).getValue();
			if (i != (postparameters.size() - 1)) {
				url += "&";
			}
		}
		urList.add(url);
	}

	private void startPlay() {
		// Set before the player activity starts.
		isCircle = true;
		startActivity(new Intent(HomeTabPagerScrollerFragmentActivity.this, MusicMainActivity.class));
	}

	private AutoScrollViewPager mViewPager;

	// 从SharedPreferences恢复上次播放的节目信息
	@SuppressLint("NewApi")
	public void getShareData() {
		// Starts from an empty DetailData, so detailData is never null even when nothing is
		// stored.
		detailData = new DetailData();
		SharedPreferences sp = getSharedPreferences("musicInfo", MODE_PRIVATE);
		if (sp != null) {
			type = sp.getString("type", "");
			// -1 when no position was saved; FormatUtil then formats the saved seconds-left value
			// for display.
			musicPosition = sp.getInt("position", -1);
			int leftDuration = sp.getInt("leftDuration", 0);
			timeLeft = FormatUtil.formatTime(leftDuration);
			ObjectInputStream ois = null;
			ByteArrayInputStream bais = null;

			try {
				String detailBase64 = sp.getString("detail", null);
				// With no stored detail it returns early, and mp3Path keeps its previous value,
				// which is null on the first call from onCreate.
				if (detailBase64 == null) {
					return;
				}
				// The detail is stored as Base64 text of a Java-serialised DetailData.
				byte[] base64Bytes = Base64.decode(detailBase64, Base64.DEFAULT);
				bais = new ByteArrayInputStream(base64Bytes);
				ois = new ObjectInputStream(bais);
				detailData = (DetailData) ois.readObject();
				// A stored position beyond the episode list throws here uncaught; both callers
				// wrap this method in a catch of Exception.
				if (musicPosition > -1) {
					mp3Path = detailData.getEpisode().get(musicPosition).getSource_file();
				} else {
					mp3Path = "";
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Runs even after an early return or an exception, so the streams are always
				// closed.
				try {
					if (ois != null) {
						ois.close();
					}
					if (bais != null) {
						bais.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			mp3Path = "";
		}
	}

	/**
	 * BEGIN_PLAY and BEGIN_PAUSE flip RoundImageView.isPlaying and redraw the disc, showing the
	 * pause overlay only when paused. SET_PLAYER swaps in a new episode, or resets the player when
	 * the position is -1. PLAY_TIME updates the remaining time. The close action quits at once.
	 */
	public class RotateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.nortator.broadcast.BEGIN_PLAY")) {
				RoundImageView.isPlaying = true;
				play_btn.invalidate();
				iv_play_pause.setVisibility(View.GONE);
			}

			if (intent.getAction().equals("com.nortator.broadcast.BEGIN_PAUSE")) {
				RoundImageView.isPlaying = false;
				play_btn.invalidate();
				iv_play_pause.setVisibility(View.VISIBLE);

			}
			if (intent.getAction().equals("com.nortator.broadcast.SET_PLAYER")) {

				detailData = (DetailData) intent.getSerializableExtra("detail");
				musicPosition = intent.getIntExtra("position", -1);

				if (musicPosition > -1) {
					setPlayer(detailData.getPoster_180_260(), detailData.getId(), detailData.getEpisode().get(musicPosition).getTitle(), detailData.getAuthor());
				} else {
					setPlayer("", "", "当前没有正在播放的节目...", "");
					play_btn.setImageResource(R.drawable.cd_small);
					iv_play_pause.setVisibility(View.GONE);
				}
			}
			if (intent.getAction().equals("com.nortator.broadcast.PLAY_TIME")) {
				int leftDuration = intent.getIntExtra("timeLeft", 0);
				timeLeft = FormatUtil.formatTime(leftDuration);
				text_song_time.setText(timeLeft);
			}
			if (intent.getAction().equals("nortator.action.close")) {
				Log.d(Constants.TAG, "notification_close");
				// 通知栏的关闭按一次即退出，不必再按一次
				startTime = System.currentTimeMillis();
				// startTime was just set to now, so exitApp sees a gap near 0 ms, below 2000, and
				// exits on this single call.
				exitApp();
			}

		}
	}

	/**
	 * The label reads "bookName-author" when an author is present. The poster comes from the disk
	 * cache under picName + "_small", so "abc" looks up "abc_small"; failing that, Volley loads it
	 * with cd_1 shown while loading and on error, and an empty path clears the image.
	 */
	public void setPlayer(String poster_path, String picName, String bookName, String author) {
		RoundImageView.isNew = true;
		if ((!"".equals(author)) && (author != null)) {
			text_song_name.setText(bookName + "-" + author);
		} else {
			text_song_name.setText(bookName);
		}
		String bitName = picName + "_small";
		mCatchBitmap = BitmapUtil.getDiskBitmap(bitName);
		if (mCatchBitmap != null) {
			play_btn.setImageBitmap(mCatchBitmap);
		} else if (poster_path != "") {
			// The cache's getBitmap always returns null and putBitmap stores nothing, so every
			// request goes through Volley's queue.
			com.android.volley.toolbox.ImageLoader imageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
				@Override
				public void putBitmap(String url, Bitmap bitmap) {
				}

				@Override
				public Bitmap getBitmap(String url) {
					return null;
				}
			});

			com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(play_btn, R.drawable.cd_1, R.drawable.cd_1);
			imageLoader.get(poster_path, listener);
		} else {
			play_btn.setImageDrawable(null);
		}

		// Released once the image is set, since the bitmap is only needed for that call.
		mCatchBitmap = null;

	}

	/**
	 * Allows mobile-data playback through the static setting for later taps, then plays.
	 */
	DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			SettingActivity.is3G = true;
			startPlay();
		}
	};
	/**
	 * Opens the system network settings instead of playing.
	 */
	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			NetWorkUtil.startNetworkSettingActivity(HomeTabPagerScrollerFragmentActivity.this);
		}
	};
	DialogInterface.OnClickListener onNeutralListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Null until the first prepareData, which is always before any ViewPagerAdapter exists,
	 * because the adapter is only built after a successful load.
	 */
	private List<ImageView> imageViewList;

	/**
	 * Required by ViewPager.OnPageChangeListener; this screen does not react to page changes.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// Keeps the new intent in a field without calling setIntent, so getIntent still returns
		// the launch intent.
		onHomeIntent = intent;
		super.onNewIntent(intent);
	}

	/**
	 * Both receivers are unregistered here; mRotateReceiver was last registered in onResume and
	 * mHomeKeyEventReceiver in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.exitApp(this);
		unregisterReceiver(mRotateReceiver);
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	private void stopServ() {
		// setPackage limits the intent to services in this app's own package.
		Intent mIntent = new Intent("com.nortator.a.service.TimerService").setPackage(getPackageName());
		stopService(mIntent);

	}

	/**
	 * Passes the result to the login handler registered for this request code, if any.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 按下键触发广播
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// Key and values of the "reason" extra on ACTION_CLOSE_SYSTEM_DIALOGS: "homekey" for a
		// home press and "recentapps" for the recent-apps list.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序直接进到后台

					Log.d(Constants.TAG, "Home--home");
					// Tells the media service, by broadcast, that the main activity went to the
					// background.
					Intent serviceIntent = new Intent();
					serviceIntent.setAction("com.nortator.a.action.service");
					serviceIntent.putExtra("activity", MediaService.ACTIVITY_MAIN);
					sendBroadcast(serviceIntent);

				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 表示长按home键,显示最近使用的程序列表

				}
			}
		}
	};
}
