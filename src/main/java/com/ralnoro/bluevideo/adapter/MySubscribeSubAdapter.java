package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.MySubscribeSub;

import java.util.ArrayList;
import java.util.List;

/**
 * The latest article titles of one subscribed account (inside MySubscribeAdapter's rows).
 */
public class MySubscribeSubAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<MySubscribeSub> list;

    public MySubscribeSubAdapter(Context context, List<MySubscribeSub> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list == null ? new ArrayList<MySubscribeSub>() : list;
    }

    public List<MySubscribeSub> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MySubscribeSub getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mysubscribe_sub_item_layout, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.mysubscribe_sub_title);
        title.setText(getItem(position).getTitle());
        return convertView;
    }
}
