package com.ralnoro.bluevideo.model;

/**
 * A service tile of the services page: type "1" does nothing, "4" opens the e-paper, "7" the
 * tip-offs, any other the web page reurl; icon is the tile's picture.
 */
public class Fuwu {

    private String id;
    private String name;
    private String type;
    private String reurl;
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReurl() {
        return reurl;
    }

    public void setReurl(String reurl) {
        this.reurl = reurl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
