package com.torvinex;

import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part and no more. With the stub sites up it builds MainActivity as
 * Android would, lets the remote config and the hot-keyword download finish, and prints what the
 * main screen shows. Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestSupport {

	@Test
	public void start() throws Exception {
		final MainActivity activity = startMain().get();
		// The keywords show up only after the config answer and the /buzz download arrive, so the
		// printout waits until the list is non-empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !keywordsShown(activity).isEmpty();
			}
		});
		System.out.println("== " + activity.getString(R.string.app_name) + " ==");
		for (int id : new int[] { R.id.btn_search, R.id.btn_coin, R.id.btn_help })
			System.out.print("[" + ((Button) activity.findViewById(id)).getText() + "] ");
		System.out.println();
		System.out.println(((TextView) activity.findViewById(R.id.tv_post)).getText());
		System.out.println("热门关键词: " + keywordsShown(activity));
	}
}
