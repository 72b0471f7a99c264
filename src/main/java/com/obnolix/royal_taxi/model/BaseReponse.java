/*
 * Carries shared error fields. getErrorCode and setErrorCode work on status, not code, and
 * getErrorMessage returns message, not msg.
 */
package com.obnolix.royal_taxi.model;

// Class dung chung de lay error tra ve
public class BaseReponse {
    public String msg;
    public String message;
    /**
     * Read only through getCode; the error-code accessors never touch it.
     */
    public int code;
    public int status;


    public String getErrorMessage(){
        return message;
    }

    public int getErrorCode() {
        return status;
    }


    public void setErrorCode(int code) {
        status = code;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
