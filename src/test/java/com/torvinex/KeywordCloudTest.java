/*
 * Checks the keyword cloud on MainActivity: how a hot-list result fills the CloudTagManager, what
 * a tap on a keyword starts, how a horizontal fling replays the cloud with keywords flying in or
 * out, and that every show lays its keywords inside the cloud with no overlap. Most lists are fed
 * straight to onDownloadAndParseFinish with the key_topmovieurl tag; the last test uses the list
 * the stub sites supply. Because CloudTagManager keeps a show pending until it has a size and then
 * posts it, checks idle the main looper or poll with waitFor before reading keywordsShown.
 */
package com.torvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.torvinex.custom.MagneticLink;

@RunWith(RobolectricTestRunner.class)
public class KeywordCloudTest extends AppTestSupport {

	/**
	 * Tag passed with a keyword list so the activity handles it as the hot list.
	 */
	private static final String HOT_LIST = "key_topmovieurl";

	@Test
	public void hotListFillsTheCloudAndATapSearchesTheKeyword() throws Exception {
		final MainActivity activity = startMain().get();
		activity.onDownloadAndParseFinish(Arrays.asList("alpha", "beta"), HOT_LIST);
		// Polled because the first show may wait until the cloud has its size and is then posted
		// to the looper.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return keywordsShown(activity).size() == 2;
			}
		});
		assertEquals(Arrays.asList("alpha", "beta"), keywordsShown(activity));

		// The test expects the new list to replace the old one without idling: the cloud already
		// has its size, so go2Show shows at once and show removes the old views first.
		activity.onDownloadAndParseFinish(Arrays.asList("盗梦空间"), HOT_LIST);
		assertEquals(Arrays.asList("盗梦空间"), keywordsShown(activity));

		((ViewGroup) activity.findViewById(R.id.keywordsFlow)).getChildAt(0).performClick();
		// A tapped keyword is expected to open the result list at once, while the results come
		// later from the stub sites, hence the poll for two items.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.torrentListWrapper).getVisibility());
		final ListView list = (ListView) activity.findViewById(R.id.torrentlist);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		for (int i = 0; i < 2; i++)
			assertTrue(((MagneticLink) list.getAdapter().getItem(i)).title.contains("盗梦空间"));
	}

	@Test
	public void keywordsArrivingBeforeTheLayoutShowOnceTheCloudHasItsSize() throws Exception {
		// createMainWith only creates the activity, so the cloud has no size yet; waps.topmovieurl
		// is set empty so the cloud holds just the two keywords fed here.
		ActivityController<MainActivity> controller = createMainWith("waps.topmovieurl", "");
		MainActivity activity = controller.get();
		activity.onDownloadAndParseFinish(Arrays.asList("alpha", "beta"), HOT_LIST);
		// Nothing is shown yet because the cloud has no size; CloudTagManager keeps the requested
		// show pending in that case.
		assertTrue(keywordsShown(activity).isEmpty());
		controller.start().resume().visible();
		// Idling runs the show that onSizeChanged posted once layout gave the cloud its size.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("alpha", "beta"), keywordsShown(activity));
	}

	@Test
	public void aFlingFliesTheKeywordsInOrOutAndNeedsKeywords() throws Exception {
		// With waps.topmovieurl empty the cloud has no keywords, and a fling is then expected not
		// to be consumed.
		MainActivity empty = startMainWith("waps.topmovieurl", "").get();
		int width = empty.getWindow().getDecorView().getWidth();
		assertFalse(fling(empty, 10, width / 2));

		final MainActivity activity = startMain().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !keywordsShown(activity).isEmpty();
			}
		}));
		// checked before the looper runs the animations to their end
		activity.onDownloadAndParseFinish(Arrays.asList("阿凡达", "星际穿越", "The Matrix"), HOT_LIST);
		// Right after a new list the keywords are expected to fly out (-1); each consumed fling
		// then switches the direction.
		assertEquals(-1, flightDirection(activity));
		assertTrue(fling(activity, 10, width / 2));
		assertEquals(1, flightDirection(activity));
		// Both flings move right, yet the direction goes from 1 back to -1.
		assertTrue(fling(activity, width / 2, width - 10));
		assertEquals(-1, flightDirection(activity));
	}

	/**
	 * Native graphics mode measures text for real, so each keyword gets a real width and the width
	 * check below means something.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void everyShowPlacesAllStubKeywordsInsideTheCloudAndNoneOverAnother() throws Exception {
		final MainActivity activity = startMain().get();
		// Nine is the size of the stub sites' hot list; waiting for all of them avoids checking a
		// show that is still pending.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return keywordsShown(activity).size() == 9;
			}
		}));
		int width = activity.getWindow().getDecorView().getWidth();
		// Show 0 is the first one; shows 1 to 10 alternate between two flings, each of which must
		// be consumed.
		for (int show = 0; show <= 10; show++) {
			if (show > 0)
				assertTrue(show % 2 == 0 ? fling(activity, 10, width / 2)
						: fling(activity, width / 2, width - 10));
			// Idling lets the new views lay out so getLeft and the other edges reflect their
			// margins.
			ShadowLooper.idleMainLooper();
			ViewGroup cloud = (ViewGroup) activity.findViewById(R.id.keywordsFlow);
			// All nine must be placed every time, so freePlace must find a free spot within its 30
			// random tries for each keyword at this screen size; a keyword left out fails here.
			assertEquals(9, cloud.getChildCount());
			Rect inside = new Rect(0, 0, cloud.getWidth(), cloud.getHeight());
			for (int i = 0; i < cloud.getChildCount(); i++) {
				Rect place = placeOf(cloud.getChildAt(i));
				// A width above 10 px rules out a keyword that measured to almost nothing and
				// would fit anywhere.
				assertTrue(place.width() > 10 && inside.contains(place));
				for (int j = 0; j < i; j++)
					assertFalse(Rect.intersects(place, placeOf(cloud.getChildAt(j))));
			}
		}
	}

	private static Rect placeOf(View keyword) {
		return new Rect(keyword.getLeft(), keyword.getTop(), keyword.getRight(), keyword.getBottom());
	}

	/**
	 * Sends five touch events, DOWN, three MOVEs and UP, 10 ms apart at y=200, with x stepping
	 * evenly, e.g. from 10 to 240 it gives 10, 67.5, 125, 182.5 and 240. Returns whether the final
	 * UP was consumed.
	 */
	private static boolean fling(MainActivity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		boolean consumed = false;
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			consumed = activity.onTouchEvent(MotionEvent.obtain(t, t + i * 10, action,
					fromX + (toX - fromX) * i / 4, 200, 0));
		}
		return consumed;
	}

	/**
	 * 1 when every keyword starts its flight farther from the centre than its place (flying in),
	 * -1 when every one starts nearer (flying out from the centre).
	 */
	private static int flightDirection(MainActivity activity) {
		ViewGroup cloud = (ViewGroup) activity.findViewById(R.id.keywordsFlow);
		int in = 0;
		int out = 0;
		for (int i = 0; i < cloud.getChildCount(); i++) {
			View keyword = cloud.getChildAt(i);
			FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) keyword.getLayoutParams();
			// The keyword centre's horizontal offset from the cloud centre, computed the way
			// CloudTagManager computes dx, with integer halves.
			float offset = place.leftMargin + place.width / 2 - cloud.getWidth() / 2;
			AnimationSet flight = (AnimationSet) keyword.getAnimation();
			// initialize must run before getTransformation so the set resolves its sizes; start
			// time 0 read at time 0 gives the first frame of the flight.
			flight.initialize(place.width, place.height, cloud.getWidth(), cloud.getHeight());
			// Index 0 is the TranslateAnimation, the first animation CloudTagManager adds to the
			// set.
			Animation move = flight.getAnimations().get(0);
			move.setStartTime(0);
			Transformation start = new Transformation();
			move.getTransformation(0, start);
			float[] values = new float[9];
			start.getMatrix().getValues(values);
			// The starting X translation is +dx when flying in and -dx when flying out, so its
			// sign against the offset tells the direction: offset 100 with shift 100 counts as in,
			// shift -100 as out.
			float shift = values[Matrix.MTRANS_X];
			// Keywords within 2 px of the centre are skipped, since their shift is too small to
			// tell the two cases apart.
			if (Math.abs(offset) > 2 && shift * offset > 0)
				in++;
			else if (Math.abs(offset) > 2)
				out++;
		}
		// Mixed results, or none counted, give 0, which matches neither expected direction.
		return in > 0 && out == 0 ? 1 : out > 0 && in == 0 ? -1 : 0;
	}
}
