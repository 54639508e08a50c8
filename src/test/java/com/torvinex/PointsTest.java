/*
 * Checks that a typed search costs a point: without points it is blocked and the coin screen
 * offered, one awarded point pays for one search, and with waps.shouldfree set to 1 a search costs
 * nothing. Points go through AppConnect, and the tests read MainActivity.totalPoint again after
 * asking AppConnect for the balance.
 */
package com.torvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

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

	/**
	 * Set by each test before typeSearch, which reads it.
	 */
	private MainActivity activity;

	/**
	 * Types the query into the field that has focus after 搜索 and submits it with the search key.
	 */
	private void typeSearch(String query) {
		// The field is found through focus rather than an id, so btn_search must leave a text
		// field focused inside searchBar.
		click(activity, R.id.btn_search);
		View focused = activity.findViewById(R.id.searchBar).findFocus();
		assertTrue(focused instanceof TextView);
		TextView field = (TextView) focused;
		field.setText(query);
		// IME_ACTION_SEARCH is the keyboard's search action, which submits the typed query.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void withoutPointsTheSearchIsBlockedAndTheCoinScreenOffered() throws Exception {
		activity = startMain().get();
		// Request count before the search; the same count afterwards shows no request was made for
		// the blocked search.
		int requests = StubSites.requests().size();
		typeSearch("阿凡达");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_msg_notenoughpoint),
				shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.torrentListWrapper).getVisibility());
		assertEquals(requests, StubSites.requests().size());

		// The dialog's negative button is the one expected to open CoinActivity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(CoinActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPointPaysForOneSearch() throws Exception {
		activity = startMain().get();
		// Exactly one point is given before searching, so the search spends the last one.
		AppConnect.getInstance(activity).awardPoints(1, activity);
		ShadowLooper.idleMainLooper();
		typeSearch("阿凡达");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.torrentListWrapper).getVisibility());
		// totalPoint is 0 right after the search and still 0 once AppConnect reports the balance
		// again, so the point was spent through AppConnect and not only in the local count.
		assertEquals(0, MainActivity.totalPoint);
		AppConnect.getInstance(activity).getPoints(activity);
		ShadowLooper.idleMainLooper();
		assertEquals(0, MainActivity.totalPoint);
	}

	@Test
	public void freeSearchesTakeNoPoint() throws Exception {
		// waps.shouldfree=1 is set only while the activity is created; no point is awarded, yet
		// the search must go through and the balance stay 0.
		activity = startMainWith("waps.shouldfree", "1").get();
		typeSearch("阿凡达");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.torrentListWrapper).getVisibility());
		AppConnect.getInstance(activity).getPoints(activity);
		ShadowLooper.idleMainLooper();
		assertEquals(0, MainActivity.totalPoint);
	}
}
