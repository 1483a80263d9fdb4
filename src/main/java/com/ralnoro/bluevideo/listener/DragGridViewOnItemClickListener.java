/*
 * Moves channel entries between two drag grids when one is tapped. Tapping an entry in the user
 * grid sends it to the other grid, and tapping an entry in the other grid sends it to the user
 * grid. The constructor binds each adapter to its grid and registers this one listener on both
 * grids. Taps are told apart by the id of the grid view that was tapped.
 */
package com.ralnoro.bluevideo.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.adapter.DragViewAdapter;
import com.ralnoro.bluevideo.model.NewsClassify;
import com.ralnoro.bluevideo.view.DragGridView;

public class DragGridViewOnItemClickListener implements AdapterView.OnItemClickListener {

	private DragViewAdapter userAdapter;//用户
	private DragViewAdapter otherAdapter;//栏目
	private DragGridView userDragGridView;
	private DragGridView otherDragGridView;
	
	public DragGridViewOnItemClickListener(Context context,
			DragGridView userDragGridView,DragGridView otherDragGridView,
			DragViewAdapter userAdapter, DragViewAdapter otherAdapter) {
		this.userDragGridView=userDragGridView;
		this.otherDragGridView=otherDragGridView;
		this.userAdapter=userAdapter;
		this.otherAdapter=otherAdapter;
		this.userDragGridView.setAdapter(userAdapter);
		this.otherDragGridView.setAdapter(otherAdapter);
		// Both grids share this listener, so onItemClick must use the parent's view id to know
		// which grid was tapped; each grid needs one of the two ids it checks.
		userDragGridView.setOnItemClickListener(this);
		otherDragGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		switch (parent.getId()) {
		case R.id.have_channel_gridview:
				// Position 0 of the user grid is pinned: tapping it does nothing, so the first
				// channel can never be moved out.
				if(position != 0) {
					//点击用户
					NewsClassify channel = ((DragViewAdapter) parent
							.getAdapter()).getItem(position);
					// The item is fetched before removeItem runs, so it is not lost; each adapter
					// is notified right after its own change so both grids redraw.
					otherAdapter.addItem(channel);// 添加到第二个grid中
					otherAdapter.notifyDataSetChanged();
					userAdapter.removeItem(position);
					userAdapter.notifyDataSetChanged();
				}
			break;
		case R.id.no_have_channel_gridview:
			//添加到用户
			NewsClassify channel = ((DragViewAdapter) parent.getAdapter())
					.getItem(position);
			userAdapter.addItem(channel);
			userAdapter.notifyDataSetChanged();
			otherAdapter.removeItem(position);
			otherAdapter.notifyDataSetChanged();
			break;
		// A grid with any other id is ignored.
		default:
			break;
		}
	}

}
