/*
 * Binds each subscription article to a row showing its picture, title and source name; the list is
 * replaced through setList or changed in place through getList.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.Subscribe;

import java.util.List;

/**
 * Rows of subscription articles: picture, title and the account that published it.
 */
public class WonderfulSubscribeAdapter extends MyAdapter<Subscribe> {

    public WonderfulSubscribeAdapter(Context context, BitmapUtils bitmapUtils) {
        super(bitmapUtils, R.layout.wonderful_subscribe_item_layout);
    }

    /** The live list of rows (never null). */
    public List<Subscribe> getList() {
        // After adding to this list, callers must call notifyDataSetChanged for the rows to
        // update.
        return getmData();
    }

    public void setList(List<Subscribe> list) {
        // A null list becomes an empty one, so getCount returns 0.
        setmData(list);
    }

    @Override
    public void bindView(ViewHolder holder, Subscribe subscribe) {
        // A width of 0 leaves the picture at the layout's size.
        holder.setImageResource(R.id.subscribe_item_image, subscribe.getImglink(), 0);
        holder.setText(R.id.subscribe_item_title, subscribe.getTitle());
        holder.setText(R.id.subscribe_item_source, subscribe.getSourcename());
    }
}
