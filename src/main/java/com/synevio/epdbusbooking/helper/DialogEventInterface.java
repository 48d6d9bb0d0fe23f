/*
 * SuccessDialog calls dialogClosed(true) after dismissal when asked to report closing.
 */
package com.synevio.epdbusbooking.helper;

public interface DialogEventInterface {
    void dialogClosed(boolean isClosed);
}
