/*
 * Shows a list of PeopleVoice submissions as rows with category, status badge, date, description
 * and an optional strip of images. Each row's status picks the badge text, background and color.
 * The filename field, split on '|', supplies image URLs, which are sized to fit three across the
 * row and loaded through the caller's BitmapUtils. Tapping the image strip opens either a detail
 * screen or a live screen, chosen by the submission's zhibo_id. The list is supplied with setList,
 * and every row is built by initNewsClueConvertView.
 */
package com.ralnoro.bluevideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.ralnoro.bluevideo.activity.LiveActivity;
import com.ralnoro.bluevideo.activity.PeopleVoiceDetailsActivity;
import com.ralnoro.bluevideo.model.PeopleVoice;
import com.ralnoro.bluevideo.utils.JsonParser;

import java.util.List;

public class EveryoneVoiceAdapter extends BaseAdapter {

	private List<PeopleVoice> list;
	private LayoutInflater mInflater;
	private Context context;
	private BitmapUtils mBitmapUtils;

	public EveryoneVoiceAdapter(Context ctx, BitmapUtils bitmapUtils) {
		super();
		context = ctx;
		mBitmapUtils = bitmapUtils;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<PeopleVoice> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged to redraw.
	 */
	public void setList(List<PeopleVoice> list) {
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
		// Every position uses the news clue layout, matching the single view type that BaseAdapter
		// reports by default.
		return initNewsClueConvertView(position, convertView, parent);
	}

	private View initNewsClueConvertView(int position, View convertView,
			ViewGroup parent) {
		NewsClueViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (NewsClueViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.people_voice_news_clue_listview_item, parent,
					false);
			viewHolder = new NewsClueViewHolder();
			viewHolder.cart_tv = (TextView) convertView
					.findViewById(R.id.cart_tv);
			viewHolder.status_tv = (TextView) convertView
					.findViewById(R.id.status_tv);
			viewHolder.date_tv = (TextView) convertView
					.findViewById(R.id.date_tv);
			viewHolder.des_tv = (TextView) convertView
					.findViewById(R.id.des_tv);
			viewHolder.atlas_ly = (LinearLayout) convertView
					.findViewById(R.id.atlas_ly);
			convertView.setTag(viewHolder);
		}
		final PeopleVoice peopleVoice = (PeopleVoice) getItem(position);
		viewHolder.cart_tv.setText(peopleVoice.getCart());
		// Status 0 is not accepted and 1 is processing; any other value, including unexpected
		// ones, falls through to the reply style.
		if (peopleVoice.getStatus() == 0) {
			viewHolder.status_tv.setText(R.string.not_accepted);
			viewHolder
					.status_tv
					.setBackgroundResource(R.drawable.people_voice_not_accepted_status_textview_shape);
			viewHolder.status_tv
					.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
		} else if (peopleVoice.getStatus() == 1) {
			viewHolder.status_tv.setText(R.string.processing);
			viewHolder
					.status_tv
					.setBackgroundResource(R.drawable.people_voice_processing_status_textview_shape);
			viewHolder.status_tv.setTextColor(context.getResources().getColor(
					R.color.people_voice_processing_color));
		} else {
			viewHolder.status_tv.setText(R.string.reply);
			viewHolder
					.status_tv
					.setBackgroundResource(R.drawable.people_voice_reply_status_textview_shape);
			viewHolder.status_tv.setTextColor(context.getResources().getColor(
					R.color.people_voice_reply));
		}
		viewHolder.date_tv.setText(peopleVoice.getDat());
		viewHolder.des_tv.setText(peopleVoice.getDes());
		String pics = peopleVoice.getFilename();
		if (TextUtils.isEmpty(pics)) {
			viewHolder.atlas_ly.setVisibility(View.GONE);
		} else {
			viewHolder.atlas_ly.setVisibility(View.VISIBLE);
			// Clears images left by whichever row last used this recycled view before adding this
			// row's images.
			viewHolder.atlas_ly.removeAllViews();
			String[] picarray = pics.split("\\|");
			DisplayMetrics mDisplayMetrics = Womedia.getInstance(context)
					.getApp().getMetric();
			int screenWidth = mDisplayMetrics.widthPixels;
			// Image size comes from the screen width less the row's horizontal padding and 40
			// pixels for the two 20-pixel gaps, split three ways, with height at 3:4 of width.
			// With a 1080-pixel screen and 40 pixels of padding, 1000 remains, so each image is
			// 333 by 249 and the leftover 1 pixel goes into the second image's margin, filling
			// exactly 1040.
			int padding = convertView.getPaddingLeft()
					+ convertView.getPaddingRight();
			int imageMagingLeft = 20;
			int remainder = (screenWidth - padding - 40) % 3;
			int width = (screenWidth - padding - 40) / 3;
			int height = width * 3 / 4;
			for (int i = 0; i < picarray.length; i++) {
				ImageView iv = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						width, height);
				// Only the second and third images get a left margin; a fourth or later image gets
				// none.
				if (i == 1) {
					lp.leftMargin = imageMagingLeft + remainder;
				} else if (i == 2) {
					lp.leftMargin = imageMagingLeft;
				}
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mBitmapUtils.display(iv, picarray[i]);
				viewHolder.atlas_ly.addView(iv);
			}
			// The listener is set only for rows with images, since the strip is hidden otherwise.
			viewHolder.atlas_ly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// A zhibo_id of "0" opens the detail screen, which gets the whole PeopleVoice
					// as JSON under "peopleVoice"; any other value, null included, opens
					// LiveActivity with that id as "category".
					if("0".equals( peopleVoice.getZhibo_id() )){
						intent = new Intent(context,PeopleVoiceDetailsActivity.class);
						intent.putExtra("peopleVoice", JsonParser.parseBeanToJson( peopleVoice) );
					}
					else{
						intent = new Intent(context,LiveActivity.class);
						intent.putExtra("category", peopleVoice.getZhibo_id());
					}
					// The cast in the next statement needs the adapter's context to be an
					// Activity, or it throws ClassCastException.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.in_from_right, R.anim.no_change);
				}
			});
		}
		return convertView;
	}

	/**
	 * Builds a simpler row from the seek help layout, with the same status styling but no image
	 * strip, and reads list directly instead of through getItem.
	 */
	private View initSeekHelpConvertView(int position, View convertView,
			ViewGroup parent) {
		SeekHelpViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (SeekHelpViewHolder) convertView.getTag();
		} else {
			viewHolder = new SeekHelpViewHolder();
			convertView = mInflater.inflate(
					R.layout.people_voice_seek_help_listview_item, parent,
					false);
			viewHolder.cart_tv = (TextView) convertView
					.findViewById(R.id.cart_tv);
			viewHolder.status_tv = (TextView) convertView
					.findViewById(R.id.status_tv);
			viewHolder.des_tv = (TextView) convertView
					.findViewById(R.id.des_tv);
			viewHolder.date_tv = (TextView) convertView
					.findViewById(R.id.date_tv);
			convertView.setTag(viewHolder);
		}
		PeopleVoice peopleVoice = list.get(position);
		viewHolder.cart_tv.setText(peopleVoice.getCart());
		if (peopleVoice.getStatus() == 0) {
			viewHolder.status_tv.setText(R.string.not_accepted);
			viewHolder
					.status_tv
					.setBackgroundResource(R.drawable.people_voice_not_accepted_status_textview_shape);
			viewHolder.status_tv
					.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
		} else if (peopleVoice.getStatus() == 1) {
			viewHolder.status_tv.setText(R.string.processing);
			viewHolder
					.status_tv
					.setBackgroundResource(R.drawable.people_voice_processing_status_textview_shape);
			viewHolder.status_tv.setTextColor(context.getResources().getColor(
					R.color.people_voice_processing_color));
		} else {
			viewHolder.status_tv.setText(R.string.reply);
			viewHolder
					.status_tv
					.setBackgroundResource(R.drawable.people_voice_reply_status_textview_shape);
			viewHolder.status_tv.setTextColor(context.getResources().getColor(
					R.color.people_voice_reply));
		}
		viewHolder.des_tv.setText(peopleVoice.getDes());
		viewHolder.date_tv.setText(peopleVoice.getDat());
		return convertView;
	}

	/**
	 * View holder for the news clue row, including the image container that is refilled on each
	 * bind.
	 */
	static class NewsClueViewHolder {
		TextView cart_tv;
		TextView status_tv;
		TextView des_tv;
		TextView date_tv;
		LinearLayout atlas_ly;
	}

	/**
	 * View holder for the seek help row, which has no image container.
	 */
	static class SeekHelpViewHolder {
		TextView cart_tv;
		TextView status_tv;
		TextView des_tv;
		TextView date_tv;
	}
}
