/*
 * Shows a grid of groups, each a Newses, as cells holding the picture and title of the group's
 * first News. getView inflates a cell only when no recycled view is given, sizes its image from
 * the screen width, the column count and the proportion ratio, and keeps the child views in a
 * ViewHolder on the cell's tag. The list can be given in the constructor or later through setList.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;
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
import com.ralnoro.bluevideo.model.News;
import com.ralnoro.bluevideo.model.Newses;
import com.ralnoro.bluevideo.utils.DensityUtil;

import java.util.List;

public class ZhengwuAdapter extends BaseAdapter {

	private List<Newses> list;
	
	private Context context;
	
	private BitmapUtils bitmapUtils;
	
	private int numColumns;
	
	private float proportion;
	
	/**
	 * Leaves list null, so getCount reports 0 and no cell is built until setList supplies a list
	 * and the grid is told the data changed.
	 */
	public ZhengwuAdapter(Context context,BitmapUtils bitmapUtils,int numColumns,float proportion){
		this.context = context;
		this.bitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.proportion = proportion;
	}
	
	public ZhengwuAdapter(Context context,List<Newses> list,BitmapUtils bitmapUtils,int numColumns,float proportion){
		this.context = context;
		this.list = list;
		this.bitmapUtils = bitmapUtils;
		this.numColumns = numColumns;
		this.proportion = proportion;
	}
	
	@Override
	public int getCount() {
		return this.list == null ? 0: this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list == null ? null: this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView != null){
			viewHolder = (ViewHolder) convertView.getTag();
		}else{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.zhengwu_gridview_item,
					parent, false);
			LinearLayout.LayoutParams params = null;
			int widthScreen = Womedia.getInstance(context).getApp().getMetric().widthPixels;
			// Splits the screen width among numColumns cells after taking out numColumns + 1 gaps
			// of 10dp, two edges plus the spaces between. Example: 1080 px wide, 3 columns, 10dp
			// as 30 px gives (1080 - 4 * 30) / 3 = 320 px per cell.
			int widthThunmbImage = (widthScreen - (numColumns+2-1)*DensityUtil.dip2px(context, 10))/numColumns;
			// proportion is height over width, so 0.75 on a 320 px cell gives 240 px.
			int heightThunmbImage = (int)(widthThunmbImage*proportion);
			params = new LinearLayout.LayoutParams(widthThunmbImage, heightThunmbImage);
			viewHolder.fuwu_icon = (ImageView) convertView.findViewById(R.id.fuwu_icon);
			// Above 1 the cell is taller than wide, so the picture is cropped to fill it instead
			// of being scaled with the default type.
			if(proportion > 1){
				viewHolder.fuwu_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			viewHolder.fuwu_icon.setLayoutParams(params);
			viewHolder.fuwu_name = (TextView) convertView.findViewById(R.id.fuwu_name);
			convertView.setTag(viewHolder);
		}
		// list is not null here, since getView only runs for positions below getCount.
		Newses newses = this.list.get(position);
		// A group that is null or empty fills in nothing, so the cell keeps whatever its recycled
		// view last showed.
		if(newses != null && newses.getList() != null && newses.getList().size() > 0){
			News news = newses.getList().get(0);
			bitmapUtils.display(viewHolder.fuwu_icon, news.getPic());
			viewHolder.fuwu_name.setText(news.getTitle());
		}
		return convertView;
	}
	
	public List<Newses> getList() {
		return list;
	}

	public void setList(List<Newses> list) {
		this.list = list;
	}

	static class ViewHolder{
		ImageView fuwu_icon;
		TextView fuwu_name;
	}
	
}
