package com.nortator.a;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.db.Dao;
import com.nortator.a.glqj.R;
import com.nortator.a.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.URI;

import org.junit.After;
import org.junit.Before;

import contentserver.ContentServer;
import host.Device;

/** Runs the content server stand-in on the port of Constants.BASE_URL around each test. */
public abstract class ServerTest {

	protected HttpServer server;

	@Before
	public void startServer() throws Exception {
		// The port comes from BASE_URL, so the app's requests reach this server unchanged.
		server = ContentServer.start(URI.create(Constants.BASE_URL).getPort());
	}

	/** Dao keeps its instance in a static, which would carry the last test's database. */
	@Before
	public void newDatabase() throws Exception {
		Field dao = Dao.class.getDeclaredField("dao");
		dao.setAccessible(true);
		dao.set(null, null);
	}

	@After
	public void stopServer() {
		// Tests may call stopServer and startServer themselves. startServer replaces the field, so
		// this stops the latest server.
		if (server != null) {
			// A delay of 0 stops at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** Launches the app and waits for the home screen's books. */
	protected static HomeTabPagerScrollerFragmentActivity home() {
		Device.launch();
		// The splash comes first. The wait ends only when home is on top and its grid holds the
		// server's books.
		Device.until(() -> Device.top() instanceof HomeTabPagerScrollerFragmentActivity
				&& ((GridView) Device.top().findViewById(R.id.GridView)).getCount() > 0);
		return (HomeTabPagerScrollerFragmentActivity) Device.top();
	}

	/** Launches the app, taps the book at this place of home's grid and waits for its detail. */
	protected static HomeTabPagerScrollerFragmentActivity openBook(int position) {
		HomeTabPagerScrollerFragmentActivity home = home();
		GridView grid = (GridView) home.findViewById(R.id.GridView);
		// getChildAt counts visible children. It matches the adapter position only while the grid
		// is unscrolled.
		grid.performItemClick(grid.getChildAt(position), position, position);
		assertTrue(Device.until(() -> home.findViewById(R.id.detail_content) != null
				&& home.findViewById(R.id.detail_content).getVisibility() == View.VISIBLE));
		return home;
	}
}
