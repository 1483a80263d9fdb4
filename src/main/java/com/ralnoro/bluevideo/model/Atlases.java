package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * The answer of the atlas list: its pictures.
 */
public class Atlases {

    private List<Atlas> data;

    public List<Atlas> getData() {
        return data;
    }

    public void setData(List<Atlas> data) {
        this.data = data;
    }
}
