/*
 * Shows a paged list of books for one category, read from the "id" argument, in a pull-to-refresh
 * list whose footer loads more pages. onCreateView shows a loading dialog, and half a second later
 * getDatas starts the first fetch. addMoreData either reports that there is no network or runs
 * MoreDataTask for the current page. The task fetches 18 items off the main thread, then
 * onPostExecute appends them to the adapter, advances the page and posts message codes to
 * mHandler. mHandler switches between the list, the failure layout and the no-data layout and sets
 * the footer state, while the page counter and isloadfull are shared by all these steps.
 */
package com.nortator.a.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortator.a.adapter.StoryllingLvAdapter;
import com.nortator.a.datas.StorytellingItemData;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Constants;
import com.nortator.a.util.JsonUtils;
import com.nortator.a.util.NetUtil;
import com.nortator.a.weight.LoadingDialog;
import com.nortator.a.weight.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class StorytellingHotFragment extends Fragment {

	protected View mMainView;
	private LinearLayout loading_fail_layout;
	private LinearLayout loading_storytell_nodata_layout;
	private PullToRefreshListView lv_all;
	private StoryllingLvAdapter adapter;
	private JSONObject js;
	private FragmentActivity mContext;
	public String category;

	/**
	 * Next page to request, starting at 1. It advances only after a non-empty page arrives and is
	 * reset in onDestroyView. Page 1 decides whether no-network and empty results show full-screen
	 * layouts or only end the footer.
	 */
	private int pageNoHot = 1;
	private final int LOAD_MORE_COMPLETE = 4;
	private final int LOAD_MORE_COMPLETE_FULL = 6;
	private final int REQUEST_DATA_NO = 103;
	private final int REQUEST_DATA_NOURL = 104;
	private final int DISMISS_DIAGLOG = 7;
	private ArrayList<StorytellingItemData> mStorytellingItemDataList;
	private LoadingDialog mLoadingDialog;

	/**
	 * Set once a page returns fewer than 18 items or none. After that, a load-more with no network
	 * leaves the footer in its full state instead of the normal one.
	 */
	private boolean isloadfull;

	/**
	 * Runs on the thread that created the fragment, so results reach the views only as these
	 * codes. Codes 1, 2 and 103 show the list, the failure layout or the no-data layout and
	 * dismiss the loading dialog, while 4 and 6 only end the footer's loading state.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading_fail_layout.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.GONE);
				lv_all.setVisibility(View.VISIBLE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case 2:
				loading_fail_layout.setVisibility(View.VISIBLE);
				loading_storytell_nodata_layout.setVisibility(View.GONE);
				lv_all.setVisibility(View.GONE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case LOAD_MORE_COMPLETE_FULL:
				Log.d(Constants.TAG, "LOAD_MORE_COMPLETE_FULL-->6");
				lv_all.onLoadMoreComplete_full();
				break;
			case LOAD_MORE_COMPLETE:
				lv_all.onLoadMoreComplete();
				break;
			case REQUEST_DATA_NO:
				loading_fail_layout.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.VISIBLE);
				lv_all.setVisibility(View.GONE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case REQUEST_DATA_NOURL:
				Toast.makeText(mContext, "暂无网络，请稍后再试...", Toast.LENGTH_SHORT)
						.show();
				if (isloadfull) {
					lv_all.onLoadMoreComplete_full();
				} else {
					lv_all.onLoadMoreComplete();
				}
				break;
			default:
				break;
			}
		}
	};

	
	public StorytellingHotFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = this.getActivity();
		mLoadingDialog = new LoadingDialog(mContext);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getInstance stores the bundle as arguments. A missing "id" leaves category null, which
		// getDatas turns into the failure layout.
		category = getArguments().getString("id");

		View view = inflater.inflate(R.layout.fragment_commentary_new, container, false);
		loading_fail_layout = (LinearLayout) view.findViewById(R.id.loading_fail_layout);
		loading_storytell_nodata_layout = (LinearLayout) view
				.findViewById(R.id.loading_storytell_nodata_layout);

		lv_all = (PullToRefreshListView) view.findViewById(R.id.lv_all);
		lv_all.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Kept invisible until a non-empty page arrives, when onPostExecute and message 1 make it
		// visible.
		lv_all.setVisibility(View.INVISIBLE);
		lv_all.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.d(Constants.TAG, "加载更多");
				addMoreData();
			}
		});

		// The adapter takes the category at this point, so category must be read above first.
		adapter = new StoryllingLvAdapter(getActivity(),
				mContext.getSupportFragmentManager(), category);
		lv_all.setAdapter(adapter);

		mLoadingDialog.show();
		// Delays the first fetch by 500 ms after the dialog appears. The Runnable runs on this
		// thread's looper, so getDatas still runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getDatas();
			}
		}, 500);
		return view;
 
	}

	/**
	 * 加载更多数据
	 */
	private void addMoreData() {
		Log.d(Constants.TAG, "addMoreData-->");
			// With no connection nothing is fetched: on page 1 the failure layout is shown,
			// otherwise a toast appears and the footer ends.
			if (!NetUtil.isConnnected(mContext)) {			
				if (pageNoHot == 1) {
					mHandler.sendEmptyMessage(2);
				}else {
					mHandler.sendEmptyMessage(REQUEST_DATA_NOURL);
				}
			}else {
			// The page number goes to the task as a string, and the task reads pageNoHot again
			// only in onPostExecute.
			new MoreDataTask().execute(new String[] { Integer
					.toString(pageNoHot) });
		}
	}

	/**
	 * Arguments set here are kept by the framework when the fragment is recreated, so the "id"
	 * category survives.
	 */
	public static StorytellingHotFragment getInstance(Bundle bundle) {
		StorytellingHotFragment commentaryHotFragment = new StorytellingHotFragment();
		commentaryHotFragment.setArguments(bundle);
		return commentaryHotFragment;
	}

	private void getDatas() {
		
		
		if (category == null) {
			loading_fail_layout.setVisibility(View.VISIBLE);
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		} else {
			loading_fail_layout.setVisibility(View.GONE);
			addMoreData();
		}

	}

	@Override
	public void onDestroyView() {
		// A recreated view builds a new adapter in onCreateView, so the page restarts at 1 to
		// match it.
		pageNoHot = 1;
		super.onDestroyView();
	}

	class MoreDataTask extends
			AsyncTask<String, Void, ArrayList<StorytellingItemData>> {

		@Override
		protected ArrayList<StorytellingItemData> doInBackground(
				String... params) {

			try {

				// Requests page params[0] with a page size of 18, the same count onPostExecute
				// uses to detect the last page.
				js = Conn.get_lastest_book_list(category, "no", params[0],
						"18");
				mStorytellingItemDataList = JsonUtils.JsonStorytellData(js);

			} catch (Exception e) {
				// Both footer messages are sent, so the footer ends in its "full" state, and no
				// books come back (a failure, as when the request fails), so the page last loaded
				// is not added again.
				mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE);
				mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
				mStorytellingItemDataList = null;
				e.printStackTrace();
			}

			return mStorytellingItemDataList;
		}

		@Override
		protected void onPostExecute(ArrayList<StorytellingItemData> result) {
			super.onPostExecute(result);
			Log.d(Constants.TAG, "result--->" + result);
			// A null result is a failed request: the first page shows the failure layout, a
			// later page keeps the books loaded and ends the footer.
			if (result == null) {

				mHandler.sendEmptyMessage(pageNoHot == 1 ? 2 : LOAD_MORE_COMPLETE_FULL);
			} else if (!(result.size() == 0)) {

				lv_all.setVisibility(View.VISIBLE);
				// The page advances only on a non-empty result, so a failed or empty load asks for
				// the same page next time.
				pageNoHot = pageNoHot + 1;
				adapter.addData(result);
				mHandler.sendEmptyMessage(1);
				mHandler.sendEmptyMessage(DISMISS_DIAGLOG);
				// For example, 12 items on page 3 set isloadfull and put the footer in its full
				// state, while exactly 18 items keep load-more open.
				if (result.size() < 18) {
					isloadfull = true;
					mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
				} else {
					mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE);
				}
			} else {
				// An empty first page shows the no-data layout, while an empty later page marks
				// the list as complete.
				if (pageNoHot == 1) {
					mHandler.sendEmptyMessage(REQUEST_DATA_NO);
				} else {
					isloadfull = true;
					mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
				}
			}
		}
	}
}
