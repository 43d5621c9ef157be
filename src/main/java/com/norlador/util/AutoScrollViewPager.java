/*
 * Runs a self-reposting runnable on the view's own message queue to advance the pager by one page
 * per interval, wrapping at the end.
 */
package com.norlador.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A ViewPager that turns to the next page every interval once startAutoScroll is called. */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 1500;

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			// With zero or one page there is nothing to turn to, yet the runnable still reposts,
			// so scrolling resumes once a larger adapter is set.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// The modulo wraps around: with 3 pages, item 2 goes to item 0.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			}
			// The delay is read at each post, so a setInterval call takes effect from the next
			// turn.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Clearing any pending post first keeps repeated calls from stacking several loops that
		// would turn pages faster than the interval.
		removeCallbacks(nextPage);
		postDelayed(nextPage, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so a detached pager is not posting to itself forever.
		removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}
}
