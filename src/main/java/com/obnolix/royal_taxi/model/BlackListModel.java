package com.obnolix.royal_taxi.model;

import java.util.List;

/**
 * Reply of blackList (drivers this driver blacklisted) and of blockedBy (drivers who blacklisted
 * this driver); both lists use the same entry type.
 */
public class BlackListModel {
    private int status;
    private String msg;
    private List<BlackListData> data;

    public List<BlackListData> getData() {
        return data;
    }

    public static class BlackListData {
        private String driverName;
        private String phone;

        public String getDriverName() {
            return driverName;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * The same phone field as getPhone; the blocked-by list is read through this name.
         */
        public String getPhoneNumber() {
            return phone;
        }
    }
}
