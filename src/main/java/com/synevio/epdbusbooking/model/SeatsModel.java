/*
 * Carries one seat: its ids, name and status, plus a passenger name and mobile filled in later. It
 * is Serializable so a list of seats can travel in a Bundle, as the order summary reads it under
 * "intent-seat-list".
 */
package com.synevio.epdbusbooking.model;

import java.io.Serializable;

public class SeatsModel implements Serializable {
    private String seat_id;
    private String bus_id;
    private String seat_name;
    private String status;
    /**
     * Null until set; the order summary trims it and posts it with the mobile in the booking.
     */
    private String passengerName;
    private String passengerMobile;

    public String getSeat_id() {
        return seat_id;
    }

    public void setSeat_id(String seat_id) {
        this.seat_id = seat_id;
    }

    public String getBus_id() {
        return bus_id;
    }

    public void setBus_id(String bus_id) {
        this.bus_id = bus_id;
    }

    public String getSeat_name() {
        return seat_name;
    }

    public void setSeat_name(String seat_name) {
        this.seat_name = seat_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerMobile() {
        return passengerMobile;
    }

    public void setPassengerMobile(String passengerMobile) {
        this.passengerMobile = passengerMobile;
    }
}
