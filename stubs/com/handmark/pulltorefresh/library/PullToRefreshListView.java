// Stand-in for Handmark pull-to-refresh (com.handmark.pulltorefresh.library), no registry serves it:
// a refreshable ListView. The refresh indicator is the ListView's one header row, so the rows of the
// adapter arrive at item clicks with positions one higher than their index, as the callers expect.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected void addIndicator(View indicatorView) {
        // A frame that stays in the list while the indicator inside it is hidden.
        FrameLayout header = new FrameLayout(getContext());
        header.addView(indicatorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        getRefreshableView().addHeaderView(header, null, false);
    }
}
