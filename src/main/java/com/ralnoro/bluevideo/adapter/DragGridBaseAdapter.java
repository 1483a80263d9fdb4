/*
 * Contract through which a drag grid reorders items and hides the dragged slot.
 */
package com.ralnoro.bluevideo.adapter;

public interface DragGridBaseAdapter {
	
	/** 重新排列数据 **/
	public void reorderItems(int oldPosition, int newPosition);
	
	/** 设置某个item隐藏 **/
	public void setHideItem(int hidePosition);
}
