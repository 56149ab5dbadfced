/*
 * Follows the launch from splash to home against the local content server. It covers the
 * recommended books and the banner, the retry after the server was down, the double back that
 * exits, a failing banner request, and the close broadcast from the notification. Some tests use
 * the base class's stopServer and startServer so that requests fail first and then succeed.
 */
package com.nortator.a.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.nortator.a.ServerTest;
import com.nortator.a.datas.RecommendGvData;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends ServerTest {

	@Test
	public void splashLeadsHomeWithTheServersBooksAndBanner() {
		// Launch first shows the splash, which moves on to home.
		assertTrue(Device.launch() instanceof SplashActivity);
		HomeTabPagerScrollerFragmentActivity home = home();
		GridView grid = (GridView) home.findViewById(R.id.GridView);
		assertEquals(6, grid.getCount());
		assertEquals("三国演义", ((RecommendGvData) grid.getAdapter().getItem(0)).getTitle());
		// The banner loads apart from the grid, so it is waited for on its own.
		Device.until(() -> ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null);
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewPager);
		assertEquals(3, banner.getAdapter().getCount());
		// Tapping the first banner page opens an outside link that carries the ad's ids as query
		// parameters.
		banner.getChildAt(0).performClick();
		Device.run(20);
		assertTrue(Device.external.get(0).getData().toString().startsWith(Constants.DISTRIBUTE_URL + "?app_id=2&type_id=3&platform=android&ad_id=1&"));
	}

	@Test
	public void failureLayoutRetriesOnceTheServerAnswers() throws Exception {
		// Stopped before launch, so home's first requests fail.
		stopServer();
		Device.launch();
		assertTrue(Device.until(() -> Device.top() instanceof HomeTabPagerScrollerFragmentActivity
				&& Device.top().findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE));
		HomeTabPagerScrollerFragmentActivity home = (HomeTabPagerScrollerFragmentActivity) Device.top();
		// Restarted on the same port, so the retry reaches it.
		startServer();
		home.findViewById(R.id.loading_fail_layout).performClick();
		assertTrue(Device.until(() -> ((GridView) home.findViewById(R.id.GridView)).getCount() == 6));
		assertEquals(View.GONE, home.findViewById(R.id.loading_fail_layout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.GridView).getVisibility());
	}

	@Test
	public void backWarnsFirstThenClosesWithinTwoSeconds() {
		HomeTabPagerScrollerFragmentActivity home = home();
		// The first back only warns, and a second back right after it finishes home.
		Device.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		Device.back();
		assertTrue(home.isFinishing());
	}

	@Test
	public void aFailedBannerRequestShowsTheFailureLayout() {
		// Only the banner endpoint fails here; the grid's request is still served.
		server.createContext("/api/ad/strip", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		Device.launch();
		assertTrue(Device.until(() -> Device.top() instanceof HomeTabPagerScrollerFragmentActivity
				&& Device.top().findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE));
		// Waits on, to check that the failure layout stays and the grid never shows.
		Device.run(500);
		assertEquals(View.VISIBLE, Device.top().findViewById(R.id.loading_fail_layout).getVisibility());
		assertEquals(View.GONE, Device.top().findViewById(R.id.GridView).getVisibility());
	}

	@Test
	public void notificationCloseExitsAtOnceAfterSettingsWereOpened() {
		HomeTabPagerScrollerFragmentActivity home = home();
		// Opening and leaving settings twice must leave exactly one close receiver registered.
		for (int i = 0; i < 2; i++) {
			home.findViewById(R.id.home_btn_settings).performClick();
			assertTrue(Device.until(() -> Device.top() instanceof SettingActivity));
			Device.top().findViewById(R.id.back_btn).performClick();
			assertTrue(Device.until(() -> Device.top() == home));
		}
		assertEquals(1, shadowOf(home.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver instanceof HomeTabPagerScrollerFragmentActivity.RotateBroadcastReceiver).count());
		// what the notification's 关闭 sends
		home.sendBroadcast(new Intent("nortator.action.close"));
		// Gives the broadcast time to be delivered before the check.
		Device.run(100);
		assertTrue(home.isFinishing());
	}
}
