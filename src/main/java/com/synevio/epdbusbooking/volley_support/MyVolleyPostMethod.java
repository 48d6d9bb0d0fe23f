package com.synevio.epdbusbooking.volley_support;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the map's entries as form fields to the address in its "url" entry as soon as it is
 * constructed. The reply reaches the listener, or the context itself when no listener is given.
 */
public class MyVolleyPostMethod {

    private static RequestQueue requestQueue;

    public MyVolleyPostMethod(Context context, HashMap<String, String> map, int serviceCode, boolean showProgress) {
        this(context, map, serviceCode, showProgress, (VolleyCompleteListener) context);
    }

    public MyVolleyPostMethod(Context context, HashMap<String, String> map, int serviceCode, boolean showProgress, VolleyCompleteListener listener) {
        final HashMap<String, String> params = new HashMap<>(map);
        String url = params.remove("url");
        send(context, Request.Method.POST, url, params, serviceCode, showProgress, listener);
    }

    /**
     * Queues one request; while it runs a progress dialog shows when showProgress is true.
     */
    static void send(Context context, int method, String url, final Map<String, String> params, final int serviceCode,
                     boolean showProgress, final VolleyCompleteListener listener) {
        final ProgressDialog progressDialog = showProgress ? ProgressDialog.show(context, null, "Please wait...") : null;
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        requestQueue.add(new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null) progressDialog.dismiss();
                listener.onTaskCompleted(response, serviceCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) progressDialog.dismiss();
                listener.onTaskFailed(String.valueOf(error.getMessage()), serviceCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
