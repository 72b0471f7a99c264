package com.obnolix.royal_taxi.model;

import java.util.List;

/**
 * Reply of the payment gateway's me?include=stores. Its success flag is also what marks a
 * transaction reply as accepted.
 */
public class YedMeAPIObject {
    private boolean success;
    private DataObject data;

    public boolean isSuccess() {
        return success;
    }

    public DataObject getData() {
        return data;
    }

    public static class DataObject {
        private List<Store> stores;

        public List<Store> getStores() {
            return stores;
        }
    }

    public static class Store {
        private String store_identifier;

        public String getStore_identifier() {
            return store_identifier;
        }
    }
}
