package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * The answer of the "my subscriptions" list: error is the int 0 on success.
 */
public class MySubscribes {

    private int error;
    private List<MySubscribe> data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public List<MySubscribe> getData() {
        return data;
    }

    public void setData(List<MySubscribe> data) {
        this.data = data;
    }
}
