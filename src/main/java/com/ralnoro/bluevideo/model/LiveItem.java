/*
 * Holds one entry of a live feed: its id, host id, content, link, audio and video addresses,
 * poster name and image, hint, creation time, audio length and uploaded video and image. Each
 * value is kept as a string and passed through plain accessors. Nothing is parsed or checked here.
 */
package com.ralnoro.bluevideo.model;

public class LiveItem {
	private String ID;
	private String Rhostid;
	private String Rcont;
	private String Rurl;
	private String Raudio;
	private String Rvideo;
	private String UserName;
	private String Himgurl;
	/**
	 * Hint is a string here, while Host in LiveHead keeps hint as an int.
	 */
	private String Hint;
	private String Createtime;
	private String audio_time;
	private String up_video;
	private String up_img;
	
	public String getID() {
		return ID;
	}

	/**
	 * Most fields start with capitals, so setters whose parameter names differ in case assign them
	 * without "this.".
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getRhostid() {
		return Rhostid;
	}

	public void setRhostid(String rhostid) {
		Rhostid = rhostid;
	}

	public String getRcont() {
		return Rcont;
	}

	public void setRcont(String rcont) {
		Rcont = rcont;
	}

	public String getRurl() {
		return Rurl;
	}

	public void setRurl(String rurl) {
		Rurl = rurl;
	}

	public String getRaudio() {
		return Raudio;
	}

	public void setRaudio(String raudio) {
		Raudio = raudio;
	}

	public String getRvideo() {
		return Rvideo;
	}

	public void setRvideo(String rvideo) {
		Rvideo = rvideo;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getHimgurl() {
		return Himgurl;
	}

	public void setHimgurl(String himgurl) {
		Himgurl = himgurl;
	}

	public String getHint() {
		return Hint;
	}

	public void setHint(String hint) {
		Hint = hint;
	}

	public String getCreatetime() {
		return Createtime;
	}

	public void setCreatetime(String createtime) {
		Createtime = createtime;
	}

	public String getAudio_time() {
		return audio_time;
	}

	public void setAudio_time(String audio_time) {
		this.audio_time = audio_time;
	}

	public String getUp_video() {
		return up_video;
	}

	public void setUp_video(String up_video) {
		this.up_video = up_video;
	}

	public String getUp_img() {
		return up_img;
	}

	public void setUp_img(String up_img) {
		this.up_img = up_img;
	}
}
