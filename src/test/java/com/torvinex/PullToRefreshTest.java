/*
 * Checks that pulling the result list down at its top asks MainActivity for the next page, once
 * only, even when pulled twice before that page arrives.
 */
package com.torvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sites.StubSites;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest extends AppTestSupport {

	/**
	 * Drags at x=50 from y=5 to y=300 in four events 50 ms apart; the 295 px drag passes the 60 dp
	 * threshold at densities up to about 4.9, and the DOWN lands on a list scrolled to its top.
	 */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 5, 100, 200, 300 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 50, ys[i], 0));
		}
	}

	@Test
	public void pullingDownAtTheTopLoadsTheNextPageOnce() throws Exception {
		final MainActivity activity = startMain().get();
		final ListView list = (ListView) activity.findViewById(R.id.torrentlist);
		TextView keyword = new TextView(activity);
		keyword.setText("星际穿越");
		// onClick with a bare TextView searches its text the way a tapped keyword does.
		activity.onClick(keyword);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 10;
			}
		}));

		pull(list);
		// The second pull comes while refreshing is still true, so the list ignores it and only
		// one request for page 2 follows.
		pull(list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 12;
			}
		}));
		// finishDownloads waits out any download still queued, so a request from the second pull
		// would be recorded before the requests are read.
		finishDownloads();
		List<String> requests = StubSites.requests();
		assertTrue(requests.get(requests.size() - 1).endsWith("/currentPage/2"));
		assertTrue(requests.get(requests.size() - 2).endsWith("/currentPage/1"));
	}
}
