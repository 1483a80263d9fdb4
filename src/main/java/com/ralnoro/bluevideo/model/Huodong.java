package com.ralnoro.bluevideo.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A News as stored in the DbUtils cache and as listed by the events page. dbid is the row key
 * (auto-increment), so News's String id is an ordinary column and one item may be cached under
 * several channels. status 1 means the event is still running.
 */
public class Huodong extends News {

    @Id
    private int dbid;
    private int status;

    public int getDbid() {
        return dbid;
    }

    public void setDbid(int dbid) {
        this.dbid = dbid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
