/*
 * Shows a splash screen with its logo placed a fifth of the way down the display, then after half
 * a second opens the home tab activity and finishes. onCreate registers with the application, lays
 * out the views and gets the Dao; init then reads two preference flags, calls the Dao and
 * schedules the jump on the activity's Handler. onDestroy clears pending Handler work, and Umeng
 * session calls are paired in onResume and onPause.
 */
package com.nortator.a.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
	private ImageView iv_splash;
	private RelativeLayout rl_bg;
	private Drawable draw;
	private WindowManager wm;
	private int height;
	private RelativeLayout.LayoutParams params;
	private SharedPreferences preferences;
	boolean isFirstIn = false;
	private long SPLASH_DELAY_MILLIS = 500;
	private String SHAREDPREFERENCES_NAME = "firstRun";
	private Dialog dialog;
	private Resources res;
	private Dao dao;
	private boolean isWifiOn;
	private Handler mHandler = new Handler();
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
		setContentView(R.layout.activity_splash);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		res = getBaseContext().getResources();
		rl_bg.setBackgroundResource(R.drawable.splash_bg);
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		height = wm.getDefaultDisplay().getHeight();
		params = (RelativeLayout.LayoutParams) iv_splash.getLayoutParams();
		// Multiplying before dividing keeps integer precision: a 1920-pixel display gives 1920 * 2
		// = 3840, then 3840 / 10 = 384 pixels of top margin.
		params.topMargin = height * 2 / 10;
		iv_splash.setLayoutParams(params);
		dao = Dao.getInstance(this);
		init();
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setDebugMode(true);
	}

	private void init() {

		preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		// getPreferences reads the activity's own preference file, not the "firstRun" file above;
		// with no stored value the flag is true, so the delayed jump is scheduled.
		isWifiOn = getPreferences(MODE_PRIVATE).getBoolean("isWifiOn", true);
		dao.updateAllDownloadStatus2Pause();
		if (isWifiOn) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					goHome();
				}
			}, SPLASH_DELAY_MILLIS);
		}
	}
	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, HomeTabPagerScrollerFragmentActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the home screen does not
		// return here.
		finish();
	}

	protected void onDestroy() {
		rl_bg.setBackgroundDrawable(null);
		Log.d(Constants.TAG, "splash--onDestory");
		// Back during the delay: home is not opened after the splash has gone.
		mHandler.removeCallbacksAndMessages(null);
		iv_splash = null;
		params = null;
		wm = null;
		preferences = null;
		System.gc();
		super.onDestroy();
	}
}
