package com.ralnoro.bluevideo.model;

/**
 * A push message's content: url is "<id>|<tag>" (tag chooses the screen), title the text shown.
 */
public class PushMessage {

    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
