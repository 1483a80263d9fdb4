/*
 * Backs a drag-sortable grid of NewsClassify channels, each shown as a text cell. A drag
 * controller calls reorderItems to move an entry and setHideItem to blank the cell being dragged,
 * while addItem and removeItem edit the list and refresh the grid. With special set, the first
 * cell is drawn as a disabled, transparent header, and the first two positions are locked against
 * reordering.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.NewsClassify;

import java.util.Collections;
import java.util.List;

/** 
 * 网格列表数据适配器 
 */   
public class DragViewAdapter extends BaseAdapter implements DragGridBaseAdapter{
	
	private LayoutInflater inflater;
	/**可以拖动展示的频道列表**/
	public List<NewsClassify> channelList;
	/**
	 * -1 means no cell is hidden; any other value makes that position render invisible.
	 */
	private int mHidePosition = -1; 
	private Context context;
	private boolean special;
	
	public DragViewAdapter(Context context, List<NewsClassify> channelList,boolean special) {
		this.context = context;
		this.channelList = channelList;
		this.special = special;
	}
	
	@Override
	public int getCount() { 
		return (channelList == null) ? 0 : channelList.size(); 
	} 
	
	@Override
	public NewsClassify getItem(int position) {
		return (channelList != null && channelList.size() != 0) ? channelList.get(position) : null; 
	} 
	
	
	/** 获取频道列表 **/
	public List<NewsClassify> getChannelLst() {
		return channelList;
	}
	
	@Override
	public long getItemId(int position) { 
		return position; 
	} 
	
	@Override
	public int getItemViewType(int position) {
		// View type 1 marks the fixed first cell only in special mode, matching the two types
		// reported by getViewTypeCount.
		return special&&position == 0?1:0;
	}
	
	@Override
	public int getViewTypeCount() {
		return special?2:1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(inflater==null){
			inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}
		// A fresh view is inflated on every call instead of reusing convertView, so the
		// invisibility and disabled styling set below never carry over to another position.
		convertView = inflater.inflate( R.layout.channel_item, null );
		TextView item_text = (TextView) convertView.findViewById( R.id.text_item );
		NewsClassify newsClassify = getItem( position );
		item_text.setText( newsClassify.getCart() );
		if(getItemViewType( position )==1){
			item_text.getBackground().setAlpha( 0 );
			item_text.setTextColor( context.getResources().getColor( R.color.them_color ) );
			item_text.setEnabled( false );
		}
		if(position==mHidePosition){
			convertView.setVisibility( View.INVISIBLE );
		}
		return convertView;
	}
	
	/** 添加频道 **/
	public void addItem(NewsClassify channel) { 
		channelList.add(channel); 
		notifyDataSetChanged(); 
	} 
	
	/** 拖动变更频道排序 **/
	@Override
	public void reorderItems(int oldPosition, int newPosition) { 
		// In special mode a move whose source or target is 0 or 1 is ignored, so the first two
		// channels keep their places.
		if(special&&((newPosition == 0||newPosition==1)||(oldPosition==0||oldPosition==1))){
			// 前两个位置保持不变
		}
		else{
			NewsClassify temp = channelList.get(oldPosition); 
			// Adjacent swaps shift every item between the two positions by one place. Moving 0 to
			// 2 in [A,B,C,D] gives [B,A,C,D] and then [B,C,A,D], which leaves A at index 2.
			if (oldPosition < newPosition) { 
				for (int i = oldPosition; i < newPosition; i++) { 
					Collections.swap(channelList, i, i + 1); 
				} 
			} else if (oldPosition > newPosition) { 
				for (int i = oldPosition; i > newPosition; i--) { 
					Collections.swap(channelList, i, i - 1); 
				} 
			} 
			// There is no notifyDataSetChanged here, so the grid shows the new order only on its
			// next refresh, such as the one setHideItem triggers.
			channelList.set(newPosition, temp); 
		}
	} 
	
	/** 设置隐藏的position **/
	public void setHideItem(int hidePosition) { 
		this.mHidePosition = hidePosition;
		notifyDataSetChanged(); 
	} 
	public void removeItem(int position) { 
		channelList.remove(position); 
		notifyDataSetChanged(); 
	}  
	
	/**
	 * Replaces the list without notifying the grid.
	 */
	public void setListDate(List<NewsClassify> list) { 
		channelList = list;  
	}  
}
