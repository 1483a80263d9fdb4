package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * The answer of the tip-off lists: error is the int 0 on success.
 */
public class PeopleVoices {

    private int error;
    private List<PeopleVoice> data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public List<PeopleVoice> getData() {
        return data;
    }

    public void setData(List<PeopleVoice> data) {
        this.data = data;
    }
}
