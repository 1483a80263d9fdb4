/*
 * Binds each service of the given list to a grid cell, showing its icon picture and its name.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.Fuwu;

import java.util.List;

/**
 * The services grid: each service's icon and name.
 */
public class FuwuAdapter extends MyAdapter<Fuwu> {

    public FuwuAdapter(Context context, List<Fuwu> list, BitmapUtils bitmapUtils) {
        super(bitmapUtils, R.layout.fuwu_gridview_item);
        setmData(list);
    }

    @Override
    public void bindView(ViewHolder holder, Fuwu fuwu) {
        // A width of 0 skips the resizing in setImageResource, so the icon keeps the size the
        // layout gives it.
        holder.setImageResource(R.id.fuwu_icon, fuwu.getIcon(), 0);
        holder.setText(R.id.fuwu_name, fuwu.getName());
    }
}
