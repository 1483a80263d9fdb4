/*
 * Ten String fields, each with a plain getter and setter and no defaults, so any field never set
 * reads as null.
 */
package com.ralnoro.bluevideo.model;

/**
 * The weather of the services page: day and night header pictures, the weather picture and
 * the texts shown beside it. Kept in the application's object store.
 */
public class Weather {

    /**
     * Even the values that look numeric (temperature1, temperature2, pm2d5) are Strings, so a
     * caller that needs a number must parse it and handle text that is not one.
     */
    private String city;
    private String climate;
    private String wind;
    /**
     * temperature1 and temperature2 are two independent Strings; nothing in this class orders them
     * or joins them into one text.
     */
    private String temperature1;
    private String temperature2;
    private String tip;
    private String pm2d5;
    private String pic;
    /**
     * daypic and nightpic are kept side by side, and nothing here chooses between them; that
     * choice is left to the code that shows the header.
     */
    private String daypic;
    private String nightpic;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getClimate() {
        return climate;
    }

    public void setClimate(String climate) {
        this.climate = climate;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public String getTemperature1() {
        return temperature1;
    }

    public void setTemperature1(String temperature1) {
        this.temperature1 = temperature1;
    }

    public String getTemperature2() {
        return temperature2;
    }

    public void setTemperature2(String temperature2) {
        this.temperature2 = temperature2;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getPm2d5() {
        return pm2d5;
    }

    public void setPm2d5(String pm2d5) {
        this.pm2d5 = pm2d5;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDaypic() {
        return daypic;
    }

    public void setDaypic(String daypic) {
        this.daypic = daypic;
    }

    public String getNightpic() {
        return nightpic;
    }

    public void setNightpic(String nightpic) {
        this.nightpic = nightpic;
    }
}
