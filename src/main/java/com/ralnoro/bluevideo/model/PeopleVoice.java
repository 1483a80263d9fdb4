package com.ralnoro.bluevideo.model;

/**
 * A citizen's tip-off: category name (cart), status (0 not accepted, 1 in progress, else
 * answered), date, text, its pictures as one "|"-separated String (filename), the live event that
 * answers it (zhibo_id, "0" for none) and the page of its details (url).
 */
public class PeopleVoice {

    private String id;
    private String cart;
    private int status;
    private String dat;
    private String des;
    private String filename;
    private String zhibo_id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCart() {
        return cart;
    }

    public void setCart(String cart) {
        this.cart = cart;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDat() {
        return dat;
    }

    public void setDat(String dat) {
        this.dat = dat;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getZhibo_id() {
        return zhibo_id;
    }

    public void setZhibo_id(String zhibo_id) {
        this.zhibo_id = zhibo_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
