package com.synevio.epdbusbooking.helper;

/**
 * Receives the comment and whole-star rating from RatingDialog, with the bus id of the rated trip.
 */
public interface RatingsEventsInterface {
    void ratings(String comment, int rating_stars, String bus_id);
}
