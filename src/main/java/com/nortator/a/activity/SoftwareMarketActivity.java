/*
 * Loads a list of recommended apps on a background thread and shows it in a ListView, or one of
 * two retry layouts in its place. onCreate shows the loading dialog and calls getData, which hides
 * both failure layouts and starts the thread. The thread checks the connection, fetches and
 * parses, then posts one of three codes to mHandler. On the UI thread, mHandler dismisses the
 * dialog and makes exactly one of the list, the server-failure layout or the no-network layout
 * visible. Tapping either failure layout shows the dialog and repeats the same steps.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nortator.a.adapter.SoftwareAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.SoftwareData;
import com.nortator.a.glqj.R;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Constants;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.weight.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 设置-“精品推荐”界面：从服务器取推荐应用列表，点击“免费下载”由 SoftwareAdapter 打开下载链接
 */
public class SoftwareMarketActivity extends SwipeBackActivity implements View.OnClickListener {

	private static final int REQUEST_SUCCESS = 1;
	private static final int REQUEST_FAIL = 2;
	private static final int CONNECT_FAIL = 3;

	private ImageView img_back_btn;
	private ListView software_market_lv;
	private LinearLayout loading_fail_layout, loading_fail_conn;// 服务器异常 / 没有网络时显示的布局
	private LoadingDialog mLoadingDialog;
	private SoftwareAdapter mSoftwareAdapter;
	/**
	 * Written by the loader thread and read only through mSoftwareDatas after the message arrives.
	 */
	private JSONObject softJs;
	/**
	 * Starts empty. The loader replaces it with a new list rather than editing it, and the adapter
	 * receives it only on success.
	 */
	private ArrayList<SoftwareData> mSoftwareDatas = new ArrayList<SoftwareData>();

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_software_market);
		mLoadingDialog = new LoadingDialog(this);
		initView();
		mLoadingDialog.show();
		getData();
	}

	// 初始化布局
	private void initView() {
		img_back_btn = (ImageView) findViewById(R.id.img_back_btn);
		software_market_lv = (ListView) findViewById(R.id.software_market_lv);
		loading_fail_layout = (LinearLayout) findViewById(R.id.loading_fail_layout);
		loading_fail_conn = (LinearLayout) findViewById(R.id.loading_fail_conn);

		mSoftwareAdapter = new SoftwareAdapter(this);
		software_market_lv.setAdapter(mSoftwareAdapter);

		img_back_btn.setOnClickListener(this);
		loading_fail_layout.setOnClickListener(this);
		loading_fail_conn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_btn:
			finish();
			break;
		case R.id.loading_fail_layout:
		case R.id.loading_fail_conn:
			mLoadingDialog.show();
			getData();
			break;
		}
	}

	private void getData() {
		// Hiding both failure layouts keeps them from showing behind the dialog. The list's
		// visibility is left as it is until the result arrives.
		loading_fail_layout.setVisibility(View.GONE);
		loading_fail_conn.setVisibility(View.GONE);
		new Thread(runnable).start();
	}

	/**
	 * Runs off the UI thread: Conn blocks, and returns null on any failure, which JsonSoftwareData
	 * cannot take.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (!NetUtil.isConnnected(SoftwareMarketActivity.this)) {
				// No network posts CONNECT_FAIL, so the no-network layout shows rather than the
				// server one.
				mHandler.sendEmptyMessage(CONNECT_FAIL);
				return;
			}
			softJs = Conn.getSoftwareList();
			Log.d(Constants.TAG, "software-->" + softJs);
			if (softJs == null) {
				mHandler.sendEmptyMessage(REQUEST_FAIL);
				return;
			}
			// Parsed off the UI thread; mHandler hands the field to the adapter after
			// REQUEST_SUCCESS.
			mSoftwareDatas = JsonUtils.JsonSoftwareData(softJs);
			mHandler.sendEmptyMessage(REQUEST_SUCCESS);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case REQUEST_SUCCESS:
				// Each case leaves exactly one of the three views visible.
				software_market_lv.setVisibility(View.VISIBLE);
				loading_fail_layout.setVisibility(View.GONE);
				loading_fail_conn.setVisibility(View.GONE);
				mSoftwareAdapter.setData(mSoftwareDatas);
				break;
			case REQUEST_FAIL:
				software_market_lv.setVisibility(View.GONE);
				loading_fail_layout.setVisibility(View.VISIBLE);
				loading_fail_conn.setVisibility(View.GONE);
				break;
			case CONNECT_FAIL:
				software_market_lv.setVisibility(View.GONE);
				loading_fail_layout.setVisibility(View.GONE);
				loading_fail_conn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Closed (back button or swipe) while still loading: the dialog would leak its window.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
