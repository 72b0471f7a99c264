package com.obnolix.royal_taxi.model;

/**
 * Reply of a payment gateway transaction. Only a data.status of "paid" counts as paid.
 */
public class YedTransactionModel {
    private boolean success;
    private DataObject data;

    public DataObject getData() {
        return data;
    }

    public static class DataObject {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
