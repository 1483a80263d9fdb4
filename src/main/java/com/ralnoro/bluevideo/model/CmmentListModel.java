package com.ralnoro.bluevideo.model;

import java.util.List;

/**
 * A comment thread: its comments, the first one being the comment shown.
 */
public class CmmentListModel {

    private List<CommentDetailModel> list;

    public List<CommentDetailModel> getList() {
        return list;
    }

    public void setList(List<CommentDetailModel> list) {
        this.list = list;
    }
}
