package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * The answer of the video API (index.php?c=api): state is "0" on the home call, error is "0" on
 * the lists.
 */
public class IndexModel {

    private String state;
    private String error;
    private List<IndexDataModel> data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<IndexDataModel> getData() {
        return data;
    }

    public void setData(List<IndexDataModel> data) {
        this.data = data;
    }
}
