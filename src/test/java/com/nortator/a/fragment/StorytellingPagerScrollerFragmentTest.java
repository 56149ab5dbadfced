/*
 * Exercises the category browser that a book's detail opens: its 今日最热 list with load more, the
 * 最近更新 tab, the popup grid of four categories, details and browsers stacked over one another, and
 * the failure layouts. openBrowser sets the field home, and browser, list, page, books and footer
 * all read through that field, so each test calls openBrowser first. top picks the uppermost
 * attached fragment of a class, because details and browsers stack on the same screen. books reads
 * titles out of rows of three by asking the adapter for fresh row views.
 */
package com.nortator.a.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.ServerTest;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.glqj.R;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class StorytellingPagerScrollerFragmentTest extends ServerTest {

	/** Category 1 (评书), newest first: the first page of 18 and the 7 that load more adds. */
	private static final List<String> PAGE_ONE = Arrays.asList("响马传", "施公案", "隋唐演义", "英烈传", "明英烈", "封神演义",
			"粉妆楼", "东汉演义", "小五义", "三国演义", "罗通扫北", "彭公案", "岳飞传", "薛家将", "西游记", "五虎平西", "包公案", "水浒传");
	/**
	 * These 7 titles plus the first page's 18 make the 25 that the list holds after one load more.
	 */
	private static final List<String> PAGE_TWO = Arrays.asList("西汉演义", "杨家将", "说唐", "济公传", "万花楼", "呼家将", "七侠五义");

	/**
	 * Null until openBrowser runs, and every helper below reads the activity from it.
	 */
	private HomeTabPagerScrollerFragmentActivity home;

	/** Home -> 三国演义 (category 1) -> its detail's 分类 button: the browser with its first page. */
	private View openBrowser() {
		// openBook(0) opens 三国演义, so the browser starts on that book's category.
		home = openBook(0);
		home.findViewById(R.id.detail_category).performClick();
		// The parts are checked in order because the fragment, its view and its list appear one
		// after another.
		assertTrue(Device.until(() -> browser() != null && browser().getView() != null
				&& list() != null && books().size() > 0));
		return browser().getView();
	}

	private StorytellingPagerScrollerFragment browser() {
		return top(StorytellingPagerScrollerFragment.class);
	}

	/** The fragment of this class shown uppermost on the home screen, or null. */
	private <T extends Fragment> T top(Class<T> cls) {
		T top = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			// Only fragments whose views are still in the hierarchy count. Among them, the one
			// with the highest child index is drawn last and so is on top.
			if (cls.isInstance(f) && f.isAdded() && f.getView() != null && f.getView().getParent() != null
					&& (top == null || place(f) > place(top))) {
				top = cls.cast(f);
			}
		}
		return top;
	}

	private static int place(Fragment f) {
		// The position of the fragment's view among its parent's children, where later children
		// draw above earlier ones.
		return ((ViewGroup) f.getView().getParent()).indexOfChild(f.getView());
	}

	/** The 今日最热 list of the category shown. */
	private ListView list() {
		// A browser must be shown, because browser() returns null when none is.
		return (ListView) browser().getView().findViewById(R.id.lv_all);
	}

	/** The view of a page (StorytellingHotFragment, StorytellingNewFragment) of the category shown. */
	private View page(Class<? extends Fragment> cls) {
		// The browser's child fragments hold the tabs, and each tab's own child fragments hold the
		// pages, so the search goes two levels down. It returns the first page of the class it
		// finds, or null before such a page exists.
		for (Fragment title : browser().getChildFragmentManager().getFragments()) {
			if (title != null && title.isAdded() && title.getChildFragmentManager().getFragments() != null) {
				for (Fragment page : title.getChildFragmentManager().getFragments()) {
					if (cls.isInstance(page)) {
						return page.getView();
					}
				}
			}
		}
		return null;
	}

	private List<String> books() {
		return books(list());
	}

	/** Titles of the books in a list's rows of three, the load-more footer left out. */
	private static List<String> books(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		List<String> titles = new ArrayList<String>();
		// Positions from count minus the footer count onward are footer views, not book rows; 18
		// books give 6 full rows.
		for (int row = 0; row < adapter.getCount() - lv.getFooterViewsCount(); row++) {
			// A null convertView makes the adapter build a new row, so rows that are off screen
			// are read too.
			View v = adapter.getView(row, null, lv);
			for (int id : new int[] { R.id.tv_title1, R.id.tv_title2, R.id.tv_title3 }) {
				TextView title = (TextView) v.findViewById(id);
				// A short last row hides its unused title cells, which keeps them out of the
				// result: 25 books give 8 full rows and a ninth with one visible title.
				if (title.getVisibility() == View.VISIBLE) {
					titles.add(title.getText().toString());
				}
			}
		}
		return titles;
	}

	private View footer() {
		ListView lv = list();
		// The footer sits at the adapter's last position.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private String footerText() {
		// The footer's second child holds its status text, such as 加载更多... or 已全部加载.
		return ((TextView) ((ViewGroup) footer()).getChildAt(1)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the title bar: the category grid slides out (or back in), all four categories in it. */
	private static GridView popup(View browser) {
		browser.findViewById(R.id.rele_title).performClick();
		GridView grid = (GridView) browser.findViewById(R.id.gv_popu);
		assertTrue(Device.until(() -> grid.getChildCount() == 4));
		return grid;
	}

	/** The drawable resource a cell of the category grid is drawn with. */
	private static int radio(GridView grid, int position) {
		ImageView img = (ImageView) grid.getChildAt(position).findViewById(R.id.storytellingpopulvadapter_img);
		// Compared by the resource the drawable was created from, which Robolectric records.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/** The browser is gone and the detail below shows again; Back closes it, the next asks to leave. */
	private void assertBackOnTheDetail() {
		// Gives the browser 500 ms to leave before checking that it is gone.
		Device.run(500);
		assertNull(browser());
		assertEquals("三国演义", ((TextView) home.findViewById(R.id.tv_detail_title)).getText().toString());
		Device.back();
		Device.run(500);
		assertNull(home.findViewById(R.id.tv_detail_title));
		Device.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryButtonOpensTheBooksCategoryAndLoadMoreAddsTheRest() {
		View browser = openBrowser();
		assertEquals("评书", text(browser, R.id.text_title));
		assertEquals(PAGE_ONE, books());
		assertEquals("加载更多...", footerText());
		// Load more appends the second page, giving 18 + 7 = 25 titles, after which the footer
		// reads 已全部加载.
		footer().performClick();
		assertTrue(Device.until(() -> books().size() == 25));
		List<String> all = new ArrayList<String>(PAGE_ONE);
		all.addAll(PAGE_TWO);
		assertEquals(all, books());
		assertEquals("已全部加载", footerText());

		// 最近更新 loads the category on its first showing.
		((ViewGroup) browser.findViewById(R.id.title)).getChildAt(1).performClick();
		// The second child of the title bar is the 最近更新 tab, and its page's own list must come to
		// show the same first page.
		ListView newest = (ListView) page(StorytellingNewFragment.class).findViewById(R.id.lv_all);
		assertTrue(Device.until(() -> PAGE_ONE.equals(books(newest))));
	}

	@Test
	public void anotherCategoryChosenInThePopupListsItsBooksAndATapOpensOne() {
		View browser = openBrowser();
		GridView grid = popup(browser);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("相声", text(grid.getChildAt(1), R.id.storytellingpopulvadapter_text));
		// The cell of the category being shown is drawn with radio_selected.
		assertEquals(R.drawable.radio_selected, radio(grid, 0));

		// Choosing the cell at position 1 reloads the list with that category's four books, so the
		// footer reads 已全部加载 straight away.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(Device.until(() -> Arrays.asList("卖布头", "八扇屏", "报菜名", "地理图").equals(books())));
		assertEquals("相声", text(browser, R.id.text_title));
		assertEquals(R.drawable.radio_unselected, radio(grid, 0));
		assertEquals(R.drawable.radio_selected, radio(grid, 1));
		assertEquals("已全部加载", footerText());

		// The grid stays out until the title bar is tapped again. A tap on a book's cover opens its
		// detail over the browser; Back closes each in turn.
		popup(browser);
		// The middle poster of row 0 is the second book, 八扇屏.
		list().getChildAt(0).findViewById(R.id.iv_poster2).performClick();
		assertTrue(Device.until(() -> "八扇屏".equals(text(top(DetailPagerScrollerFragment.class).getView(), R.id.tv_detail_title))));
		// Back closes only the newest detail, so the detail left uppermost is the one under the
		// browser, and the browser still lists the 相声 books.
		Device.back();
		assertTrue(Device.until(() -> "三国演义".equals(text(top(DetailPagerScrollerFragment.class).getView(), R.id.tv_detail_title))));
		assertEquals(Arrays.asList("卖布头", "八扇屏", "报菜名", "地理图"), books());
		// The next Back closes the browser itself.
		Device.back();
		assertBackOnTheDetail();
	}

	@Test
	public void aBrowserOpenedFromOneOfItsBooksLeavesItsCategoryAlone() {
		openBrowser();
		StorytellingPagerScrollerFragment first = browser();
		// The first poster of row 0 is 响马传, the first book of the category.
		list().getChildAt(0).findViewById(R.id.iv_poster1).performClick();
		assertTrue(Device.until(() -> "响马传".equals(text(top(DetailPagerScrollerFragment.class).getView(), R.id.tv_detail_title))));
		top(DetailPagerScrollerFragment.class).getView().findViewById(R.id.detail_category).performClick();
		// The new browser is a separate fragment and shows the same category's 18 books.
		assertTrue(Device.until(() -> browser() != first && list() != null && books().size() == 18));
		View second = browser().getView();
		GridView grid = popup(second);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Only the second browser switches to the four 相声 books.
		assertTrue(Device.until(() -> books().size() == 4));
		// Back in the first browser, load more still asks for its own category.

		second.findViewById(R.id.img_comment_back).performClick();
		// The arrow closes the second browser, leaving the 响马传 detail uppermost over the first
		// browser.
		assertTrue(Device.until(() -> browser() == first && top(DetailPagerScrollerFragment.class) != null));
		// Closing that detail uncovers the first browser.
		top(DetailPagerScrollerFragment.class).getView().findViewById(R.id.img_detail_back).performClick();
		Device.run(500);
		assertEquals(PAGE_ONE, books());
		footer().performClick();
		assertTrue(Device.until(() -> books().size() == 25));
		// Load more in the first browser must fetch page two of the first category, although the
		// second browser last chose another one.
		assertEquals(PAGE_TWO, books().subList(18, 25));
	}

	@Test
	public void offlineAndAFailedServerShowTheFailureLayout() throws Exception {
		View browser = openBrowser();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, choosing 相声 must show the hot page's failure layout and hide its
		// list.
		shadowOf(cm).setActiveNetworkInfo(null);
		GridView grid = popup(browser);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(Device.until(() -> page(StorytellingHotFragment.class) != null
				&& page(StorytellingHotFragment.class).findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, list().getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		// 最近更新 loads on its first showing; a server that does not answer gives the failure layout.
		stopServer();
		// Tapping the title bar closes the grid again before the tab is tapped.
		popup(browser);
		((ViewGroup) browser.findViewById(R.id.title)).getChildAt(1).performClick();
		View newest = page(StorytellingNewFragment.class);
		assertTrue(Device.until(() -> newest.findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE));
		// A failed load must show neither the no-data layout nor the list.
		assertEquals(View.GONE, newest.findViewById(R.id.loading_storytell_nodata_layout).getVisibility());
		assertEquals(View.GONE, newest.findViewById(R.id.lv_all).getVisibility());
	}

	@Test
	public void backArrowClosesTheBrowser() {
		View browser = openBrowser();
		// The arrow closes the browser just as Back does.
		browser.findViewById(R.id.img_comment_back).performClick();
		assertBackOnTheDetail();
	}

	@Test
	public void slideRightClosesTheBrowser() {
		View slider = openBrowser();
		int w = slider.getWidth();
		long t = SystemClock.uptimeMillis();
		// The swipe starts at x=10 and moves in 30-pixel steps to two thirds of the width, with
		// each move timed t + x and the lift at t + w.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int x = 40; x <= w * 2 / 3; x += 30) {
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + w, MotionEvent.ACTION_UP, w * 2 / 3, 300, 0));
		assertBackOnTheDetail();
	}

	@Test
	public void aLaterPageTheAppCannotReadAddsNoBooks() {
		View browser = openBrowser();
		((ViewGroup) browser.findViewById(R.id.title)).getChildAt(1).performClick();
		ListView newest = (ListView) page(StorytellingNewFragment.class).findViewById(R.id.lv_all);
		assertTrue(Device.until(() -> PAGE_ONE.equals(books(newest))));
		// From now on the server answers each list without its books.
		server.createContext("/api/book/list", ex -> {
			// The body carries a success code and an empty data object.
			byte[] body = "{\"code\":200,\"msg\":\"ok\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
			// The exact byte length is sent up front, and closing the body stream through
			// try-with-resources ends the exchange.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		// Both the 今日最热 list and the 最近更新 list go through the same check.
		for (ListView lv : new ListView[] { list(), newest }) {
			// A new footer view is built for each list and clicked directly.
			ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
			footer.performClick();
			// A page without books ends loading, so the footer reads 已全部加载.
			assertTrue(Device.until(() -> "已全部加载".equals(((TextView) footer.getChildAt(1)).getText().toString())));
			Device.run(500);
			// The first page stays as it was: nothing is added and nothing is cleared.
			assertEquals(PAGE_ONE, books(lv));
		}
	}
}
