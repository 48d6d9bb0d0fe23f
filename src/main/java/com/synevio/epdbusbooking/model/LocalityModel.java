/*
 * Holds a city's id and display name as text; both read as null until set.
 */
package com.synevio.epdbusbooking.model;

public class LocalityModel {
    private String id;
    private String cityName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
