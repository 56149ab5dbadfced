/*
 * Shows the comments for one audio item, named by the "id" and "category" intent extras, in a
 * pull-to-load list, and lets a registered user post a new comment. CommentsWorkerTask fetches
 * pages starting at page 1; each non-empty page is appended to commentsDataLists, which backs the
 * adapter, and advances url_page. Posting runs publishComments on a plain thread and hands its
 * result code to mHandler on the main thread. Code 200 resets paging, clears the list and reloads
 * from page 1. The loading dialog, the failure layout and the empty-comments layout are switched
 * by both the handler and the task's onPostExecute.
 */
package com.nortator.a.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortator.a.adapter.CommentsLvAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.CommentsData;
import com.nortator.a.glqj.R;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Constants;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends SwipeBackActivity implements View.OnClickListener {
	private Activity mContext;
	private ImageView img_back_btn;
	private PullToRefreshListView lv_comment;
	private LoadingDialog mLoadingDialog;
	/**
	 * Holds only the latest page parsed by the worker and is replaced on every fetch; the
	 * page-by-page total lives in commentsDataLists.
	 */
	private ArrayList<CommentsData> commentsDataList = new ArrayList<CommentsData>();
	/**
	 * Comments from every loaded page. This same instance is given to the adapter in initView, so
	 * it is changed in place with addAll and clear, each followed by notifyDataSetChanged, and is
	 * never reassigned.
	 */
	private ArrayList<CommentsData> commentsDataLists = new ArrayList<CommentsData>();
	private CommentsLvAdapter mCommentsLvAdapter;
	private Button bt_comment_pull;
	private EditText edit_comments;
	private LinearLayout loading_fail_layout; // 网络错误时显示的布局
	private LinearLayout loading_conn_nocomments_layout;
	private JSONObject js;
	/**
	 * Filled from preferences by isRegister; publishComments reads them, so onClick calls
	 * isRegister before it starts the posting thread.
	 */
	private int use_id;
	private String use_name;
	private String category;
	/**
	 * Next page number to request: 1 at start, raised by one after each non-empty page, and set
	 * back to 1 after a successful post.
	 */
	private int url_page = 1;
	private String audio_id;
	/**
	 * Set once the server has no further pages, either after an empty later page or after a page
	 * shorter than 10; the offline case then completes the footer in its full state.
	 */
	private boolean isloadfull;

	/**
	 * Message codes for mHandler. The handler also switches on 200, the server's success code for
	 * a post, and 404, which stands for any local posting failure.
	 */
	private final int REQUEST_DATA_NOURL = 104;
	private final int REQUEST_DATA_NO = 103;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NortatorAudioApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_comments);
		mContext = this;
		// The dialog must exist before getIntentData shows it, and initView must bind the views
		// before LoadData, whose handler message and task result touch them.
		mLoadingDialog = new LoadingDialog(mContext);
		getIntentData();
		initView();
		LoadData();
	}

	/**
	 * Reads "name" and "id" from the "nameAndAvatar" preferences and caches them in the fields as
	 * a side effect. For example, with no stored id the default -1 comes back, so this returns
	 * false and callers open SettingNameActivity.
	 */
	private boolean isRegister() {
		SharedPreferences share = getSharedPreferences("nameAndAvatar",
				Context.MODE_PRIVATE);
		this.use_name = share.getString("name", "");
		this.use_id = share.getInt("id", -1);
		if (this.use_name == null || this.use_id == -1) {
			return false;
		} else {
			return true;
		}
	}

	private void getIntentData() {
		this.audio_id = getIntent().getStringExtra("id");
		this.category = getIntent().getStringExtra("category");

		// The dialog is shown before any request; the handler's offline case and the worker's
		// result dismiss it.
		mLoadingDialog.show();
	}

	/**
	 * Requests page url_page for audio_id. It serves the first load, each load-more from the list
	 * footer and a tap on the failure layout.
	 */
	private void LoadData() {
		// With no connection nothing is requested: REQUEST_DATA_NOURL tells the user and
		// completes the pull-to-load footer.
		if (NetUtil.isConnnected(this)) {
			new CommentsWorkerTask().execute(audio_id,
					Integer.toString(url_page));
		} else {
			mHandler.sendEmptyMessage(REQUEST_DATA_NOURL);
		}
	}

	// 初始化布局
	private void initView() {
		img_back_btn = (ImageView) findViewById(R.id.img_back_btn);
		lv_comment = (PullToRefreshListView) findViewById(R.id.lv_comment);
		loading_fail_layout = (LinearLayout) findViewById(R.id.loading_fail_layout);

		loading_conn_nocomments_layout = (LinearLayout) findViewById(R.id.loading_conn_nocomments_layout);
		bt_comment_pull = (Button) findViewById(R.id.bt_comment_pull);
		edit_comments = (EditText) findViewById(R.id.edit_comments);

		mCommentsLvAdapter = new CommentsLvAdapter(this);
		mCommentsLvAdapter.setList(commentsDataLists);
		lv_comment.setAdapter(mCommentsLvAdapter);

		img_back_btn.setOnClickListener(this);
		bt_comment_pull.setOnClickListener(this);
		loading_fail_layout.setOnClickListener(this);

		// The list stays hidden until a page arrives or REQUEST_DATA_NO shows it.
		lv_comment.setVisibility(View.GONE);
		loading_fail_layout.setVisibility(View.GONE);

		// An unregistered user who touches the field is sent to SettingNameActivity, and the field
		// is made unfocusable so it cannot take input. Returning false lets the EditText still
		// handle the touch itself.
		edit_comments.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					if (!isRegister()) {
						startActivity(new Intent(CommentsActivity.this, SettingNameActivity.class));
						edit_comments.setFocusable(false);
						edit_comments.setFocusableInTouchMode(false);
					} else {
						edit_comments.setFocusable(true);
						edit_comments.setFocusableInTouchMode(true);
					}
				}
				return false;
			}
		});

		lv_comment.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				Log.d(Constants.TAG, "loadmore");
				LoadData();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back_btn:
			finish();
			break;

		case R.id.bt_comment_pull:
			// Whitespace-only input trims to empty and gets the prompt toast instead of a post.
			String content = edit_comments.getText().toString().trim();
			if (isRegister()) {
				if (!"".equals(content) && !content.isEmpty()) {
					mLoadingDialog.show();
					// publishComments makes a network call through Conn, so it runs off the main
					// thread; its result comes back through mHandler.
					new Thread(mRunnable).start();					
				} else {
					Toast.makeText(this, "请输入要评论的内容...", Toast.LENGTH_SHORT).show();
				}
			} else {
				startActivity(new Intent(this, SettingNameActivity.class));
			}

			break;

		case R.id.loading_fail_layout:
			LoadData();
			break;
		}
	}

	/**
	 * Reads the field again on the worker thread, URL-encodes the trimmed text and sends the
	 * returned code as msg.what. A reply without a "code" raises JSONException, which is reported
	 * as 404.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Message msg = mHandler.obtainMessage();
				msg.what = publishComments(URLEncoder.encode(edit_comments.getText().toString().trim()));
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(404);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_DATA_NOURL:
				Toast.makeText(CommentsActivity.this, "暂无网络，请稍后再试...",
						Toast.LENGTH_SHORT).show();
				if (isloadfull) {
					lv_comment.onLoadMoreComplete_full();
				} else {
					lv_comment.onLoadMoreComplete();
				}
				// Nothing loaded yet: the offline layout, tapped to retry, takes the list's place.
				loading_fail_layout.setVisibility(commentsDataLists.size() == 0 ? View.VISIBLE : View.GONE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case REQUEST_DATA_NO:
				lv_comment.setVisibility(View.VISIBLE);
				break;

			// A successful post restarts paging: page 1, empty list, new fetch. The dialog shown
			// for posting stays up until that fetch's onPostExecute dismisses it.
			case 200:
				System.out.println("------");
				url_page = 1;
				commentsDataLists.clear();
				mCommentsLvAdapter.notifyDataSetChanged();
				loading_fail_layout.setVisibility(View.GONE);
				new CommentsWorkerTask().execute(audio_id,
						Integer.toString(url_page));
				Toast.makeText(CommentsActivity.this, "评论成功", Toast.LENGTH_SHORT)
						.show();
				edit_comments.setText("");
				break;
			case 404:
				Toast.makeText(CommentsActivity.this, "评论失败",
						Toast.LENGTH_SHORT).show();
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			}
		};
	};

	
	/**
	 * Runs on the posting thread. It returns 404 when offline, after showing a toast through
	 * runOnUiThread; otherwise it returns the server's code from the reply.
	 */
	private int publishComments(String commentstr) throws JSONException {
		JSONObject reply = null;
		if (!NetUtil.isConnnected(this)) {
			// 在后台线程中调用，Toast 需在主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CommentsActivity.this, "没有网络", Toast.LENGTH_SHORT).show();
				}
			});
			return 404;
		}
		reply = Conn.publishComment(use_name, use_id, audio_id, commentstr,
				category);
		System.out.println("------" + reply);
		Log.d(Constants.TAG, "reply-->" + reply);
		return JsonPublishData(reply);
	}

	private int JsonPublishData(JSONObject reply) throws JSONException {
		// Throws JSONException when the reply has no "code"; no reply at all counts as a failure.
		if (reply == null) {
			return 404;
		}
		return reply.getInt("code");
	}

	/**
	 * 去后台拿评论数据
	 */
	private class CommentsWorkerTask extends
			AsyncTask<String, Void, ArrayList<CommentsData>> {

		/**
		 * params[0] is the audio id and params[1] the page number as a string. A JSONException
		 * from fetching or parsing becomes a null result.
		 */
		@Override
		protected ArrayList<CommentsData> doInBackground(String... params) {
			try {
				js = Conn.getCommentList(params[0], params[1]);
				commentsDataList = JsonUtils.JsonCommentData(js);

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return commentsDataList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<CommentsData> result) {
			super.onPostExecute(result);

			// Null means the request or parsing failed: with nothing loaded the failure layout,
			// tapped to retry, shows.
			if (result == null) {
				mHandler.sendEmptyMessage(REQUEST_DATA_NO);
				lv_comment.onLoadMoreComplete();
				loading_fail_layout.setVisibility(commentsDataLists.size() == 0 ? View.VISIBLE : View.GONE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			} else {
				System.out.println("commentsDataLists--->result------>"
						+ result.size());
				// An empty page on page 1 posts REQUEST_DATA_NO, which shows the list; on a later
				// page it marks the list full.
				if (result == null || result.size() == 0) {
					if (url_page == 1) {
						mHandler.sendEmptyMessage(REQUEST_DATA_NO);
					} else {
						isloadfull = true;
						lv_comment.onLoadMoreComplete_full();
					}

					System.out.println("commentsDataLists------->"
							+ commentsDataLists.size());
					if (commentsDataLists.size() == 0) {
						lv_comment.setVisibility(View.GONE);
					}
					lv_comment.onLoadMoreComplete_full();
					// With nothing loaded, connectivity picks which layout shows: the failure
					// layout when offline, the no-comments layout when online.
					loading_fail_layout
							.setVisibility(commentsDataLists.size() == 0
									&& !NetUtil.isConnnected(CommentsActivity.this) ? View.VISIBLE
									: View.GONE);

					loading_conn_nocomments_layout
							.setVisibility(commentsDataLists.size() == 0
									&& NetUtil.isConnnected(CommentsActivity.this) ? View.VISIBLE
									: View.GONE);
				} else {
					lv_comment.setVisibility(View.VISIBLE);
					// For example, a first page of 10 comments moves url_page to 2 and keeps
					// load-more open; a next page of 4 moves it to 3 and, being under 10, marks
					// the list full.
					commentsDataLists.addAll(result);
					loading_fail_layout.setVisibility(View.GONE);
					loading_conn_nocomments_layout.setVisibility(View.GONE);
					mCommentsLvAdapter.notifyDataSetChanged();
					url_page += 1;
					if (result.size() < 10) {
						isloadfull = true;
						lv_comment.onLoadMoreComplete_full();
					} else {
						lv_comment.onLoadMoreComplete();
					}
				}

				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		}
	}
}
