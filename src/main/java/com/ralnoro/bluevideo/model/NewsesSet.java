package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * The answer of the posts lists: error is the String "0" on success.
 */
public class NewsesSet {

    private String error;
    private List<Newses> data;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<Newses> getData() {
        return data;
    }

    public void setData(List<Newses> data) {
        this.data = data;
    }
}
