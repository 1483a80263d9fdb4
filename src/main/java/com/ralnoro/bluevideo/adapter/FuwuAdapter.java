package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.Fuwu;

import java.util.List;

/**
 * The services grid: each service's icon and name.
 */
public class FuwuAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Fuwu> list;
    private final BitmapUtils bitmapUtils;

    public FuwuAdapter(Context context, List<Fuwu> list, BitmapUtils bitmapUtils) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.bitmapUtils = bitmapUtils;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Fuwu getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fuwu_gridview_item, parent, false);
        }
        Fuwu fuwu = getItem(position);
        bitmapUtils.display((ImageView) convertView.findViewById(R.id.fuwu_icon), fuwu.getIcon());
        ((TextView) convertView.findViewById(R.id.fuwu_name)).setText(fuwu.getName());
        return convertView;
    }
}
