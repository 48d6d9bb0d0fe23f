package com.synevio.epdbusbooking.volley_support;

/**
 * Receives a server reply on the main thread, tagged with the service code of its request.
 */
public interface VolleyCompleteListener {
    void onTaskCompleted(String response, int serviceCode);

    void onTaskFailed(String response, int serviceCode);
}
