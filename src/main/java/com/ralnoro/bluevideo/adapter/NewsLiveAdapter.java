/*
 * Binds a list of Newses groups to rows, each row showing only the first News of its group with a
 * live badge. A title turns gray when its news id is a key in readNewsMap and is black otherwise.
 * The second constructor takes the caller's map, so ids the caller adds there show as read on the
 * next bind; the first starts with an empty map of its own.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.News;
import com.ralnoro.bluevideo.model.Newses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsLiveAdapter extends BaseAdapter {
	
    private List<Newses> list;
	private Context context;
	private BitmapUtils mBitmapUtils;
	private LayoutInflater mInflater;
	/**
	 * Only the keys are read here; the values are never used by this adapter.
	 */
	private Map<String, String> readNewsMap;
	
	public NewsLiveAdapter(Context context, BitmapUtils mBitmapUtils) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		readNewsMap = new HashMap<>();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public NewsLiveAdapter(Context context, BitmapUtils mBitmapUtils, Map<String, String> readNewsMap) {
		this.context = context;
		this.mBitmapUtils = mBitmapUtils;
		this.readNewsMap = readNewsMap;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View newsConvertView, ViewGroup parent) {
        NewsViewHolder newsViewHolder;
        if (newsConvertView != null) {  
            newsViewHolder = (NewsViewHolder)newsConvertView.getTag();  
        }
		else {
            newsConvertView = mInflater.inflate(R.layout.news_item_layout, parent, false);
            newsViewHolder = new NewsViewHolder();
            newsViewHolder.news_item_image = (ImageView) newsConvertView.findViewById(R.id.news_item_image);
            newsViewHolder.news_item_title = (TextView) newsConvertView.findViewById(R.id.news_item_title);
            newsViewHolder.subtitle = (TextView) newsConvertView.findViewById(R.id.subtitle);
            newsViewHolder.news_item_type = (TextView) newsConvertView.findViewById(R.id.news_item_type);
            newsConvertView.setTag(newsViewHolder);  
        }
		// Needs setList to have been called first; with a null list getItem returns null.
		Newses newses = (Newses) getItem(position);
		
		// The placeholder and failure image are set on the shared BitmapUtils before display, so
		// they apply to this row's image load.
		mBitmapUtils.configDefaultLoadingImage(R.drawable.default_news_item_image);  
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.default_news_item_image); 
		// A row shows its group's first item, and an empty group a blank row, not the recycled
		// row's item.
		newsViewHolder.news_item_image.setImageDrawable(null);
		newsViewHolder.news_item_title.setText(null);
		newsViewHolder.subtitle.setText(null);
		// The break at the end of the body means only the group's first News is bound.
		for(News news : newses.getList()){
			mBitmapUtils.display(newsViewHolder.news_item_image, news.getPic());
	        newsViewHolder.news_item_title.setText(news.getTitle());
	        
	        // Both colours are set explicitly so a recycled row never keeps the gray of an earlier
	        // read item.
	        if (readNewsMap.containsKey(news.getId())) {
	        	newsViewHolder.news_item_title.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
			} else {
				newsViewHolder.news_item_title.setTextColor(context.getResources().getColor(android.R.color.black));
			}
	        
	        String subt = news.getDes();
	        // A description longer than 33 characters is cut to its first 30 plus "..."; a
	        // 40-character one shows 30 characters and the ellipsis, while a 33-character one
	        // shows in full.
	        if (subt != null && subt.length() > 33) {
	        	newsViewHolder.subtitle.setText(subt.substring(0, 30) + "...");
			} else {
				newsViewHolder.subtitle.setText(subt);
			}
	        Drawable drawable = context.getResources().getDrawable(R.drawable.news_item_live_icon);//图片
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
            newsViewHolder.news_item_type.setCompoundDrawables(drawable, null, null, null);  
            newsViewHolder.news_item_type.setText(R.string.live);
        	newsViewHolder.news_item_type.setVisibility(View.VISIBLE);
        	break;
		}
		return newsConvertView;
	}
	
	public List<Newses> getList() {
		return list;
	}

	public void setList(List<Newses> list) {
		this.list = list;
	}
	
	static class NewsViewHolder {
		private ImageView news_item_image;
		private TextView news_item_title;
		private TextView subtitle;
		private TextView news_item_type;  
	}
	
}
