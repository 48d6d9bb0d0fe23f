/*
 * Callback reporting whether a seat was selected, with that seat's SeatsModel.
 */
package com.synevio.epdbusbooking.helper;

import com.synevio.epdbusbooking.model.SeatsModel;

public interface SeatSelectInterface {
    void selectedSeatInfo(boolean isSelected, SeatsModel seatsModel);
}
