/*
 * Plays an episode list through one MediaPlayer as an Android service. It takes new episodes from
 * startService intents carrying page, position, type and a serialized DetailData, and it takes
 * control commands from bound clients through MediaBinder, from notification buttons and from
 * broadcasts. Player callbacks post messages to ServiceHandler, which runs the start, update,
 * complete and error steps; update reposts itself every second to push progress. After most state
 * changes, putPreferences saves position, progress, type, path and the Base64-serialized
 * DetailData to "musicInfo", and getPreferences restores them before previous, next or a play that
 * has no prepared source. The static MusicList.list holds the episode list that position indexes,
 * progress goes to a listening-history store through Dao, and each prepare posts a play event with
 * Volley.
 */
package com.nortator.a.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.datas.ListenData;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.list.MusicList;
import com.nortator.a.util.Constants;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.FormatUtil;
import com.nortator.a.util.NetWorkUtil;
import com.nortator.a.util.Utils;
import com.nortator.a.volley.CommonVolleyErrorHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** service类
 * 
 *
 */
public class MediaService extends Service {
	/**
	 * Created in onCreate and released and nulled in onDestroy; most methods assume it is
	 * non-null.
	 */
	public MediaPlayer mediaPlayer = null;
	private ServiceHandler mHandler = null;
	private MediaBinder mBinder;
	private ServiceReceiver receiver;
	private ServicePhoneStateListener phoneStateListener;

	/**
	 * Copied from page each time play() runs.
	 */
	private int lastPage = 0;
	/**
	 * Index into MusicList.list and into detailData's episodes; deleted() sets it to -1, and
	 * getPreferences clamps the saved value back to 0.
	 */
	private int position = 0;
	/**
	 * Progress in milliseconds. It is seeded from the intent's "mCurrentPosition" extra, and
	 * onPrepared seeks to it when it is above zero, so a value of 90000 resumes at 1:30.
	 */
	public int mp3Current = 0;
	public int mp3Duration = 0;
	
	/**
	 * Always mp3Duration minus mp3Current, and this is the time handed to PlayTimerService; for
	 * example, 600000 - 450000 = 150000.
	 */
	public int leftDuration = 0;
	/**
	 * Set by previous() so that the next play() leaves positionList alone; play() clears it again.
	 */
	private boolean isCommandPrevious = false;
	
	/**
	 * Positions reached by play() other than through previous(); error() empties it.
	 */
	private List<Integer> positionList;
	
	/**
	 * Compared with "download" and "web": download changes the error toasts and skips network
	 * checks, and web is the only type recorded to history on start, pause and complete.
	 */
	private String type = "";
	/**
	 * For downloads this is the intent's "webPath" extra, otherwise it is the episode's source
	 * file; prepared() copies it into PLAY_PATH.
	 */
	private String webPath;
	private String mp3Path;
	private DetailEpisode info;
	private DetailData detailData;
	
	/**
	 * Last path handed to playback; onError checks that the file exists for downloads, and
	 * putPreferences saves it as "webPath".
	 */
	public static String PLAY_PATH = "";
	/**
	 * Static playback flag; onStartCommand uses it to save the old episode's progress before
	 * switching.
	 */
	public static boolean isPlaying = false;
	
	private String id;
	private String title;
	private String category;
	private String author;
	private String poster_path_small;
	private String poster_path_large;
	
	private ArrayList<DetailEpisode> musicList = new ArrayList<DetailEpisode>();
	/**
	 * Progress text from FormatUtil.getPercentage(mp3Current, mTotalPosition), stored with each
	 * history record.
	 */
	private String mPercent;
	/**
	 * Set to the duration that start() reads from the player.
	 */
	private int mTotalPosition;
	
	/***到了哪个界面**/
	public static final String INTENT_ACTIVITY = "activity";
	/**
	 * Values carried in the INTENT_ACTIVITY extra of a BROADCAST_ACTION_SERVICE broadcast and
	 * stored in witchActivity, which defaults to the player screen.
	 */
	public static final int ACTIVITY_MAIN = 258;
	public static final int ACTIVITY_PLAYER = 259;
	public int witchActivity = ACTIVITY_PLAYER;
	
	private Notification notification;
	private RemoteViews remoteViews;
	/**
	 * startNotification shows the stop icon for START_NOTIFICATION and the play icon for any other
	 * value.
	 */
	private final int START_NOTIFICATION = 108;
	private final int PAUSE_NOTIFICATION = 109;
	//playeractivity传过来的值
	public static final String INTENT_LIST_PAGE = "list_page";
	/**
	 * Together with INTENT_LIST_PAGE, these are the extra keys that onStartCommand reads and
	 * startServiceCommand writes.
	 */
	public static final String INTENT_LIST_POSITION = "list_position";
	public static final String BROADCAST_ACTION_SERVICE = "com.nortator.a.action.service"; 
	//自动播放
	public static final String AUTO_PLAY = "nortator.action.autoplay";
	
	/**
	 * Delay in milliseconds between progress pushes in the update loop.
	 */
	private final int UPDATE_UI_TIME = 1000; //更新播放进度
	public static final String BROADCAST_ACTION_DELETE = "com.nortator.broadcast.DELETE";
	
	// 控制命令
	public static final int CONTROL_COMMAND_PLAY = 0;
	/**
	 * These, with CONTROL_COMMAND_PLAY above, are the values that the binder listener's
	 * control(int) switches on.
	 */
	public static final int CONTROL_COMMAND_PREVIOUS = 1;
	public static final int CONTROL_COMMAND_NEXT = 2;
	public static final int CONTROL_COMMAND_REWIND = 3;
	public static final int CONTROL_COMMAND_FORWARD = 4;
	public static final int CONTROL_COMMAND_REPLAY = 5;
	
	//handler参数
	private static final int MEDIA_PLAY_ERROR = 0;
	/**
	 * Message codes for ServiceHandler, with MEDIA_PLAY_ERROR above; player callbacks and
	 * receivers post them so the work runs on the handler's thread.
	 */
	private static final int MEDIA_PLAY_START = 1;
	private static final int MEDIA_PLAY_UPDATE = 2;
	private static final int MEDIA_PLAY_COMPLETE = 3;
	private static final int MEDIA_PLAY_REWIND = 4;//快退
	private static final int MEDIA_PLAY_FORWARD = 5;//快进
	private static final int MEDIA_BUTTON_ONE_CLICK = 6;//点击事件引起的播放
	private static final int MEDIA_PLAY_DELETED = 7;//删除文件
	
	/**
	 * Page from the INTENT_LIST_PAGE extra, passed on again by startServiceCommand.
	 */
	private int page;
	
	// 联网
	private RequestQueue mQueue;
	
	/**
	 * Sets up the player, handler, binder, listeners, notification, request queue, receiver and
	 * phone listener; the handler must exist before any listener can fire, because every listener
	 * posts to it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mHandler = new ServiceHandler(this);
		mBinder = new MediaBinder();
		positionList = new ArrayList<Integer>();
		
		// The player starts first and only then seeks to the saved progress; prepared() then posts
		// MEDIA_PLAY_START, which reads the position and duration.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
			    mp.start();
				//默认从指定处开始播放  
				if(mp3Current>0){
					mp.seekTo(mp3Current);
				}else{
					mp3Current=0;
				}
				prepared();
				isPlaying = true;
			}
		});
		
		// Pending updates are dropped first so the bar stops moving, then complete() runs on the
		// handler.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				removeAllMsg();
				mHandler.sendEmptyMessage(MEDIA_PLAY_COMPLETE);
			}
		});
		
		// The toast is picked in a fixed order: downloads first check whether the file still
		// exists, then extra -107, then a timeout, then an unknown what, then a generic message.
		// Returning true marks the error as handled, so the completion listener is not called. The
		// reset player is idle, and mp3Current is 0 so the next prepare starts from the beginning.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d(Constants.TAG, "error^^^^^^^^^^^^^^^^^what="+what+"****extra="+extra);
				if("download".equals(type)) {
					File file = new File(PLAY_PATH);
					if (file.exists()) {
						Utils.showToastMsg(getApplicationContext(),"播放错误，请检查文件", Toast.LENGTH_SHORT);
					} else {
						Utils.showToastMsg(getApplicationContext(),"文件已不存在",Toast.LENGTH_SHORT);
					}
				} else if(extra == (-107)) {
					Utils.showToastMsg(getApplicationContext(),"网络连接错误", Toast.LENGTH_SHORT);
				} else if(extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT){
					Utils.showToastMsg(getApplicationContext(),"操作超时", Toast.LENGTH_SHORT);
				} else if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN){
					Utils.showToastMsg(getApplicationContext(),"未知错误", Toast.LENGTH_SHORT);
				} else {
					Utils.showToastMsg(getApplicationContext(),"播放错误", Toast.LENGTH_SHORT);
				}
				removeAllMsg();
				mp.reset();
				mp3Current = 0;
				mHandler.sendEmptyMessage(MEDIA_PLAY_ERROR);
				//播放错误了
				
				return true;
			}
		});
		
		// Rebroadcasts the buffered percentage so the UI can draw its buffer bar.
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				//更新缓冲条
				Intent bufferIntent = new Intent("com.nortator.broadcast.BEGIN_BUFFER");
				bufferIntent.putExtra("percent", percent);
				sendBroadcast(bufferIntent);
			}
		});
		
		mBinder.setOnServiceBinderListener(new MediaBinder.OnServiceBinderListener(){
			@Override
			public void seekBarStartTrackingTouch() {  
				//停止播放，移除handler的更新操作
		        if (mediaPlayer.isPlaying()) {
					removeUpdateMsg();
		        	stopServ();
		        }
			}
			@Override
			public void seekBarStopTrackingTouch(int progress) { 
				//seekBar停止拖动的时候更新一下播放位置
				mediaPlayer.seekTo(progress);
				update();
				mp3Current = progress;

				leftDuration = mp3Duration - mp3Current;
				if (leftDuration>-1) {
					startServ(leftDuration);
				}
			}
			@Override
			public void control(int command) {
				switch (command) {
				case CONTROL_COMMAND_PLAY://开始或暂停播放
					//如果播放中，暂停
					if(mediaPlayer.isPlaying()){
						pause();
					//如果暂停中,继续播放
					}else{
						//如果第一次播放
						if(mp3Path!=null){
							mediaPlayer.start();
							prepared();
						}else{
							//从activity传过来值，支持上一首和下一首
							getPreferences();
							startServiceCommand();
						}
					}
					break;
				case CONTROL_COMMAND_PREVIOUS:
					previous();
					break;
				case CONTROL_COMMAND_NEXT:
					next();
					break;
				// Only while playing; pending updates are cleared because replay() posts a fresh
				// one.
				case CONTROL_COMMAND_REWIND:
					if(mediaPlayer.isPlaying()){
						removeAllMsg();
						rewind();
					}
					break;
				case CONTROL_COMMAND_FORWARD:
					if(mediaPlayer.isPlaying()){
						removeAllMsg();
						forward();	
					}
					break;
				case CONTROL_COMMAND_REPLAY:
					if(mediaPlayer.isPlaying()){
						replay();
					}
					break;
				default:
					break;
				}
			}
		});
		
		//判断当前是否在播放
		if (mediaPlayer.isPlaying()) {
			isPlaying = true;
			Intent playIntent = new Intent("com.nortator.broadcast.BEGIN_PLAY");
			sendBroadcast(playIntent);
		} else {
			isPlaying = false;
			Intent pauseIntent = new Intent("com.nortator.broadcast.BEGIN_PAUSE");
			sendBroadcast(pauseIntent);
		}
		// Built before any startForeground call, which needs the notification.
		initNotification();
		
		mQueue = Volley.newRequestQueue(this);
		
		// Registered with Constants.BROADCAST_PERMISSION as the broadcast permission, so only
		// senders that hold it reach the receiver; it is unregistered in onDestroy.
		receiver = new ServiceReceiver();
		//注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION_DELETE);//删除
		intentFilter.addAction("nortator.action.play");
		intentFilter.addAction("nortator.action.next");
		intentFilter.addAction("nortator.action.show");
		intentFilter.addAction(BROADCAST_ACTION_SERVICE);
		//监听网络状态
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); 
		registerReceiver(receiver, intentFilter, Constants.BROADCAST_PERMISSION, null);
		
		// The listener pauses playback when a call rings; onDestroy stops the listening with
		// LISTEN_NONE.
		final TelephonyManager tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);     //获取电话通讯服务
		phoneStateListener = new ServicePhoneStateListener();
		tm.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);    //开始监听电话状态
	}
	
	/**
	 * Builds a notification that cannot be cleared and whose body opens MusicMainActivity. Its
	 * buttons each send a broadcast with their own action and request code, and ServiceReceiver
	 * handles them, so each button is routed by its action.
	 */
	private void initNotification() {
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;  //app图标
		notification.flags = Notification.FLAG_NO_CLEAR; //不可清除
		//跳转至主页面
		Intent nIntent = new Intent(Intent.ACTION_MAIN);  //创建Intent隐式调用
		nIntent.addCategory(Intent.CATEGORY_LAUNCHER);   //声明category
		nIntent.setClass(getApplicationContext(), MusicMainActivity.class);   //设置用哪个类
		nIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK
				| android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notification.contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, nIntent, 0);   //通知点击后跳转的页面的功能
		
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_item);

		notification.contentView = remoteViews;
 
		//remoteviews的监听
		Intent showIntent = new Intent();
		showIntent.setAction("nortator.action.show");
		Intent playIntent = new Intent();
		playIntent.setAction("nortator.action.play");
		Intent nextIntent = new Intent();
		nextIntent.setAction("nortator.action.next");
		Intent closeIntent = new Intent();
		closeIntent.setAction("nortator.action.close");
		//前往显示播放界面
		PendingIntent showPendingIntent = PendingIntent.getBroadcast(this, 1,showIntent, 0);
		//控制平常播放or暂停
		PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 2,playIntent, 0);
		//控制播放下一首
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 3,nextIntent, 0);
		//删除通知
		PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 4,closeIntent, 32);
		
		remoteViews.setOnClickPendingIntent(R.id.rl_notification_all,showPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.n_play_btn, playPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.n_next_btn, nextPendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.close_btn, closePendingIntent);
	}
	
	/**
	 * The extras must hold a detailData with an episode at the given position, because
	 * getEpisode().get(position) throws otherwise. A null or empty bundle leaves the current
	 * episode untouched.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//在开始播放音频后，若需要后续切换音频请求，则使用 startService() 方法启动媒体播放服务，此后，服务器 onStartCommand() 方法将随之调用。
		if (null != intent) {
			Log.d(Constants.TAG, "onstartcommand()");
			
			//当音频播放时，缓存音乐的进度
			if (isPlaying) {
				// Saves the outgoing episode's progress before the new intent's values overwrite
				// the fields.
				mp3Current = mediaPlayer.getCurrentPosition();
				leftDuration = mp3Duration - mp3Current;
				mPercent = FormatUtil.getPercentage(mp3Current, mTotalPosition);
				// detailData's id must be numeric, or parseInt throws NumberFormatException.
				insertHistory(Integer.parseInt(detailData.getId()),title, author,mp3Current,mTotalPosition,mPercent,
			    			mp3Path,poster_path_large,poster_path_small,
			    			position,type, category);
			}
			//从intent中获取播放信息
			//启动播放。
			MusicMainActivity.startPlay = false;
			// MusicMainActivity.startPlay stays false until prepared() sets it.
			Bundle bundle = intent.getExtras();
			if(bundle!=null && !bundle.isEmpty()){
				page = bundle.getInt(INTENT_LIST_PAGE, 0);
				position = intent.getIntExtra(INTENT_LIST_POSITION, 0);
				type = intent.getStringExtra("type");
			
				// Absent when the intent comes from startServiceCommand, so previous, next and the
				// auto-advance start the new episode from 0.
				mp3Current = intent.getIntExtra("mCurrentPosition",0);
				detailData = (DetailData) intent.getSerializableExtra("detailData");
				id = detailData.getId();
				category = detailData.getCategory();
				title =detailData.getEpisode().get(position).getTitle();
				author = detailData.getAuthor();
				poster_path_large = detailData.getPoster_400_400();
				poster_path_small = detailData.getPoster_180_260();
				mp3Path =detailData.getEpisode().get(position).getSource_file();
				//下载路径
				if (type != null && type.equals("download")) {
					webPath = intent.getStringExtra("webPath");
				} else {
					webPath = mp3Path;
				}
				
				if (webPath != null) {
					PLAY_PATH = webPath;
				}
				
				// The shared list is replaced with this detail's episodes, which play() and
				// getSize() read.
				MusicList.list.clear();
				for(int i=0;i< detailData.getEpisode().size();i++){
					//保存holder的歌曲list
					MusicList.list.add(detailData.getEpisode().get(i));
				}

				play();  //播放歌曲
				
				//更新播放详情页
				Intent broadCast_Intent = new Intent();
				// Tells the player screen which detail and episode position are now loaded.
				broadCast_Intent.setAction("com.nortator.broadcast.SET_PLAYER");
				Bundle broadCast_bundle = new Bundle();
				broadCast_bundle.putSerializable("detail",detailData);
				broadCast_Intent.putExtras(broadCast_bundle);
				broadCast_Intent.putExtra("position",position);
				sendBroadcast(broadCast_Intent);
				// The notification and the saved session update only when the episode has a title.
				if (title != null && !title.equals("")) {
					//在这里更新notification通知
					startNotification(author+" - "+title, START_NOTIFICATION);
					putPreferences();
				}
			}
				
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns the same binder to every client.
		return mBinder;
	}
	
	/**
	 * 解绑播放服务
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		removeAllMsg();
		
		// Before anything was played there is nothing to save over the last session.
		if (detailData != null) {
			putPreferences();
		}
		
		Log.d(Constants.TAG, "service---onUnbind()");
		return true;
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		//如果处于播放状态
		if(mediaPlayer.isPlaying()){
			Log.d(Constants.TAG, "onRebind111()");
			//调用start方法更新ui
			prepared();
			mp3Duration = mediaPlayer.getDuration();
			info.setMp3Duration(mp3Duration);
		}else if(mp3Path!=null){
			Log.d(Constants.TAG, "onRebind222()");
			//不在播放状态,但是播放过,直接设置歌曲时长
			mp3Duration = mediaPlayer.getDuration();
		    info.setMp3Duration(mp3Duration);
		    //更新ui视图,不发消息更新,不会启动timerservice
		    mBinder.playStart(info);
		    mp3Current = mediaPlayer.getCurrentPosition();
		    mBinder.playUpdate(mp3Current);
		}
	}
	
	/**
	 * 初次播放音乐
	 */
	private void play() {
		Log.d(Constants.TAG, "play()");
		//holder的歌曲列表中，开始播放歌曲
		if(MusicList.list.size()>0){
			//重置当前播放位置
			info = MusicList.list.get(position); 
			mp3Path = info.getSource_file();
			title = info.getTitle();
			if(mp3Path != null){
				initMedia();	
			}
			
			lastPage = page;
			
			if (!isCommandPrevious) {
				//记住播放的位置
				positionList.add(position);
			}
			isCommandPrevious = false;
		}
	}
	
	//歌曲播放完毕，播放下一首。
	private void autoPlay(){
		// Advances only before the last episode. With five episodes, position 2 moves to 3, while
		// position 4 stops and shows the paused state instead of wrapping.
		if (position != (getSize()-1)) {
			Intent playIntent = new Intent(AUTO_PLAY);
			sendBroadcast(playIntent);
			next();
		} else {
			mBinder.playPause();
			isPlaying = false;
			Intent pauseIntent = new Intent("com.nortator.broadcast.BEGIN_PAUSE");
			sendBroadcast(pauseIntent);
		}
	}

	//上一首
	private void previous(){
		Utils.showToastMsg(getApplicationContext(), "上一集", Toast.LENGTH_SHORT);
		
		getPreferences();
		
		int size = getSize();
		
		if(size>0){
			isCommandPrevious = true;
			if(position==0){
				position = size -1;
			}else{
				position--;
			}
			startServiceCommand();
		}
	}
	
	//下一首
	private void next(){
		Utils.showToastMsg(getApplicationContext(), "下一集", Toast.LENGTH_SHORT);
		
		getPreferences();
		
		int size = getSize();		
		if(size>0){
			if(position == (size-1)){
				position = 0;
			}else{
				position++;
			}
			startServiceCommand();
		}
	}
	
	//快退
	private void rewind(){
		Utils.showToastMsg(getApplicationContext(), "快退30秒",Toast.LENGTH_SHORT);

		mp3Current = mp3Current-30000<=0?0:mp3Current-30000;
		mBinder.playUpdate(mp3Current);
		replay();
	}
	
	//快进
	private void forward(){
		Utils.showToastMsg(getApplicationContext(), "快进30秒",Toast.LENGTH_SHORT);

		mp3Current = mp3Current+30000>=mp3Duration?mp3Duration:mp3Current+30000;
		mBinder.playUpdate(mp3Current);
		replay();
	}
	
	//改变播放进度
	private void replay(){
		if(mHandler.hasMessages(MEDIA_PLAY_REWIND)){
			mHandler.removeMessages(MEDIA_PLAY_REWIND);
		}
		if(mHandler.hasMessages(MEDIA_PLAY_FORWARD)){
			mHandler.removeMessages(MEDIA_PLAY_FORWARD);
		}
		mediaPlayer.seekTo(mp3Current);
		mHandler.sendEmptyMessage(MEDIA_PLAY_UPDATE);
	}
	
	//获取列表数量
	private int getSize() {
		return MusicList.list.size();
	}
	
	/**
	 * Re-enters onStartCommand with the current page, type, position and detail, so every track
	 * change goes through the same path as a start from an activity.
	 */
	private void startServiceCommand(){
		Log.d(Constants.TAG, "startServiceCommand--type="+type);
		Intent intent = new Intent(getApplicationContext(),MediaService.class);
		intent.putExtra(INTENT_LIST_PAGE, page);
		intent.putExtra("type", type);
		intent.putExtra(INTENT_LIST_POSITION, position);
		Bundle serviceBundle = new Bundle();
		serviceBundle.putSerializable("detailData", detailData);
		intent.putExtras(serviceBundle);
		startService(intent);
	}
	
	//初始化
	private void initMedia() {
		try {  
			removeAllMsg();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(mp3Path);
			mediaPlayer.prepareAsync(); //准备播放音频，不过这是是在异步中进行的。
			stopForeground(true);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MEDIA_PLAY_ERROR);
		}
	}
	
	//准备完成，开始播放
	private void prepared(){
		Log.d(Constants.TAG, "prepared()");
		//记住最后播放的路径
		if(webPath != null){
			PLAY_PATH = webPath;
		}
		Intent playIntent = new Intent("com.nortator.broadcast.BEGIN_PLAY");
		sendBroadcast(playIntent);
		mHandler.sendEmptyMessage(MEDIA_PLAY_START);
		MusicMainActivity.startPlay = true;
		isPlaying = true;	
		//上报播放
		getPlay();
	}
	@SuppressLint("NewApi")
	private void start(){
		Log.d(Constants.TAG, "service--start");
		mHandler.sendEmptyMessageDelayed(MEDIA_PLAY_UPDATE, UPDATE_UI_TIME);// 刷新UI
		mp3Current = mediaPlayer.getCurrentPosition();
		mp3Duration = mediaPlayer.getDuration();
		mTotalPosition = mp3Duration;
		info.setCurrentPosition(mp3Current);
		info.setMp3Duration(mp3Duration);
		info.setDuration(FormatUtil.formatTime(mp3Duration));

		// 更新ui
		mBinder.playStart(info);

		title = info.getTitle();
		// 剩余时长交给定时服务
		leftDuration = mp3Duration - mp3Current;
		if (leftDuration>-1) {
			startServ(leftDuration);
		}
		
		startNotification(author+" - "+title, START_NOTIFICATION);
		mPercent = FormatUtil.getPercentage(mp3Current, mTotalPosition);
		// 播放记录
		if (type != null && type.equals("web")) {
			insertHistory(Integer.parseInt(detailData.getId()),title, author,mp3Current,mTotalPosition,mPercent,
	    			mp3Path,poster_path_large,poster_path_small,
	    		position,type, category);
		}
		putPreferences();
	}
	
	/**
	 * 在打开notification时，更新播放信息
	 * @param tickerStr
	 */
	private void startNotification(String tickerStr, int playOrPause) {
		// Rebuilds the notification if it is missing. startForeground with id 1 shows it and keeps
		// the service in the foreground.
		if (null == remoteViews || null == notification) {
			initNotification();
		}
		notification.tickerText = tickerStr;
		if (START_NOTIFICATION == playOrPause) {
			remoteViews.setImageViewResource(R.id.n_play_btn,R.drawable.stop);
		} else {
			remoteViews.setImageViewResource(R.id.n_play_btn,R.drawable.play_notification);
		}
		remoteViews.setTextViewText(R.id.notification_item_name, title);
		remoteViews.setTextViewText(R.id.notification_item_artist,author);
		notification.contentView = remoteViews;
		startForeground(1, notification);
	}
	

	//更新播放进度
	private void update(){
		mp3Current = mediaPlayer.getCurrentPosition();
		mBinder.playUpdate(mp3Current);
		mHandler.sendEmptyMessageDelayed(MEDIA_PLAY_UPDATE, UPDATE_UI_TIME);// 刷新UI
	}
	
	//暂停
	private void pause(){	
		Log.d(Constants.TAG, "service----pause()");
		// 关闭TimerService
		stopServ();
		Intent pauseIntent = new Intent("com.nortator.broadcast.BEGIN_PAUSE");
		sendBroadcast(pauseIntent);
		mediaPlayer.pause();
		mp3Current = mediaPlayer.getCurrentPosition();
		leftDuration = mp3Duration - mp3Current;
		mPercent = FormatUtil.getPercentage(mp3Current, mTotalPosition);
		mBinder.playPause();
		isPlaying = false;
		if(type != null && type.equals("web")){
			insertHistory(Integer.parseInt(detailData.getId()),title, author,mp3Current,mTotalPosition,mPercent,
	    			mp3Path,poster_path_large,poster_path_small,
	    		position,type, category);
		}
		
		startNotification(author+" - "+title, PAUSE_NOTIFICATION);

		putPreferences();
	}
	
	/*-- 移除所有的handler消息 --*/
	private void removeAllMsg(){
		removeUpdateMsg();
	}
	
	private void removeUpdateMsg(){
		if(mHandler!=null&&mHandler.hasMessages(MEDIA_PLAY_UPDATE)){
			mHandler.removeMessages(MEDIA_PLAY_UPDATE);
		}
	}
	
	/**
	 * Resets the notification icon, shows the progress as full and then lets autoPlay decide
	 * whether to advance.
	 */
	private void complete(){
		Log.d(Constants.TAG, "service--complete~~~~~");
		//更新notification样式，复原为播放样式
		remoteViews.setImageViewResource(R.id.n_play_btn,R.drawable.play_notification);
		notification.contentView = remoteViews;
		startForeground(1, notification);
		
		mBinder.playComplete();
		mBinder.playUpdate(mp3Duration);
		autoPlay();
		
		//缓存音乐的进度
			mp3Current = mediaPlayer.getCurrentPosition();
			leftDuration = mp3Duration - mp3Current;
			mPercent = FormatUtil.getPercentage(mp3Current, mTotalPosition);
			if (type != null && type.equals("web")) {
				insertHistory(Integer.parseInt(detailData.getId()),title, author,mp3Current,mTotalPosition,mPercent,
			    			mp3Path,poster_path_large,poster_path_small,
			    			position,type, category);
			}
			putPreferences();
			stopServ();
	}
	
	//删除
	public void deleted(){
		mBinder.playPause();
		musicList = MusicList.list;
		detailData.setEpisode(musicList);
		//全部删除的时候做处理
		position = -1;
		stopSelf();
		Intent setIntent = new Intent();
		setIntent.putExtra("position", position);
		setIntent.setAction("com.nortator.broadcast.SET_PLAYER");
		sendBroadcast(setIntent);
		
		Intent pauseIntent = new Intent();
		pauseIntent.setAction("com.nortator.broadcast.BEGIN_PAUSE");
		sendBroadcast(pauseIntent);
		
		putPreferences();
	}
	
	/**
	 * Runs after onError has reset the player or after initMedia has thrown. It shows the error
	 * and paused states, empties positionList and records history for any type other than
	 * download.
	 */
	private void error(){
		mBinder.playError();
		mBinder.playPause();
		positionList.clear();
		isPlaying = false;
		mp3Current = mediaPlayer.getCurrentPosition();
		mPercent = FormatUtil.getPercentage(mp3Current, mTotalPosition);
		if (type != null && !type.equals("download")) {
			insertHistory(Integer.parseInt(detailData.getId()),title, author,mp3Current,mTotalPosition,mPercent,
	    			mp3Path,poster_path_large,poster_path_small,
	    		position,type, category);
		}
		putPreferences();
		// the player was reset, so the next play prepares the episode again
		mp3Path = null;

		Intent pauseIntent = new Intent("com.nortator.broadcast.BEGIN_PAUSE");
		sendBroadcast(pauseIntent);
    }
	@Override
	public void onDestroy() {
		// Stops the timer, removes the foreground notification, stops and releases the player,
		// then unregisters the receiver and the phone listener and stops the request queue.
		super.onDestroy();
			
		stopServ();
		if(mediaPlayer!=null){
			stopForeground(true);
			
			//停止播放
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			removeAllMsg();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		mQueue.stop();
	}
	
	/**
	 * Holds the service only weakly, so a queued message does not keep it alive; messages that
	 * arrive after the service is gone are ignored.
	 */
	private static class ServiceHandler extends Handler{
		
		private WeakReference<MediaService> reference;

		public ServiceHandler(MediaService service){
			reference = new WeakReference<MediaService>(service);
		}

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if(reference.get()!=null){
				MediaService theService = reference.get();
				switch (msg.what) {
				case MEDIA_PLAY_ERROR:
					theService.error();
					break;
				case MEDIA_PLAY_START:
					theService.start();
					break;
				case MEDIA_PLAY_COMPLETE:
					theService.complete();
					break;
				case MEDIA_PLAY_REWIND:
					theService.rewind();
					break;
				case MEDIA_PLAY_FORWARD:
					theService.forward();
					break;
				case MEDIA_PLAY_UPDATE:
					theService.update();
					break;
				case MEDIA_PLAY_DELETED:
					theService.deleted();
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Only a ringing call pauses playback; nothing resumes it when the call ends.
	 */
	private class ServicePhoneStateListener extends PhoneStateListener {    //来电监听

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (mediaPlayer != null && mediaPlayer.isPlaying())  {
					pause();
				}
			}
		}
	}
	
	/**
	 * 广播接收器
	 *
	 */
	private class ServiceReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				// 播放中网络状态变化
				if (mediaPlayer.isPlaying()
						&& intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					// A device without a mobile (or Wi-Fi) radio has no info for it.
					NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// A missing radio counts as disconnected, so the check below that both
					// networks are down still works.
					NetworkInfo.State wifiState = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();
					NetworkInfo.State mobileState = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
					// Downloads play from a file, so network changes are ignored for them.
					if(!type.equals("download")) {
						if (wifiState != null && mobileState != null
								&& NetworkInfo.State.CONNECTED != wifiState
								&& NetworkInfo.State.CONNECTED != mobileState) {
							// 停止
							if (mediaPlayer.isPlaying()) {
								pause();
							}
							Utils.showToastMsg(getApplicationContext(),"请检查网络", Toast.LENGTH_SHORT);
						} else if (!SettingActivity.is3G && !NetWorkUtil.isWifiNetwork(getApplicationContext())){
							if (mediaPlayer.isPlaying()) {
								pause();
							}
							DialogUtil.showConformDialog(getApplicationContext(),
									"温馨提示", "当前网络为3G状态,是否继续收听?", "继续播放",
									"设置wifi", "取消",
									onOkListener, onCancelListener,
									onNeutralListener);
						} else if (wifiState != null
								&& NetworkInfo.State.CONNECTED == wifiState) {
						}
					}
				} else if (intent.getAction().equals(BROADCAST_ACTION_DELETE)) {//删除
					// Stops the progress loop, then runs deleted() on the handler.
					removeAllMsg();
					mHandler.sendEmptyMessage(MEDIA_PLAY_DELETED);
				} else if (intent.getAction().equals("nortator.action.show")) {//显示播放界面
						Log.d(Constants.TAG, "notification_show");
						// Opens MusicMainActivity in a new task on top of a cleared stack.
						Utils.hideStatusBar(getApplicationContext());
						HomeTabPagerScrollerFragmentActivity.isCircle = true;
						Log.d(Constants.TAG, "notification_show--witchActivity=" + witchActivity);
							Intent showPlayerIntent = new Intent(getApplicationContext(),MusicMainActivity.class);
							showPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(showPlayerIntent);
				} else if (intent.getAction().equals("nortator.action.play")) {//播放或停止
						Log.d(Constants.TAG, "notification_play");
						// Mirrors the binder's CONTROL_COMMAND_PLAY handling and also keeps
						// MusicMainActivity.startPlay in step.
						if (mediaPlayer.isPlaying()) {
							pause();
							MusicMainActivity.startPlay = false;
						} else {
		    				MusicMainActivity.startPlay = true;
		        			// 如果第一次播放
		        			if(mp3Path != null){
		        				mediaPlayer.start();
		        				prepared();
		        			}else{
		        				// 从activity传过来值，支持上一首和下一首
		        				getPreferences();
		        				startServiceCommand();
		        			}
						}
				} else if (intent.getAction().equals("nortator.action.next")) {//播放下一首
					Log.d(Constants.TAG, "notification_next");
					// Requires more than one episode, because next() on a single episode would
					// wrap around and restart the same one.
					if (MusicList.list.size() > 1) {
						next();
					}
				} else if (intent.getAction().equals(BROADCAST_ACTION_SERVICE)) {//查看witchActivity过来的值
					Log.d(Constants.TAG, "BROADCAST_ACTION_SERVICE");
					// Falls back to ACTIVITY_PLAYER when the extra is missing.
					witchActivity = intent.getIntExtra(INTENT_ACTIVITY, ACTIVITY_PLAYER);
					Log.d(Constants.TAG,"BROADCAST_ACTION_SERVICE--witchActivity="+ witchActivity);
				}
			}
		}
		
	}
	/**
	 * 3G提示对话框确认按钮监听事件.
	 */
	DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();	
			mediaPlayer.start();
			prepared();
		}
	};
	
	/**
	 * Sends the user to the network settings; playback stays paused.
	 */
	@SuppressLint("NewApi")
	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			NetWorkUtil.startNetworkSettingActivity(MediaService.this);
		}
	};
	
	/**
	 * Only closes the dialog, so playback stays paused.
	 */
	DialogInterface.OnClickListener onNeutralListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	/**定时器的服务
	 * @param leftDuration
	 */
	private void startServ(int leftDuration) {
			Intent mIntent = new Intent(getApplicationContext(), PlayTimerService.class);
		    mIntent.putExtra("time", leftDuration);
			startService(mIntent);
	}
	
	private void stopServ() {
		Intent mIntent = new Intent(getApplicationContext(), PlayTimerService.class);
		stopService(mIntent);
	}
	
	/**
	 * 记录历史数据
	 */
	public void insertHistory(int id,String title, String author,int mp3Current,int mp3Duration,String mTimePercent,
			String path,String poster_path_large,String webPicSmall,
    		int positon,String type, String category) {
		Dao dao = Dao.getInstance(this);
		 ListenData data = new ListenData();
		 data.setId(id);
		 data.setTitle(title);
		 data.setAuthor(author);
		 data.setCurrentPosition(mp3Current);
		 data.setMp3Duration(mp3Duration);
		 data.setPercent(mTimePercent);
		 data.setSource_url(path);
		 data.setNumOfSeries(positon);
		 data.setPoster_400_400(poster_path_large);
		 data.setWebPicSmall(webPicSmall);
		 data.setType(type);

		 Log.d(Constants.TAG,"service--insert--mPercent="+mPercent+";path="+path);
		 // A category that is not numeric is stored as 1.
		 try {
			 data.setCategory(Integer.parseInt(category));
		 } catch (NumberFormatException e) {
			data.setCategory(1);
			e.printStackTrace();
		 }
		 
		 //下一首路径
		 if (position < MusicList.list.size() - 1) {
			 data.setHasNext(6);
		 } else {
			 data.setHasNext(7);
		 }
		 //如果有下一首，保存下一首的路径
		 if (6 == data.getHasNext()) {
			DetailEpisode holderData = MusicList.list.get(position +1);
			data.setNextUrl(holderData.getSource_file());
		 } else {
			data.setNextUrl("");
		 }

		 //数量，从0开始
		 data.setNumOfSeries(position);
		 
		 if(dao.isHadListenData(id)) {
			 dao.updataListen(data);
		 } else {
			 dao.insertListenData(data);
		 }
		 //收听历史页面刷新
		 sendBroadcast(new Intent("com.nortator.broadcast.CHANGE_LISTEN_HISTORY"));
	}
	
	/*** 播放统计 */
	public void getPlay() {
		
		// Builds the play-statistics URL from Constants with the book id and category, then POSTs
		// it with no body on the service's Volley queue.
		String playUrl = Constants.BASE_URL + Constants.LOG + Constants.PLAY + Constants.BOOK_ID + id + Constants.CATEGORY_ID + category + "&" + Constants.APP_TYPE + 1 + Constants.MAC + NortatorAudioApplication.AppMac;
		JsonObjectRequest playRequest = new JsonObjectRequest(
				JsonObjectRequest.Method.POST, playUrl, null,
				playSuccessListener(), responseErrorListener());

		mQueue.add(playRequest);
	}
	
	/**
	 * Parses the reply on success; a JSONException is only printed.
	 */
	private Response.Listener<JSONObject> playSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					parsePlayJson(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 系统错误监听器
	 * 
	 * @return
	 */
	private Response.ErrorListener responseErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonVolleyErrorHelper.getExceptionInfo(error,
						MediaService.this.getApplicationContext());
			}
		};
	}
	
	/**
	 * response.get throws JSONException when "code" is absent, and playSuccessListener catches it.
	 */
	private void parsePlayJson(JSONObject response) throws JSONException {
		int code = (Integer) response.get("code");
	}
	
	/***********写入preference**************/
	@SuppressLint("NewApi")
	private void putPreferences(){
		SharedPreferences preferences = getSharedPreferences("musicInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("mp3Duration", mp3Duration);
		editor.putInt("mp3Current", mp3Current);
		editor.putInt("leftDuration", leftDuration);
		editor.putInt("position", position);
		editor.putString("type", type);
		editor.putString("webPath",PLAY_PATH);
		
        ByteArrayOutputStream base = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
			try {
			    oos = new ObjectOutputStream(base);
			} catch (Exception e) {
			    e.printStackTrace();
			}
			if (oos != null) {
			   try {
				   oos.writeObject(detailData);
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
			}
        } finally {
          try {
        	  // ByteArrayOutputStream.close has no effect, so oos.close can still flush its
        	  // buffered bytes into base before toByteArray reads them.
        	  base.close();
			  if (oos != null) {
				oos.close();
			  }
          } catch (IOException e) {
			e.printStackTrace();
          }
        }
        String mDetailString = Base64.encodeToString(base.toByteArray(), Base64.DEFAULT);
		editor.putString("detail", mDetailString);
		
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	@SuppressLint("NewApi")
	private void getPreferences(){
		SharedPreferences prefs = getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
		if(prefs != null){
			// -1 once the episode playing was deleted: the list's first then
			position = Math.max(prefs.getInt("position", 0), 0);
			ObjectInputStream oin = null;
			ByteArrayInputStream bin = null;
			try {
				String detailBase64 = prefs.getString("detail", null);
				// Nothing has been saved yet, so position is the only value restored.
				if (detailBase64 == null) { return; }
				byte[] base64Bytes = Base64.decode(detailBase64, Base64.DEFAULT);
				bin = new ByteArrayInputStream(base64Bytes);
	        	oin = new ObjectInputStream(bin);
	        	detailData = (DetailData) oin.readObject();
	        	
				id = detailData.getId();
				category = detailData.getCategory();
				author = detailData.getAuthor();
				poster_path_large = detailData.getPoster_400_400();
				poster_path_small = detailData.getPoster_180_260();
				// The saved position must index the saved episode list; get throws otherwise, and
				// that exception is not caught here.
				mp3Path = detailData.getEpisode().get(position).getSource_file();
				
				musicList = detailData.getEpisode();
				title = musicList.get(position).getTitle();
				MusicList.list.clear();
				for(int i=0;i< musicList.size();i++){
					//保存holder的歌曲list
					MusicList.list.add(musicList.get(i));
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bin != null) {
						bin.close();
					}
					if (oin != null) {
						oin.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
