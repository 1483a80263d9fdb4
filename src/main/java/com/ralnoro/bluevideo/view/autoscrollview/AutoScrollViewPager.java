/*
 * Turns the pager one page per interval with a single Runnable posted on the view, going from the
 * last page back to the first. schedule removes any pending Runnable before posting, so at most
 * one is queued. A touch-down cancels the pending turn, and lifting or cancelling the touch starts
 * a full interval again; attaching reschedules and detaching cancels.
 */
package com.ralnoro.bluevideo.view.autoscrollview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that turns to the next page by itself every interval (back to the first after the
 * last). It pauses while touched and while off the window.
 */
public class AutoScrollViewPager extends ViewPager {

    private int interval;
    private boolean autoScroll;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With one page or fewer nothing turns, but the Runnable still reschedules itself.
            if (autoScroll && adapter != null && adapter.getCount() > 1) {
                int item = getCurrentItem() + 1;
                // The jump back to page 0 is not animated, so it doesn't slide across every page;
                // with 3 pages, item 3 becomes 0 without animation.
                setCurrentItem(item >= adapter.getCount() ? 0 : item, item < adapter.getCount());
            }
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the page every interval milliseconds. */
    public void startAutoScroll(int interval) {
        this.interval = interval;
        autoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(next);
    }

    private void schedule() {
        removeCallbacks(next);
        if (autoScroll && interval > 0) {
            postDelayed(next, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(next);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
