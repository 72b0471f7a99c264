package com.obnolix.royal_taxi.model;

/**
 * The text signed for login: Gson writes the fields in the order declared here, phone, password,
 * then the millisecond timestamp, and the server signs the same JSON to check "e".
 */
public class LoginHashObject {
    private String phone;
    private String password;
    private String currentTimeStmp;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCurrentTimeStmp(String currentTimeStmp) {
        this.currentTimeStmp = currentTimeStmp;
    }
}
