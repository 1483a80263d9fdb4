/*
 * Adapter that turns a list of Newses into list rows, each showing the image, title, status badge
 * and date of the first Huodong inside the entry. setList must supply the data before rows are
 * drawn, since getView reads the list directly. Each inflated row keeps its views in a ViewHolder
 * stored as the view tag, so recycled rows skip the findViewById lookups. The shared BitmapUtils
 * loads each image into the row's ImageView.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.model.Huodong;
import com.ralnoro.bluevideo.model.Newses;

import java.util.List;

public class HuodongAdapter extends BaseAdapter{
	private List<Newses> list;
	private LayoutInflater mInflater;
	private Context context;
	private BitmapUtils mBitmapUtils;
	static class ViewHolder {
		ImageView huodong_image;
		TextView huodong_title_tv;
		TextView huodong_states_tv;
		TextView huodong_date_tv;
		
	}

	public HuodongAdapter(Context context,BitmapUtils bitmapUtils) {
		super();
		this.context=context;
		this.mBitmapUtils = bitmapUtils;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never asks getView for a row before setList
		// has supplied data.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries the holder set by setTag below.
		if(convertView!=null){
			viewHolder=(HuodongAdapter.ViewHolder) convertView.getTag();
		}else{
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.huodong_listview_item, parent, false);
			viewHolder.huodong_image=(ImageView) convertView.findViewById(R.id.huodong_image);
			LinearLayout.LayoutParams lps=(LinearLayout.LayoutParams)viewHolder.huodong_image.getLayoutParams();
			System.out.println(lps.leftMargin);
			System.out.println(lps.rightMargin);
			DisplayMetrics metric=Womedia.getInstance(context).getApp().getMetric();
			int widthPixels = metric.widthPixels;
			// Multiplying before dividing keeps integer precision. For example, width 1080 with
			// margins 20 and 20 gives (1080-40)*2/3 = 693.
			int height=(widthPixels-lps.leftMargin-lps.rightMargin)*2/3;
			// This changes the params object the ImageView already holds, so the new height is
			// used when the freshly inflated row is laid out.
			lps.height=height;
			viewHolder.huodong_title_tv=(TextView) convertView.findViewById(R.id.huodong_title_tv);
			viewHolder.huodong_states_tv=(TextView) convertView.findViewById(R.id.huodong_states_tv);
			viewHolder.huodong_date_tv=(TextView) convertView.findViewById(R.id.huodong_date_tv);
			convertView.setTag(viewHolder);
		}
		Newses newses = list.get(position);
		if(newses!=null&&newses.getList()!=null){
			List<Huodong> huodongList = newses.getList();
			// The row shows the first Huodong of the list, the one a tap opens.
			for(Huodong huodong:huodongList){
				mBitmapUtils.display(viewHolder.huodong_image, huodong.getPic());
				viewHolder.huodong_title_tv.setText(huodong.getTitle());
				// Only status 1 gets the in-progress text, badge shape and colour; every other
				// value, 0 included, is drawn as ended.
				if(huodong.getStatus()==1){
					viewHolder.huodong_states_tv.setText(R.string.in_progress);
					viewHolder.huodong_states_tv.setBackgroundResource(R.drawable.huodong_listview_item_states_ongoing_shape);
					viewHolder.huodong_states_tv.setTextColor(context.getResources().getColor(R.color.people_voice_processing_color));
				}else {
					viewHolder.huodong_states_tv.setText(R.string.is_over);
					viewHolder.huodong_states_tv.setBackgroundResource(R.drawable.huodong_listview_item_states_end_shape);
					viewHolder.huodong_states_tv.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
				}
				viewHolder.huodong_date_tv.setText(huodong.getDat());
				// Because of the break, only the first element is bound; an empty list leaves the
				// row's views as they were.
				break;
			}
		}
		return convertView;
	}

	public List<Newses> getList() {
		return list;
	}

	/**
	 * The reference is stored as given, and this method does not call notifyDataSetChanged.
	 */
	public void setList(List<Newses> list) {
		this.list = list;
	}

}
