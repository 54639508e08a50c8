package com.torvinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.torvinex.thirdpartcontrol.CloudTagManager;

import sites.StubSites;

/**
 * Runs each test with the stub sites up, so that no request leaves this machine.
 */
public abstract class AppTestSupport {

	/**
	 * Started before every test and stopped after it, even when the test fails.
	 */
	@Before
	public void startSites() throws Exception {
		StubSites.start();
	}

	@After
	public void stopSites() {
		StubSites.stop();
	}

	/**
	 * Lets the main looper run until the condition holds, for up to ten seconds.
	 */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 25 ms make the ten seconds.
		for (int i = 0; i < 400; i++) {
			// Runs the work posted to the main thread, which is where finished downloads report.
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return true;
			Thread.sleep(25);
		}
		return false;
	}

	/**
	 * Waits until the downloads started so far have reported: AsyncTask.execute runs them one
	 * after the other, so a task started now finishes after them.
	 */
	static void finishDownloads() throws Exception {
		// An array, so the anonymous task can set it.
		final boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				return null;
			}

			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		// The result is not checked; after ten seconds the test just goes on.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	static ActivityController<MainActivity> startMain() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		// Lets the work posted during setup run before the test looks at the screen.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * Creates MainActivity with one remote config value other than the default; onCreate asks
	 * for the config, so the value is restored right after.
	 */
	static ActivityController<MainActivity> createMainWith(String key, String value) {
		String before = System.getProperty(key);
		System.setProperty(key, value);
		try {
			// Only created, not started; the caller drives the rest of the life cycle.
			return Robolectric.buildActivity(MainActivity.class).create();
		} finally {
			System.setProperty(key, before);
		}
	}

	static ActivityController<MainActivity> startMainWith(String key, String value) {
		ActivityController<MainActivity> controller = createMainWith(key, value).start()
				.postCreate(null).resume().visible();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * Every child of the cloud is expected to be a TextView.
	 */
	static List<String> keywordsShown(Activity activity) {
		CloudTagManager cloud = (CloudTagManager) activity.findViewById(R.id.keywordsFlow);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < cloud.getChildCount(); i++)
			shown.add(((TextView) cloud.getChildAt(i)).getText().toString());
		return shown;
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Runs what the click handler posted before the caller checks the result.
		ShadowLooper.idleMainLooper();
	}

}
