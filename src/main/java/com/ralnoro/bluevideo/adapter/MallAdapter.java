package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.Goods;

import java.util.List;

/**
 * Rows of the shop: picture, name and price of each goods item.
 */
public class MallAdapter extends MyAdapter<Goods> {

    public MallAdapter(Context context, BitmapUtils bitmapUtils) {
        super(bitmapUtils, R.layout.mall_item_layout);
    }

    /** The live list of rows (never null). */
    public List<Goods> getList() {
        return getmData();
    }

    public void setList(List<Goods> list) {
        setmData(list);
    }

    @Override
    public void bindView(ViewHolder holder, Goods goods) {
        holder.setImageResource(R.id.mall_item_image, goods.getThumb(), 0);
        holder.setText(R.id.mall_item_title, goods.getTitle());
        holder.setText(R.id.mall_item_price, TextUtils.isEmpty(goods.getMarketprice()) ? "" : "￥" + goods.getMarketprice());
    }
}
