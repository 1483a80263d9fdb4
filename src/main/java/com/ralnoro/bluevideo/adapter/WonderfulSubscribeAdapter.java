package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of subscription articles: picture, title and the account that published it.
 */
public class WonderfulSubscribeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final BitmapUtils bitmapUtils;
    private List<Subscribe> list = new ArrayList<Subscribe>();

    public WonderfulSubscribeAdapter(Context context, BitmapUtils bitmapUtils) {
        this.inflater = LayoutInflater.from(context);
        this.bitmapUtils = bitmapUtils;
    }

    /** The live list of rows (never null). */
    public List<Subscribe> getList() {
        return list;
    }

    public void setList(List<Subscribe> list) {
        this.list = list == null ? new ArrayList<Subscribe>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Subscribe getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wonderful_subscribe_item_layout, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.subscribe_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.subscribe_item_title);
            holder.source = (TextView) convertView.findViewById(R.id.subscribe_item_source);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Subscribe subscribe = getItem(position);
        if (TextUtils.isEmpty(subscribe.getImglink())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            bitmapUtils.display(holder.image, subscribe.getImglink());
        }
        holder.title.setText(subscribe.getTitle());
        holder.source.setText(subscribe.getSourcename());
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView source;
    }
}
