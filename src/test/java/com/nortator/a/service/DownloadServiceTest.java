/*
 * Drives the app's download flow end to end under Robolectric: episodes are chosen on the offline
 * screen, started, and then checked in the download manager's two lists (in progress and
 * finished), in the Dao's finished tasks and as files on the card. Each wait goes through
 * Device.until, which steps the main looper while the app's own threads fetch from the test HTTP
 * server. gate() swaps in an /audio/ handler that stalls every episode after 4 KB, so tests can
 * pause, delete or check rows mid-download; open() releases the stall and puts the default handler
 * back. State that outlives one application is reset before every test, and every stored file is
 * compared byte for byte with the served episode.
 */
package com.nortator.a.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortator.a.ServerTest;
import com.nortator.a.activity.DownloadOffActivity;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.datas.DownloadInfo;
import com.nortator.a.db.Dao;
import com.nortator.a.fragment.DownLoadingFragment;
import com.nortator.a.fragment.DownloadedFragment;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import host.Device;
import host.DeviceServices;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest extends ServerTest {

	/**
	 * The served episode; downloaded copies must equal it byte for byte, and its length is what a
	 * download that declared no length must end up storing.
	 */
	private static final File EPISODE = new File("stubs/server/files/episode.mp3");
	/**
	 * Titles of rows 0 and 1 of the offline list, which the assertions expect in that order.
	 */
	private static final String FIRST = "第一回 桃园三结义";
	private static final String SECOND = "第二回 煮酒论英雄";

	/**
	 * Each test is a fresh install: Dao's instance, the tabs' edit flags (a test ends without
	 * leaving the screen) and the download folder outlive the test's application.
	 */
	@Before
	public void freshInstall() throws Exception {
		// Clearing the Dao singleton by reflection makes the next getInstance build a new one for
		// this test's application instead of returning the one made for the previous test.
		Field dao = Dao.class.getDeclaredField("dao");
		dao.setAccessible(true);
		dao.set(null, null);
		DownloadedFragment.editOrNot = false;
		DownLoadingFragment.editOrNot = false;
		// Starting with no downloaded files means each file check below sees only this test's
		// downloads.
		deleteTree(new File(Constants.SDPATH + "/download"));
	}

	@Test
	public void twoChosenEpisodesAreDownloadedAndListed() throws Exception {
		HomeTabPagerScrollerFragmentActivity home = home();
		DownloadOffActivity off = openOffline(home);
		ListView list = (ListView) off.findViewById(R.id.d_off_lv);
		// Each tap selects one row; the start button's label then shows how many are chosen, here
		// 2.
		tapRow(list, 0);
		tapRow(list, 1);
		assertEquals("(2)开始下载", text(off, R.id.start_down_text));
		off.findViewById(R.id.start_down_Btn).performClick();
		// Starting closes the offline screen, which shows up as home being back on top.
		assertTrue(Device.until(() -> Device.top() == home));

		ListView downloaded = openManager(home, R.id.lv_downloaded);
		// rowText reads laid-out child views, so the wait needs both the adapter's row count and
		// enough children.
		assertTrue(Device.until(() -> rows(downloaded) == 2 && downloaded.getChildCount() >= 2));
		assertEquals(FIRST, rowText(downloaded, 0, R.id.tv_title));
		assertEquals(SECOND, rowText(downloaded, 1, R.id.tv_title));
		// The fragment's static list holds the records behind the finished rows; each must point
		// into the download folder and hold the full served bytes.
		for (DownloadInfo info : DownloadedFragment.mDownloadInfoList) {
			assertTrue(info.getLocalUrl(), info.getLocalUrl().startsWith(Constants.SDPATH + "/download/"));
			assertServersBytes(info.getLocalUrl());
		}
	}

	@Test
	public void pausingTheRunningOneStartsTheNextAndATapResumesIt() throws Exception {
		// The gate is installed before any request, so both episodes stall after 4 KB and stay in
		// the in-progress list.
		CountDownLatch gate = gate();
		HomeTabPagerScrollerFragmentActivity home = home();
		choose(home, 0, 1);

		ListView downloading = openManager(home, R.id.lv_downing);
		// A non-empty percent text means the first download has started receiving; only then is
		// row 0 running and row 1 waiting.
		assertTrue(Device.until(() -> rows(downloading) == 2 && downloading.getChildCount() >= 2
				&& !rowText(downloading, 0, R.id.tv_percent).isEmpty()));
		assertEquals("下载中", rowText(downloading, 0, R.id.tv_status));
		assertEquals("等待", rowText(downloading, 1, R.id.tv_status));
		// Tapping the running row pauses it, and the waiting second takes its turn.
		tapRow(downloading, 0);
		// Releasing the stall lets the second finish; the paused first makes no request until it
		// is tapped again.
		open(gate);

		// The second finishes and leaves the list; the first stays paused.
		assertTrue(Device.until(() -> rows(downloading) == 1 && Dao.getInstance(home).getFinishedTasks().size() == 1));

		assertEquals(FIRST, rowText(downloading, 0, R.id.tv_title));
		assertEquals("暂停", rowText(downloading, 0, R.id.tv_status));
		// The paused state must also be in the stored record under this URL, not only in the row's
		// text.
		assertEquals(2, Dao.getInstance(home).getDownloadInfo(Constants.BASE_URL + "audio/1/1.mp3").getStatus());
		assertEquals(SECOND, Dao.getInstance(home).getFinishedTasks().get(0).getTitle());

		// A second tap resumes it; with the gate's handler gone, the default handler serves it,
		// and the list empties once both are stored.
		tapRow(downloading, 0);
		assertTrue(Device.until(() -> rows(downloading) == 0 && Dao.getInstance(home).getFinishedTasks().size() == 2));

		for (DownloadInfo info : Dao.getInstance(home).getFinishedTasks()) {
			assertServersBytes(info.getLocalUrl());
		}
	}

	@Test
	public void aResumeFromAServerIgnoringTheRangeWritesTheFileOnce() throws Exception {
		CountDownLatch gate = gate();
		HomeTabPagerScrollerFragmentActivity home = home();
		choose(home, 0);
		ListView downloading = openManager(home, R.id.lv_downing);
		assertTrue(Device.until(() -> rows(downloading) == 1 && downloading.getChildCount() >= 1
				&& !rowText(downloading, 0, R.id.tv_percent).isEmpty()));
		// Pauses the download once its first bytes are on the card.
		tapRow(downloading, 0);
		// The gate's server stays: it answers every request, a range too, with 200 and the whole file.
		gate.countDown();
		// Waiting for the download thread to end keeps the resume from overlapping the stalled
		// request.
		assertTrue(Device.until(() -> !DownloadService.isCurrentThreadRunning));

		// The resume's range request gets the whole file from offset 0 again, so the byte check
		// fails if those bytes are appended after the part already written.
		tapRow(downloading, 0);
		assertTrue(Device.until(() -> Dao.getInstance(home).getFinishedTasks().size() == 1));
		assertServersBytes(Dao.getInstance(home).getFinishedTasks().get(0).getLocalUrl());
	}

	@Test
	public void aDownloadWithoutALengthResumedAfterATimeoutStoresTheFilesSize() throws Exception {
		byte[] bytes = Files.readAllBytes(EPISODE.toPath());
		CountDownLatch gate = new CountDownLatch(1);
		// Episodes come without a length and stop after 4 KB, till the app's read times out.
		server.createContext("/audio/", ex -> {
			// A length of 0 makes com.sun.net.httpserver send the body chunked, so the response
			// carries no Content-Length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(bytes, 0, 4096);
			ex.getResponseBody().flush();
			try {
				// The response stays open for up to 10 s; the app's read is expected to time out
				// meanwhile, as the toast and paused row below show.
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.close();
		});
		HomeTabPagerScrollerFragmentActivity home = home();
		choose(home, 0);
		ListView downloading = openManager(home, R.id.lv_downing);
		// The error toast together with the row switched to paused shows the failed read was
		// turned into a pause.
		assertTrue(Device.until(() -> "下载异常，请稍后重试！".equals(ShadowToast.getTextOfLatestToast())
				&& downloading.getChildCount() >= 1 && "暂停".equals(rowText(downloading, 0, R.id.tv_status))));
		open(gate);

		// The resume reaches the default handler; total size must end up as the real file length
		// and the percent as 100.
		tapRow(downloading, 0);
		assertTrue(Device.until(() -> Dao.getInstance(home).getFinishedTasks().size() == 1));
		DownloadInfo info = Dao.getInstance(home).getFinishedTasks().get(0);
		assertEquals(EPISODE.length(), (long) info.getTotalSize());
		assertEquals(100, info.getPercent());
		assertServersBytes(info.getLocalUrl());
	}

	@Test
	public void anEpisodeAlreadyStoredIsNotAddedTwice() throws Exception {
		HomeTabPagerScrollerFragmentActivity home = home();
		// Stores row 0 first, so the offline list marks it as already stored.
		download(home, 0);

		DownloadOffActivity off = openOffline(home);
		ListView list = (ListView) off.findViewById(R.id.d_off_lv);
		Device.until(() -> list.getChildCount() > 0);
		assertEquals("已缓存", rowText(list, 0, R.id.loading_text));
		// Select-all counts every row, the stored one included, so the label shows 5.
		off.findViewById(R.id.all_sele_Btn).performClick();
		assertEquals("(5)开始下载", text(off, R.id.start_down_text));
		off.findViewById(R.id.start_down_Btn).performClick();
		assertTrue(Device.until(() -> Device.top() == home));
		// Only the duplicate is rejected with this toast; the other four are still queued, so 1
		// stored plus 4 new gives the 5 finished tasks below, with the first title present once.
		assertEquals("任务已存在，不需要重复添加!", ShadowToast.getTextOfLatestToast());

		ListView downloaded = openManager(home, R.id.lv_downloaded);
		assertTrue(Device.until(() -> Dao.getInstance(home).getFinishedTasks().size() == 5 && rows(downloaded) == 5));
		int firsts = 0;
		for (DownloadInfo info : Dao.getInstance(home).getFinishedTasks()) {
			firsts += FIRST.equals(info.getTitle()) ? 1 : 0;
		}
		assertEquals(1, firsts);
	}

	@Test
	public void deletingInEditModeRemovesTheRowAndFileOfAJustFinishedDownload() throws Exception {
		CountDownLatch gate = gate();
		HomeTabPagerScrollerFragmentActivity home = home();
		choose(home, 0);
		ListView downloaded = openManager(home, R.id.lv_downloaded);
		((ViewGroup) home.findViewById(R.id.title)).getChildAt(0).performClick();
		// Edit mode is on before the download finishes, so the finished row arrives while the list
		// is already in edit mode.
		home.findViewById(R.id.rl_edit).performClick();
		assertEquals("取消", text(home, R.id.tv_edit));
		open(gate);
		assertTrue(Device.until(() -> rows(downloaded) == 1 && downloaded.getChildCount() > 0));
		File file = new File(DownloadedFragment.mDownloadInfoList.get(0).getLocalUrl());
		assertTrue(file.exists());

		// In edit mode a tap checks the row instead of playing it, and the delete bar appears.
		tapRow(downloaded, 0);
		assertEquals(R.drawable.cingle_box_active, checkImage(downloaded, 0));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_buttons).getVisibility());
		home.findViewById(R.id.iv_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要删除选中的任务吗？", shadowOf(dialog).getMessage().toString());
		// Confirming removes the record, the row and the local file; the empty-list image then
		// shows.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Device.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows(downloaded));
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_no_content).getVisibility());
		assertFalse(file.exists());
		assertTrue(Dao.getInstance(home).getFinishedTasks().isEmpty());
	}

	@Test
	public void deletingAWaitingTaskLetsTheQueueGoOn() throws Exception {
		CountDownLatch gate = gate();
		HomeTabPagerScrollerFragmentActivity home = home();
		choose(home, 0, 1, 2);
		ListView downloading = openManager(home, R.id.lv_downing);
		assertTrue(Device.until(() -> downloading.getChildCount() >= 3));
		home.findViewById(R.id.rl_edit).performClick();
		assertTrue(Device.until(() -> home.findViewById(R.id.rl_buttons_downloading).getVisibility() == View.VISIBLE));
		// Row 1 is the second episode, still waiting behind the stalled first.
		tapRow(downloading, 1);
		home.findViewById(R.id.iv_delete_downloading).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Device.until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast())));
		// The third moves up to index 1.
		assertEquals(2, rows(downloading));
		assertEquals("第三回 千里走单骑", rowText(downloading, 1, R.id.tv_title));
		// Running the looper lets the list redraw, after which neither remaining row may keep a
		// check mark.
		Device.run(100);
		assertEquals(R.drawable.cingle_box, checkImage(downloading, 0));
		assertEquals(R.drawable.cingle_box, checkImage(downloading, 1));

		// After release the queue goes on with the third, so the finished tasks are the first and
		// the third, in that order.
		open(gate);
		assertTrue(Device.until(() -> rows(downloading) == 0));
		List<DownloadInfo> finished = Dao.getInstance(home).getFinishedTasks();
		assertEquals(2, finished.size());
		assertEquals(FIRST, finished.get(0).getTitle());
		assertEquals("第三回 千里走单骑", finished.get(1).getTitle());
	}

	@Test
	public void aTapOnADownloadedEpisodePlaysItsLocalFile() throws Exception {
		HomeTabPagerScrollerFragmentActivity home = home();
		download(home, 1);
		ListView downloaded = openManager(home, R.id.lv_downloaded);
		assertTrue(Device.until(() -> rows(downloaded) == 1 && downloaded.getChildCount() > 0));
		// The stored local path, which playback must use instead of the server URL.
		String path = DownloadedFragment.mDownloadInfoList.get(0).getLocalUrl();

		tapRow(downloaded, 0);
		assertTrue(Device.until(() -> Device.top() instanceof MusicMainActivity
				&& DeviceServices.get(MediaService.class) != null && MediaService.isPlaying));
		assertEquals(SECOND, text(Device.top(), R.id.music_main_title));
		assertEquals(Constants.BASE_URL + "files/poster.png", Device.top().getIntent().getStringExtra("poster_path"));
		// The data source built from the local path must equal the one the service's MediaPlayer
		// was given.
		assertEquals(DataSource.toDataSource(path),
				shadowOf(DeviceServices.get(MediaService.class).mediaPlayer).getDataSource());
	}

	@Test
	public void thePanelClosedInEditModeReopensOutOfIt() {
		HomeTabPagerScrollerFragmentActivity home = home();
		openManager(home, R.id.lv_downloaded);
		home.findViewById(R.id.rl_edit).performClick();
		assertEquals("取消", text(home, R.id.tv_edit));
		// The panel is left while edit mode is on; its radio button unchecks once the panel is
		// gone.
		home.findViewById(R.id.iv_down_back).performClick();
		assertTrue(Device.until(() -> home.findViewById(R.id.lv_downloaded) == null));
		assertFalse(((RadioButton) home.findViewById(R.id.radio_button0)).isChecked());

		openManager(home, R.id.lv_downloaded);
		// Reopening starts out of edit mode, and edit mode can be switched on again.
		assertEquals("编辑", text(home, R.id.tv_edit));
		home.findViewById(R.id.rl_edit).performClick();
		assertEquals("取消", text(home, R.id.tv_edit));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_buttons).getVisibility());
	}

	@Test
	public void storageBarShowsTheCardsSizesAndTheUsedShare() {
		HomeTabPagerScrollerFragmentActivity home = home();
		// The device's card: 1000 blocks of 4 KB, 250 of them available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
		openManager(home, R.id.lv_downloaded);
		// The label is filled after the panel opens, so the wait is for its prefix.
		assertTrue(Device.until(() -> text(home, R.id.tv_storage).startsWith("总共大小")));
		// 1000 × 4096 = 4,096,000 bytes shows as 4.10 MB and 250 × 4096 = 1,024,000 bytes as 1.02
		// MB, both matching a division by 1,000,000.
		assertEquals("总共大小：4.10 MB  剩余空间：1.02 MB", text(home, R.id.tv_storage));
		// 750 of 1000 blocks used is 75%, so the bar is 75% of the display width, in integer
		// pixels.
		assertEquals(home.getWindowManager().getDefaultDisplay().getWidth() * 75 / 100,
				home.findViewById(R.id.iv_percent).getLayoutParams().width);
	}

	/**
	 * From now on the server's episodes stop after their first 4 KB until the returned gate is
	 * opened with {@link #open}.
	 */
	private CountDownLatch gate() throws Exception {
		byte[] bytes = Files.readAllBytes(EPISODE.toPath());
		CountDownLatch gate = new CountDownLatch(1);
		server.createContext("/audio/", ex -> {
			// The declared length is the whole file, so the app sees a response of full length
			// that only stalls.
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes, 0, 4096);
				out.flush();
				// await returns after 10 s even if the gate is never opened, and the rest of the
				// file is then sent anyway.
				gate.await(10, TimeUnit.SECONDS);
				out.write(bytes, 4096, bytes.length - 4096);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return gate;
	}

	/** Lets the stopped episodes go on; later requests reach the server itself (byte ranges too). */
	private void open(CountDownLatch gate) {
		// Counting down first releases responses already stalled; removing the context then sends
		// later /audio/ requests to the default handler.
		gate.countDown();
		server.removeContext("/audio/");
	}

	/** Chooses these rows of the first home book's episodes, starts them and is back home. */
	private static void choose(HomeTabPagerScrollerFragmentActivity home, int... positions) {
		DownloadOffActivity off = openOffline(home);
		ListView list = (ListView) off.findViewById(R.id.d_off_lv);
		for (int position : positions) {
			tapRow(list, position);
		}
		off.findViewById(R.id.start_down_Btn).performClick();
		// The wait makes the caller's next steps run against home, not the closing offline screen.
		assertTrue(Device.until(() -> Device.top() == home));
	}

	/** Chooses these rows and waits for them to be downloaded. */
	private static void download(HomeTabPagerScrollerFragmentActivity home, int... positions) {
		// Counting finished tasks before choosing lets this run when episodes are already stored:
		// it waits for exactly positions.length more.
		int finished = Dao.getInstance(home).getFinishedTasks().size();
		choose(home, positions);
		assertTrue(Device.until(() -> Dao.getInstance(home).getFinishedTasks().size() == finished + positions.length));
	}

	/** Opens the detail of the home's first book (三国演义) and taps its 离线下载 button. */
	private static DownloadOffActivity openOffline(HomeTabPagerScrollerFragmentActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.GridView);
		// The grid's children appear only after its data loads; the detail must then show the
		// book's title before its download button is used.
		Device.until(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		assertTrue(Device.until(() -> home.findViewById(R.id.tv_detail_title) != null
				&& "三国演义".equals(text(home, R.id.tv_detail_title))));
		home.findViewById(R.id.detail_download).performClick();
		assertTrue(Device.until(() -> Device.top() instanceof DownloadOffActivity));
		return (DownloadOffActivity) Device.top();
	}

	/** Taps the home's 下载 button and returns the manager's list of the given id. */
	private static ListView openManager(HomeTabPagerScrollerFragmentActivity home, int listId) {
		// The wait covers the panel's list not being inflated yet at the time of the click.
		home.findViewById(R.id.radio_button0).performClick();
		assertTrue(Device.until(() -> home.findViewById(listId) != null));
		return (ListView) home.findViewById(listId);
	}

	/** Rows of a manager list, without its footer. */
	private static int rows(ListView list) {
		// The adapter's count includes footer views, so one row plus a footer gives 1.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void tapRow(ListView list, int position) {
		// The row's view must exist before it can be clicked; the 100 ms afterwards lets work the
		// click posted run.
		Device.until(() -> list.getChildCount() > position);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		Device.run(100);
	}

	private static String rowText(ListView list, int position, int id) {
		// Reads a laid-out child, so callers first wait until the list has that many children.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static int checkImage(ListView list, int position) {
		// Returns the resource id the check image's drawable was created from, which tells a
		// checked row from an unchecked one.
		return shadowOf(((ImageView) list.getChildAt(position).findViewById(R.id.iv_check)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void deleteTree(File file) {
		// listFiles gives null for a plain file or a missing path, so recursion stops there and
		// only delete runs.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	private static void assertServersBytes(String path) throws Exception {
		// Both files are read whole, so any extra or missing byte fails; the path is the failure
		// message.
		assertArrayEquals(path, Files.readAllBytes(EPISODE.toPath()), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void checksStayOnTheirTasksWhenAnotherFinishes() throws Exception {
		CountDownLatch gate = gate();
		HomeTabPagerScrollerFragmentActivity home = home();
		choose(home, 0, 1, 2);
		ListView downloading = openManager(home, R.id.lv_downing);
		assertTrue(Device.until(() -> downloading.getChildCount() >= 3 && "下载中".equals(rowText(downloading, 0, R.id.tv_status))));
		// Pausing the waiting second and the running first leaves the third to run.
		tapRow(downloading, 1);
		tapRow(downloading, 0);
		home.findViewById(R.id.rl_edit).performClick();
		assertTrue(Device.until(() -> home.findViewById(R.id.rl_buttons_downloading).getVisibility() == View.VISIBLE));
		// With no row checked, delete only shows a toast asking for a selection.
		home.findViewById(R.id.iv_delete_downloading).performClick();
		assertEquals("请选中至少一本书", ShadowToast.getTextOfLatestToast());
		// Checks the paused second task at row 1.
		tapRow(downloading, 1);
		open(gate);
		// The running third finishes and leaves; the check must stay with the second at row 1, not
		// move to row 0.
		assertTrue(Device.until(() -> rows(downloading) == 2));
		Device.run(100);
		assertEquals(R.drawable.cingle_box, checkImage(downloading, 0));
		assertEquals(R.drawable.cingle_box_active, checkImage(downloading, 1));
	}

	@Test
	public void aTapBelowTheLastRowDoesNothing() throws Exception {
		HomeTabPagerScrollerFragmentActivity home = home();
		// One stored episode and one stalled download give each list exactly one row.
		download(home, 0);
		CountDownLatch gate = gate();
		choose(home, 1);
		ListView downloading = openManager(home, R.id.lv_downing);
		ListView downloaded = (ListView) home.findViewById(R.id.lv_downloaded);
		assertTrue(Device.until(() -> downloading.getChildCount() == 2 && downloaded.getChildCount() == 2
				&& "下载中".equals(rowText(downloading, 0, R.id.tv_status))));
		for (ListView list : new ListView[] { downloading, downloaded }) {
			// With one row per list, child 1 is the view below that row.
			View footer = list.getChildAt(1);
			float x = footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			// A down/up pair at that view's centre, instead of performItemClick, goes through the
			// list's own touch handling.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			Device.run(300);
		}
		// Nothing opened, and the running download was not paused by the tap.
		assertEquals(home, Device.top());
		assertEquals("下载中", rowText(downloading, 0, R.id.tv_status));
		open(gate);
		assertTrue(Device.until(() -> rows(downloading) == 0));
	}
}
