/*
 * Drives CoinActivity directly through its payment and points callbacks and checks the text it
 * shows in tv_cointrace. Each test builds a fresh activity with start(), which runs setup and then
 * idles the main looper, so work posted during creation has run before any assertion. Expected
 * balances come from the cointrace string resource formatted with a point count, so the tests hold
 * whatever that resource's wording is. Unlike the other test classes here it does not extend
 * AppTestSupport, so it starts no stub sites.
 */
package com.torvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.waps.AppConnect;

@RunWith(RobolectricTestRunner.class)
public class CoinActivityTest {

	private CoinActivity start() {
		CoinActivity activity = Robolectric.buildActivity(CoinActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Reads the balance or status text the activity last put in tv_cointrace.
	 */
	private static String shown(CoinActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_cointrace)).getText().toString();
	}

	/**
	 * Formats the cointrace resource with points, e.g. 5 for the balance expected after a
	 * five-point payment, so the resource must hold one integer placeholder for String.format.
	 */
	private static String balance(CoinActivity activity, int points) {
		return String.format(activity.getString(R.string.cointrace), points);
	}

	@Test
	public void showsTheBalanceAndAPaymentAwardsThePoints() {
		CoinActivity activity = start();
		assertEquals(balance(activity, 0), shown(activity));

		// buyPoint is set before onPayFinish because the test expects the awarded amount to come
		// from it; here 5, matching the 5f price passed in.
		activity.buyPoint = 5;
		activity.onPayFinish(activity, "1", 0, "支付成功", 0, 5f, "5金币");
		ShadowLooper.idleMainLooper();
		try {
			assertEquals(balance(activity, 5), shown(activity));
		} finally {
			// The points are spent again in finally so the 5 awarded here do not carry into later
			// tests that expect a balance of 0, even when the assertion fails.
			AppConnect.getInstance(activity).spendPoints(5);
		}
	}

	@Test
	public void anUnpaidPaymentOnlyToasts() {
		CoinActivity activity = start();
		activity.buyPoint = 5;
		// A status of -1 instead of 0 is the unpaid case: its message is expected as a toast, and
		// the balance stays at 0.
		activity.onPayFinish(activity, "1", -1, "未支付", 0, 5f, "5金币");
		ShadowLooper.idleMainLooper();
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertEquals(balance(activity, 0), shown(activity));
	}

	@Test
	public void failuresAskAgainFourTimesThenShowTheFailure() {
		CoinActivity activity = start();
		((TextView) activity.findViewById(R.id.tv_cointrace)).setText("");
		// The text was cleared first, so seeing the balance again proves this failure asked for
		// the points again rather than leaving old text in place.
		activity.getUpdatePointsFailed("timeout");
		ShadowLooper.idleMainLooper();
		assertEquals(balance(activity, 0), shown(activity));

		// After the first failure and four more, still without idling the looper, the balance is
		// still shown; only the sixth failure in a row is expected to show the failure text.
		for (int i = 0; i < 4; i++)
			activity.getUpdatePointsFailed("timeout");
		assertEquals(balance(activity, 0), shown(activity));
		activity.getUpdatePointsFailed("timeout");
		assertEquals("获取金币信息失败", shown(activity));
	}

	@Test
	public void withoutNetworkItAsksToReconnect() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity see no connection, so start() is expected to
		// show the reconnect message instead of a balance.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("网络未连接，连接后请重新进入该界面", shown(start()));
	}

	@Test
	public void feedbackButtonOpensTheFeedback() {
		CoinActivity activity = start();
		// performClick runs the listener synchronously, so the feedback dialog is expected to
		// exist right after, without idling the looper.
		activity.findViewById(R.id.btn_feedback).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
