package com.nortator.a;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.glqj.R;
import com.nortator.a.service.MediaService;
import com.nortator.a.util.Constants;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import host.Device;
import host.DeviceServices;

/**
 * Playback from the first book's episodes (三国演义, 5 episodes of 2 s). A phone tall enough to show
 * the whole episode list; Wi-Fi and no mobile-data permission unless a test says otherwise (the
 * app's static state outlives a test, so it is set here).
 */
@Config(qualifiers = "h1000dp")
public abstract class PlaybackBase extends ServerTest {

	@Before
	public void onWifi() {
		// These statics survive between tests in the same sandbox, so each test sets them again.
		SettingActivity.is3G = false;
		// Static as well. It is cleared so a test never starts with the previous test's path.
		MediaService.PLAY_PATH = "";
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The device's active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
	protected static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected, available network of the given type, so the app's network checks
		// pass.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** From home: opens the first book's detail, its 目录 tab, and taps the episode at index. */
	protected static HomeTabPagerScrollerFragmentActivity tapEpisode(int index) {
		HomeTabPagerScrollerFragmentActivity home = openBook(0);
		home.findViewById(R.id.detail_tab_two).performClick();
		// Waits for the 目录 page (pager item 1) and for enough rows to be laid out that
		// getChildAt(index) exists.
		assertTrue(Device.until(() -> ((ViewPager) home.findViewById(R.id.detail_vPager)).getCurrentItem() == 1
				&& ((ListView) home.findViewById(R.id.detail_two_lv)).getChildCount() > index));
		ListView episodes = (ListView) home.findViewById(R.id.detail_two_lv);
		// Passes index as both position and id. The child index equals the position only while the
		// list is unscrolled.
		episodes.performItemClick(episodes.getChildAt(index), index, index);
		return home;
	}

	protected static MediaService service() {
		return DeviceServices.get(MediaService.class);
	}

	/** MediaService's player plays episode n (from 1) of the first book. */
	protected static boolean plays(int n) {
		// DataSource.toDataSource builds the same form the shadow player stores, so equals
		// compares like with like.
		return service() != null && service().mediaPlayer.isPlaying()
				&& DataSource.toDataSource(Constants.BASE_URL + "audio/1/" + n + ".mp3").equals(shadowOf(service().mediaPlayer).getDataSource());
	}

	/** The service's notification as the status bar shows it. */
	protected static View notificationView() {
		Notification n = shadowOf(service()).getLastForegroundNotification();
		// RemoteViews.apply inflates the notification layout the way the status bar would.
		return n.contentView.apply(RuntimeEnvironment.getApplication(), null);
	}
}
