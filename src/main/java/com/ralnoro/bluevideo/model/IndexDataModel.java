package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * One block of the video API's answer: type "hd" (banner) or "news", a title and its videos.
 */
public class IndexDataModel {

    private String type;
    private String cat_name;
    private List<IndexVideoModel> list;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public List<IndexVideoModel> getList() {
        return list;
    }

    public void setList(List<IndexVideoModel> list) {
        this.list = list;
    }
}
