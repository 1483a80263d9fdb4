/*
 * Holds one shop item's id, title, picture address and price as strings, with no validation.
 */
package com.ralnoro.bluevideo.model;

/**
 * A shop item of the mall list (Goodses.good_list): thumb is its picture, marketprice its price.
 */
public class Goods {

    private String id;
    private String title;
    private String thumb;
    /**
     * Kept as text; MallAdapter adds "￥" only when this is non-empty, so a null or empty price
     * shows a blank.
     */
    private String marketprice;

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public void setMarketprice(String marketprice) {
        this.marketprice = marketprice;
    }
}
