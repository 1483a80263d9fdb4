/*
 * A subscribed source with its id, name and head image, plus a list of MySubscribeSub entries; the
 * list is null until set.
 */
package com.ralnoro.bluevideo.model;

import java.util.List;

public class MySubscribe {

	private String id;
	private String sourcename;
	private String headimage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSourcename() {
		return sourcename;
	}

	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public List<MySubscribeSub> getInfolist() {
		return infolist;
	}

	public void setInfolist(List<MySubscribeSub> infolist) {
		this.infolist = infolist;
	}

	/**
	 * This field is declared after its accessors; where a field sits in the class has no effect in
	 * Java.
	 */
	private List<MySubscribeSub> infolist;

}
