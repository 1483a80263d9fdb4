package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * The answer of the subscription article lists: error is the int 0 on success.
 */
public class Subscribes {

    private int error;
    private List<Subscribe> data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public List<Subscribe> getData() {
        return data;
    }

    public void setData(List<Subscribe> data) {
        this.data = data;
    }
}
