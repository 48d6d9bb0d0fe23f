/*
 * A single callback with no arguments and no result; implementers decide its effect.
 */
package com.synevio.epdbusbooking.helper;

public interface PassengerInterface {
    void getPassengerDetail();
}
