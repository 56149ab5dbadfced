/*
 * Checks playback as a user sees it: a tapped episode plays, moves on to the next at its end, and
 * shows up in the mini player, in the stored listening record and in the notification. A switch to
 * a mobile network, or the loss of all networks, makes playback ask first or pause. The
 * notification's play, next and body controls drive the service, also after a playback error or a
 * deleted episode. tapEpisode takes a zero-based row while plays takes the one-based episode
 * number, as tapEpisode(1) with plays(2) and the second episode's title show.
 */
package com.nortator.a.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.PlaybackBase;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.list.MusicList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest extends PlaybackBase {

	/**
	 * Reads a TextView under any root view, so it serves decor views and notification views alike.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void episodeTappedInTheDetailPlays() {
		HomeTabPagerScrollerFragmentActivity home = tapEpisode(1);
		assertTrue(Device.until(() -> plays(2)));
		// The mini player joins title and author with a dash, while the stored record and the
		// notification keep the bare title.
		assertEquals("第二回 煮酒论英雄-罗贯中", text(home.getWindow().getDecorView(), R.id.text_song_name));
		assertEquals("第二回 煮酒论英雄", Dao.getInstance(home).getListenData("1").getTitle());
		assertEquals("第二回 煮酒论英雄", text(notificationView(), R.id.notification_item_name));
		// PlayTimerService counts down the time left of the 2 s episode for the mini player
		assertTrue(Device.until(() -> text(home.getWindow().getDecorView(), R.id.text_song_time).matches("00:0[0-2]")));
	}

	@Test
	public void atTheEndOfAnEpisodeTheNextPlaysUntilTheLast() {
		HomeTabPagerScrollerFragmentActivity home = tapEpisode(3);
		// Each episode lasts 2 s of clock time, so the waits pass through the fourth and on to the
		// fifth, the last one.
		assertTrue(Device.until(() -> plays(4)));
		assertTrue(Device.until(() -> plays(5)));
		// Nothing follows the last episode: the play button shows again, the player is idle and
		// the title stays on the fifth.
		assertTrue(Device.until(() -> home.findViewById(R.id.iv_play_pause).getVisibility() == View.VISIBLE));
		assertFalse(service().mediaPlayer.isPlaying());
		assertEquals("第五回 赤壁鏖兵-罗贯中", text(home.getWindow().getDecorView(), R.id.text_song_name));
		assertEquals("第五回 赤壁鏖兵", Dao.getInstance(home).getListenData("1").getTitle());
	}

	@Test
	public void onMobileNetworkTheDialogAsksBeforePlaying() {
		// Set before the tap, so the check runs before playback starts.
		network(ConnectivityManager.TYPE_MOBILE);
		tapEpisode(2);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前网络为3G状态,是否继续收听?", shadowOf(dialog).getMessage().toString());
		// 200 ms with the dialog unanswered must not start playback.
		Device.run(200);
		assertFalse(plays(3));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Device.until(() -> plays(3)));
		// Accepting also records the choice in SettingActivity's static flag.
		assertTrue(SettingActivity.is3G);
	}

	@Test
	public void networkTurningMobileWhilePlayingPausesAndAsks() {
		tapEpisode(0);
		assertTrue(Device.until(() -> plays(1)));
		network(ConnectivityManager.TYPE_MOBILE);
		// Changing the network does nothing on its own until the connectivity broadcast is sent.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Device.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertFalse(service().mediaPlayer.isPlaying());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前网络为3G状态,是否继续收听?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Device.until(() -> plays(1)));
	}

	@Test
	public void notificationPausesResumesSkipsAndOpensThePlayer() {
		HomeTabPagerScrollerFragmentActivity home = tapEpisode(1);
		assertTrue(Device.until(() -> plays(2)));
		// The same notification button first pauses and then resumes.
		notificationView().findViewById(R.id.n_play_btn).performClick();
		assertTrue(Device.until(() -> home.findViewById(R.id.iv_play_pause).getVisibility() == View.VISIBLE));
		assertFalse(service().mediaPlayer.isPlaying());
		notificationView().findViewById(R.id.n_play_btn).performClick();
		assertTrue(Device.until(() -> plays(2)));
		notificationView().findViewById(R.id.n_next_btn).performClick();
		assertTrue(Device.until(() -> plays(3)));
		// the detail's episode list marks the one now playing
		ListView episodes = (ListView) home.findViewById(R.id.detail_two_lv);
		assertEquals(View.VISIBLE, episodes.getChildAt(2).findViewById(R.id.detailtwoadapter_playing).getVisibility());
		assertEquals(View.INVISIBLE, episodes.getChildAt(1).findViewById(R.id.detailtwoadapter_playing).getVisibility());
		// A tap on the notification's body opens the player screen on the current episode.
		notificationView().performClick();
		assertTrue(Device.until(() -> Device.top() instanceof MusicMainActivity));
		assertEquals("第三回 千里走单骑", text(Device.top().getWindow().getDecorView(), R.id.music_main_title));
	}

	@Test
	public void onAPhoneWithoutMobileRadioLosingWifiPausesAndSaysSo() {
		tapEpisode(0);
		assertTrue(Device.until(() -> plays(1)));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);// no network info at all, then Wi-Fi's alone
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Device.until(() -> !service().mediaPlayer.isPlaying()));
		// With no network at all, playback pauses and a toast asks the user to check the network.
		assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterAPlaybackErrorPlayInTheNotificationPlaysTheEpisodeAgain() {
		tapEpisode(1);
		assertTrue(Device.until(() -> plays(2)));
		// like a device's player, the stand-in now refuses calls its state does not allow
		shadowOf(service().mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(service().mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		// isPlaying is the service's own flag, which drops after the error.
		assertTrue(Device.until(() -> !MediaService.isPlaying));
		// Play from the notification after the error must start the second episode again.
		notificationView().findViewById(R.id.n_play_btn).performClick();
		assertTrue(Device.until(() -> plays(2)));
	}

	@Test
	public void afterThePlayingEpisodeIsDeletedNextInTheNotificationPlaysTheOneAfterIt() {
		tapEpisode(1);
		assertTrue(Device.until(() -> plays(2)));
		// as the download panel does when it deletes the file now playing; the open detail keeps the service bound
		MusicList.list.remove(1);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MediaService.BROADCAST_ACTION_DELETE));
		// Even with the service stopped after the delete broadcast, next works from the shortened
		// list: the removed second was at index 1, so next plays the third.
		RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), MediaService.class));
		Device.run(100);
		notificationView().findViewById(R.id.n_next_btn).performClick();
		assertTrue(Device.until(() -> plays(3)));
	}
}
