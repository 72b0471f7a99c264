package com.obnolix.royal_taxi.model;

/**
 * Error body of a failed request: the server's status code and its message.
 */
public class UploadErrorResponseObject {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
