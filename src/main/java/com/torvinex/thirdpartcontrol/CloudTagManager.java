package com.torvinex.thirdpartcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A cloud of keywords spread over the view, which fly in toward the centre or out from it.
 */
public class CloudTagManager extends FrameLayout {

	// go2Show(1) flies the keywords in; any other value flies them out
	private static final int ANIMATION_IN = 1;

	// random places tried for a keyword before it is left out of the show
	private static final int PLACE_TRIES = 30;

	private static final int[] COLORS = { Color.rgb(0x1e, 0x3a, 0x8a), Color.rgb(0xb9, 0x1c, 0x1c),
			Color.rgb(0x15, 0x65, 0x34), Color.rgb(0x6b, 0x21, 0xa8), Color.rgb(0x9a, 0x34, 0x12) };

	private long duration;

	private View.OnClickListener itemClickListener;

	private final List<String> keywords = new ArrayList<String>();

	// the animation asked for before the view had its size, shown once it has one
	private int pendingAnimation = 0;

	private final Random random = new Random();

	public CloudTagManager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void rubKeywords() {
		keywords.clear();
	}

	public void go2Show(int animType) {
		// Before the first layout there is no area to place keywords in, so the request waits for
		// onSizeChanged; only the latest request is kept.
		if (getWidth() == 0 || getHeight() == 0) {
			pendingAnimation = animType;
			return;
		}
		show(animType);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingAnimation != 0 && w > 0 && h > 0) {
			final int animType = pendingAnimation;
			// Cleared before posting, so a later size change does not play the same show again.
			pendingAnimation = 0;
			// views are not added in the middle of a layout pass
			post(new Runnable() {
				@Override
				public void run() {
					show(animType);
				}
			});
		}
	}

	private void show(int animType) {
		// Every show starts from an empty cloud, so a keyword left out last time gets another
		// chance.
		removeAllViews();
		int width = getWidth();
		int height = getHeight();
		List<Rect> taken = new ArrayList<Rect>();
		for (String keyword : keywords) {
			TextView tv = new TextView(getContext());
			tv.setText(keyword);
			// Text sizes run from 14 to 23 sp.
			tv.setTextSize(14 + random.nextInt(10));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setSingleLine(true);
			tv.setOnClickListener(itemClickListener);
			// AT_MOST keeps a keyword no larger than the cloud, so width - w and height - h in
			// freePlace are never negative.
			tv.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			int w = tv.getMeasuredWidth();
			int h = tv.getMeasuredHeight();
			// A keyword that finds no free place is left out, so fewer views than keywords can be
			// shown.
			Rect place = freePlace(taken, w, h, width, height);
			if (place == null)
				continue;
			taken.add(place);
			LayoutParams lp = new LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
			lp.leftMargin = place.left;
			lp.topMargin = place.top;
			addView(tv, lp);

			// the keyword's offset from the centre of the view
			float dx = lp.leftMargin + w / 2 - width / 2;
			float dy = lp.topMargin + h / 2 - height / 2;
			tv.startAnimation(animation(animType, dx, dy));
		}
	}

	/**
	 * A random place of w by h inside the view that meets none of the places taken, or null when
	 * the tries find none.
	 */
	private Rect freePlace(List<Rect> taken, int w, int h, int width, int height) {
		for (int i = 0; i < PLACE_TRIES; i++) {
			// The bound is width - w + 1, so left runs from 0 to width - w: a 100 px keyword in a
			// 400 px cloud gets 0 to 300.
			int left = random.nextInt(width - w + 1);
			int top = random.nextInt(height - h + 1);
			Rect place = new Rect(left, top, left + w, top + h);
			boolean free = true;
			for (Rect other : taken) {
				// Rect.intersects needs a real overlap, so places that only share an edge both
				// stay.
				if (Rect.intersects(place, other)) {
					free = false;
					break;
				}
			}
			if (free)
				return place;
		}
		return null;
	}

	/**
	 * Flying in, a keyword comes from beyond its place toward the centre and shrinks to its size;
	 * flying out, it leaves the centre and grows to its size.
	 */
	private Animation animation(int animType, float dx, float dy) {
		// true makes the three parts share one interpolator.
		AnimationSet set = new AnimationSet(true);
		float scale;
		if (animType == ANIMATION_IN) {
			// Starts offset by dx and dy from its place, which is farther from the centre, and
			// ends at its place.
			set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
			scale = 2f;
		} else {
			// Starts offset by -dx and -dy, which puts its centre on the cloud's centre.
			set.addAnimation(new TranslateAnimation(-dx, 0, -dy, 0));
			scale = 0f;
		}
		// Scaled about the keyword's own centre, so it grows or shrinks in place.
		set.addAnimation(new ScaleAnimation(scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		// The one duration applies to translation, scale and fade alike.
		set.setDuration(duration);
		return set;
	}
}
