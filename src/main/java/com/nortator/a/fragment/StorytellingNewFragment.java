/*
 * Shows a paged list of books for a category that setUIArguments supplies after creation, in a
 * pull-to-refresh list whose footer loads more pages. onCreateView only builds the views and the
 * adapter. setUIArguments shows the loading dialog, reads the "id" category and starts the first
 * fetch through addMoreData, which runs MoreDataTask for the current page or reports that there is
 * no network. The task fetches 18 items off the main thread, and onPostExecute appends them,
 * advances pageNoNew and posts codes to mHandler, which swaps between the list, the failure and
 * no-data layouts and sets the footer. setUIArguments needs onAttach and onCreateView to have run,
 * since it uses the dialog and layouts they create.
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

public class StorytellingNewFragment extends Fragment {

	protected View mMainView;
	private LinearLayout loading_fail_layout;
	private LinearLayout loading_storytell_nodata_layout;
	private PullToRefreshListView lv_all;
	private StoryllingLvAdapter adapter;
	private JSONObject js;
	private FragmentActivity mContext;
	private String category;
	/**
	 * Starts empty, and each task replaces it with the parsed page or with null on failure.
	 */
	private ArrayList<StorytellingItemData> mStorytellingItemDataList = new ArrayList<StorytellingItemData>();
	/**
	 * Next page to request, starting at 1. It advances only after a non-empty page and is reset in
	 * onDestroyView, and page 1 decides between full-screen layouts and footer-only updates.
	 */
	private int pageNoNew = 1;

	private final int REQUEST_DATA_SUCCESS = 101;
	private final int REQUEST_DATA_NO = 103;
	private final int REQUEST_DATA_NOURL = 104;
	private final int LOAD_MORE_COMPLETE = 4;
	private final int LOAD_MORE_COMPLETE_FULL = 6;
	private final int DISMISS_DIAGLOG = 7;
	/**
	 * Set when a page returns fewer than 18 items or none. A later no-network load-more then
	 * leaves the footer in its full state.
	 */
	private boolean isloadfull;
	private LoadingDialog mLoadingDialog;

	/**
	 * Runs on the thread that created the fragment, so task results change views only through
	 * these codes. Codes 101, 2 and 103 pick the list, failure or no-data layout and dismiss the
	 * dialog, 104 shows a toast and ends the footer, and 4 and 6 only end the footer's loading
	 * state.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_DATA_SUCCESS:
				lv_all.setVisibility(View.VISIBLE);

				loading_fail_layout.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.GONE);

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
			case REQUEST_DATA_NO:
				loading_fail_layout.setVisibility(View.GONE);
				lv_all.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.VISIBLE);
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			case LOAD_MORE_COMPLETE_FULL:
				lv_all.onLoadMoreComplete_full();
				break;
			case LOAD_MORE_COMPLETE:
				lv_all.onLoadMoreComplete();
				break;
			case 2:
				loading_fail_layout.setVisibility(View.VISIBLE);
				lv_all.setVisibility(View.GONE);
				loading_storytell_nodata_layout.setVisibility(View.GONE);

				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	public StorytellingNewFragment() {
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
		View view = inflater.inflate(R.layout.fragment_commentary_new, container, false);
		loading_fail_layout = (LinearLayout) view.findViewById(R.id.loading_fail_layout);
		loading_storytell_nodata_layout = (LinearLayout) view
				.findViewById(R.id.loading_storytell_nodata_layout);

		lv_all = (PullToRefreshListView) view.findViewById(R.id.lv_all);
		lv_all.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Stays invisible until a non-empty page arrives and onPostExecute shows it.
		lv_all.setVisibility(View.INVISIBLE);
		lv_all.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				Log.d(Constants.TAG, "加载更多");
				addMoreData();
			}
		});

		adapter = new StoryllingLvAdapter(getActivity(),
				mContext.getSupportFragmentManager(), category);
		lv_all.setAdapter(adapter);

		return view;

	}

	/**
	 * Called both for the first page from setUIArguments and for later pages by the footer
	 * listener.
	 */
	private void addMoreData() {
		System.out.println("aaaa----->8888888888888"+pageNoNew);
		if (!NetUtil.isConnnected(mContext)) {
			if (pageNoNew == 1) {
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(REQUEST_DATA_NOURL);
			}
		} else {
			new MoreDataTask().execute(new String[] { Integer
					.toString(pageNoNew) });
		}
	}

	/**
	 * Entry point for loading data: it takes a bundle whose "id" is the category and starts a
	 * fetch from the current page number.
	 */
	public void setUIArguments(Bundle args) {
		System.out.println("aaaa----->8888888888888");
		// Checked first so the dialog is only shown when it is not already visible.
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
		// Both status layouts are hidden so the dialog is the only feedback while the fetch runs.
		loading_fail_layout.setVisibility(View.GONE);
		loading_storytell_nodata_layout.setVisibility(View.GONE);
		category = args.getString("id");
		// A null "id" shows the failure layout, and nothing is fetched.
		if (category == null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			loading_fail_layout.setVisibility(View.VISIBLE);
		} else {
			// Unlike addMoreData, this check sends code 2 whatever the page, so it always shows
			// the failure layout.
			if (!NetUtil.isConnnected(mContext)) {
				mHandler.sendEmptyMessage(2);
			}else {
				// Neither pageNoNew nor the adapter is reset here, so a second call appends to the
				// same list from the current page.
				addMoreData();
			}
		}

	}

	@Override
	public void onDestroyView() {
		pageNoNew = 1;
		super.onDestroyView();
	}

	class MoreDataTask extends
			AsyncTask<String, Void, ArrayList<StorytellingItemData>> {

		@Override
		protected ArrayList<StorytellingItemData> doInBackground(
				String... params) {

			try {
				// Requests page params[0] with a page size of 18, matching the threshold
				// onPostExecute uses to detect the last page.
				js = Conn.get_lastest_book_list(category, "no", params[0], "18");
				mStorytellingItemDataList = JsonUtils.JsonStorytellData(js);
			
			} catch (Exception e) {
				Log.d(Constants.TAG, "Exception-->");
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
			Log.d(Constants.TAG, "result-->" + result);
			// A null result is a failed request: the first page shows the failure layout, a
			// later page keeps the books loaded and ends the footer.
			if (result == null) {

				mHandler.sendEmptyMessage(pageNoNew == 1 ? 2 : LOAD_MORE_COMPLETE_FULL);
			} else if (!(result.size() == 0)) {
				Log.d(Constants.TAG, "result-->" + result.toString());
				lv_all.setVisibility(View.VISIBLE);
				// Advances only on a non-empty page, so a failed or empty load requests the same
				// page again.
				pageNoNew = pageNoNew + 1;
				adapter.addData(result);
				mHandler.sendEmptyMessage(REQUEST_DATA_SUCCESS);
				mHandler.sendEmptyMessage(DISMISS_DIAGLOG);

				// For example, 7 items on page 2 set isloadfull and put the footer in its full
				// state, while exactly 18 items keep load-more available.
				if (result.size() < 18) {
					isloadfull = true;
					mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
				} else {
					mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE);
				}
			} else {
				// An empty first page shows the no-data layout, while an empty later page marks
				// the list complete.
				if (pageNoNew == 1) {
					mHandler.sendEmptyMessage(REQUEST_DATA_NO);
				} else {
					isloadfull = true;
					mHandler.sendEmptyMessage(LOAD_MORE_COMPLETE_FULL);
				}
			}
		}
	}
}
