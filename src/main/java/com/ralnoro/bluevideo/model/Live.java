/*
 * Wraps a live response: a list of head entries, a list of item data, and an int error code that
 * stays 0 when never set.
 */
package com.ralnoro.bluevideo.model;

import java.util.List;

public class Live {
	private List<LiveHead> head;
	private List<LiveItem> data;
	private int error;

	public List<LiveHead> getHead() {
		return head;
	}

	public void setHead(List<LiveHead> head) {
		this.head = head;
	}

	public List<LiveItem> getData() {
		return data;
	}

	public void setData(List<LiveItem> data) {
		this.data = data;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

}
