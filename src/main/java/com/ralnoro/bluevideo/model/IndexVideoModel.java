/*
 * Bean for one video entry in a list. It stores id, date, description, title, picture, link, share
 * data, type, category, position and playback values with plain accessors. xUtils uses id as the
 * stored key. No value is checked or converted, and unset strings stay null.
 */
package com.ralnoro.bluevideo.model;

import com.lidroid.xutils.db.annotation.Id;

public class IndexVideoModel {

	/**
	 * Returns the PlayAuth field, which is declared further down among the other fields.
	 */
	public String getPlayAuth() {
		return PlayAuth;
	}

	public void setPlayAuth(String playAuth) {
		PlayAuth = playAuth;
	}
	/**
	 * Marks id as the key field when xUtils stores this entry.
	 */
	@Id
	private String id;
	private String dat;
	private String des;
	private String title;
	private boolean iscomment;//是否可以评论
	private String pic;
	private String link;
	private String shareUrl;
	private String type;
	/**
	 * 热点
	 */
	private String category;
	/**
	 * Stays 0 when never set.
	 */
	private int postion;
	private String linktype;
	/**
	 * PlayAuth and PlayVid start with capitals; their setters assign without "this." because the
	 * parameter names differ in case.
	 */
	private String PlayAuth;
	private String PlayVid;
	private String viewnum;
	private String sharepic;//分享图片或地址
	
	public String getLinktype() {
		return linktype;
	}

	public void setLinktype(String linktype) {
		this.linktype = linktype;
	}

	public String getPlayVid() {
		return PlayVid;
	}

	public void setPlayVid(String playVid) {
		PlayVid = playVid;
	}
	public String getViewnum() {
		return viewnum;
	}

	public void setViewnum(String viewnum) {
		this.viewnum = viewnum;
	}
	/**
	 * Reads the same field as getIscomment, so either accessor gives the same value.
	 */
	public boolean iscomment() {
		return iscomment;
	}


	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * The parameter is named date but it is stored in dat.
	 */
	public void setDat(String date) {
		this.dat = date;
	}

	public String getDat() {
		return dat;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDes() {
		return des;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}


	public void setIscomment(boolean iscomment) {
		this.iscomment = iscomment;
	}

	public boolean getIscomment() {
		return iscomment;
	}

	public void setPic(String pictureUrl) {
		this.pic = pictureUrl;
	}

	public String getPic() {
		return pic;
	}
	public void setLink(String linkUrl) {
		this.link = linkUrl;
	}

	public String getLink() {
		return link;
	}
	public void setShareUrl(String shareurl) {
		this.shareUrl = shareurl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getSharepic() {
		return sharepic;
	}

	public void setSharepic(String sharepic) {
		this.sharepic = sharepic;
	}
}
