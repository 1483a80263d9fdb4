package com.ralnoro.bluevideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ralnoro.bluevideo.adapter.DragGridBaseAdapter;

/**
 * A grid whose cells can be reordered: a long press picks a cell up, a floating copy follows the
 * finger and the cell moves through the adapter (DragGridBaseAdapter.reorderItems) over every cell
 * it passes; the picked-up position stays hidden (setHideItem) until the finger is lifted. A short
 * tap is an ordinary item click. Inside a scrolling parent the grid takes the height of all its
 * rows.
 */
public class DragGridView extends GridView {

    private final Paint dragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int touchX;
    private int touchY;
    private boolean dragging;
    private int dragPosition = AdapterView.INVALID_POSITION;
    private Object dragItem;
    private Bitmap dragBitmap;
    private int offsetX;
    private int offsetY;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // In a ScrollView: show every row instead of a one-row scrolling grid.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    private boolean startDrag(View cell, int position) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof DragGridBaseAdapter) || cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
            return false;
        }
        dragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(dragBitmap));
        offsetX = touchX - cell.getLeft();
        offsetY = touchY - cell.getTop();
        dragPosition = position;
        dragItem = adapter.getItem(position);
        dragging = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        ((DragGridBaseAdapter) adapter).setHideItem(position);
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            moveTo((int) ev.getX(), (int) ev.getY());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            stopDrag();
            break;
        default:
            break;
        }
        return true;
    }

    private void moveTo(int x, int y) {
        int position = pointToPosition(x, y);
        ListAdapter adapter = getAdapter();
        if (position != AdapterView.INVALID_POSITION && position != dragPosition && adapter instanceof DragGridBaseAdapter) {
            ((DragGridBaseAdapter) adapter).reorderItems(dragPosition, position);
            // The adapter may refuse a move (fixed cells); follow the item only where it went.
            if (adapter.getItem(position) == dragItem) {
                dragPosition = position;
            }
            ((DragGridBaseAdapter) adapter).setHideItem(dragPosition);
        }
        invalidate();
    }

    private void stopDrag() {
        dragging = false;
        dragBitmap = null;
        dragItem = null;
        dragPosition = AdapterView.INVALID_POSITION;
        if (getAdapter() instanceof DragGridBaseAdapter) {
            ((DragGridBaseAdapter) getAdapter()).setHideItem(AdapterView.INVALID_POSITION);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
        }
    }
}
