package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * The answer of the live events list: error is the String "0" on success.
 */
public class LiveNew {

    private String error;
    private List<LiveHead> data;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public List<LiveHead> getData() {
        return data;
    }

    public void setData(List<LiveHead> data) {
        this.data = data;
    }
}
