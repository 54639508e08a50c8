/*
 * Runs searches end to end against the stub sites: the hot list in the cloud, result pages for
 * both search paths, search intents, paging, back navigation, keyboard changes and the three ways
 * to open a result. Most tests first wait in startWithHotList until all nine hot keywords show,
 * then tap one, poll the list adapter with waitForResults and check the requests StubSites
 * recorded. The activity and list fields are shared by the helpers, so each test sets them,
 * through startWithHotList or directly, before the other helpers run.
 */
package com.torvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.torvinex.custom.MagneticLink;

import sites.StubSites;

/**
 * Searches end to end, through the app's own download and parsers and the stub sites.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

	/**
	 * The nine keywords the stub sites' hot list is expected to return; only their presence is
	 * checked, not their order.
	 */
	private static final String[] HOT_LIST = { "星际穿越", "流浪地球", "盗梦空间", "阿凡达", "复仇者联盟",
			"霸王别姬", "让子弹飞", "千与千寻", "The Matrix" };

	private MainActivity activity;
	private ListView list;

	private MainActivity startWithHotList() throws Exception {
		return startWithHotList(startMain());
	}

	/**
	 * Takes a controller so a test can start the activity with a config value first, as the path 0
	 * test does with waps.path.
	 */
	private MainActivity startWithHotList(ActivityController<MainActivity> controller)
			throws Exception {
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.torrentlist);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return keywordsShown(activity).size() == HOT_LIST.length;
			}
		}));
		return activity;
	}

	/**
	 * Clicks each cloud view whose text equals keyword; a keyword not shown clicks nothing and the
	 * test then fails on its results.
	 */
	private void tapKeyword(String keyword) {
		ViewGroup cloud = (ViewGroup) activity.findViewById(R.id.keywordsFlow);
		for (int i = 0; i < cloud.getChildCount(); i++) {
			if (((TextView) cloud.getChildAt(i)).getText().toString().equals(keyword))
				cloud.getChildAt(i).performClick();
		}
	}

	/**
	 * Polls until the adapter holds count items but ignores a timeout; the assertEquals afterwards
	 * then fails with the count actually reached.
	 */
	private List<MagneticLink> waitForResults(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
		List<MagneticLink> results = new ArrayList<MagneticLink>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			results.add((MagneticLink) list.getAdapter().getItem(i));
		assertEquals(count, results.size());
		return results;
	}

	/**
	 * The path of the most recent request StubSites recorded.
	 */
	private String lastRequest() {
		List<String> requests = StubSites.requests();
		return requests.get(requests.size() - 1);
	}

	@Test
	public void hotKeywordsFromTheSiteFillTheCloud() throws Exception {
		startWithHotList();
		List<String> shown = keywordsShown(activity);
		for (String keyword : HOT_LIST)
			assertTrue(shown.contains(keyword));
	}

	@Test
	public void tappedKeywordListsBTSpreadResultsAsMagnetLinks() throws Exception {
		startWithHotList();
		tapKeyword("星际穿越");
		// Page 1 for this keyword holds ten results, each title containing the keyword and each
		// link a magnet URI with a 40-character uppercase hex hash.
		List<MagneticLink> results = waitForResults(10);
		// The default path requests /search/; path 0 below requests /s/ instead.
		assertTrue(lastRequest().startsWith("/search/"));
		assertTrue(lastRequest().endsWith("/currentPage/1"));
		for (MagneticLink result : results) {
			assertTrue(result.title.contains("星际穿越"));
			assertTrue(result.link.matches("magnet:\\?xt=urn:btih:[0-9A-F]{40}"));
		}
	}

	@Test
	public void pathZeroSearchesStoreTorrent() throws Exception {
		// waps.path=0 switches the search to the /s/ site, which returns two results for this
		// keyword.
		startWithHotList(startMainWith("waps.path", "0"));
		tapKeyword("盗梦空间");
		List<MagneticLink> results = waitForResults(2);
		assertTrue(lastRequest().startsWith("/s/"));
		assertTrue(results.get(0).link.matches("magnet:\\?xt=urn:btih:[0-9A-F]{40}"));
	}

	@Test
	public void searchIntentSearchesItsQuery() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.torrentlist);
		Intent search = new Intent(Intent.ACTION_SEARCH);
		search.putExtra(SearchManager.QUERY, "the matrix");
		// newIntent delivers ACTION_SEARCH to the running activity; the query is lowercase while
		// the three titles start with The Matrix.
		controller.newIntent(search);
		List<MagneticLink> results = waitForResults(3);
		for (MagneticLink result : results)
			assertTrue(result.title.startsWith("The Matrix"));
	}

	@Test
	public void keywordTappedWithoutNetworkOnlyToasts() throws Exception {
		startWithHotList();
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cut only after the hot list has loaded, so the tap itself is what sees no
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		tapKeyword("阿凡达");
		assertEquals(activity.getString(R.string.toast_networkunconnected),
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.torrentListWrapper).getVisibility());
	}

	@Test
	public void nextPageAppendsAndAPagePastTheLastIsAskedForAgain() throws Exception {
		startWithHotList();
		tapKeyword("星际穿越");
		waitForResults(10);
		// onRefresh is the pull-to-refresh callback; page 2 adds two results to the ten.
		activity.onRefresh();
		List<MagneticLink> results = waitForResults(12);
		assertTrue(lastRequest().endsWith("/currentPage/2"));

		// Page 3 is past the last page: it is requested, but the list keeps the same twelve
		// results.
		activity.onRefresh();
		finishDownloads();
		assertTrue(lastRequest().endsWith("/currentPage/3"));
		assertEquals(results, waitForResults(12));
		// Asked again, page 3 is requested once more, so a page with no results does not move the
		// page counter on: the last two requests are both page 3.
		activity.onRefresh();
		finishDownloads();
		List<String> requests = StubSites.requests();
		assertTrue(requests.get(requests.size() - 2).endsWith("/currentPage/3"));
		assertTrue(lastRequest().endsWith("/currentPage/3"));
	}

	@Test
	public void backLeavesSearchThenTheActivity() throws Exception {
		startWithHotList();
		tapKeyword("阿凡达");
		waitForResults(3);
		// The first back clears the results, hides the list and shows the cloud again without
		// finishing.
		activity.onBackPressed();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.torrentListWrapper).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.keywordsFlow).getVisibility());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hidingTheHardKeyboardResetsOnlyTheDefaultScreen() throws Exception {
		startWithHotList();
		// A copy of the current configuration with only the hard keyboard marked hidden.
		Configuration hidden = new Configuration(activity.getResources().getConfiguration());
		hidden.keyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		tapKeyword("阿凡达");
		waitForResults(3);
		// While results are shown a hidden keyboard changes nothing.
		activity.onConfigurationChanged(hidden);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.torrentListWrapper).getVisibility());

		// searchBar is made visible before and again after back, so that on the default screen the
		// configuration change has a visible bar to hide.
		activity.findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
		activity.onBackPressed();
		activity.findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
		activity.onConfigurationChanged(hidden);
		assertEquals(View.GONE, activity.findViewById(R.id.searchBar).getVisibility());
	}

	/**
	 * Searches a keyword with three results, picks the opening mode with radio and clicks row 0; a
	 * null view with id 0 still reaches the item listener at position 0. Returns that row for
	 * comparison.
	 */
	private MagneticLink openFirstResult(int radio) throws Exception {
		startWithHotList();
		tapKeyword("流浪地球");
		MagneticLink first = waitForResults(3).get(0);
		click(activity, radio);
		list.performItemClick(null, 0, 0);
		return first;
	}

	@Test
	public void copyPutsTheMagnetLinkOnTheClipboard() throws Exception {
		MagneticLink first = openFirstResult(R.id.radio_copy);
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy mode puts the bare magnet link on the clipboard.
		assertEquals(first.link, clipboard.getText().toString());
	}

	@Test
	public void thunderAndCloudStartTheirIntents() throws Exception {
		MagneticLink first = openFirstResult(R.id.radio_thunder);
		// radio_thunder is expected to send ACTION_VIEW with the magnet link as its data.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(first.link, view.getDataString());

		click(activity, R.id.radio_cloud);
		list.performItemClick(null, 0, 0);
		Intent cloud = shadowOf(activity).getNextStartedActivity();
		// radio_cloud sends a custom action with the title and a one-item URL list as extras.
		assertEquals("com.xunlei.cloudplay.videoreceiver.action", cloud.getAction());
		assertEquals(first.title, cloud.getStringExtra("receive_title"));
		assertEquals(first.link, cloud.getStringArrayListExtra("receive_url_list").get(0));
	}

	@Test
	public void withNothingToOpenTheResultTheMarketIsOffered() throws Exception {
		// checkActivities makes an intent with no handler unresolved, so both players count as
		// missing while the market searches registered below resolve.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// One market search is registered per package name, so both install offers can be
		// followed.
		for (int pkg : new int[] { R.string.pkg_cloud, R.string.pkg_xunlei }) {
			ResolveInfo market = new ResolveInfo();
			market.activityInfo = new ActivityInfo();
			market.activityInfo.packageName = "market";
			market.activityInfo.name = "Market";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:"
							+ RuntimeEnvironment.getApplication().getString(pkg))), market);
		}
		// With nothing to handle the cloud intent, the install offer for the cloud package is
		// expected.
		openFirstResult(R.id.radio_cloud);
		assertMarketOffered(R.string.alert_msg_installcloud, R.string.pkg_cloud);
		click(activity, R.id.radio_thunder);
		list.performItemClick(null, 0, 0);
		assertMarketOffered(R.string.alert_msg_installxunlei, R.string.pkg_xunlei);
	}

	/**
	 * Checks the latest dialog's message, presses its negative button and expects a market search
	 * for pkg; the reset afterwards makes the next call see only the next dialog.
	 */
	private void assertMarketOffered(int message, int pkg) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://search?q=pname:" + activity.getString(pkg), market.getDataString());
		ShadowAlertDialog.reset();
	}
}
