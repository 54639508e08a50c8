package com.torvinex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more items when it is pulled down from its top and
 * released. No header view is added, so item positions stay the adapter's.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * How far, in dp, the finger must be dragged down before a release refreshes.
	 */
	private static final int PULL_THRESHOLD = 60;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;

	private boolean refreshing = false;

	// where the pull started, or -1 when the list was not at its top
	private float startY = -1;

	private final float threshold;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold is kept in pixels: 60 dp at a density of 2 is a drag of more than 120 px.
		threshold = PULL_THRESHOLD * context.getResources().getDisplayMetrics().density;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefresh() {
		// Set before the listener runs, so another pull during the load is ignored until
		// onRefreshComplete.
		refreshing = true;
		if (onRefreshListener != null)
			onRefreshListener.onRefresh();
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only from a touch that lands while the list is at its top; -1 marks no
			// pull.
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list back to its top starts the pull from that point.
			if (startY < 0 && isAtTop())
				startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Also checks the top again on release, so scrolling down and back does not count as a
			// pull.
			if (startY >= 0 && !refreshing && isAtTop() && ev.getY() - startY > threshold)
				onRefresh();
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		}
		// Always passes the event on, so plain scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// An empty list counts as at its top; otherwise the first item must be shown with its top
		// edge not above the padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
