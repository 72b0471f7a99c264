package com.obnolix.royal_taxi.model;

/**
 * Reply of getVerifyStatus. needVerify is true while the phone is not yet verified.
 */
public class VerifyStatusObject {
    private int status;
    private String msg;
    private DataObject data;

    public boolean needVerify() {
        return data.needVerify;
    }

    public static class DataObject {
        private boolean needVerify;
    }
}
