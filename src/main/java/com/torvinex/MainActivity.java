/*
 * Main screen that switches between a default mode and a search mode. Default mode shows a keyword
 * cloud and a post text; search mode shows a pull-to-refresh list of magnet links. initWaps reads
 * remote config values asynchronously: a hot-movie URL whose parsed keywords fill the cloud, a
 * free flag, a version code that triggers an update check, the post text, and which search source
 * to use. A query flows from onQueryTextSubmit (which checks and spends a point unless free)
 * through startSearch and search into onRefresh, which downloads one page with the parser for the
 * current source. Both download kinds report to onDownloadAndParseFinish and are told apart by
 * their key string.
 */
package com.torvinex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import cn.waps.AppConnect;
import cn.waps.AppListener;
import cn.waps.UpdatePointsNotifier;

import com.torvinex.custom.BTSpread;
import com.torvinex.custom.DownloadXmlTask;
import com.torvinex.custom.DownloadXmlTaskListener;
import com.torvinex.custom.MagneticLink;
import com.torvinex.custom.MyXMLParser;
import com.torvinex.custom.PullToRefreshListView;
import com.torvinex.custom.StoreTorrent;
import com.torvinex.custom.TopmoviewParser;
import com.torvinex.custom.Utility;
import com.torvinex.thirdpartcontrol.CloudTagManager;
import com.wanpu.pay.PayConnect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener,
		DownloadXmlTaskListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener,
		PullToRefreshListView.OnRefreshListener, UpdatePointsNotifier {

	private SearchView searchView;

	private PullToRefreshListView torrentList;

	private SharedPreferences prefs;

	private CloudTagManager keywordsFlow;

	private String topmovieurl;

	private String[] keyWords;

	/**
	 * Backing list of the ArrayAdapter. Items are appended page by page and cleared on a new
	 * search or when leaving search mode, and each change is followed by notifyDataSetChanged.
	 */
	private LinkedList<MagneticLink> mListItems;

	private GestureDetector gestureDetector;

	/**
	 * The running search download, or null. It is set in onRefresh and cleared when its results
	 * arrive or when a search is restarted or stopped.
	 */
	private DownloadXmlTask torrentRefreshTask;

	private ArrayAdapter<MagneticLink> adapter;

	private View torrentListWrapper;

	private final String key_searchtorrent = "key_searchtorrent";
	private final String key_topmovie = "key_topmovieurl";
	private String keyword = "";
	/**
	 * Last page requested. search resets it to 0 so the first onRefresh increment asks for page 1.
	 */
	private int currentPage = 0;

	private int mode = 0;// 模式

	/**
	 * Selects the search source. A value equal to Path_BTSpread uses BTSpread, and any other value
	 * uses StoreTorrent.
	 */
	private int path = 0;

	private int openstyle = 0;

	/**
	 * Point balance cached from the last AppConnect callback. It starts at 100 until the first
	 * callback arrives and is decremented locally on each paid search.
	 */
	public static int totalPoint = 100;

	private boolean free = false;

	private final int Path_BTSpread = 1;
	private final int Path_StoreTorrent = 0;

	private final int SearchMode = 1;
	private final int DefaultMode = 0;

	private final int OpenInCloud = 0;
	private final int OpenInThunder = 1;
	private final int OpenWithCopy = 2;

	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getActionBar().hide();

		prefs = getSharedPreferences(getResources().getString(R.string.prefs_name),
				MODE_PRIVATE);
		// Touch events reach this detector only through onTouchEvent below, which handles fling
		// gestures for the keyword cloud.
		gestureDetector = new GestureDetector(new DefaultGestureDetector());

		keywordsFlow = (CloudTagManager) findViewById(R.id.keywordsFlow);
		keywordsFlow.setDuration(800l);
		keywordsFlow.setOnItemClickListener(this);

		mListItems = new LinkedList<MagneticLink>();

		searchView = (SearchView) findViewById(R.id.searchBar);
		searchView.setOnQueryTextListener(this);

		torrentList = (PullToRefreshListView) findViewById(R.id.torrentlist);

		adapter = new ArrayAdapter<MagneticLink>(this, android.R.layout.simple_list_item_1,
				mListItems);
		torrentList.setAdapter(adapter);
		torrentList.setOnItemClickListener(this);
		torrentList.setonRefreshListener(this);
		torrentListWrapper = findViewById(R.id.torrentListWrapper);

		initWaps();

		// BTSpread is the starting source; a numeric waps_path config value can replace it once
		// its callback arrives.
		path = Path_BTSpread;

		// The default of true means the help screen opens on the first launch only, because the
		// flag is written as false before the help activity starts.
		if (prefs.getBoolean("firstrun", true)) {
			// 更新首次运行标识，并启动帮助界面
			prefs.edit().putBoolean("firstrun", false).commit();
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);
		}
	}

	protected void onResume() {

		/**
		 * 获取金币
		 */
		AppConnect.getInstance(this).getPoints(this);
		super.onResume();
	}

	// 功能：初始化积分墙组件，并作相应的配置设置
	private void initWaps() {

		AppConnect.getInstance(this);

		PayConnect.getInstance(
				getResources().getString(R.string.APP_ID),
				getResources().getString(R.string.APP_PID), this);

		/**
		 * 获取积分墙配置信息 参数一：键名 参数二：变量名默认值 参数三：回调监听，调用设置变量值方法 接口说明：获取原先在网站设置的键值对，进行读取获取
		 */
		AppConnect.getInstance(this).getConfig("topmovieurl", "",
				new AppListener() {

					@Override
					public void onGetConfig(String v) {

						// An empty or null URL skips the download, so the keyword cloud stays
						// empty and fling gestures do nothing.
						topmovieurl = v;
						if (topmovieurl != null && topmovieurl.length() > 0) {

							new DownloadXmlTask(MainActivity.this,
									new TopmoviewParser(),
									key_topmovie,
									MainActivity.this).execute(topmovieurl);
						}

					}
				});
		/**
		 * 获取积分墙配置信息 参数一：键名 参数二：变量名默认值 参数三：回调监听，调用设置变量值方法 接口说明：获取原先在网站设置的键值对，进行读取获取
		 */
		AppConnect.getInstance(this).getConfig(
				getResources().getString(R.string.waps_shouldfree),
				"", new AppListener() {

					@Override
					public void onGetConfig(String v) {
						// Only the exact string "1" makes searches free; any other value,
						// including the empty default, makes each search cost a point.
						if (v.equals("1"))
							free = true;
						else
							free = false;

					}
				});
		// After this line free is true until a config callback assigns it.
		free = true;

		/**
		 * 获取积分墙配置信息 参数一：键名 参数二：变量名默认值 参数三：回调监听，调用设置变量值方法 接口说明：获取原先在网站设置的键值对，进行读取获取
		 */
		AppConnect.getInstance(this).getConfig(
				getResources().getString(R.string.waps_versioncode),
				"", new AppListener() {
					public void onGetConfig(String value) {
						// 获取当前APP版本号与网络参数中设定的版本号进行对比，不相同的话则进行版本更新
						String versioncode = String.valueOf(Utility
								.getVersionCode(MainActivity.this));
						Log.v("tmlog", "value:" + value + "versioncode:" + versioncode);
						// An update check runs only when a non-empty remote value differs from
						// this app's version code. For example, a remote value of "12" with a
						// local code of 11 triggers it, while an empty value does not.
						if (value != null && value.length() > 0
								&& value.equals(versioncode) == false)
							AppConnect.getInstance(MainActivity.this).checkUpdate(
									MainActivity.this);

					}
				});

		/**
		 * 获取积分墙配置信息 参数一：键名 参数二：变量名默认值 参数三：回调监听，调用设置变量值方法 接口说明：获取原先在网站设置的键值对，进行读取获取
		 */
		AppConnect.getInstance(this).getConfig(
				getResources().getString(R.string.waps_post), "", new AppListener() {

					@Override
					public void onGetConfig(String v) {
						TextView tv = (TextView) findViewById(R.id.tv_post);
						tv.setText(v);
					}
				});

		/**
		 * 获取积分墙配置信息 参数一：键名 参数二：变量名默认值 参数三：回调监听，调用设置变量值方法 接口说明：获取原先在网站设置的键值对，进行读取获取
		 */
		AppConnect.getInstance(this).getConfig(
				getResources().getString(R.string.waps_path), "", new AppListener() {

					@Override
					public void onGetConfig(String v) {
						// A value of 1 selects BTSpread in onRefresh; any other number selects
						// StoreTorrent. An empty or non-numeric value keeps the current source.
						if (v != null)
							try {
								path = Integer.parseInt(v);
							} catch (NumberFormatException e) {
							}

					}
				});

		// Fetches the balance once at startup; onResume also requests it on every return to the
		// screen.
		AppConnect.getInstance(this).getPoints(this);

	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only search intents start a search; an intent with a different action is ignored.
		if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			search(query);
		}
	}

	public void onBackPressed() {
		// While searching, Back returns to the keyword cloud instead of leaving the activity.
		if (mode == SearchMode) {
			stopSearch();
		} else
			super.onBackPressed();
	}

	protected void onDestroy() {
		// 退出时关闭积分墙和支付组件
		AppConnect.getInstance(this).close();
		PayConnect.getInstance(this).close();

		// Saves the last source selection under "path" when the activity is destroyed.
		prefs.edit().putInt("path", path).commit();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_search: {
			if (!Utility.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.toast_networkunconnected, 5).show();
				return;
			}
			// Enters search mode and shows the search box with the soft keyboard. The search
			// itself starts later, when a query is submitted.
			mode = SearchMode;
			searchView.setVisibility(View.VISIBLE);
			searchView.requestFocus();
			searchView.requestFocusFromTouch();

			v.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;

		}
		case R.id.btn_coin: {
			Intent coinIntent = new Intent(this, CoinActivity.class);
			startActivity(coinIntent);

			break;
		}
		case R.id.btn_help: {
			Intent helpIntent = new Intent(this, HelpActivity.class);
			startActivity(helpIntent);

			break;
		}
		case R.id.radio_cloud:
			openstyle = OpenInCloud;
			break;
		case R.id.radio_thunder:
			openstyle = OpenInThunder;
			break;
		case R.id.radio_copy:
			openstyle = OpenWithCopy;
			break;
		// Any view id not listed here is treated as a TextView, and its text is searched directly.
		// This path does not check or spend points as onQueryTextSubmit does.
		default: {
			if (!Utility.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.toast_networkunconnected, 5).show();
				return;
			}
			TextView tv = (TextView) v;
			startSearch(tv.getText().toString());
			break;
		}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return gestureDetector.onTouchEvent(event);
	}

	private class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@SuppressLint("NewApi")
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			// 比较滑动起止点到屏幕水平中线的距离，决定关键词飞入还是飞出
			float centerX = size.x / 2;
			// A positive value means the fling ended closer to the horizontal center than it
			// started. For example, with the center at 540, a start at x=100 (440 away) and an end
			// at x=500 (40 away) give 400, so the keywords fly in. Moving outward gives a negative
			// value and they fly out.
			float val = Math.abs(e1.getX() - centerX) - Math.abs(e2.getX() - centerX);
			boolean result = false;
			// The gesture is reported as handled only when keywords exist. Otherwise it returns
			// false and nothing animates.
			if (null != keyWords && keyWords.length > 0) {
				result = true;
				if (val >= 0)
					flyIn();
				else
					flyOut();

			}
			return result;
		}

	}

	private void search(String query) {

		// Stops and drops the previous page task first, so results for an old keyword are not
		// appended to the new list.
		if (torrentRefreshTask != null) {
			torrentRefreshTask.stop();
			torrentRefreshTask = null;
		}

		keyword = query;

		currentPage = 0;
		mListItems.clear();
		torrentList.onRefresh();

		searchView.clearFocus();

	}

	private void startSearch(String keyWord) {
		mode = SearchMode;

		torrentListWrapper.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_search).setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);
		keywordsFlow.setVisibility(View.GONE);
		findViewById(R.id.tv_post).setVisibility(View.GONE);

		// Focus is cleared here; search then clears the search box focus after the refresh is
		// triggered.
		torrentList.clearFocus();

		search(keyWord);
	}

	private void stopSearch() {
		mode = DefaultMode;

		if (searchView.hasFocus()) {
			searchView.clearFocus();
		}

		mListItems.clear();
		adapter.notifyDataSetChanged();
		torrentList.onRefreshComplete();

		findViewById(R.id.btn_search).setVisibility(View.VISIBLE);
		keywordsFlow.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_post).setVisibility(View.VISIBLE);
		searchView.setVisibility(View.GONE);
		torrentListWrapper.setVisibility(View.GONE);

		// The task is stopped after the list is cleared; its results would otherwise fill the
		// hidden list on the next search.
		if (torrentRefreshTask != null) {
			torrentRefreshTask.stop();
			torrentRefreshTask = null;
		}
	}

	@Override
	public void onDownloadAndParseFinish(List list, String key) {

		if (key.equals(key_searchtorrent)) {
			// Clearing the field marks that no search download is running.
			torrentRefreshTask = null;

			Log.v("tmlog", "key:" + key);

			if (null != list && list.size() > 0) {

				mListItems.addAll(list);

				adapter.notifyDataSetChanged();

				torrentList.onRefreshComplete();
			} else {
				// An empty or null page rolls the page counter back, so the next refresh asks for
				// the same page again. For example, if page 3 comes back empty, the counter
				// returns to 2 and the next pull requests page 3.
				currentPage--;

				adapter.notifyDataSetChanged();

				torrentList.onRefreshComplete();
			}
		} else if (key.equals(key_topmovie)) {
			if (null != list) {
				// The parsed list is copied into a String array, so its elements must be Strings
				// or toArray throws ArrayStoreException.
				keyWords = new String[list.size()];
				list.toArray(keyWords);
				// Old keywords are removed before the new set is fed in, and flyOut then animates
				// the fresh set.
				keywordsFlow.rubKeywords();
				feedKeywordsFlow(keywordsFlow, keyWords);
				flyOut();
			}
		}
	}

	private void flyIn() {

		if (keyWords == null || keyWords.length == 0)
			return;
		// go2Show is called with 1 for the fly-in animation and with 2 in flyOut, matching the
		// fling direction chosen in onFling.
		keywordsFlow.go2Show(1);
	}

	private void flyOut() {
		if (keyWords == null || keyWords.length == 0)
			return;
		keywordsFlow.go2Show(2);
	}

	private static void feedKeywordsFlow(CloudTagManager keywordsFlow, String[] arr) {
		for (int i = 0; i < arr.length; i++) {
			keywordsFlow.feedKeyword(arr[i]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The clicked position is used directly as an index into the backing list.
		final MagneticLink mlink = mListItems.get(position);
		final String title = mlink.title;
		final String src = mlink.link;

		switch (openstyle) {
		case OpenInCloud: {
			try {
				// Sends the title and a one-element URL list as extras to an external player
				// action. If no app handles the action, startActivity throws and the catch offers
				// to search the market for that package.
				Intent localIntent = new Intent(
						"com.xunlei.cloudplay.videoreceiver.action");
				Bundle localBundle = new Bundle();
				localBundle.putString("receive_title", title);
				ArrayList<String> localArrayList = new ArrayList<String>();
				localArrayList.add(src);
				localBundle.putStringArrayList("receive_url_list", localArrayList);
				localIntent.putExtras(localBundle);
				startActivity(localIntent);
			} catch (Exception e) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(
						R.string.alert_msg_installcloud));
				builder.setTitle("云播");
				builder.setPositiveButton("否", null);
				builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://search?q=pname:"
								+ MainActivity.this.getResources().getString(
										R.string.pkg_cloud));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						MainActivity.this.startActivity(intent);
					}
				});
				builder.create().show();

			}
			break;
		}

		case OpenInThunder: {
			try {
				Intent localIntent = new Intent();
				localIntent.setAction("android.intent.action.VIEW");
				// The magnet link itself is the VIEW intent's data, so any app registered for that
				// URI scheme can take it. If none is found, the user is offered the downloader's
				// market page.
				localIntent.setData(Uri.parse(src));
				startActivity(localIntent);
			} catch (Exception e) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(
						R.string.alert_msg_installxunlei));
				builder.setTitle("迅雷下载");
				builder.setPositiveButton("否", null);
				builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://search?q=pname:"
								+ MainActivity.this.getResources().getString(
										R.string.pkg_xunlei));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						MainActivity.this.startActivity(intent);
					}
				});
				builder.create().show();

			}
			break;
		}
		case OpenWithCopy: {
			Toast.makeText(this, "链接地址复制成功!", Toast.LENGTH_LONG).show();
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the raw link to the clipboard; the toast is shown first regardless.
			clipboard.setText(src);
			break;
		}

		}
	}

	@Override
	public void onRefresh() {

		try {
			// Do work to refresh the list here.
			currentPage++;
			keyword.replace(" ", "");

			Log.v("tmlog", "path:" + path);

			MyXMLParser myxmlparser = null;
			// The parser is chosen on every refresh, so a source change from the remote config
			// applies from the next page onward, even in the middle of a search.
			if (path == Path_BTSpread)
				myxmlparser = new BTSpread();
			else
				myxmlparser = new StoreTorrent();

			torrentRefreshTask = new DownloadXmlTask(MainActivity.this, myxmlparser,
					key_searchtorrent, this);

			// The keyword is URL-encoded as UTF-8 before the parser builds the page URL. UTF-8 is
			// always supported, so the catch below does not trigger for this charset.
			torrentRefreshTask.execute(myxmlparser.getURLString(
					URLEncoder.encode(keyword, "UTF-8"), currentPage));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.keyboardHidden) {
		case Configuration.HARDKEYBOARDHIDDEN_NO:

			break;
		// Hiding the hardware keyboard always drops search-box focus, but leaves search mode
		// untouched while a search is active.
		case Configuration.HARDKEYBOARDHIDDEN_YES:
			searchView.clearFocus();
			if (mode == DefaultMode)
				stopSearch();
			break;

		}
	}

	// 功能：积分墙全局变量，用于在用户按下搜索按钮时候扣取积分（当积分余额大于0的时候）
	@Override
	public void getUpdatePoints(String currencyName, int pointsTotal) {

		// Only caches the balance for the check in onQueryTextSubmit; the view is not updated
		// here.
		totalPoint = pointsTotal;

	}

	@Override
	public void getUpdatePointsFailed(String error) {
		Log.v("tmlog", "fail:" + error);

	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the default SearchView handling; searches start
		// only on submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// When searches are not free and the cached balance is below 1, the search is refused.
		// Search mode is closed and a dialog offers a way to the coin screen, with true returned
		// so the SearchView does nothing further.
		if (free == false) {
			if (totalPoint < 1) {

				stopSearch();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(
						R.string.alert_msg_notenoughpoint));
				builder.setTitle("积分不够了!");
				builder.setPositiveButton("知道了", null);
				builder.setNegativeButton("赚取积分", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent coinIntent = new Intent(MainActivity.this, CoinActivity.class);
						MainActivity.this.startActivity(coinIntent);
					}
				});
				builder.create().show();
				return true;
			}
		}
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		startSearch(query);
		// The point is spent only after the search starts. The local count drops at once so
		// repeated submits are checked before the server's balance comes back. For example, a
		// balance of 1 allows one search and then blocks the next.
		if (free == false) {
			totalPoint--;
			AppConnect.getInstance(this).spendPoints(1);
		}

		return true;
	}
}
