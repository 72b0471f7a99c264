/*
 * Sends text fields and image files to the API as one multipart/form-data request. Callers set the
 * domain, URL and token, add fields and files, and then call upload. JPEGs for the file parts come
 * from converBitmpatToFile. upload builds the whole body in memory at that moment and then queues
 * a custom Volley Request. A success reaches the callback through deliverResponse, and a failure
 * through the error listener.
 */
package com.obnolix.royal_taxi.application.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obnolix.royal_taxi.application.connector.UploadFileAPIDataResponeInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One multipart/form-data request: text fields plus named file parts. The URL is domain + API
 * URL, passed through ApiRequestController.serverURL, and the app's token goes in the "token"
 * header. An error reaches the callback as the error body text, or null when no reply came.
 */
public class UploadFileAPIController {

    private String domain = "";
    private String apiURL = "";
    private String token;
    /**
     * Text fields by name, where a repeated name replaces the earlier value. HashMap gives no
     * fixed part order.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * File parts keep the order they were added in. A repeated name replaces the file but keeps
     * its first position.
     */
    private LinkedHashMap<String, File> files = new LinkedHashMap<>();
    private UploadFileAPIDataResponeInterface mUploadFileAPIDataResponeInterface;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setAPIURL(String apiURL) {
        this.apiURL = apiURL;
    }

    /**
     * When the token is null, getHeaders sends no "token" header at all.
     */
    public void setHeader(String token) {
        this.token = token;
    }

    /**
     * Adds a file part. A null file (a bitmap that could not be written) is left out.
     */
    public void addParam(String name, File file) {
        if (file != null) {
            files.put(name, file);
        }
    }

    /**
     * Adds text fields. Entries with a null value are left out.
     */
    public void addParam(HashMap<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                this.params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setUploadFileAPIDataResponeInterface(UploadFileAPIDataResponeInterface mUploadFileAPIDataResponeInterface) {
        this.mUploadFileAPIDataResponeInterface = mUploadFileAPIDataResponeInterface;
    }

    /**
     * Writes the bitmap as a JPEG named fileName in the app's cache folder. Returns null when the
     * bitmap is null or the file cannot be written.
     */
    public File converBitmpatToFile(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        // Reusing a fileName overwrites the earlier file in the cache folder.
        File file = new File(context.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100. The output is JPEG to match the image/jpeg part type that
            // buildBody writes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sends the fields and files with the given method, "POST" or "PUT".
     */
    public void upload(Context context, String method) {
        // The current time makes the boundary differ from one request to the next. The same string
        // must appear in the body and in the Content-Type header.
        final String boundary = "----RoyalTaxiBoundary" + System.currentTimeMillis();
        final byte[] body;
        try {
            // Every file is read here, before anything is queued. Fields or files added after
            // upload are not sent. A file that cannot be read stops the upload and reports
            // onErrorResponse(null).
            body = buildBody(boundary);
        } catch (IOException e) {
            if (mUploadFileAPIDataResponeInterface != null) {
                mUploadFileAPIDataResponeInterface.onErrorResponse(null);
            }
            return;
        }

        // Only the exact string "PUT" selects PUT. Any other value, null included, sends a POST.
        int volleyMethod = "PUT".equals(method) ? Request.Method.PUT : Request.Method.POST;
        Request<String> request = new Request<String>(volleyMethod, ApiRequestController.serverURL(domain + apiURL), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mUploadFileAPIDataResponeInterface != null) {
                    String errorBody = null;
                    // With no reply, such as a timeout or no connection, errorBody stays null.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        // The error body is always decoded as UTF-8, whatever charset the server
                        // declares.
                        errorBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    }
                    mUploadFileAPIDataResponeInterface.onErrorResponse(errorBody);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                if (token != null) {
                    headers.put("token", token);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Tells the server which boundary separates the parts that buildBody wrote.
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Uses the declared charset, or UTF-8 when there is none, as ApiRequestController
                // does.
                String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                // Volley calls deliverResponse on the main thread. The Request subclass has no
                // success listener, so this override is how results arrive.
                if (mUploadFileAPIDataResponeInterface != null) {
                    mUploadFileAPIDataResponeInterface.onResponse(response);
                }
            }
        };
        // Photos take longer than a plain request, and a registration must not be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The reply to an upload is never reused from a cache.
        request.setShouldCache(false);
        // The same queue as the plain requests.
        ApiRequestController.getRequestQueue().add(request);
    }

    /**
     * Writes every text part, then every file part, then the closing delimiter. For example, with
     * boundary B and the field name=A, it writes "--B", CRLF, the name="name" disposition line,
     * the text/plain type line, a blank line, "A", CRLF, and at the end "--B--" with CRLF.
     */
    private byte[] buildBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + entry.getValue() + "\r\n");
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            write(out, "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n");
            // Copies the file in 8 KB chunks. A read failure throws out to upload, which reports
            // onErrorResponse(null).
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // The CRLF ends the file bytes before the next boundary line.
            write(out, "\r\n");
        }
        // The trailing "--" marks the final boundary, and no part may follow it.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Field names, values and file names are encoded as UTF-8, matching the charset declared
        // in each text part.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
