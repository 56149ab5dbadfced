/*
 * Checks the comments screen opened from a book's detail against the local content server. It
 * covers the nickname check before posting, where a posted comment lands, paging through the
 * load-more footer, and the offline and server-error layouts. The helpers read the list through
 * its adapter, whose count includes the footer row, so rows subtracts the footer and footer takes
 * the adapter's last view. Each test waits for the first page of 10 before it acts, because that
 * page loads asynchronously.
 */
package com.nortator.a.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.a.ServerTest;
import com.nortator.a.datas.CommentsData;
import com.nortator.a.glqj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest extends ServerTest {

	/** The detail's 评论 button. */
	private static CommentsActivity tapComments(HomeTabPagerScrollerFragmentActivity home) {
		// The button lives on the detail inside the home activity, and the comments screen opens
		// as a new top activity.
		home.findViewById(R.id.detail_comment).performClick();
		assertTrue(Device.until(() -> Device.top() instanceof CommentsActivity));
		return (CommentsActivity) Device.top();
	}

	private static CommentsActivity openComments(int position) {
		return tapComments(openBook(position));
	}

	private static ListView list(CommentsActivity comments) {
		return (ListView) comments.findViewById(R.id.lv_comment);
	}

	/** Rows of comments shown, the load-more footer left out. */
	private static int rows(CommentsActivity comments) {
		// Example: 10 comments plus the footer give an adapter count of 11 with one footer, so 10.
		return list(comments).getAdapter().getCount() - list(comments).getFooterViewsCount();
	}

	private static CommentsData row(CommentsActivity comments, int i) {
		return (CommentsData) list(comments).getAdapter().getItem(i);
	}

	/** PullToRefreshListView's load-more footer (a progress circle and a text). */
	private static View footer(CommentsActivity comments) {
		ListView lv = list(comments);
		// The adapter's last position is the footer row itself, so its text and clicks are those
		// of the footer the list shows.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static String footerText(CommentsActivity comments) {
		// Child 0 is the progress circle, and child 1 is the text.
		return ((TextView) ((ViewGroup) footer(comments)).getChildAt(1)).getText().toString();
	}

	@Test
	public void postingWithoutNicknameOpensSettingNameWhichRefusesAnEmptyOne() {
		CommentsActivity comments = openComments(0);
		assertTrue(Device.until(() -> rows(comments) == 10));
		// No nickname is stored yet, so posting opens the nickname page instead of sending
		// anything.
		comments.findViewById(R.id.bt_comment_pull).performClick();
		assertTrue(Device.until(() -> Device.top() instanceof SettingNameActivity));
		SettingNameActivity setting = (SettingNameActivity) Device.top();
		setting.findViewById(R.id.setting_name_save).performClick();
		// Gives the toast time to post before it is read.
		Device.run(100);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		// An empty name keeps the nickname page open.
		assertTrue(Device.top() == setting);

		((EditText) setting.findViewById(R.id.setting_name_edit)).setText("说书迷");
		setting.findViewById(R.id.setting_name_save).performClick();
		assertTrue(Device.until(() -> Device.top() == comments));
		// Now registered: an empty comment gets the screen's own toast instead of the nickname page.
		comments.findViewById(R.id.bt_comment_pull).performClick();
		Device.run(100);
		assertEquals("请输入要评论的内容...", ShadowToast.getTextOfLatestToast());
		assertTrue(Device.top() == comments);
	}

	@Test
	public void postedCommentIsFirstOnceANicknameIsSet() {
		// A stored nickname and id, so posting skips the nickname page.
		registered();
		CommentsActivity comments = openComments(0);
		assertTrue(Device.until(() -> rows(comments) == 10));
		((EditText) comments.findViewById(R.id.edit_comments)).setText("关公温酒斩华雄，好！");
		comments.findViewById(R.id.bt_comment_pull).performClick();
		// After posting, the list reloads and still shows a page of 10, with the new comment first
		// under the stored nickname.
		assertTrue(Device.until(() -> rows(comments) == 10 && "关公温酒斩华雄，好！".equals(row(comments, 0).getContent())));
		assertEquals("说书迷", row(comments, 0).getNickname());
		// The comment that was first before the post now comes second.
		assertEquals("阿明", row(comments, 1).getNickname());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) comments.findViewById(R.id.edit_comments)).getText().toString());
	}

	@Test
	public void loadMoreBringsTheSecondPageAndTheFooterStopsAtTheEnd() {
		CommentsActivity comments = openComments(0);
		assertTrue(Device.until(() -> rows(comments) == 10));
		assertEquals("这个版本的音质不错。", row(comments, 0).getContent());
		assertEquals("加载更多...", footerText(comments));
		// Clicking the footer asks for page two directly, with no scrolling needed.
		footer(comments).performClick();
		// Page two adds 2 comments, after which the footer shows that everything has loaded.
		assertTrue(Device.until(() -> rows(comments) == 12));
		assertEquals("讲得真好，百听不厌。", row(comments, 11).getContent());
		assertEquals("已全部加载", footerText(comments));
	}

	@Test
	public void offlineLayoutRetriesIntoTheEmptyCommentsLayout() {
		HomeTabPagerScrollerFragmentActivity home = openBook(2); // 隋唐演义, no comments yet
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same Wi-Fi state can be restored for the retry.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(cm);
		// No active network while the comments screen opens.
		network.setActiveNetworkInfo(null);
		CommentsActivity comments = tapComments(home);
		Device.run(100);
		assertEquals("暂无网络，请稍后再试...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, comments.findViewById(R.id.loading_fail_layout).getVisibility());

		network.setActiveNetworkInfo(wifi);
		// Tapping the failure layout retries; this book has no comments, so the empty-comments
		// layout replaces it.
		comments.findViewById(R.id.loading_fail_layout).performClick();
		assertTrue(Device.until(() -> comments.findViewById(R.id.loading_conn_nocomments_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, comments.findViewById(R.id.loading_fail_layout).getVisibility());
	}

	private static void registered() {
		RuntimeEnvironment.getApplication().getSharedPreferences("nameAndAvatar", Context.MODE_PRIVATE).edit()
				.putString("name", "说书迷").putInt("id", 1418000000).commit();
	}

	@Test
	public void aFailedReloadAfterPostingShowsTheFailureLayout() {
		registered();
		CommentsActivity comments = openComments(0);
		assertTrue(Device.until(() -> rows(comments) == 10));
		// Registered after the first page loaded, so from here only list requests get a 500 with
		// no body.
		server.createContext("/api/comment/list", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		((EditText) comments.findViewById(R.id.edit_comments)).setText("好！");
		comments.findViewById(R.id.bt_comment_pull).performClick();
		assertTrue(Device.until(() -> comments.findViewById(R.id.loading_fail_layout).getVisibility() == View.VISIBLE));
		// Extra time to confirm that the failure layout is the settled state and the loading
		// dialog has closed.
		Device.run(200);
		// The failed reload leaves no rows.
		assertEquals(0, rows(comments));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void postingOfflineFailsAndClosesTheLoadingDialog() {
		registered();
		CommentsActivity comments = openComments(0);
		assertTrue(Device.until(() -> rows(comments) == 10));
		// The network drops after the first page has loaded, so only the post is affected.
		shadowOf((ConnectivityManager) comments.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) comments.findViewById(R.id.edit_comments)).setText("好！");
		comments.findViewById(R.id.bt_comment_pull).performClick();
		assertTrue(Device.until(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The page that was already shown stays in place.
		assertEquals(10, rows(comments));
	}
}
