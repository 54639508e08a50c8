/*
 * Checks how MainActivity uses the remote config values it reads from system properties: the post
 * text, the update check and the saved search path.
 */
package com.torvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends AppTestSupport {

	@Test
	public void postTextShowsAndTheSameVersionChecksNoUpdate() throws Exception {
		MainActivity activity = startMain().get();
		// The expected text is the property's own value, so the check holds for whatever waps.post
		// is set.
		assertEquals(System.getProperty("waps.post"),
				((TextView) activity.findViewById(R.id.tv_post)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anotherVersionChecksForAnUpdate() throws Exception {
		// A version code of 2 is treated as another version, so an update dialog is expected.
		startMainWith("waps.versioncode", "2");
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pathIsSavedWhenTheActivityIsDestroyed() throws Exception {
		// The path is written to preferences on destroy, so the whole lifecycle is run before
		// reading it.
		startMainWith("waps.path", "0").pause().stop().destroy();
		assertEquals(0, savedPath());
	}

	@Test
	public void anEmptyPathKeepsBTSpread() throws Exception {
		startMainWith("waps.path", "").pause().stop().destroy();
		// An empty waps.path is expected to save path 1 rather than nothing.
		assertEquals(1, savedPath());
	}

	private static int savedPath() {
		String prefs = RuntimeEnvironment.getApplication().getString(R.string.prefs_name);
		// The default of -1 tells an unsaved path apart from both 0 and 1.
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(prefs, Context.MODE_PRIVATE).getInt("path", -1);
	}
}
