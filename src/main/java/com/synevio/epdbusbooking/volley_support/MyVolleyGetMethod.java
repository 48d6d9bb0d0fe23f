package com.synevio.epdbusbooking.volley_support;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a GET request to the map's "url" entry, with its other entries as the query, as soon as
 * it is constructed; the context receives the reply.
 */
public class MyVolleyGetMethod {

    public MyVolleyGetMethod(Context context, HashMap<String, String> map, int serviceCode, boolean showProgress) {
        Uri.Builder builder = Uri.parse(map.get("url")).buildUpon();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!entry.getKey().equals("url")) builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        MyVolleyPostMethod.send(context, Request.Method.GET, builder.build().toString(), new HashMap<String, String>(),
                serviceCode, showProgress, (VolleyCompleteListener) context);
    }
}
