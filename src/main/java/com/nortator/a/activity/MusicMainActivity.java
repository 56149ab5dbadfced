/*
 * Player screen that shows one book's current episode and drives MediaService. onCreate registers
 * a receiver for the service's broadcasts, picks the episode from the launching intent or the
 * saved preferences, then binds the service. Starting an episode goes through startService with
 * the whole DetailData and the episode index. Play, pause, skip and seek go through the
 * MediaBinder once it is connected, and progress comes back through binder listeners while
 * buffering and episode changes arrive as broadcasts. detailData and musicPosition are the shared
 * state: each path that changes the episode sets both before setPlayer reads them, and a null
 * detailData blocks the control buttons and the list.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.DetailData;
import com.nortator.a.datas.DetailEpisode;
import com.nortator.a.glqj.R;
import com.nortator.a.service.MediaBinder;
import com.nortator.a.service.MediaService;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.swipeback.SwipeBackLayout;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Constants;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.FormatUtil;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.NetWorkUtil;
import com.nortator.a.weight.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import me.evdanor.android.imageloader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放界面
 * 
 * 不带参数打开（迷你播放器、通知栏）时显示服务正在播放的节目；
 * "page"为"history"时从服务器取书的详情，从记录的位置接着播放；
 * "type"为"download"时播放下载好的本地文件。
 */
public class MusicMainActivity extends SwipeBackActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * 播放已经开始：MediaService准备好一集时置为true，收到新的播放命令时置为false
	 */
	public static boolean startPlay = false;

	/** 节目列表的请求码，列表选中一集后以102返回 */
	private static final int REQUEST_LIST = 101;
	/**
	 * onActivityResult ignores any other result code, so backing out of the list changes nothing;
	 * the constant is package-visible.
	 */
	static final int RESULT_LIST = 102;

	/**
	 * Codes the detail-loading thread posts to mHandler: success carries the parsed DetailData in
	 * obj, failure carries nothing.
	 */
	private static final int REQUEST_SUCCESS = 1;
	private static final int REQUEST_FAIL = 2;

	private Button btn_back, btn_list, btn_play, btn_previous, btn_next,
			btn_rewind, btn_forward;
	private ImageView iv_cover;
	private TextView tv_title, tv_author, tv_current_time, tv_total_time;
	private SeekBar seekBar;
	/**
	 * Shown while the history details are fetched; mHandler dismisses it on either outcome.
	 */
	private LoadingDialog mLoadingDialog;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected. control and the
	 * seek-bar callbacks skip the binder while it is null, so taps made before binding are
	 * dropped.
	 */
	private MediaBinder binder;
	private ServiceConnection serviceConnection;
	private PlayerBroadcastReceiver mReceiver;

	/**
	 * Handed whole to MediaService and MusicListActivity, and replaced, not edited, whenever a new
	 * episode list arrives.
	 */
	private DetailData detailData;
	/** 正在播放的是第几集 */
	private int musicPosition = 0;
	/** "web"或"download" */
	private String type = "";
	/** 下载节目的网络地址，MediaService记作正在播放的路径 */
	private String webPath;
	/** 从历史记录打开时，从这个位置（毫秒）开始播放 */
	private int mCurrentPosition = 0;
	/**
	 * Only the history detail fetch reads id and category; category goes to the JSON parser.
	 */
	private String id;
	private String category;
	/**
	 * Used as the seek bar's maximum; restored from preferences, then replaced by onStart for each
	 * new episode.
	 */
	private int mp3Duration = 0;
	/** 正在拖动进度条，播放进度不更新进度条 */
	private boolean isTracking = false;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for the analytics session of this screen.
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
		setContentView(R.layout.activity_music_main);
		// Must run before getIntentData, because every branch there writes to the views.
		initView();

		mReceiver = new PlayerBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nortator.broadcast.BEGIN_PLAY");
		filter.addAction("com.nortator.broadcast.BEGIN_PAUSE");
		filter.addAction("com.nortator.broadcast.BEGIN_BUFFER");
		filter.addAction("com.nortator.broadcast.SET_PLAYER");
		// Registered before getIntentData can start playback. The permission argument means only
		// broadcasts from senders holding Constants.BROADCAST_PERMISSION are delivered; onDestroy
		// unregisters the receiver.
		registerReceiver(mReceiver, filter, Constants.BROADCAST_PERMISSION, null);

		// A download start goes through startService, so it does not wait for the binding made
		// next.
		getIntentData();
		initService();
	}

	private void initView() {
		mLoadingDialog = new LoadingDialog(this);
		btn_back = (Button) findViewById(R.id.music_main_back);
		btn_list = (Button) findViewById(R.id.music_main_list);
		btn_play = (Button) findViewById(R.id.music_main_play);
		btn_previous = (Button) findViewById(R.id.music_main_previous);
		btn_next = (Button) findViewById(R.id.music_main_next);
		btn_rewind = (Button) findViewById(R.id.music_main_rewind);
		btn_forward = (Button) findViewById(R.id.music_main_forward);
		iv_cover = (ImageView) findViewById(R.id.music_main_cover);
		tv_title = (TextView) findViewById(R.id.music_main_title);
		tv_author = (TextView) findViewById(R.id.music_main_author);
		tv_current_time = (TextView) findViewById(R.id.music_main_current_time);
		tv_total_time = (TextView) findViewById(R.id.music_main_total_time);
		seekBar = (SeekBar) findViewById(R.id.music_main_seekbar);

		btn_back.setOnClickListener(this);
		btn_list.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_previous.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_rewind.setOnClickListener(this);
		btn_forward.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

		// Reads the service's static flag, so the button matches playback that was already running
		// before this screen opened.
		setPlayButton(MediaService.isPlaying);
	}

	/**
	 * 从历史记录、已下载列表或不带参数打开
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		String page = intent.getStringExtra("page");
		// Precedence: page "history" wins even when type is "download". The download branch looks
		// at type alone, and anything else falls back to the saved state.
		if ("history".equals(page)) {
			// 历史记录：先显示作者和封面，详情取回后从记录的位置播放
			type = intent.getStringExtra("type");
			id = intent.getStringExtra("id");
			category = intent.getStringExtra("category");
			musicPosition = intent.getIntExtra("position", 0);
			// The offset arrives as a long and is narrowed to int for the service intent.
			mCurrentPosition = (int) intent.getLongExtra("currentPosition", 0);
			tv_author.setText(intent.getStringExtra("author"));
			ImageLoader.getInstance(this).display(
					intent.getStringExtra("poster_path"), iv_cover,
					NortatorAudioApplication.mDisplayOptions_cornor);
			Log.d(Constants.TAG, "music--history--id=" + id + ";position="
					+ musicPosition + ";currentPosition=" + mCurrentPosition);
			// Playback starts only after the fetch returns, in mHandler. Without a network nothing
			// plays, and the screen keeps just the author and cover.
			getData();
		} else if ("download".equals(intent.getStringExtra("type"))) {
			// 已下载：只有这一集，播放本地文件
			type = "download";
			// The single episode is built from the title and "path", while webPath travels
			// separately and startPlay adds it to the intent.
			webPath = intent.getStringExtra("webPath");
			String title = intent.getStringExtra("title");
			ArrayList<DetailEpisode> episodes = new ArrayList<DetailEpisode>();
			episodes.add(new DetailEpisode(title, intent.getStringExtra("path")));
			detailData = new DetailData();
			detailData.setId(intent.getStringExtra("id"));
			detailData.setTitle(title);
			detailData.setAuthor(intent.getStringExtra("author"));
			detailData.setCategory(intent.getStringExtra("category"));
			detailData.setPoster_400_400(intent.getStringExtra("poster_path"));
			detailData.setPoster_180_260(intent.getStringExtra("webPicSmall"));
			detailData.setEpisode(episodes);
			musicPosition = 0;
			Log.d(Constants.TAG, "music--download--path=" + intent.getStringExtra("path"));
			// setPlayer reads episode musicPosition, so it must be 0 first. A download start skips
			// the mobile-network prompt that startWebPlay makes.
			setPlayer();
			startPlay(musicPosition);
		} else {
			// 不带参数：显示服务正在播放（或上次播放）的节目
			getShareData();
		}
	}

	/**
	 * 从SharedPreferences读出MediaService记下的节目信息
	 */
	@SuppressLint("NewApi")
	private void getShareData() {
		// Reads what MediaService stored under "musicInfo". A missing position reads as -1, which
		// the check after the try treats like a removed programme.
		SharedPreferences sp = getSharedPreferences("musicInfo", MODE_PRIVATE);
		type = sp.getString("type", "");
		webPath = sp.getString("webPath", null);
		musicPosition = sp.getInt("position", -1);
		mp3Duration = sp.getInt("mp3Duration", 0);
		int mp3Current = sp.getInt("mp3Current", 0);
		ObjectInputStream ois = null;
		ByteArrayInputStream bais = null;
		try {
			String detailBase64 = sp.getString("detail", null);
			if (detailBase64 == null) {
				// Nothing saved: detailData stays null and the views stay blank. The finally block
				// still runs, with both streams null.
				return;
			}
			// "detail" holds a Java-serialized DetailData encoded as Base64. IO and class-loading
			// failures while reading are only logged, leaving detailData null.
			byte[] base64Bytes = Base64.decode(detailBase64, Base64.DEFAULT);
			bais = new ByteArrayInputStream(base64Bytes);
			ois = new ObjectInputStream(bais);
			detailData = (DetailData) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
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
		// A negative position clears detailData even when it was read successfully.
		if (musicPosition < 0) {
			// 正在播放的节目已被删除
			detailData = null;
		} else if (detailData != null) {
			setPlayer();
			// Restores the seek bar and both time texts from the saved values, so progress shows
			// before the binder reports any.
			seekBar.setMax(mp3Duration);
			seekBar.setProgress(mp3Current);
			tv_total_time.setText(FormatUtil.formatTime(mp3Duration));
			tv_current_time.setText(FormatUtil.formatTime(mp3Current));
		}
	}

	/**
	 * 历史记录：在子线程里取书的详情
	 */
	private void getData() {
		// Without a connection only a toast shows; the dialog is never shown and mHandler never
		// gets a message.
		if (!NetUtil.isConnnected(this)) {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		mLoadingDialog.show();
		// The fetch blocks, so it runs on a new thread each time; results come back to the UI
		// thread only through mHandler.
		new Thread(runnable).start();
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				JSONObject js = Conn.getBookDetail(id);
				// A null reply and a JSONException both end as REQUEST_FAIL; other exceptions are
				// not caught here.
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
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
	 * The dialog is dismissed first whatever the outcome.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case REQUEST_SUCCESS:
				detailData = (DetailData) msg.obj;
				// A saved index past the end of the fetched list falls back to the first episode:
				// for example, index 12 with 10 episodes plays episode 0.
				if (musicPosition >= detailData.getEpisode().size()) {
					musicPosition = 0;
				}
				setPlayer();
				// Goes through startWebPlay, so the mobile-network prompt applies. The history
				// offset in mCurrentPosition is still set and goes with this first start.
				startWebPlay(musicPosition);
				break;
			case REQUEST_FAIL:
				Toast.makeText(MusicMainActivity.this, "加载失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示当前一集的标题、作者和封面
	 */
	private void setPlayer() {
		// Requires a non-null detailData and a valid index into its episodes; callers set both
		// first.
		tv_title.setText(detailData.getEpisode().get(musicPosition).getTitle());
		tv_author.setText(detailData.getAuthor());
		ImageLoader.getInstance(this).display(detailData.getPoster_400_400(),
				iv_cover, NortatorAudioApplication.mDisplayOptions_cornor);
	}

	/**
	 * 网络节目：不在wifi下且没有允许3G收听时先询问
	 */
	private void startWebPlay(int position) {
		// Set before the prompt, so onOkListener later starts the same episode.
		musicPosition = position;
		if (!SettingActivity.is3G && !NetWorkUtil.isWifiNetwork(this)) {
			DialogUtil.showConformDialog(this, "温馨提示",
					"当前网络为3G状态,是否继续收听?", "继续播放", "设置wifi", "取消",
					onOkListener, onCancelListener, onNeutralListener);
		} else {
			startPlay(position);
		}
	}

	/**
	 * 让MediaService播放第position集
	 */
	private void startPlay(int position) {
		// The intent carries everything for this start: index, type, resume offset, the whole
		// DetailData and, for downloads, webPath.
		musicPosition = position;
		Intent playIntent = new Intent(this, MediaService.class);
		playIntent.putExtra(MediaService.INTENT_LIST_POSITION, position);
		playIntent.putExtra("type", type);
		playIntent.putExtra("mCurrentPosition", mCurrentPosition);
		if ("download".equals(type)) {
			playIntent.putExtra("webPath", webPath);
		}
		Bundle serviceBundle = new Bundle();
		serviceBundle.putSerializable("detailData", detailData);
		playIntent.putExtras(serviceBundle);
		// 记录的位置只用一次
		mCurrentPosition = 0;
		// The offset was cleared after being copied, so a later pick from the list starts at the
		// beginning. startService works before onServiceConnected, which the download branch in
		// onCreate relies on.
		startService(playIntent);
	}

	DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Kept in the static flag for the rest of the process, so later web starts skip the
			// prompt.
			SettingActivity.is3G = true;
			startPlay(musicPosition);
		}
	};

	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Opens the network settings without starting playback; nothing here resumes the
			// episode on return.
			NetWorkUtil.startNetworkSettingActivity(MusicMainActivity.this);
		}
	};

	DialogInterface.OnClickListener onNeutralListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * 绑定播放服务，通过binder接收播放进度
	 */
	private void initService() {
		// The listeners are set again on each connection. After a disconnect, binder stays null
		// until the system connects again.
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				binder = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder = (MediaBinder) service;

				binder.setOnPlayStartListener(new MediaBinder.OnPlayStartListener() {

					@Override
					public void onStart(DetailEpisode info) {
						// musicPosition is not changed here; outside this screen's own starts,
						// only the SET_PLAYER broadcast changes it.
						mp3Duration = info.getMp3Duration();
						tv_title.setText(info.getTitle());
						seekBar.setMax(mp3Duration);
						tv_total_time.setText(FormatUtil.formatTime(mp3Duration));
						setPlayButton(true);
					}
				});

				// 播放过程中每秒调用一次
				binder.setOnPlayingListener(new MediaBinder.OnPlayingListener() {

					@Override
					public void onPlay(int currentPosition) {
						// While the user drags, the reported progress is ignored, so the thumb and
						// time text stay under the finger.
						if (!isTracking) {
							seekBar.setProgress(currentPosition);
							tv_current_time.setText(FormatUtil.formatTime(currentPosition));
						}
					}
				});

				binder.setOnPlayPauseListener(new MediaBinder.OnPlayPauseListener() {

					@Override
					public void onPause() {
						setPlayButton(false);
					}
				});

				binder.setOnPlayCompletionListener(new MediaBinder.OnPlayCompleteListener() {

					@Override
					public void onPlayComplete() {
						setPlayButton(false);
					}
				});

				binder.setOnPlayErrorListener(new MediaBinder.OnPlayErrorListener() {

					@Override
					public void onPlayError() {
						setPlayButton(false);
						// After an error, both bars and the time text go back to zero.
						seekBar.setProgress(0);
						seekBar.setSecondaryProgress(0);
						tv_current_time.setText(FormatUtil.formatTime(0));
					}
				});
			}
		};
		// BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
		// onDestroy.
		bindService(new Intent(this, MediaService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 播放中显示"暂停"，否则显示"播放"
	 */
	private void setPlayButton(boolean playing) {
		btn_play.setText(playing ? "暂停" : "播放");
	}

	/**
	 * 通过binder控制播放；还没有节目时MediaService无从播放，只提示
	 */
	private void control(int command) {
		if (detailData == null) {
			Toast.makeText(this, "当前没有播放的节目...", Toast.LENGTH_SHORT).show();
		} else if (binder != null) {
			binder.control(command);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_main_back:
			finish();
			break;
		case R.id.music_main_list:
			if (detailData == null) {
				Toast.makeText(this, "当前没有播放的节目...", Toast.LENGTH_SHORT).show();
			} else {
				Intent listIntent = new Intent(this, MusicListActivity.class);
				// The list gets the current DetailData and index and may hand back a different
				// DetailData, which onActivityResult takes over.
				listIntent.putExtra("detail", detailData);
				listIntent.putExtra("musicPosition", musicPosition);
				startActivityForResult(listIntent, REQUEST_LIST);
			}
			break;
		case R.id.music_main_play:
			control(MediaService.CONTROL_COMMAND_PLAY);
			break;
		case R.id.music_main_previous:
			control(MediaService.CONTROL_COMMAND_PREVIOUS);
			break;
		case R.id.music_main_next:
			control(MediaService.CONTROL_COMMAND_NEXT);
			break;
		case R.id.music_main_rewind:
			control(MediaService.CONTROL_COMMAND_REWIND);
			break;
		case R.id.music_main_forward:
			control(MediaService.CONTROL_COMMAND_FORWARD);
			break;
		default:
			break;
		}
	}

	/**
	 * 节目列表选中了一集
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LIST && resultCode == RESULT_LIST) {
			// type is left unchanged, so a download stays local and skips the network prompt,
			// while a web book goes through startWebPlay.
			detailData = (DetailData) data.getSerializableExtra("detailData");
			int position = data.getIntExtra("position", 0);
			Log.d(Constants.TAG, "music--list--position=" + position);
			musicPosition = position;
			setPlayer();
			if ("download".equals(type)) {
				startPlay(position);
			} else {
				startWebPlay(position);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags update the text here. The service's position changes only when the drag ends.
		if (fromUser) {
			tv_current_time.setText(FormatUtil.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 拖动进度条时不要右滑关闭
		SwipeBackLayout.setTouchSeekbar(true);
		// Stops the playing listener from moving the thumb until onStopTrackingTouch clears it.
		isTracking = true;
		if (binder != null) {
			binder.seekBarStartTrackingTouch();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Re-enables swipe-to-close, which was disabled when the drag began.
		SwipeBackLayout.setTouchSeekbar(false);
		isTracking = false;
		if (binder != null) {
			// Only the final thumb position reaches the service; positions passed during the drag
			// never do.
			binder.seekBarStopTrackingTouch(seekBar.getProgress());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding does not stop playback that startService began. The null check and reset keep
		// unbindService from running twice.
		unregisterReceiver(mReceiver);
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
	}

	/**
	 * MediaService的播放、暂停、缓冲和换集广播
	 */
	public class PlayerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.nortator.broadcast.BEGIN_PLAY")) {
				setPlayButton(true);
			} else if (action.equals("com.nortator.broadcast.BEGIN_PAUSE")) {
				setPlayButton(false);
			} else if (action.equals("com.nortator.broadcast.BEGIN_BUFFER")) {
				int percent = intent.getIntExtra("percent", 0);
				// The buffer percent maps onto the seek bar range: with a max of 300000 and 40
				// percent, the secondary progress is 120000. The long cast keeps max times percent
				// from overflowing int.
				seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
			} else if (action.equals("com.nortator.broadcast.SET_PLAYER")) {
				// -1 when the extra is missing or the service reports the programme gone; 0 or
				// above brings a new DetailData.
				musicPosition = intent.getIntExtra("position", -1);
				Log.d(Constants.TAG, "music--SET_PLAYER--position=" + musicPosition);
				if (musicPosition > -1) {
					detailData = (DetailData) intent.getSerializableExtra("detail");
					setPlayer();
				} else {
					// 正在播放的节目被删除了
					detailData = null;
					// Reset so a later list or control action does not read a stale index.
					musicPosition = 0;
					tv_title.setText("当前没有正在播放的节目...");
					tv_author.setText("");
					setPlayButton(false);
				}
				// Both branches reset progress, since the shown episode has changed or is gone.
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);
				tv_current_time.setText(FormatUtil.formatTime(0));
			}
		}
	}
}
