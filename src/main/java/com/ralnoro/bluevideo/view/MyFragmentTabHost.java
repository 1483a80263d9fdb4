package com.ralnoro.bluevideo.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 * The home screen's tab host. There are more tabs than fit a narrow screen, so the layout may put
 * the TabWidget in a HorizontalScrollView; switching tabs (also from code) then scrolls the
 * current tab's indicator into view.
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the tab. A host that leaves the indicator outside the TabWidget (Robolectric's does) gets
     * it moved into the TabWidget, where it shows in the tab bar and its tap switches tabs.
     */
    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        int children = getChildCount();
        super.addTab(tabSpec, clss, args);
        if (getChildCount() > children && getTabWidget() != null) {
            View indicator = getChildAt(getChildCount() - 1);
            removeView(indicator);
            indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            getTabWidget().addView(indicator);
        }
    }

    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);
        final TabWidget tabWidget = getTabWidget();
        if (tabWidget != null) {
            tabWidget.setCurrentTab(getCurrentTab());
        }
        if (tabWidget == null || !(tabWidget.getParent() instanceof HorizontalScrollView)) {
            return;
        }
        final HorizontalScrollView scroller = (HorizontalScrollView) tabWidget.getParent();
        scroller.post(new Runnable() {
            @Override
            public void run() {
                int current = getCurrentTab();
                if (current < 0 || current >= tabWidget.getTabCount()) {
                    return;
                }
                View tab = tabWidget.getChildTabViewAt(current);
                if (tab == null || scroller.getWidth() == 0) {
                    return;
                }
                int left = tab.getLeft() + tabWidget.getLeft();
                int right = tab.getRight() + tabWidget.getLeft();
                int scrollX = scroller.getScrollX();
                if (left < scrollX) {
                    scroller.smoothScrollTo(left, 0);
                } else if (right > scrollX + scroller.getWidth()) {
                    scroller.smoothScrollTo(right - scroller.getWidth(), 0);
                }
            }
        });
    }
}
