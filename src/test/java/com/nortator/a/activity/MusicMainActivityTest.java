/*
 * Tests the full player screen, which opens through the home mini player's round cover after an
 * episode of the first book has been started. The base class supplies Wi-Fi and the helpers:
 * tapEpisode picks an episode by list index from 0, while plays checks the service's data source
 * by episode number from 1, so tapEpisode(1) plays episode 2.
 */
package com.nortator.a.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.PlaybackBase;
import com.nortator.a.glqj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MusicMainActivityTest extends PlaybackBase {

	/** Opens the player screen from the home mini player. */
	private static MusicMainActivity player(HomeTabPagerScrollerFragmentActivity home) {
		home.findViewById(R.id.round_img).performClick();
		assertTrue(Device.until(() -> Device.top() instanceof MusicMainActivity));
		return (MusicMainActivity) Device.top();
	}

	private static String title(MusicMainActivity player) {
		return ((TextView) player.findViewById(R.id.music_main_title)).getText().toString();
	}

	@Test
	public void nextAndPreviousMoveToTheNeighbouringEpisode() {
		HomeTabPagerScrollerFragmentActivity home = tapEpisode(1);
		// Playback is asynchronous, so it is waited for before the player opens.
		assertTrue(Device.until(() -> plays(2)));
		MusicMainActivity player = player(home);
		assertEquals("第二回 煮酒论英雄", title(player));
		// Next and previous each step one episode from episode 2.
		player.findViewById(R.id.music_main_next).performClick();
		assertTrue(Device.until(() -> plays(3)));
		assertEquals("第三回 千里走单骑", title(player));
		player.findViewById(R.id.music_main_previous).performClick();
		assertTrue(Device.until(() -> plays(2)));
		assertEquals("第二回 煮酒论英雄", title(player));
	}

	@Test
	public void episodePickedInTheListPlays() {
		HomeTabPagerScrollerFragmentActivity home = tapEpisode(0);
		assertTrue(Device.until(() -> plays(1)));
		MusicMainActivity player = player(home);
		player.findViewById(R.id.music_main_list).performClick();
		assertTrue(Device.until(() -> Device.top() instanceof MusicListActivity
				&& ((ListView) Device.top().findViewById(R.id.lv_music_group_list)).getChildCount() > 3));
		ListView list = (ListView) Device.top().findViewById(R.id.lv_music_group_list);
		// Index 3 in the group list is episode 4, and choosing it returns to the player.
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertTrue(Device.until(() -> Device.top() == player && plays(4)));
		assertEquals("第四回 三顾茅庐", title(player));
	}

	@Test
	public void afterARestartPlayResumesTheLastEpisode() {
		HomeTabPagerScrollerFragmentActivity first = tapEpisode(1);
		assertTrue(Device.until(() -> plays(2)));
		// Three backs, with a pause after the first, leave the detail and home until the activity
		// is destroyed and the service has stopped.
		Device.back();
		Device.run(300);
		Device.back();
		Device.back();
		assertTrue(Device.until(() -> first.isDestroyed() && service() == null));
		HomeTabPagerScrollerFragmentActivity home = home();
		// After relaunch, the mini player shows the last episode from the previous run together
		// with its author.
		assertEquals("第二回 煮酒论英雄-罗贯中", ((TextView) home.findViewById(R.id.text_song_name)).getText().toString());
		MusicMainActivity player = player(home);
		assertEquals("第二回 煮酒论英雄", title(player));
		// Opening the player starts the service again.
		assertTrue(Device.until(() -> service() != null));
		// closed before anything played, the player keeps the last episode
		Device.back();
		assertTrue(Device.until(() -> Device.top() == home && service() == null));
		MusicMainActivity again = player(home);
		assertEquals("第二回 煮酒论英雄", title(again));
		assertTrue(Device.until(() -> service() != null));
		// Play resumes the remembered episode 2.
		again.findViewById(R.id.music_main_play).performClick();
		assertTrue(Device.until(() -> plays(2)));
	}
}
