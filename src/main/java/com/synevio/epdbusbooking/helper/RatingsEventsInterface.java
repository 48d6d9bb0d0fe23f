package com.synevio.epdbusbooking.helper;

/**
 * Receives the comment and whole-star rating from RatingDialog.
 */
public interface RatingsEventsInterface {
    void ratings(String comment, int rating_stars);
}
