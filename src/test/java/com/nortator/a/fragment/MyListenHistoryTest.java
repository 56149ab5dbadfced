/*
 * Plays episodes of book 1 through the app's player and then checks the 历史 panel that lists what
 * was heard. play starts an episode from the detail's episode list, waits until it plays, and
 * closes the detail. pauseFromNotification pauses through the playback service's foreground
 * notification and returns the percent text that a history row should show for that position. The
 * tests cover a row for a paused episode and for a finished one, what each row's button plays,
 * clearing the list and the stored records, live updates of an open panel, and closing the panel.
 */
package com.nortator.a.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortator.a.PlaybackBase;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MyListenHistoryTest extends PlaybackBase {

	/** From home, opens book 1, taps its episode n (from 1) in the 目录 tab and closes the detail once it plays. */
	private static HomeTabPagerScrollerFragmentActivity play(int n) {
		// tapEpisode takes a zero-based index, so episode n is at n - 1.
		HomeTabPagerScrollerFragmentActivity home = tapEpisode(n - 1);
		assertTrue(Device.until(() -> plays(n)));
		// Back closes the detail while playback goes on, leaving home in front for the history
		// panel.
		Device.back();
		return home;
	}

	/** Taps play/pause on the notification and returns the paused position as "收听至NN%". */
	private static String pauseFromNotification() {
		// The notification's remote view is inflated here so that its play button can be clicked
		// like a user's tap.
		shadowOf(service()).getLastForegroundNotification().contentView
				.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.n_play_btn).performClick();
		assertTrue(Device.until(() -> !service().mediaPlayer.isPlaying()));
		// Integer division truncates the percent: a position of 1099 gives 109900 / 2000 = 54, so
		// the text is 收听至54%.
		return "收听至" + service().mediaPlayer.getCurrentPosition() * 100 / 2000 + "%";
	}

	/** Taps the home's 历史 button and returns the history list. */
	private static ListView history(HomeTabPagerScrollerFragmentActivity home) {
		home.findViewById(R.id.radio_button2).performClick();
		assertTrue(Device.until(() -> home.findViewById(R.id.h_listView) != null));
		Device.run(100);
		return (ListView) home.findViewById(R.id.h_listView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void continueResumesThePausedEpisodeAtItsPlace() {
		HomeTabPagerScrollerFragmentActivity home = play(2);
		// Lets playback run for a second so that the pause happens past the start of the episode.
		Device.run(1000);
		String percent = pauseFromNotification();
		// Read after the pause, so this is the position the history row should resume from.
		int paused = service().mediaPlayer.getCurrentPosition();
		ListView list = history(home);
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("第二回 煮酒论英雄", text(row, R.id.history_name));
		assertEquals(percent, text(row, R.id.history_isfinished));
		assertEquals("继续收听", text(row, R.id.history_isfinish));
		// rl_listen is the row's 继续收听 button, and it must open the player on the same episode.
		row.findViewById(R.id.rl_listen).performClick();
		assertTrue(Device.until(() -> Device.top() instanceof MusicMainActivity && plays(2)));
		assertEquals("第二回 煮酒论英雄", text(Device.top().getWindow().getDecorView(), R.id.music_main_title));
		int resumed = service().mediaPlayer.getCurrentPosition();
		// Playback may have moved on a little since the resume, so the position must be at or past
		// the pause and less than 200 ms beyond it.
		assertTrue("resumed at " + resumed + " after a pause at " + paused, resumed >= paused && resumed < paused + 200);
	}

	@Test
	public void finishedLastEpisodeOffersAgainWhichPlaysTheFirst() {
		HomeTabPagerScrollerFragmentActivity home = play(5);
		// Waiting until playback stops lets episode 5 run to its end, which marks it as finished.
		assertTrue(Device.until(() -> !service().mediaPlayer.isPlaying()));
		View row = history(home).getChildAt(0);
		assertEquals("第五回 赤壁鏖兵", text(row, R.id.history_name));
		assertEquals("已听完", text(row, R.id.history_isfinished));
		assertEquals("再听一次", text(row, R.id.history_isfinish));
		row.findViewById(R.id.rl_listen).performClick();
		// Replaying a finished last episode starts the book again from episode 1, not episode 5.
		assertTrue(Device.until(() -> Device.top() instanceof MusicMainActivity && plays(1)));
		assertEquals("第一回 桃园三结义", text(Device.top().getWindow().getDecorView(), R.id.music_main_title));
	}

	@Test
	public void clearingEmptiesTheList() {
		HomeTabPagerScrollerFragmentActivity home = play(1);
		ListView list = history(home);
		assertEquals(1, list.getCount());
		// iv_delete clears every record after a confirmation, not just one row.
		home.findViewById(R.id.iv_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除所有记录?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.run(100);
		assertEquals(0, list.getCount());
		// The stored records are checked too, so an empty list cannot come from the adapter alone
		// being cleared.
		assertEquals(0, Dao.getInstance(home).getListenList().size());
	}

	@Test
	public void openHistoryFollowsAPauseFromTheNotification() {
		HomeTabPagerScrollerFragmentActivity home = play(3);
		ListView list = history(home);
		// The panel is open while episode 3 plays from its start, so the row first reads 0%.
		assertEquals("收听至0%", text(list.getChildAt(0), R.id.history_isfinished));
		Device.run(600);
		String percent = pauseFromNotification();
		// The same list object is polled, so the row must update inside the open panel without the
		// panel being reopened.
		assertTrue(Device.until(() -> percent.equals(text(list.getChildAt(0), R.id.history_isfinished))));
	}

	@Test
	public void backArrowAndSlideRightCloseThePanel() {
		HomeTabPagerScrollerFragmentActivity home = home();
		history(home);
		// With nothing played, the empty-history message is shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_listen).getVisibility());
		home.findViewById(R.id.img_back).performClick();
		assertTrue(Device.until(() -> home.findViewById(R.id.h_listView) == null));
		// Closing the panel must check the first bottom button again.
		assertTrue(((RadioButton) home.findViewById(R.id.radio_button)).isChecked());

		history(home);
		View slider = home.findViewById(R.id.main_slider_layout);
		int end = slider.getWidth() * 2 / 3;
		long t = SystemClock.uptimeMillis();
		// The slide starts at x=10 and moves in 30-pixel steps, with every event at time t, and
		// lifts at two thirds of the width.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int x = 40; x <= end; x += 30) {
			slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end, 300, 0));
		assertTrue(Device.until(() -> home.findViewById(R.id.h_listView) == null));
		assertTrue(((RadioButton) home.findViewById(R.id.radio_button)).isChecked());
	}
}
