package com.ralnoro.bluevideo.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter for one row layout: subclasses fill a row from an item in bindView through the
 * ViewHolder's setters.
 */
public abstract class MyAdapter<T> extends BaseAdapter {

    private final BitmapUtils bitmapUtils;
    private final int layoutId;
    private List<T> mData = new ArrayList<T>();

    public MyAdapter(BitmapUtils bitmapUtils, int layoutId) {
        this.bitmapUtils = bitmapUtils;
        this.layoutId = layoutId;
    }

    public abstract void bindView(ViewHolder holder, T obj);

    /** The live list of rows (never null): callers add to it and then notify. */
    public List<T> getmData() {
        return mData;
    }

    public void setmData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView, bitmapUtils);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, getItem(position));
        return convertView;
    }

    /** Finds a row's views once and sets their content. */
    public static class ViewHolder {
        private final View root;
        private final BitmapUtils bitmapUtils;
        private final SparseArray<View> views = new SparseArray<View>();

        ViewHolder(View root, BitmapUtils bitmapUtils) {
            this.root = root;
            this.bitmapUtils = bitmapUtils;
        }

        @SuppressWarnings("unchecked")
        private <V extends View> V find(int id) {
            View view = views.get(id);
            if (view == null) {
                view = root.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        /**
         * Loads the picture at url into the ImageView id, which is made width pixels wide; its
         * height keeps the layout's aspect ratio (16:9 when the layout gives none).
         */
        public void setImageResource(int id, String url, int width) {
            ImageView image = find(id);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            if (width > 0 && params != null) {
                int height = params.width > 0 && params.height > 0
                        ? width * params.height / params.width : width * 9 / 16;
                params.width = width;
                params.height = height;
                image.setLayoutParams(params);
            }
            bitmapUtils.display(image, url);
        }

        public void setText(int id, String text) {
            TextView view = find(id);
            view.setText(text);
        }
    }
}
