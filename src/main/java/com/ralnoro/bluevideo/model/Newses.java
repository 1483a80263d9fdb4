package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * One group of a news list: its type ("hd", "news", "ad") and its items.
 */
public class Newses {

    private String type;
    private List<Huodong> list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Huodong> getList() {
        return list;
    }

    public void setList(List<Huodong> list) {
        this.list = list;
    }
}
