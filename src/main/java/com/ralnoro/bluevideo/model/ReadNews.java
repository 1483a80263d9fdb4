package com.ralnoro.bluevideo.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A news item the user has opened, kept in the DbUtils store (id is the item's id).
 */
public class ReadNews {

    @Id
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
