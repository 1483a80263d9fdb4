package com.ralnoro.bluevideo.adapter;

import android.content.Context;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.MySubscribeSub;

import java.util.List;

/**
 * The latest article titles of one subscribed account (inside MySubscribeAdapter's rows).
 */
public class MySubscribeSubAdapter extends MyAdapter<MySubscribeSub> {

    public MySubscribeSubAdapter(Context context, List<MySubscribeSub> list) {
        super(null, R.layout.mysubscribe_sub_item_layout); // text rows: no pictures to load
        setmData(list);
    }

    public List<MySubscribeSub> getList() {
        return getmData();
    }

    @Override
    public void bindView(ViewHolder holder, MySubscribeSub sub) {
        holder.setText(R.id.mysubscribe_sub_title, sub.getTitle());
    }
}
