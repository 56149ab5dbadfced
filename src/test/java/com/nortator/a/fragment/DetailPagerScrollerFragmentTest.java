/*
 * Drives the book detail screen through the home activity against a test server: a tap on the home
 * grid's first book opens the detail, and each test checks what the detail shows or how it closes.
 * Every test starts with tapFirstBook and then waitDetail. waitDetail polls until the title
 * matches and the intro and episode list are filled, so later reads of those views never meet a
 * null view or an empty list. assertHomeAlone ends most tests and proves the detail is gone,
 * because an open detail would take the final Back instead of the activity's exit prompt.
 */
package com.nortator.a.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.ServerTest;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.glqj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class DetailPagerScrollerFragmentTest extends ServerTest {

	/** Taps the home grid's first book (三国演义, category 1). */
	private static HomeTabPagerScrollerFragmentActivity tapFirstBook() {
		HomeTabPagerScrollerFragmentActivity home = home();
		GridView grid = (GridView) home.findViewById(R.id.GridView);
		// The grid fills asynchronously, so clicking before it has a child would pass a null view.
		Device.until(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return home;
	}

	/** Waits for the detail's title, intro and episodes. */
	private static void waitDetail(HomeTabPagerScrollerFragmentActivity home, String title) {
		// Each lookup is null-checked before it is used, because the detail's views exist only
		// once its fragment is attached and loaded.
		assertTrue(Device.until(() -> home.findViewById(R.id.tv_detail_title) != null
				&& title.equals(text(home, R.id.tv_detail_title))
				&& home.findViewById(R.id.detail_one_text) != null
				&& home.findViewById(R.id.detail_two_lv) != null
				&& ((ListView) home.findViewById(R.id.detail_two_lv)).getChildCount() > 0));
	}

	private static String text(HomeTabPagerScrollerFragmentActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static String firstEpisode(HomeTabPagerScrollerFragmentActivity home) {
		View row = ((ListView) home.findViewById(R.id.detail_two_lv)).getChildAt(0);
		return ((TextView) row.findViewById(R.id.detailtwoadapter_title)).getText().toString();
	}

	/** Home alone shows again: no detail, and the next Back asks before leaving the app. */
	private static void assertHomeAlone(HomeTabPagerScrollerFragmentActivity home) {
		// Lets 500 ms of device time pass so the detail can leave before its title view is looked
		// up.
		Device.run(500);
		assertNull(home.findViewById(R.id.tv_detail_title));
		assertEquals(View.VISIBLE, home.findViewById(R.id.GridView).getVisibility());
		// Only a Back with nothing else open reaches the activity's exit prompt, so the toast
		// shows the detail is fully closed.
		Device.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendedBookOpensItsDetailAndBackShowsHome() {
		HomeTabPagerScrollerFragmentActivity home = tapFirstBook();
		waitDetail(home, "三国演义");
		assertEquals("作者：罗贯中", text(home, R.id.tv_detail_author));
		assertEquals("演播：陈雅琴", text(home, R.id.tv_detail_reader));
		assertEquals("播放：3039次", text(home, R.id.tv_detail_play));
		assertEquals("　　《三国演义》传统长篇评书，讲述历代英雄豪杰的故事，情节跌宕，人物鲜明。", text(home, R.id.detail_one_text));
		// The adapter holds one row beyond the episodes, so five episodes give a count of six.
		assertEquals(5, ((ListView) home.findViewById(R.id.detail_two_lv)).getAdapter().getCount() - 1);
		assertEquals("第一回 桃园三结义", firstEpisode(home));
		ImageView cover = (ImageView) home.findViewById(R.id.head_img);
		// The cover arrives after the text, so the poll waits until the image holds a bitmap 90
		// pixels wide rather than any other drawable.
		assertTrue(Device.until(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 90));
		Device.back();
		assertHomeAlone(home);
	}

	@Test
	public void relatedBookReplacesTheDetailAndBackReturnsHome() {
		HomeTabPagerScrollerFragmentActivity home = tapFirstBook();
		waitDetail(home, "三国演义");
		// detail_tab_thr switches to the tab of related books, and the first poster's title shows
		// that the tab has loaded.
		home.findViewById(R.id.detail_tab_thr).performClick();
		assertTrue(Device.until(() -> home.findViewById(R.id.iv_poster1) != null
				&& "响马传".equals(text(home, R.id.tv_title1))));
		// Opening a related book replaces the current detail, so the single Back below is enough
		// to reach home.
		home.findViewById(R.id.iv_poster1).performClick();
		waitDetail(home, "响马传");
		assertEquals("第一回 秦琼发配", firstEpisode(home));
		Device.back();
		assertHomeAlone(home);
	}

	@Test
	public void backButtonClosesTheDetail() {
		HomeTabPagerScrollerFragmentActivity home = tapFirstBook();
		waitDetail(home, "三国演义");
		// The on-screen arrow must close the detail just as the Back key does.
		home.findViewById(R.id.img_detail_back).performClick();
		assertHomeAlone(home);
	}

	@Test
	public void slideRightClosesTheDetail() {
		HomeTabPagerScrollerFragmentActivity home = tapFirstBook();
		waitDetail(home, "三国演义");
		View slider = home.findViewById(R.id.main_slider_layout);
		int w = slider.getWidth();
		long t = SystemClock.uptimeMillis();
		// The swipe starts near the left edge at x=10 and moves in 30-pixel steps to two thirds of
		// the width. With a width of 480, the moves fall at 40, 70, up to 310, and the lift is at
		// 320.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int x = 40; x <= w * 2 / 3; x += 30) {
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + w, MotionEvent.ACTION_UP, w * 2 / 3, 300, 0));
		assertHomeAlone(home);
	}

	@Test
	public void failureAndOfflineLayoutsRetryTheDetail() throws Exception {
		HomeTabPagerScrollerFragmentActivity home = tapFirstBook();
		// Stopping the server while the detail loads makes its request fail, and the failure
		// layout must then appear.
		stopServer();
		assertTrue(Device.until(() -> home.findViewById(R.id.detail_fail_layout) != null
				&& home.findViewById(R.id.detail_fail_layout).getVisibility() == View.VISIBLE));
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network so it can be restored after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, the refresh must show the offline layout and hide the failure
		// layout.
		home.findViewById(R.id.detail_img_freshen).performClick();
		assertTrue(Device.until(() -> home.findViewById(R.id.detail_fail_conn).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, home.findViewById(R.id.detail_fail_layout).getVisibility());
		shadowOf(cm).setActiveNetworkInfo(network);
		// The network and the server come back before the offline layout's retry, so that tap must
		// load the detail and hide the offline layout again.
		startServer();
		home.findViewById(R.id.detail_iv_no_network).performClick();
		waitDetail(home, "三国演义");
		assertEquals(View.GONE, home.findViewById(R.id.detail_fail_conn).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.detail_content).getVisibility());
	}
}
