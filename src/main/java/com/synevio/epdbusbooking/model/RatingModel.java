/*
 * Holds one rating as text fields. Only rating_num, comment and full_name can be read back; the
 * rate id, bus id, user id and date have setters only, so values stored there are never returned
 * by this class.
 */
package com.synevio.epdbusbooking.model;

public class RatingModel {
    private String rate_id;
    private String bus_id;
    private String user_id;
    /**
     * The rating number is text; a caller needing a number must parse it.
     */
    private String rating_num;
    private String comment;
    private String rate_date;
    private String full_name;

    public void setRate_id(String rate_id) {
        this.rate_id = rate_id;
    }

    public void setBus_id(String bus_id) {
        this.bus_id = bus_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRating_num() {
        return rating_num;
    }

    public void setRating_num(String rating_num) {
        this.rating_num = rating_num;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setRate_date(String rate_date) {
        this.rate_date = rate_date;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }
}
