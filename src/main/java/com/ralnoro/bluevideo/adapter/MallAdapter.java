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
import com.ralnoro.bluevideo.model.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the shop: picture, name and price of each goods item.
 */
public class MallAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final BitmapUtils bitmapUtils;
    private List<Goods> list = new ArrayList<Goods>();

    public MallAdapter(Context context, BitmapUtils bitmapUtils) {
        this.inflater = LayoutInflater.from(context);
        this.bitmapUtils = bitmapUtils;
    }

    /** The live list of rows (never null). */
    public List<Goods> getList() {
        return list;
    }

    public void setList(List<Goods> list) {
        this.list = list == null ? new ArrayList<Goods>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Goods getItem(int position) {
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
            convertView = inflater.inflate(R.layout.mall_item_layout, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.mall_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.mall_item_title);
            holder.price = (TextView) convertView.findViewById(R.id.mall_item_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Goods goods = getItem(position);
        bitmapUtils.display(holder.image, goods.getThumb());
        holder.title.setText(goods.getTitle());
        holder.price.setText(TextUtils.isEmpty(goods.getMarketprice()) ? "" : "￥" + goods.getMarketprice());
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView price;
    }
}
