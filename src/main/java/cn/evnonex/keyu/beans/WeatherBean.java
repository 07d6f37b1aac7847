/*
 * One class serves every weather reply, so any field may be unset in a given reply; all values are
 * kept as strings.
 */
package cn.evnonex.keyu.beans;

/**
 * Weather of one moment or day: the current, daily and hourly replies all fill it.
 */
public class WeatherBean {
    private String temp;
    private String city;
    private String cond;
    private String icon;
    private String id;
    private String high;
    private String low;
    private String date;
    private String week;

    public String getTemp() {
        return temp;
    }

    public String getCity() {
        return city;
    }

    /**
     * Only city, id, date and week have setters; the other fields are read-only to callers.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public String getCond() {
        return cond;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
