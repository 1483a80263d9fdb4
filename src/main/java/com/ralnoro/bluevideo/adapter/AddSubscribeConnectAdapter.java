/*
 * Shows a list of Gzh sources, each row with a head image, name, subscriber count and a toggle
 * icon that marks whether the source is subscribed. The subscribed state on first display comes
 * from userList membership. Clicking the icon then saves or deletes the Gzh through the shared
 * DbUtils and posts DATA_CHANGE to the caller's Handler so it can refresh. Head images load
 * through a BitmapUtils configured here with a disk cache under WomediaConstants.SAVE_DIR and one
 * default image for both loading and failure.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.DbException;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.WomediaConstants;
import com.ralnoro.bluevideo.model.Gzh;

import java.util.List;

public class AddSubscribeConnectAdapter extends BaseAdapter{
	
	/**
	 * The message code the caller's Handler receives after each successful save or delete.
	 */
	private static final int DATA_CHANGE = 958;
	private LayoutInflater inflater;
	private List<Gzh> list;
	private List<Gzh> userList;
	private Context mContext;
	private Handler mHandler;
	private BitmapUtils mBitmapUtils;
	private DbUtils db;
	
	public AddSubscribeConnectAdapter(DbUtils db, Context context, List<Gzh> list,List<Gzh> userList, Handler handler) {
		this.db = db;
		this.mContext = context;
		this.list = list;
		this.userList = userList;
		mHandler = handler;
		if(inflater==null){
			inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}
		mBitmapUtils = new BitmapUtils(context);
        mBitmapUtils = new BitmapUtils(context, WomediaConstants.SAVE_DIR);  
        
        mBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);  
        // Decoded bitmaps are capped at the screen size scaled down by 3 and use RGB_565, which
        // keeps the small head thumbnails light in memory.
        mBitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));  
        mBitmapUtils.configDiskCacheEnabled(true);
        
        mBitmapUtils.configDefaultLoadFailedImage(R.drawable.mysubscribe_default_headimage); 
        mBitmapUtils.configDefaultLoadingImage(R.drawable.mysubscribe_default_headimage);  
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView!=null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = inflater.inflate( R.layout.add_subscribe_connect_item_layout, parent, false);
			holder.cart_image = (ImageView) convertView.findViewById( R.id.cart_image );
			holder.subscribe_add = (ImageView) convertView.findViewById( R.id.subscribe_add );
			holder.sourcename_tv = (TextView) convertView.findViewById( R.id.sourcename_tv );
			holder.count_tv = (TextView) convertView.findViewById( R.id.count_tv );
			convertView.setTag( holder );
		}
		
		final Gzh gzh = list.get( position );
		mBitmapUtils.display( holder.cart_image, gzh.getHeadimage()  );
		// indexOf relies on Gzh equality, so a row shows as subscribed only when an equal object
		// is in userList; a null userList shows every row as unsubscribed.
		if(userList != null && userList.indexOf(gzh)!=-1){
			holder.subscribe_add.setImageResource( R.drawable.subscribe_add_select_icon );
			// The view tag stores the drawable id now shown, and the click handler reads it back
			// as the toggle state.
			holder.subscribe_add.setTag(R.drawable.subscribe_add_select_icon);
		}else{
			holder.subscribe_add.setImageResource( R.drawable.subscribe_add_icon );
			holder.subscribe_add.setTag(R.drawable.subscribe_add_icon);
		}
		final ViewHolder holder1 = holder;
		holder.subscribe_add.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag decides whether this click subscribes or unsubscribes. The icon and tag
				// flip only after the database call succeeds, so on a DbException the row keeps
				// its old state and a toast is shown.
				int tag = (Integer)v.getTag();
				switch (tag) {
				case R.drawable.subscribe_add_icon:
					try {
						db.save(gzh);
						mHandler.sendEmptyMessage(DATA_CHANGE);
						holder1.subscribe_add.setImageResource( R.drawable.subscribe_add_select_icon );
						holder1.subscribe_add.setTag(R.drawable.subscribe_add_select_icon);
					} catch (DbException e) {
						Womedia.getInstance(mContext).toast(R.string.add_subscribe_fail);
					}
						break;
				case R.drawable.subscribe_add_select_icon:
					try {
						db.delete(gzh);
						mHandler.sendEmptyMessage(DATA_CHANGE);
						holder1.subscribe_add.setImageResource( R.drawable.subscribe_add_icon );
						holder1.subscribe_add.setTag(R.drawable.subscribe_add_icon);
					} catch (DbException e) {
						Womedia.getInstance(mContext).toast(R.string.cancel_subscribe_fail);
					}
						break;

				default:
					break;
				}
				
			}
		} );
		holder.sourcename_tv.setText( gzh.getSourcename() );
		// Fallback text kept when the count cannot be parsed or formatted, because the catch below
		// swallows the exception.
		String countStr = mContext.getString( R.string.subscribe_zero );
		try {
			int count = Integer.valueOf(gzh.getCount());
			// Counts above 10000 are shown in units of ten thousand with one decimal, rounded half
			// up on the hundreds digit. 12560 has hundreds digit 5, so rounded is 13 and the text
			// is 1.3; 12345 has hundreds digit 3 and shows 1.2; 19960 rounds to 20 and shows 2.0.
			// A count of 10000 or less is shown in full with the subscribe suffix.
			if(count>10000){
				if((count%10000%1000/100)>=5){
					// round up in tenths so that a carry moves into the integer part
					int rounded = count/1000+1;
					countStr = rounded/10+"."+rounded%10+mContext.getString( R.string.subscribe_unit );
				}else{
					countStr = count/10000+"."+((count%10000/1000)+0)+mContext.getString( R.string.subscribe_unit );
				}
			}else{
				countStr = count+mContext.getString( R.string.subscribe);
			}
		
		} catch (Exception e) {
		}
		holder.count_tv.setText( countStr);
		return convertView;
	}
	
	/**
	 * Caches a row's child views on the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		ImageView cart_image;
		ImageView subscribe_add;
		TextView sourcename_tv;
		TextView count_tv;
	}

}
