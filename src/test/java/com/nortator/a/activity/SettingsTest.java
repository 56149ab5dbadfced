/*
 * Tests the settings screen opened from home. It covers the sleep timer's switch, its seek bar and
 * a countdown that ends by closing the app, the mobile-network switch read back after a simulated
 * restart, the market link, the recommended apps list and its retry, and the swipe that closes the
 * screen. TimerService counts on its own thread, so after each test the service is stopped and the
 * test waits, for up to 3 seconds, until no thread is running its code.
 */
package com.nortator.a.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nortator.a.ServerTest;
import com.nortator.a.datas.SoftwareData;
import com.nortator.a.glqj.R;
import com.nortator.a.service.MediaService;
import com.nortator.a.service.TimerService;
import com.nortator.a.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import host.DeviceServices;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

	/** The switch is a static the sandbox keeps between tests; each test starts as a new process. */
	@Before
	public void newProcess() {
		SettingActivity.is3G = false;
	}

	/**
	 * A timer left running would count on into the next test and close its app; a stopped one
	 * still sends one more count, so its thread is waited for.
	 */
	@After
	public void stopTimer() throws InterruptedException {
		// Stops the service only if it exists, then runs briefly so the stop is processed.
		if (DeviceServices.get(TimerService.class) != null) {
			RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), TimerService.class));
			Device.run(100);
		}
		// The wait is capped at 3 seconds, so a thread that keeps counting cannot hang the run.
		long end = System.currentTimeMillis() + 3000;
		while (timerCounting() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
	}

	private static boolean timerCounting() {
		// Looks for any live thread with a frame from TimerService or its inner classes, whose
		// names all begin with its class name.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(TimerService.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the settings screen from home's settings button. */
	private static SettingActivity settings() {
		Device.top().findViewById(R.id.home_btn_settings).performClick();
		assertTrue(Device.until(() -> Device.top() instanceof SettingActivity));
		return (SettingActivity) Device.top();
	}

	/** A finger drag from (fromX, y) to (toX, y) in the activity's window. */
	private static void drag(Activity activity, float fromX, float toX, float y) {
		// All events share the down time; the ten moves come 10ms apart in even steps, and the up
		// comes 110ms after the down. For example, a drag from 300 to 0 moves 30px left per step.
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void sleepTimerOf60sCountsDownThenStopsPlaybackAndClosesTheApp() {
		HomeTabPagerScrollerFragmentActivity home = openBook(0);
		home.findViewById(R.id.detail_tab_two).performClick();
		assertTrue(Device.until(() -> home.findViewById(R.id.detail_two_lv) != null
				&& ((ListView) home.findViewById(R.id.detail_two_lv)).getChildCount() > 0));
		ListView episodes = (ListView) home.findViewById(R.id.detail_two_lv);
		episodes.performItemClick(episodes.getChildAt(0), 0, 0);
		// Accepts the dialog that appears when the episode is tapped, before playback starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();// 继续播放
		assertTrue(Device.until(() -> DeviceServices.get(MediaService.class) != null
				&& DeviceServices.get(MediaService.class).mediaPlayer.isPlaying()));
		// Leaves the detail so that settings can be opened from home.
		Device.back();

		SettingActivity settings = settings();
		settings.findViewById(R.id.time_btn).performClick();
		TextView closeTime = (TextView) settings.findViewById(R.id.tv_close_time);
		// Turning the timer on starts a 60 second countdown, shown one second in as 00:59.
		assertTrue(Device.until(() -> "00:59后关闭".equals(closeTime.getText().toString())));
		Device.back();
		assertTrue(Device.until(() -> Device.top() == home));

		// Polls for up to 70 seconds, longer than the 60 second timer, until no activity is left.
		long end = System.currentTimeMillis() + 70000;
		while (Device.top() != null && System.currentTimeMillis() < end) {
			// Each wait is repeated until the timer closes the app or the 70 seconds pass.
			Device.until(() -> Device.top() == null);
		}
		assertNull(Device.top());
		// The exit's stopService reaches the player on the main looper, as every service call does.
		assertTrue(Device.until(() -> DeviceServices.get(MediaService.class) == null));
		// No timer service is left after the app has closed.
		assertNull(DeviceServices.get(TimerService.class));
	}

	@Test
	public void switchingTheTimerOffStopsTimerService() {
		home();
		settings().findViewById(R.id.time_btn).performClick();
		// The service starts asynchronously after the switch is tapped.
		assertTrue(Device.until(() -> DeviceServices.get(TimerService.class) != null));
		Device.back();
		// Reopening settings shows the switch still on while the service runs.
		ToggleButton timer = (ToggleButton) settings().findViewById(R.id.time_btn);
		assertTrue(timer.isChecked());
		timer.performClick();
		assertTrue(Device.until(() -> DeviceServices.get(TimerService.class) == null));
	}

	@Test
	public void seekBarSetsTheTimerFrom60sTo90minAndASwipeRightClosesTheScreen() {
		home();
		SettingActivity settings = settings();
		settings.findViewById(R.id.time_btn).performClick();
		// Gives the screen time to lay out the seek bar before its position is read.
		Device.run(500);
		SeekBar bar = (SeekBar) settings.findViewById(R.id.set_time_seekbar);
		TextView closeTime = (TextView) settings.findViewById(R.id.tv_close_time);
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		// The bar's vertical middle, in window coordinates.
		float y = at[1] + bar.getHeight() / 2f;
		// Dragging from the middle to the left end asks for less than 60 seconds, which the screen
		// refuses with a toast and clamps to 60.
		drag(settings, at[0] + bar.getWidth() / 2f, at[0], y);
		assertEquals("不能少于60秒", ShadowToast.getTextOfLatestToast());
		assertEquals(60, bar.getProgress());
		// A drag to the right on the seek bar moves the bar, not the screen.
		drag(settings, at[0] + bar.getWidth() / 2f, at[0] + bar.getWidth(), y);
		// The right end is 5400 seconds, or 90 minutes; once counting starts, the label shows one
		// second less.
		assertEquals(5400, bar.getProgress());
		assertTrue(Device.until(() -> "1:29:59后关闭".equals(closeTime.getText().toString())));
		assertFalse(settings.isFinishing());

		View decor = settings.getWindow().getDecorView();
		// A left-to-right drag across the window near its bottom closes settings and returns to
		// home.
		drag(settings, 10, decor.getWidth() - 10, decor.getHeight() - 20);
		assertTrue(Device.until(() -> Device.top() instanceof HomeTabPagerScrollerFragmentActivity));
	}

	@Test
	public void mobileNetworkSwitchIsReadBackAndRateOpensTheMarket() {
		home();
		SettingActivity settings = settings();
		// Turns the mobile-network switch on.
		settings.findViewById(R.id.isWIFI_btn).performClick();
		// Rating opens this package's market page outside the app.
		settings.findViewById(R.id.iv_point).performClick();
		Device.run(100);
		assertEquals(Uri.parse("market://details?id=" + settings.getPackageName()), Device.external.get(0).getData());
		Device.back();
		assertTrue(Device.until(() -> Device.top() instanceof HomeTabPagerScrollerFragmentActivity));
		SettingActivity.is3G = false;// as a new process starts
		SettingActivity again = settings();
		// Opening settings reads the saved value back into the static.
		assertTrue(SettingActivity.is3G);
		assertTrue(((ToggleButton) again.findViewById(R.id.isWIFI_btn)).isChecked());
	}

	@Test
	public void recommendedAppsListTheServersAppsAndOpenTheirLinks() {
		home();
		settings().findViewById(R.id.rl_market).performClick();
		assertTrue(Device.until(() -> Device.top() instanceof SoftwareMarketActivity));
		ListView list = (ListView) Device.top().findViewById(R.id.software_market_lv);
		// The server lists 4 apps.
		assertTrue(Device.until(() -> list.getChildCount() == 4));
		assertEquals("戏曲大全", ((SoftwareData) list.getAdapter().getItem(0)).getTitle());
		assertEquals("广播电台", ((SoftwareData) list.getAdapter().getItem(3)).getTitle());
		// The second app's free button opens an ad click link on the content server with that
		// app's ids.
		list.getChildAt(1).findViewById(R.id.btn_free).performClick();
		Device.run(100);
		String link = Device.external.get(0).getDataString();
		assertTrue(link, link.startsWith(Constants.BASE_URL + "ad/click?id=2&app_id=12&type_id=2&platform=android"));
	}

	@Test
	public void recommendedAppsRetryOnceTheServerAnswers() throws Exception {
		home();
		SettingActivity settings = settings();
		// Stopped after settings has opened, so only the app list request fails.
		stopServer();
		settings.findViewById(R.id.rl_market).performClick();
		assertTrue(Device.until(() -> Device.top() instanceof SoftwareMarketActivity
				&& Device.top().findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE));
		startServer();
		Device.top().findViewById(R.id.loading_fail_layout).performClick();
		ListView list = (ListView) Device.top().findViewById(R.id.software_market_lv);
		assertTrue(Device.until(() -> list.getCount() == 4));
		assertEquals(View.GONE, Device.top().findViewById(R.id.loading_fail_layout).getVisibility());
	}

	@Test
	public void timerServiceRestartedByTheSystemWithoutAnIntentKeepsRunning() {
		ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class).create();
		// The system restarts a sticky service whose process was killed with a null intent.
		assertEquals(Service.START_STICKY, timer.get().onStartCommand(null, 0, 1));
		// Destroyed here so that its timer does not run on into the next test.
		timer.destroy();
	}
}
