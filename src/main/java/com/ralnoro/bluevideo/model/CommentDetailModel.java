/*
 * Holds one comment as plain strings, with getters and setters only and no checks, so any field
 * may be null when the data lacks it.
 */
package com.ralnoro.bluevideo.model;

/**
 * One comment: the author's avatar and nickname, its time and its text.
 */
public class CommentDetailModel {

    private String id;
    private String headerpic;
    private String nickname;
    /**
     * Kept as the received text; nothing here parses or formats the time.
     */
    private String created_at;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeaderpic() {
        return headerpic;
    }

    public void setHeaderpic(String headerpic) {
        this.headerpic = headerpic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
