package com.ralnoro.bluevideo.model;

/**
 * The logged-in user as the login answer's "data" gives it: id is the account's row id (used by the
 * collection calls), user_id the id the other calls send. Kept in the application's object store,
 * not in the database.
 */
public class User {

    private String id;
    private String user_id;
    private String name;
    private String nickname;
    private String headerpic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeaderpic() {
        return headerpic;
    }

    public void setHeaderpic(String headerpic) {
        this.headerpic = headerpic;
    }
}
