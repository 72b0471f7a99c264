/*
 * Holds only a pushStatusType String, null until set, with a plain getter and setter.
 */
package com.obnolix.royal_taxi.model;

public class NotificationBaseObject {
    private String pushStatusType;

    public String getPushStatusType() {
        return pushStatusType;
    }

    public void setPushStatusType(String pushStatusType) {
        this.pushStatusType = pushStatusType;
    }
}
