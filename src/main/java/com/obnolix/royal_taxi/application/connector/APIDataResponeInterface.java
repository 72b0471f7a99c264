package com.obnolix.royal_taxi.application.connector;

import com.android.volley.VolleyError;

/**
 * Raw result of one API request: the response body, or the Volley error.
 */
public interface APIDataResponeInterface {
    void onResponse(String response);

    void onErrorResponse(VolleyError error);
}
