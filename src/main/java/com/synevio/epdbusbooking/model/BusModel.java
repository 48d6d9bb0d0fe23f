/*
 * Holds one bus search result as plain fields, each with a getter and setter, and does no parsing
 * or checking. Most values, times, seat count and price included, are kept as text; discount is an
 * int and the rating and discounted price are floats, so these read as 0 until set while the text
 * fields read as null.
 */
package com.synevio.epdbusbooking.model;

public class BusModel {
    private String bus_id;
    private String bus_name;
    private String bus_type;
    /**
     * Text, unlike discountPrice; comparing or combining the two needs a parse first.
     */
    private String price;
    private String from_id;
    private String to_id;
    /**
     * An int, not text like the other counts here.
     */
    private int discount;
    private String amenity;
    private String route_id;
    /**
     * Arrival and departure are text, so no time order or format is checked here.
     */
    private String arrival_time;
    private String departure_time;
    /**
     * Seat total as text; a caller needing a number must parse it.
     */
    private String total_seat;
    private String from_city;
    private String to_city;
    private String duration;
    /**
     * A float, so a rating such as 4.5 fits.
     */
    private float bus_rating;
    /**
     * Held apart from price, which stays unchanged when this is set; nothing here derives one from
     * the other.
     */
    private float discountPrice;

    public String getBus_id() {
        return bus_id;
    }

    public void setBus_id(String bus_id) {
        this.bus_id = bus_id;
    }

    public String getBus_name() {
        return bus_name;
    }

    public void setBus_name(String bus_name) {
        this.bus_name = bus_name;
    }

    public String getBus_type() {
        return bus_type;
    }

    public void setBus_type(String bus_type) {
        this.bus_type = bus_type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getAmenity() {
        return amenity;
    }

    public void setAmenity(String amenity) {
        this.amenity = amenity;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getArrival_time() {
        return arrival_time;
    }

    public void setArrival_time(String arrival_time) {
        this.arrival_time = arrival_time;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(String departure_time) {
        this.departure_time = departure_time;
    }

    public String getTotal_seat() {
        return total_seat;
    }

    public void setTotal_seat(String total_seat) {
        this.total_seat = total_seat;
    }

    public String getFrom_city() {
        return from_city;
    }

    public void setFrom_city(String from_city) {
        this.from_city = from_city;
    }

    public String getTo_city() {
        return to_city;
    }

    public void setTo_city(String to_city) {
        this.to_city = to_city;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public float getBus_rating() {
        return bus_rating;
    }

    public void setBus_rating(float bus_rating) {
        this.bus_rating = bus_rating;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.discountPrice = discountPrice;
    }
}
