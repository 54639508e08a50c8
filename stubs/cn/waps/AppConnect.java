package cn.waps;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the offer-wall SDK's AppConnect, which cannot be had here. The remote config is read
 * from the system properties "waps.&lt;key&gt;"; the points balance is one number for the process,
 * starting at 0; the SDK's own feedback and update screens are plain dialogs. Answers come later on
 * the main thread, as the real service answers after a round trip.
 */
public class AppConnect {

	private static AppConnect instance;

	private static int points = 0;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	public void getConfig(String key, String defaultValue, final AppListener listener) {
		final String value = System.getProperty("waps." + key, defaultValue);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetConfig(value);
			}
		});
	}

	public void getPoints(final UpdatePointsNotifier notifier) {
		final int total = points;
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifier.getUpdatePoints("金币", total);
			}
		});
	}

	public void spendPoints(int amount) {
		points -= amount;
	}

	public void awardPoints(int amount, UpdatePointsNotifier notifier) {
		points += amount;
		getPoints(notifier);
	}

	public void showFeedback(Context context) {
		showDialog(context, "意见反馈");
	}

	public void checkUpdate(Context context) {
		showDialog(context, "检查更新");
	}

	private void showDialog(Context context, String title) {
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage("积分墙SDK的替身：" + title).setPositiveButton("确定", null).show();
	}

	public void close() {
		instance = null;
	}
}
