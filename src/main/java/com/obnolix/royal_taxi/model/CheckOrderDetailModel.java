/*
 * Holds one order reply as nested read-only objects: the reply wraps DetailData, which wraps a
 * list of OrderHistory steps. There are no setters and no logic, so every value is returned as
 * stored, and numbers, flags and times are left for callers to parse.
 */
package com.obnolix.royal_taxi.model;

import java.util.List;

/**
 * Reply of order/<id>: one order with its history.
 */
public class CheckOrderDetailModel {
    /**
     * status and msg have no getters; data is the only field read out of this class.
     */
    private int status;
    private String msg;
    private DetailData data;

    public DetailData getData() {
        return data;
    }

    /**
     * The order. Times are "yyyy-MM-dd HH:mm:ss" text; timeNeeded is missing unless booked. phone
     * and firstName are those of the driver who placed the order. flags is the option bits as
     * decimal text.
     */
    public static class DetailData {
        private String startPoint;
        private String endPoint;
        private String secondEndPoint;
        private String clientPhone;
        private String phone;
        private String firstName;
        /**
         * Because flags is text, it must be parsed before bit tests; for example, "5" parses to 5,
         * binary 101, so bits 0 and 2 are set.
         */
        private String flags;
        private String taxiType;
        private String taxiCategory;
        private String groupName;
        private String remarks;
        private String timer;
        private String timeNeeded;
        private String createDate;
        private String appIdentifier;
        /**
         * tips and paymentMethod are primitive ints and read 0 when unset, so a 0 cannot be told
         * apart from a missing value.
         */
        private int tips;
        private int paymentMethod;
        /**
         * Capitalised like the Stops field of the other order models.
         */
        private int Stops;
        /**
         * These primitive booleans default to false, so a flag missing from the reply reads as
         * false, while the String fields read null.
         */
        private boolean newClient;
        private boolean adminOnly;
        /**
         * The field is named isGroup and its getter is also isGroup(); isStreetClient follows the
         * same pattern.
         */
        private boolean isGroup;
        private boolean isStreetClient;
        /**
         * Like every unset reference field here, this is null when nothing filled it, so loops
         * over it need a null check.
         */
        private List<OrderHistory> orderHistory;

        public String getStartPoint() {
            return startPoint;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public String getSecondEndPoint() {
            return secondEndPoint;
        }

        public String getClientPhone() {
            return clientPhone;
        }

        public String getPhone() {
            return phone;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getFlags() {
            return flags;
        }

        public String getTaxiType() {
            return taxiType;
        }

        public String getTaxiCategory() {
            return taxiCategory;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getTimer() {
            return timer;
        }

        public String getTimeNeeded() {
            return timeNeeded;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getAppIdentifier() {
            return appIdentifier;
        }

        public int getTips() {
            return tips;
        }

        public int getPaymentMethod() {
            return paymentMethod;
        }

        public int getStops() {
            return Stops;
        }

        public boolean isNewClient() {
            return newClient;
        }

        public boolean isAdminOnly() {
            return adminOnly;
        }

        public boolean isGroup() {
            return isGroup;
        }

        public boolean isStreetClient() {
            return isStreetClient;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this object.
         */
        public List<OrderHistory> getOrderHistory() {
            return orderHistory;
        }

        /**
         * One step of the order's history. A TAKE_ORDER_LOCATION step carries takeOrderLngLat as
         * "longitude,latitude"; a COMPLAINT step carries its text in content.
         */
        public static class OrderHistory {
            /**
             * Plain text rather than an enum, so step kinds are matched by string comparison and
             * any unknown kind still loads.
             */
            private String status;
            private String createDate;
            private String firstName;
            private String licensePlate;
            private String content;
            /**
             * When split on the comma, index 0 is the longitude and index 1 the latitude; for
             * "114.17,22.30" that gives longitude 114.17.
             */
            private String takeOrderLngLat;

            public String getStatus() {
                return status;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getFirstName() {
                return firstName;
            }

            public String getLicensePlate() {
                return licensePlate;
            }

            public String getContent() {
                return content;
            }

            public String getTakeOrderLngLat() {
                return takeOrderLngLat;
            }
        }
    }
}
