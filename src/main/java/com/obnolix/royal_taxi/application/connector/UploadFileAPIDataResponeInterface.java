package com.obnolix.royal_taxi.application.connector;

/**
 * Result of a multipart upload. The error side carries the error body as a String.
 */
public interface UploadFileAPIDataResponeInterface {
    void onResponse(String response);

    void onErrorResponse(String response);
}
