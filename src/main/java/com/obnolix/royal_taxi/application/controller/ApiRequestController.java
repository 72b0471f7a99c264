package com.obnolix.royal_taxi.application.controller;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.obnolix.royal_taxi.application.connector.APIDataResponeInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * One Volley request to the driver API or another host. The URL is domain + API URL, passed
 * through serverURL. Params are form fields for POST and PUT and the query string for GET and
 * DELETE (Volley sends no body with those). Results come back on the main thread.
 */
public class ApiRequestController {

    /**
     * Java system property that points every remote host at one server, e.g.
     * "http://127.0.0.1:8765".
     */
    private static final String SERVER_PROPERTY = "royal_taxi.server";

    /**
     * Shared by all requests, uploads too. Built without a Context (no disk cache), since callers
     * create this controller without one; Volley.newRequestQueue would also link the legacy Apache
     * HTTP client, which the host does not have.
     */
    private static RequestQueue requestQueue;

    private String domain = "";
    private String apiURL = "";
    private HashMap<String, String> params;
    private HashMap<String, String> headers = new HashMap<>();
    private APIDataResponeInterface mApiDataResponeInterface;

    /**
     * Replaces the scheme://host[:port] part of url by the royal_taxi.server property, keeping the
     * path. Without the property the url is returned unchanged.
     */
    public static String serverURL(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setAPIURL(String apiURL) {
        this.apiURL = apiURL;
    }

    public String getAPIURL() {
        return apiURL;
    }

    /**
     * isAuthorization false sends value as the app's "token" header; true sends it as
     * "Authorization" (e.g. a Bearer token for the payment host).
     */
    public void setHeader(String value, boolean isAuthorization) {
        headers.put(isAuthorization ? "Authorization" : "token", value);
    }

    /**
     * Entries with a null value are left out of the request.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                this.params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setApiDataResponeInterface(APIDataResponeInterface mApiDataResponeInterface) {
        this.mApiDataResponeInterface = mApiDataResponeInterface;
    }

    /**
     * Sends the request: 1 GET, 2 POST, 3 PUT, 4 DELETE. Any other value sends a GET.
     */
    public void getAPIData(int type) {
        int method;
        switch (type) {
            case 2:
                method = Request.Method.POST;
                break;
            case 3:
                method = Request.Method.PUT;
                break;
            case 4:
                method = Request.Method.DELETE;
                break;
            default:
                method = Request.Method.GET;
                break;
        }

        String url = serverURL(domain + apiURL);
        boolean hasBody = method == Request.Method.POST || method == Request.Method.PUT;
        if (!hasBody && params != null && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + encodeQuery(params);
        }

        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (mApiDataResponeInterface != null) {
                    mApiDataResponeInterface.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mApiDataResponeInterface != null) {
                    mApiDataResponeInterface.onErrorResponse(error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The API answers JSON, so UTF-8 is assumed when no charset is given.
                String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // A timed-out POST is not sent again, so an order or status is never posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    private static String encodeQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
        }
        return query.toString();
    }
}
