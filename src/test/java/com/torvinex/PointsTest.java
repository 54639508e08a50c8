package com.torvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.waps.AppConnect;
import sites.StubSites;

/**
 * Searching by typing, and what it costs.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends AppTestSupport {

	private MainActivity activity;

	private void typeSearch(String query) {
		click(activity, R.id.btn_search);
		((SearchView) activity.findViewById(R.id.searchBar)).setQuery(query, true);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void withoutPointsTheSearchIsBlockedAndTheCoinScreenOffered() throws Exception {
		activity = startMain().get();
		int requests = StubSites.requests().size();
		typeSearch("阿凡达");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_msg_notenoughpoint),
				shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.torrentListWrapper).getVisibility());
		assertEquals(requests, StubSites.requests().size());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(CoinActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPointPaysForOneSearch() throws Exception {
		activity = startMain().get();
		AppConnect.getInstance(activity).awardPoints(1, activity);
		ShadowLooper.idleMainLooper();
		typeSearch("阿凡达");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.torrentListWrapper).getVisibility());
		assertEquals(0, MainActivity.totalPoint);
		AppConnect.getInstance(activity).getPoints(activity);
		ShadowLooper.idleMainLooper();
		assertEquals(0, MainActivity.totalPoint);
	}

	@Test
	public void freeSearchesTakeNoPoint() throws Exception {
		activity = startMainWith("waps.shouldfree", "1").get();
		typeSearch("阿凡达");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.torrentListWrapper).getVisibility());
		AppConnect.getInstance(activity).getPoints(activity);
		ShadowLooper.idleMainLooper();
		assertEquals(0, MainActivity.totalPoint);
	}
}
