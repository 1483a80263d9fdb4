/*
 * Builds one horizontal row from a BaseAdapter's views inside this scroll view and keeps one item
 * highlighted. setAdapter registers a DataSetObserver, so each adapter change rebuilds the row
 * through fillRow, which then re-applies the highlight to currentPosition, clamped to the new
 * size. setCurrentItem clears the highlight from the old and current positions, marks the new one
 * and scrolls it into view, waiting for layout if widths are still zero. A highlight sets the
 * item's selected state and colours the first TextView found depth-first.
 */
package com.ralnoro.bluevideo.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.bluevideo.R;

/**
 * The channel strip: one row of the adapter's views that scrolls sideways. A tap reports the
 * channel's position through OnItemClickListener.click; setCurrentItem marks the selected channel
 * (selected state, text in the theme colour) and scrolls it into view. The row is rebuilt when
 * the adapter reports a change.
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void click(int position);
    }

    /**
     * A HorizontalScrollView holds a single child, so every item goes into this row rather than
     * into the scroll view.
     */
    private final LinearLayout row;
    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Both positions are -1 while nothing is highlighted; setHighlighted ignores out-of-range
     * positions, so -1 does nothing.
     */
    private int oldPosition = -1;
    private int currentPosition = -1;
    /**
     * Taken from the first item with text in fillRow and never reset, so un-highlighting gives
     * every item that colour; while null, un-highlighting leaves the text colour unchanged.
     */
    private ColorStateList normalTextColor;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public NavigationHorizontalScrollView(Context context) {
        this(context, null);
    }

    public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistering the old adapter first keeps its later changes from rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Rebuilding here also empties the row when the adapter is null.
        fillRow();
    }

    private void fillRow() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is null, so each rebuild asks the adapter for new views and none are
            // recycled.
            View item = adapter.getView(i, null, row);
            // The loop index is copied into a final local so each listener reports its own
            // position.
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.click(position);
                    }
                }
            });
            TextView text = firstText(item);
            if (normalTextColor == null && text != null) {
                normalTextColor = text.getTextColors();
            }
            row.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // After the adapter shrinks, the highlight moves to the new last item: currentPosition 7
        // with 5 items becomes 4, and with 0 items becomes -1, so nothing is highlighted.
        if (currentPosition >= row.getChildCount()) {
            currentPosition = row.getChildCount() - 1;
        }
        if (currentPosition >= 0) {
            setHighlighted(currentPosition, true);
        }
    }

    /** Puts every channel's text back in its normal colour. */
    public void resetFirstTextColor() {
        for (int i = 0; i < row.getChildCount(); i++) {
            setHighlighted(i, false);
        }
    }

    /** The position highlighted before; setCurrentItem takes its highlight away. */
    public void setOldPosition(int position) {
        this.oldPosition = position;
    }

    /**
     * Highlights the channel at position and scrolls it into view.
     *
     * @param first 0 on the strip's first selection, when there is no earlier highlight to move
     */
    public void setCurrentItem(int position, int first) {
        // first is only compared with 0; any other value also takes the highlight from the
        // position given to setOldPosition.
        if (first != 0 && oldPosition != position) {
            setHighlighted(oldPosition, false);
        }
        if (currentPosition != position) {
            setHighlighted(currentPosition, false);
        }
        setHighlighted(position, true);
        currentPosition = position;
        oldPosition = position;
        scrollIntoView(position);
    }

    /**
     * Out-of-range positions, -1 included, are ignored, so callers can pass a previous position
     * without checking it.
     */
    private void setHighlighted(int position, boolean highlighted) {
        if (position < 0 || position >= row.getChildCount()) {
            return;
        }
        View item = row.getChildAt(position);
        item.setSelected(highlighted);
        TextView text = firstText(item);
        if (text == null) {
            return;
        }
        if (highlighted) {
            // The highlight colour is read from the resources on each call.
            text.setTextColor(getResources().getColor(R.color.them_color));
        } else if (normalTextColor != null) {
            text.setTextColor(normalTextColor);
        }
    }

    private void scrollIntoView(final int position) {
        if (position < 0 || position >= row.getChildCount()) {
            return;
        }
        View item = row.getChildAt(position);
        // A zero width means no layout pass has run yet; the posted retry runs after the pending
        // layout.
        if (getWidth() == 0 || item.getWidth() == 0) {
            // Not laid out yet: try again once it is.
            post(new Runnable() {
                @Override
                public void run() {
                    // The row may have been rebuilt in the meantime, so the position is checked
                    // again; if the views are still unmeasured, the retry is dropped and not
                    // posted again.
                    View laidOut = position < row.getChildCount() ? row.getChildAt(position) : null;
                    if (laidOut != null && getWidth() != 0 && laidOut.getWidth() != 0) {
                        scrollIntoView(position);
                    }
                }
            });
            return;
        }
        int scrollX = getScrollX();
        // Scrolls only as far as needed: an item cut off on the left is aligned to the left edge,
        // one cut off on the right to the right edge; with width 300, scrollX 0 and an item
        // spanning 280 to 360, it scrolls to 60.
        if (item.getLeft() < scrollX) {
            smoothScrollTo(item.getLeft(), 0);
        } else if (item.getRight() > scrollX + getWidth()) {
            smoothScrollTo(item.getRight() - getWidth(), 0);
        }
    }

    /**
     * Returns the view itself if it is a TextView, otherwise the first TextView found depth-first
     * in child order, or null when there is none.
     */
    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = firstText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
