/*
 * Renders a list of comments, one row per CmmentListModel, using only the first CommentDetailModel
 * inside each entry for the avatar, nickname, date and text. The list starts null and is supplied
 * with setList. Images load through the BitmapUtils handed in by the caller, so cache settings are
 * the caller's.
 */
package com.ralnoro.bluevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.model.CmmentListModel;
import com.ralnoro.bluevideo.model.CommentDetailModel;
import com.ralnoro.bluevideo.view.RoundImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter{
	
	private Context context;
	private List<CmmentListModel> list;
	private BitmapUtils mBitmapUtils;
	
	public CommentAdapter(Context ctx,BitmapUtils bitmapUtils){
		this.context = ctx;
		mBitmapUtils = bitmapUtils;
	}
	
	@Override
	public int getCount() {
		// Returns 0 until setList has been called, so an adapter attached before data arrives
		// shows an empty list.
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
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    convertView = mInflater.inflate(R.layout.comment_list_item_layout, parent, false);
		    holder.comment_list_item_head = (RoundImageView) convertView.findViewById( R.id.comment_list_item_head );
		    holder.comment_list_item_nickname = (TextView) convertView.findViewById( R.id.comment_list_item_nickname );
		    holder.comment_list_item_date = (TextView) convertView.findViewById( R.id.comment_list_item_date );
		    holder.comment_floor = (TextView) convertView.findViewById( R.id.floor_num );
		    holder.comment_list_item_connect = (TextView) convertView.findViewById( R.id.comment_list_item_connect );
		    convertView.setTag(holder);
		}
		
		
		// Each entry must hold at least one detail model, since get(0) throws on an empty inner
		// list.
		CommentDetailModel commentDetailModel = list.get( position ).getList().get( 0 );
		mBitmapUtils.display( holder.comment_list_item_head, commentDetailModel.getHeaderpic() );
		holder.comment_list_item_nickname.setText( commentDetailModel.getNickname());
		// Floor numbers follow list order, so position 0 reads 1楼 and reordering the list
		// renumbers the rows.
		int floor = position+1;
		holder.comment_floor.setText( floor+"楼" );
		holder.comment_list_item_date.setText( commentDetailModel.getCreated_at());
		String content = commentDetailModel.getContent();
		// Text from the first # onward is dropped: "nice#tag" shows "nice" and "#tag" shows an
		// empty line.
		if(content.contains( "#" )){
			holder.comment_list_item_connect.setText( content.substring( 0, content.indexOf("#") ));
		}else{
			holder.comment_list_item_connect.setText( content );
		}
		
		return convertView;
	}
	
	public List<CmmentListModel> getList() {
		return list;
	}

	/**
	 * Only replaces the reference; the caller has to call notifyDataSetChanged for the list view
	 * to redraw.
	 */
	public void setList(List<CmmentListModel> list) {
		this.list = list;
	}




	/**
	 * Holds the inflated child views of one row on its tag for reuse.
	 */
	static class ViewHolder{
		RoundImageView comment_list_item_head;
		TextView comment_list_item_nickname;
		TextView comment_list_item_date;
		TextView comment_list_item_connect;
		TextView comment_floor;
	}
}
