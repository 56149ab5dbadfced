/*
 * Settings screen that keeps four values in the "settingdata" preferences: the mobile-data flag, a
 * push flag, the sleep-timer switch and the timer length in seconds. getShareData loads them
 * before initView binds them to the toggles and the seekbar, and onPause and onDestroy write them
 * back. The timer toggle and the end of each seekbar drag start or stop a timer service by action
 * name. A broadcast receiver feeds the remaining time back into the seekbar and exits the app when
 * it reaches zero. is3G is static, so MusicListActivity reads the same flag, and a handler reacts
 * to update-check and cache messages.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.glqj.R;
import com.nortator.a.service.MediaService;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.swipeback.SwipeBackLayout;
import com.nortator.a.util.AppGradeUtil;
import com.nortator.a.util.Constants;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.FormatUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends SwipeBackActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Seekbar maximum in seconds, so 5400 is 90 minutes; values below 60 are pushed back to 60.
	 */
	private static int SEC = 5400;// 计时器最大值
	private ImageView back_btn;
	private RelativeLayout relate_seekbar,rl_update;
	private LinearLayout move_ll;
	/**
	 * Static, so other code can reach the countdown label; it holds the view found by the most
	 * recent initView.
	 */
	public static TextView tv_close_time;
	private boolean isPUSH = false,isTIME = false;
	private TranslateAnimation tranAnimation_top, tranAnimation_bottom,tranAnimation_top_rel, tranAnimation_bottom_rel;
	private AlphaAnimation alphaAnimation_fadeOut, alphaAnimation_fadeIn;
	private AnimationSet as_top, as_bottom;
	private int height_progress;
	private ToggleButton time_btn, isWIFI_btn;
	/**
	 * Process-wide: when false, MusicListActivity asks before playing off Wi-Fi. Loaded from and
	 * saved to the preferences here.
	 */
	public static boolean is3G = false;
	/**
	 * Timer length in seconds; defaults to 60 and is overwritten by user drags and by the
	 * receiver's countdown.
	 */
	private int mProgress = 60;
	private SeekBar set_time_seekbar;
	private TextView timeView,text_cachesize;
	private ImageView iv_point;
	private ChangeStatusBroadcastReceiver mChangeStatusBroadcastReceiver;//广播接收者实例
	private SharedPreferences share;//设置文件
	private SharedPreferences.Editor editor;
	private AppGradeUtil appGradeUtil;
	private LoadingDialog mDialog;
	private ProgressBar progress;
	private RelativeLayout rl_feedback,rl_market;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_setting);
		// Preferences must be loaded before initView, which sets the toggles and the seekbar from
		// them.
		getShareData();
		initView();
		setListener();
		// The receiver stays registered for the activity's life and is unregistered in onDestroy.
		mChangeStatusBroadcastReceiver=new ChangeStatusBroadcastReceiver();
		IntentFilter mChangeProgressFilter= new IntentFilter("com.nortator.broadcast.CHANGE_TIME");
		registerReceiver(mChangeStatusBroadcastReceiver, mChangeProgressFilter);
	}
	private void getShareData(){
		share =getSharedPreferences("settingdata", Context.MODE_PRIVATE);
		is3G=share.getBoolean("is3G", false);
		isPUSH=share.getBoolean("isPUSH", false);
		isTIME=share.getBoolean("isTIME", false);
		mProgress=share.getInt("progress", 60);
	}
	
	private void initView() {
		mDialog = new LoadingDialog(this);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		relate_seekbar = (RelativeLayout) findViewById(R.id.relate_seekbar);
		tv_close_time = (TextView) findViewById(R.id.tv_close_time);
		time_btn = (ToggleButton) findViewById(R.id.time_btn);
		isWIFI_btn = (ToggleButton) findViewById(R.id.isWIFI_btn);
		
		set_time_seekbar = (SeekBar) findViewById(R.id.set_time_seekbar);
		timeView = (TextView) findViewById(R.id.time_text);
		iv_point = (ImageView) findViewById(R.id.iv_point);
		rl_market=(RelativeLayout) findViewById(R.id.rl_market);
		move_ll=(LinearLayout) findViewById(R.id.move_ll);
		
		getSharedPreferences("nameAndAvatar", Context.MODE_PRIVATE);
		// These setChecked calls run before setListener, so restoring the saved state fires no
		// listener and neither starts nor stops the timer service.
		isWIFI_btn.setChecked(is3G);
		time_btn.setChecked(isTIME);
		Log.d(Constants.TAG,"isTime="+isTIME);
		
		// Max is set before progress because SeekBar clamps progress to the current max; a saved
		// 900 set first would be cut to the default 100.
		set_time_seekbar.setMax(SEC);
		set_time_seekbar.setProgress(mProgress);
		if(isTIME){
			relate_seekbar.setVisibility(View.VISIBLE);
			tv_close_time.setVisibility(View.VISIBLE);
			// The seekbar starts at the saved length; under 60 seconds it is raised to the minimum
			// when the screen opens.
			if (set_time_seekbar.getProgress() < 60) {
				set_time_seekbar.setProgress(60);
				tv_close_time.setText("60秒后关闭");
				timeView.setText("01:00");
				Utils.showToastMsg(this, "不能少于60秒", Toast.LENGTH_SHORT);
			}
		}
		// SwipeBackLayout is flagged while a finger is on the seekbar; returning false leaves the
		// drag to the seekbar itself.
		set_time_seekbar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {  
	            case MotionEvent.ACTION_DOWN:   
	            	SwipeBackLayout.setTouchSeekbar(true);
	            	break;  
	            case MotionEvent.ACTION_UP:   
	            	SwipeBackLayout.setTouchSeekbar(false);
	                break;  
	                       
	            }
				return false;
			}
		});
		
	}

	/**
	 * Rebuilt on each toggle from the seekbar's layout height h: as_top moves it up by h while
	 * fading out, and as_bottom brings it from -h to 0 while fading in. The two _rel translations
	 * start move_ll one height away and return it to 0, so the content below slides instead of
	 * jumping when the seekbar is removed or added.
	 */
	private void setAnimation() {
		height_progress = relate_seekbar.getLayoutParams().height;// 获取滑动条高度

		tranAnimation_top = new TranslateAnimation(0, 0, 0, -height_progress);
		tranAnimation_bottom = new TranslateAnimation(0, 0, -height_progress, 0);
		tranAnimation_top_rel = new TranslateAnimation(0, 0, height_progress,0);
		tranAnimation_bottom_rel = new TranslateAnimation(0, 0,-height_progress, 0);

		alphaAnimation_fadeOut = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation_fadeIn = new AlphaAnimation(0.0f, 1.0f);

		as_top = new AnimationSet(true);
		as_bottom = new AnimationSet(true);

		tranAnimation_top.setDuration(300);
		tranAnimation_bottom.setDuration(300);
		tranAnimation_top_rel.setDuration(300);
		tranAnimation_bottom_rel.setDuration(300);
		alphaAnimation_fadeOut.setDuration(300);
		alphaAnimation_fadeIn.setDuration(300);

		as_top.addAnimation(tranAnimation_top);
		as_top.addAnimation(alphaAnimation_fadeOut);
		as_bottom.addAnimation(tranAnimation_bottom);
		as_bottom.addAnimation(alphaAnimation_fadeIn);

	}

	private void setListener() {
		back_btn.setOnClickListener(this);
		time_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				System.out.println("66666666666");
				// Running animations are cleared before new ones are built, so a quick second
				// toggle starts from fresh objects.
				relate_seekbar.clearAnimation();
				move_ll.clearAnimation();
				setAnimation();
				tv_close_time.setVisibility(View.VISIBLE);
				Utils.Dp2Px(SettingActivity.this, 50);
				// Switching off stops the timer service, animates the seekbar away and hides it
				// with its label. Switching on starts the service with the current mProgress and
				// animates the seekbar in.
				if (!isChecked) {
					stopServ();
					relate_seekbar.setAnimation(as_top);
					move_ll.setAnimation(tranAnimation_top_rel);
					relate_seekbar.setVisibility(View.GONE);
					tv_close_time.setVisibility(View.GONE);
					stopService(new Intent("com.nortator.a.service.TimerService").setPackage(getPackageName()));
					isTIME=false;
					
				} else {
					startServ(mProgress);
					relate_seekbar.setVisibility(View.VISIBLE);
					relate_seekbar.setAnimation(as_bottom);
					move_ll.setAnimation(tranAnimation_bottom_rel);
					tv_close_time.setVisibility(View.VISIBLE);
					isTIME=true;
				}
			}
		});
		
		isWIFI_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only changes the static flag; it reaches the preferences on the next onPause or
				// onDestroy.
				if(!isChecked){
					is3G=false;
					Toast.makeText(SettingActivity.this,"不允许在手机网络下收听", Toast.LENGTH_SHORT).show();
				}else{
					is3G=true;
					Toast.makeText(SettingActivity.this,"允许在手机网络下收听", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		set_time_seekbar.setOnSeekBarChangeListener(this);
		iv_point.setOnClickListener(this);
		rl_market.setOnClickListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.iv_point:
			// Opens this package's page through a market: URI; FLAG_ACTIVITY_NEW_TASK runs it in
			// its own task.
			String url="market://details?id="+getPackageName();
			Uri siteUri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, siteUri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			overridePendingTransition(R.anim.activity_new, R.anim.activity_out);
			break;
		case R.id.rl_market:
			startActivity(new Intent().setClass(SettingActivity.this,SoftwareMarketActivity.class));
			overridePendingTransition(R.anim.activity_new, R.anim.activity_out);
			break;
		}

	}
	/**
	 * The timer service is addressed by action name limited to this package, because an implicit
	 * service intent without a package is rejected on current Android; the "time" extra carries
	 * seconds.
	 */
	private void startServ(int mProgress) {
		Intent mIntent = new Intent("com.nortator.a.service.TimerService").setPackage(getPackageName());
		mIntent.putExtra("time", mProgress);
		startService(mIntent);
	}

	private void stopServ() {
		Intent mIntent = new Intent("com.nortator.a.service.TimerService").setPackage(getPackageName());
		stopService(mIntent);
	}
	/**
	 * 退出应用，关闭所有界面和服务
	 */
	@SuppressLint("NewApi")
	public void exitApp(){
		// Stops the playback service, then asks the application object to end; the receiver calls
		// this when the countdown reaches zero.
		Intent playIntent = new Intent(getApplicationContext(),MediaService.class);
		stopService(playIntent);
		NortatorAudioApplication.getInstance().exit();
	}
	@Override
	protected void onDestroy() {
		// Same four keys as onPause; commit writes synchronously before the receiver is
		// unregistered.
		editor=share.edit();
		editor.putBoolean("isTIME", isTIME);
		editor.putBoolean("is3G", is3G);
		editor.putBoolean("isPUSH", isPUSH);
		editor.putInt("progress", mProgress);
		editor.commit();
		unregisterReceiver(mChangeStatusBroadcastReceiver);
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Saving on every pause keeps the values even if the process is killed without onDestroy.
		editor=share.edit();
		editor.putBoolean("isTIME", isTIME);
		editor.putBoolean("is3G", is3G);
		editor.putBoolean("isPUSH", isPUSH);
		editor.putInt("progress", mProgress);
		editor.commit();
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		/* 当拖动条的滑块位置发生改变时触发该方法 */
		if (fromUser && seekBar.getMax() > 0) {
			if (seekBar.getProgress() < 60) {
				seekBar.setProgress(60);
				mProgress = 60;
				tv_close_time.setText("01:00后关闭");
				timeView.setText("01:00");
				Utils.showToastMsg(this, "不能少于60秒", Toast.LENGTH_SHORT);
			} else {
				mProgress = progress;
				tv_close_time.setText(TimePro(mProgress) + "后关闭");
				timeView.setText(TimePro(mProgress));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Each released drag restarts the timer service with the final mProgress, for example 900
		// after a drag to 900 seconds.
		startServ(mProgress);
	}

	/**
	 * Takes seconds and passes milliseconds to FormatUtil; from 3600 on it prepends "1:", so 4500
	 * gives "1:" plus formatTime(4500000). The largest product, 5,400,000, fits easily in an int.
	 */
	private String TimePro(int mProgress) {
		String timeStr;
		if (mProgress >= 3600) {
			timeStr = "1:" + FormatUtil.formatTime(mProgress * 1000);
		} else {

			timeStr = FormatUtil.formatTime(mProgress * 1000);
		}
		return timeStr;
	}
	
	public class ChangeStatusBroadcastReceiver extends BroadcastReceiver {
		String CHANGE_TIME="com.nortator.broadcast.CHANGE_TIME";
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "time" extra (0 if missing) becomes mProgress. Zero or less means the countdown
			// ended: if the toggle is on, unchecking it fires its listener, which stops the timer
			// service and clears isTIME; then the seekbar resets to 60 and the app exits.
			// Otherwise the seekbar and both labels follow the remaining seconds.
			if(intent.getAction().equals(CHANGE_TIME)){
				Log.d(Constants.TAG,"CHANGE_TIME");
				mProgress=intent.getIntExtra("time", 0);
				if(mProgress<=0){
					time_btn.setChecked(false);
					mProgress=60;
					set_time_seekbar.setProgress(mProgress);
					tv_close_time.setText("60秒后关闭");
					timeView.setText("01:00");
					exitApp();
				}else{
					set_time_seekbar.setProgress(mProgress);
					tv_close_time.setText(TimePro(mProgress) + "后关闭");
					timeView.setText(TimePro(mProgress));
				}
			}
		}
	}
	
	/**
	 * DOWNLOAD_SUCCESS messages carry the downloaded File in obj.
	 */
	private final int NO_UPDATE = 1000;
	private final int DOWNLOAD_SUCCESS = 1001;
	private final int DOWNLOAD_ERROR = 1002;
	/**
	 * Bound to the thread that builds the activity. DOWNLOAD_SUCCESS opens msg.obj as a package
	 * file for installation and closes this screen. Codes 200, 202 and 404 close the loading
	 * dialog and then offer an update, report the installed version as newest, or report a failed
	 * check. Code 300 shows the cache size as zero.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			File file = null;
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				file = (File) msg.obj;
				// 打开下载好的安装包进行安装
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
				SettingActivity.this.finish();
				break;
			case 202:
				mDialog.dismiss();
				Utils.showToastMsg(getApplicationContext(), "您当前已经是最新版本",Toast.LENGTH_SHORT);
				break;
			case 200:
				mDialog.dismiss();
				DialogUtil.showConformDialog(SettingActivity.this, "升级提示", "发现新版本，是否去更新？",
						"更新", "取消", onClickListener, onCancelListener);
				break;
			case 404:
				mDialog.dismiss();
				Utils.showToastMsg(getApplicationContext(), "检查更新失败",Toast.LENGTH_SHORT);
				break;
			case 300:
				progress.setVisibility(View.GONE);
				text_cachesize.setVisibility(View.VISIBLE);
				text_cachesize.setText("(0B)");
				Toast.makeText(SettingActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};

	};
	/**
	 * Confirm button of the update dialog: opens the download address from appGradeUtil with
	 * whatever handles a VIEW intent.
	 */
	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent = new Intent();
	        intent.setAction("android.intent.action.VIEW");  
	        Uri content_url = Uri.parse(appGradeUtil.getDownload_url());  
	        Log.d(Constants.TAG, "downloadUrl="+appGradeUtil.getDownload_url());
	        intent.setData(content_url);  
	        startActivity(intent);

		}
	};
	/**
	 * Passed as the update dialog's cancel action; it only closes the dialog.
	 */
	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
}
