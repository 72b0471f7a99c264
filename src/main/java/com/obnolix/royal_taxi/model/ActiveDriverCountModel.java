/*
 * Wraps a reply whose data holds three driver counts, one per colour. Only data has a getter, and
 * a count missing from the reply reads as 0, the int default.
 */
package com.obnolix.royal_taxi.model;

/**
 * Counts of active drivers per taxi colour.
 */
public class ActiveDriverCountModel {
    private int status;
    private String msg;
    private DataObject data;

    public DataObject getData() {
        return data;
    }

    public static class DataObject {
        private int red;
        private int green;
        private int blue;

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }
    }
}
