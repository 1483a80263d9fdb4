// Stand-in for Handmark pull-to-refresh (com.handmark.pulltorefresh.library), no registry serves it:
// a vertical LinearLayout holding the refreshable view. Dragging down past a threshold while that view
// is at its top (when the mode allows PULL_FROM_START), or calling setRefreshing(), shows a small
// "refreshing" indicator and calls OnRefreshListener.onRefresh(this); onRefreshComplete() hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        /**
         * This stub has only two modes; the library's Mode also offers PULL_FROM_END, BOTH and
         * MANUAL_REFRESH_ONLY, so a pull from the bottom never starts a refresh here.
         */
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * These labels are fixed here, while the library reads them from string resources and lets
     * callers change them through the loading-layout proxy's setPullLabel, setReleaseLabel and
     * setRefreshingLabel; this stub offers only setLastUpdatedLabel.
     */
    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新…";

    private final T refreshableView;
    private final FrameLayout refreshableWrapper;
    private final LoadingLayout indicator;
    private final int touchSlop;
    private final float pullThreshold;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean overScrollEnabled = true;

    private boolean tracking;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
        indicator = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableWrapper = new FrameLayout(context);
        refreshableWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addIndicator(indicator);
        addView(refreshableWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Creates the view that this layout makes refreshable. Runs inside the base constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Places the indicator; by default above the refreshable view. Runs inside the base constructor. */
    protected void addIndicator(View indicatorView) {
        addView(indicatorView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    /** True when the refreshable view shows its very top, so a pull down may start. */
    protected boolean isReadyForPullStart() {
        return !refreshableView.canScrollVertically(-1);
    }

    /** The frame around the refreshable view, where an empty view goes. */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableWrapper;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Returns the one concrete indicator, whereas the library returns an ILoadingLayout proxy that
     * may cover both its header and footer layouts.
     */
    public final LoadingLayout getLoadingLayoutProxy() {
        return indicator;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    /** Kept for the callers; this stand-in has no over-scroll animation. */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        overScrollEnabled = enabled;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the refreshing indicator and calls the refresh listener, as a pull down would. */
    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        indicator.show(TEXT_REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /** Hides the refreshing indicator. */
    public final void onRefreshComplete() {
        refreshing = false;
        indicator.hide();
    }

    private boolean pullAllowed() {
        return mode == Mode.PULL_FROM_START && !refreshing && isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullAllowed()) {
            tracking = false;
            dragging = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = isReadyForPullStart();
                dragging = false;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging && event.getY() - downY > touchSlop && isReadyForPullStart()) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty list).
                if (!pullAllowed() || !isReadyForPullStart()) {
                    return false;
                }
                tracking = true;
                dragging = false;
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                float distance = event.getY() - downY;
                if (!dragging && distance > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    indicator.show(distance >= pullThreshold ? TEXT_RELEASE : TEXT_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                boolean pulledFar = dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getY() - downY >= pullThreshold;
                tracking = false;
                dragging = false;
                if (pulledFar) {
                    setRefreshing();
                } else if (!refreshing) {
                    indicator.hide();
                }
                return true;
            default:
                return tracking;
        }
    }

    /** The indicator: a state line and an optional "last updated" line, hidden while idle. */
    public static class LoadingLayout extends FrameLayout {
        private final LinearLayout content;
        private final TextView stateText;
        private final TextView lastUpdatedText;

        LoadingLayout(Context context) {
            super(context);
            content = new LinearLayout(context);
            content.setOrientation(VERTICAL);
            content.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            content.setPadding(pad, pad, pad, pad);
            stateText = new TextView(context);
            stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            lastUpdatedText = new TextView(context);
            lastUpdatedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            lastUpdatedText.setVisibility(GONE);
            content.addView(stateText);
            content.addView(lastUpdatedText);
            content.setVisibility(GONE);
            addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedText.setText(label);
            lastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }

        /**
         * The indicator just turns visible, with no scrolling of the header into view as the
         * library does while pulling and refreshing.
         */
        void show(CharSequence state) {
            stateText.setText(state);
            content.setVisibility(VISIBLE);
        }

        void hide() {
            content.setVisibility(GONE);
        }
    }
}
