/*
 * Checks the 收藏 flow and the bottom-bar panels of the home activity. collectFirstBook opens the
 * first book, marks it, and asserts both the toast and the switch of the button's drawable from
 * off to on. open and assertClosed wrap the showing of a panel and the proof that it is gone, with
 * an empty back stack and the first bottom button checked again. The tests cover the collected
 * list, removing an entry from it, three ways to close the panel, and switching panels from the
 * bottom bar.
 */
package com.nortator.a.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortator.a.ServerTest;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.glqj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MyCollectFragmentTest extends ServerTest {

	/** From home, opens the first book (三国演义) and taps the detail's 收藏. */
	private static HomeTabPagerScrollerFragmentActivity collectFirstBook() {
		HomeTabPagerScrollerFragmentActivity home = openBook(0);
		// Starting from the off drawable proves that the tap below marks the book rather than
		// unmarking it.
		assertEquals(R.drawable.detailpagerscrollerfragment_like_off, collectIcon(home));
		home.findViewById(R.id.detail_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bg_like_btn_on, collectIcon(home));
		return home;
	}

	/** The drawable the detail's 收藏 button shows. */
	private static int collectIcon(HomeTabPagerScrollerFragmentActivity home) {
		// Robolectric records which resource a drawable was created from, so icons are compared by
		// resource id rather than by pixels.
		return shadowOf(((ImageView) home.findViewById(R.id.iv_detail_collect)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the bottom bar's button and waits for the panel whose view has the given id. */
	private static void open(HomeTabPagerScrollerFragmentActivity home, int button, int panel) {
		home.findViewById(button).performClick();
		assertTrue(Device.until(() -> home.findViewById(panel) != null));
		// Gives the newly shown panel 100 ms before the caller reads its views.
		Device.run(100);
	}

	/** Waits for the panel to go, then checks home's bottom bar is reset so the buttons work again. */
	private static void assertClosed(HomeTabPagerScrollerFragmentActivity home, int panel) {
		assertTrue(Device.until(() -> home.findViewById(panel) == null
				&& home.getSupportFragmentManager().getBackStackEntryCount() == 0));
		assertTrue(((RadioButton) home.findViewById(R.id.radio_button)).isChecked());
	}

	@Test
	public void markingABookListsIt() {
		HomeTabPagerScrollerFragmentActivity home = collectFirstBook();
		// Back closes the detail first, so the panel is then opened from home alone.
		Device.back();
		assertTrue(Device.until(() -> home.findViewById(R.id.tv_detail_title) == null));
		open(home, R.id.radio_button3, R.id.c_listView);
		ListView list = (ListView) home.findViewById(R.id.c_listView);
		assertEquals(1, list.getCount());
		assertEquals("三国演义", ((TextView) list.getChildAt(0).findViewById(R.id.collect_name)).getText().toString());
		// When the list has entries, the empty-list message is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tv_no_collect).getVisibility());
	}

	@Test
	public void removingItFromTheListClearsTheDetailsButton() {
		HomeTabPagerScrollerFragmentActivity home = collectFirstBook();
		open(home, R.id.radio_button3, R.id.c_listView);
		ListView list = (ListView) home.findViewById(R.id.c_listView);
		// The row's iscollect view asks for confirmation instead of removing the entry at once.
		list.getChildAt(0).findViewById(R.id.iscollect).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除该数据？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.run(100);
		// Confirming removes the row from the list that is already open, without reopening the
		// panel.
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_collect).getVisibility());
		// The detail stayed open under the panel, so Back closes the panel and uncovers it. Its
		// button must now show off, which proves the removal reached the detail.
		Device.back();
		assertTrue(Device.until(() -> home.findViewById(R.id.c_listView) == null));
		assertEquals("三国演义", ((TextView) home.findViewById(R.id.tv_detail_title)).getText().toString());
		assertEquals(R.drawable.detailpagerscrollerfragment_like_off, collectIcon(home));
	}

	@Test
	public void backArrowSlideRightAndBackKeyCloseThePanel() {
		HomeTabPagerScrollerFragmentActivity home = home();
		open(home, R.id.radio_button3, R.id.c_listView);
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_collect).getVisibility());
		home.findViewById(R.id.img_back).performClick();
		assertClosed(home, R.id.c_listView);

		open(home, R.id.radio_button3, R.id.c_listView);
		View slider = home.findViewById(R.id.main_slider_layout);
		// The swipe ends at two thirds of the width. With a width of 480, the moves fall at 40,
		// 70, up to 310, and the lift is at 320.
		int end = slider.getWidth() * 2 / 3;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int x = 40; x <= end; x += 30) {
			// Every event carries the same time t, so this swipe has zero duration.
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end, 300, 0));
		assertClosed(home, R.id.c_listView);

		open(home, R.id.radio_button3, R.id.c_listView);
		Device.back();
		assertClosed(home, R.id.c_listView);
		// With the panel closed, the next Back reaches the activity's exit prompt.
		Device.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bottomButtonsSwitchBetweenThePanels() {
		HomeTabPagerScrollerFragmentActivity home = home();
		// iv_down_back is looked up only to tell that the panel opened by radio_button0 is shown.
		open(home, R.id.radio_button0, R.id.iv_down_back);
		open(home, R.id.radio_button2, R.id.h_listView);
		// Each button opens its panel in place of the one before, so the previous panel's view
		// must disappear.
		assertTrue(Device.until(() -> home.findViewById(R.id.iv_down_back) == null));
		open(home, R.id.radio_button3, R.id.c_listView);
		assertTrue(Device.until(() -> home.findViewById(R.id.h_listView) == null));
		open(home, R.id.radio_button0, R.id.iv_down_back);
		assertTrue(Device.until(() -> home.findViewById(R.id.c_listView) == null));
		open(home, R.id.radio_button3, R.id.c_listView);
		assertTrue(Device.until(() -> home.findViewById(R.id.iv_down_back) == null));
		// After four switches a single Back still closes the panel, so switching left no extra
		// back stack entries.
		Device.back();
		assertClosed(home, R.id.c_listView);
		Device.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
