package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * A news item as the posts, topic, e-paper and event lists send it (the element of Newses.list).
 * Field names are the JSON keys. Through Huodong it is also a DbUtils row: category, type and postion
 * are set by ZhengwuFragment when it caches a channel; imgs is a list and so no column.
 */
public class News {

    private String id;
    private String title;
    private String pic;
    private String pics;
    private String des;
    private String dat;
    private String label;
    private String link;
    private String share_url;
    private String keys;
    private boolean iscomment;
    private List<Atlas> imgs;
    private String category;
    private String type;
    private int postion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDat() {
        return dat;
    }

    public void setDat(String dat) {
        this.dat = dat;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public boolean isIscomment() {
        return iscomment;
    }

    public void setIscomment(boolean iscomment) {
        this.iscomment = iscomment;
    }

    public List<Atlas> getImgs() {
        return imgs;
    }

    public void setImgs(List<Atlas> imgs) {
        this.imgs = imgs;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
