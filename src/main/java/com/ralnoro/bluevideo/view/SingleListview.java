/*
 * Sets a ListView's layout height to the sum of its rows, each measured from the adapter, plus
 * dividers and padding, so the list needs no scrolling of its own. All the work is done in the
 * constructor; without an adapter nothing changes.
 */
package com.ralnoro.bluevideo.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives a ListView that sits inside another list the height of all its rows, so it shows every
 * row without scrolling on its own. Call it after the adapter has its data.
 */
public class SingleListview {

    public SingleListview(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured at the list's own width once it is laid out, otherwise at no more than
        // the screen width.
        int width = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(listView.getResources().getDisplayMetrics().widthPixels,
                        View.MeasureSpec.AT_MOST);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // Rows that come without layout params get full width and a wrapped height.
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(width, unspecified);
            height += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: 4 rows of 50 px, a 1 px divider and 10 px of padding at
        // top and bottom give 200 + 3 + 20 = 223.
        height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        height += listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
    }
}
