package com.ralnoro.bluevideo.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A news channel, a row of the DbUtils store keyed by the backend's channel id. isshow "1" shows
 * it, orderId is its place in the channel strip, subscription whether the user keeps it in the strip,
 * lastTime when its list was last loaded (ms). Two channels are equal when their ids are.
 */
public class NewsClassify {

    @Id
    private String id;
    private String cart;
    private String isshow;
    private int orderId;
    private boolean subscription;
    private long lastTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCart() {
        return cart;
    }

    public void setCart(String cart) {
        this.cart = cart;
    }

    public String getIsshow() {
        return isshow;
    }

    public void setIsshow(String isshow) {
        this.isshow = isshow;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewsClassify)) {
            return false;
        }
        String otherId = ((NewsClassify) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
