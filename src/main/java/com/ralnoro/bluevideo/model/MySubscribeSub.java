package com.ralnoro.bluevideo.model;

/**
 * An article under one of my subscriptions (MySubscribe.infolist).
 */
public class MySubscribeSub {

    private String gzhid;
    private String imglink;
    private String sourcename;
    private String cartid;
    private String title;
    private String url;

    public String getGzhid() {
        return gzhid;
    }

    public void setGzhid(String gzhid) {
        this.gzhid = gzhid;
    }

    public String getImglink() {
        return imglink;
    }

    public void setImglink(String imglink) {
        this.imglink = imglink;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public String getCartid() {
        return cartid;
    }

    public void setCartid(String cartid) {
        this.cartid = cartid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
