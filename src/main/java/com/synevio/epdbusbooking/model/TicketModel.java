/*
 * Holds one booking's details as text, with its seats in two forms: a single text field and a list
 * of SeatsModel. It is Serializable so a ticket can be put in a Bundle, which also needs every
 * field's type to be Serializable, as SeatsModel and ArrayList are. The user id, transaction id
 * and seats text have setters only, so they can be stored but not read back here.
 */
package com.synevio.epdbusbooking.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketModel implements Serializable {
    private String order_id;
    private String user_id;
    private String full_name;
    private String bus_id;
    private String bus_name;
    private String from_city_name;
    private String to_city_name;
    private String journey_date;
    /**
     * Amount as text; no number format is checked.
     */
    private String transaction_amount;
    private String transaction_id;
    /**
     * Status text is kept as given; nothing here limits its values.
     */
    private String journey_status;
    private String bus_type;
    /**
     * Booking date and timings are text as given, with no parsing.
     */
    private String booking_date;
    private String arrival_timing;
    private String departure_timing;
    private String amenity;
    private String duration;
    /**
     * The seat text and seatList are set separately; setting one does not change the other.
     */
    private String seats;
    /**
     * Starts empty, so getSeatList returns an empty list, not null, until a list is set.
     */
    private ArrayList<SeatsModel> seatList = new ArrayList<>();

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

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

    public String getFrom_city_name() {
        return from_city_name;
    }

    public void setFrom_city_name(String from_city_name) {
        this.from_city_name = from_city_name;
    }

    public String getTo_city_name() {
        return to_city_name;
    }

    public void setTo_city_name(String to_city_name) {
        this.to_city_name = to_city_name;
    }

    public String getJourney_date() {
        return journey_date;
    }

    public void setJourney_date(String journey_date) {
        this.journey_date = journey_date;
    }

    public String getTransaction_amount() {
        return transaction_amount;
    }

    public void setTransaction_amount(String transaction_amount) {
        this.transaction_amount = transaction_amount;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getJourney_status() {
        return journey_status;
    }

    public void setJourney_status(String journey_status) {
        this.journey_status = journey_status;
    }

    public String getBus_type() {
        return bus_type;
    }

    public void setBus_type(String bus_type) {
        this.bus_type = bus_type;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }

    public String getArrival_timing() {
        return arrival_timing;
    }

    public void setArrival_timing(String arrival_timing) {
        this.arrival_timing = arrival_timing;
    }

    public String getDeparture_timing() {
        return departure_timing;
    }

    public void setDeparture_timing(String departure_timing) {
        this.departure_timing = departure_timing;
    }

    public String getAmenity() {
        return amenity;
    }

    public void setAmenity(String amenity) {
        this.amenity = amenity;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSeats(String seats) {
        this.seats = seats;
    }

    /**
     * Returns the held list itself, so a caller's changes to it change this ticket.
     */
    public ArrayList<SeatsModel> getSeatList() {
        return seatList;
    }

    /**
     * Keeps the given list, not a copy; a null here makes getSeatList return null.
     */
    public void setSeatList(ArrayList<SeatsModel> seatList) {
        this.seatList = seatList;
    }
}
