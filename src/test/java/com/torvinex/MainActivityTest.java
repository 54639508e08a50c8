/*
 * Checks MainActivity's launch state and the help screen it opens, with the stub sites running
 * through AppTestSupport.
 */
package com.torvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	@Test
	public void startsWithItsLayoutAndShowsHelpOnlyOnTheFirstRun() throws Exception {
		// The first start is expected to hide the action bar and open HelpActivity by itself; the
		// second activity in the same test must not, so the first-run state outlives the first
		// activity.
		MainActivity first = startMain().get();
		assertNotNull(first.findViewById(R.id.keywordsFlow));
		assertFalse(first.getActionBar().isShowing());
		Intent help = shadowOf(first).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

		MainActivity second = startMain().get();
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void helpButtonOpensTheHelpScreenWithItsText() throws Exception {
		MainActivity activity = startMain().get();
		// Drains the help intent from the first run so the next intent read is the one the button
		// started.
		shadowOf(activity).getNextStartedActivity();
		click(activity, R.id.btn_help);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		// The help layout's root is expected to be a scrolling container whose first child is the
		// help text, checked for a word it must contain.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content))
				.getChildAt(0);
		assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("积分"));
	}
}
