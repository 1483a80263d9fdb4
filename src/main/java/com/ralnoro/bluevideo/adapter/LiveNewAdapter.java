/*
 * Shows a list of LiveHead entries, where position 0 is drawn as a large top block and every other
 * position as a smaller bottom block with a participant count. Both blocks live in one inflated
 * layout, and each bind hides the block it does not use. Since a recycled view can move between
 * position 0 and other positions, every bind sets both blocks' visibility and the status text
 * again. The status label comes from the ifstop and living strings.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.LiveHead;

import java.util.List;

public class LiveNewAdapter extends BaseAdapter {

	private Context context;
	private BitmapUtils bitmapUtils;
	private List<LiveHead> list;
	/**
	 * Pixel height given both to the top block and to each bottom image.
	 */
	private int height;

	/**
	 * height is the pixel height of both the top block and each bottom image.
	 */
	public LiveNewAdapter(Context context, int height) {
		
		this.context = context;
		this.height = height;
		// This adapter owns a BitmapUtils with default settings, used for both images.
		bitmapUtils = new BitmapUtils(context);
	}

	public List<LiveHead> getList() {
		return list;
	}

	public void setList(List<LiveHead> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.live_item_layout, null);
			holder.topRl = (RelativeLayout) convertView
					.findViewById(R.id.top_rl);
			holder.topImg = (ImageView) convertView.findViewById(R.id.top_img);
			holder.topTitle = (TextView) convertView
					.findViewById(R.id.top_title);
			holder.topState = (TextView) convertView
					.findViewById(R.id.top_state);

			holder.bottom = (LinearLayout) convertView
					.findViewById(R.id.bottom_ly);
			holder.bottomTitle = (TextView) convertView
					.findViewById(R.id.bottom_title);
			holder.bottomImg = (ImageView) convertView
					.findViewById(R.id.bottom_img);
			holder.bottomType = (TextView) convertView
					.findViewById(R.id.bottom_type);
			holder.bottomNum = (TextView) convertView
					.findViewById(R.id.bottom_num);
			holder.bottomState = (TextView) convertView
					.findViewById(R.id.bottom_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveHead liveNew = list.get(position);
		// the first item is shown as the large top entry
		if (position == 0) {
			// Only the top block gets the fixed height; the bottom block is hidden for this row.
			LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			holder.topRl.setLayoutParams(ly);
			holder.topRl.setVisibility(View.VISIBLE);
			holder.bottom.setVisibility(View.GONE);
			holder.topTitle.setText(liveNew.getPost_title());
			bitmapUtils.display(holder.topImg, liveNew.getLimg());
			// Both fields must be non-null because equals is called on them. ifstop "false" with
			// living "1" shows 正在直播 (live now), ifstop "false" with another living shows 直播中断
			// (interrupted), and any other ifstop shows 直播结束 (ended).
			if (liveNew.getIfstop().equals("false")) {
				if (liveNew.getLiving().equals("1")) {
					holder.topState.setText("正在直播");
				} else {
					holder.topState.setText("直播中断");
				}
			} else {
				holder.topState.setText("直播结束");
			}
		} else {
			// The top block is hidden here because this view may last have been used for position
			// 0.
			holder.topRl.setVisibility(View.GONE);
			LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			holder.bottomImg.setLayoutParams(ly);
			holder.bottom.setVisibility(View.VISIBLE);
			holder.bottomTitle.setText(liveNew.getPost_title());
			bitmapUtils.display(holder.bottomImg, liveNew.getLimg());
			// Appends the label to the online value, e.g. 35 becomes "35人参与" (35 taking part).
			holder.bottomNum.setText(liveNew.getOnline() + "人参与");
			if (liveNew.getIfstop().equals("false")) {
				if (liveNew.getLiving().equals("1")) {
					holder.bottomState.setText("正在直播");
				} else {
					holder.bottomState.setText("直播中断");
				}
			} else {
				holder.bottomState.setText("直播结束");
			}
		}
		return convertView;
	}

	/**
	 * Caches the child views of both blocks, so a view recycled across positions can switch blocks
	 * without further lookups.
	 */
	class ViewHolder {
		RelativeLayout topRl;
		ImageView topImg;
		TextView topTitle;
		TextView topState;

		LinearLayout bottom;

		TextView bottomTitle;
		ImageView bottomImg;
		TextView bottomType;
		TextView bottomNum;
		TextView bottomState;

	}
}
