/*
 * Holds an int status, a message and a nested DataObject of three integer counts. Each value is
 * read and written only through plain getters and setters, with no checks. DataObject is a
 * non-static inner class, so building one directly needs an enclosing instance, as in outer.new
 * DataObject().
 */
package com.obnolix.royal_taxi.model;

public class BadgeNumberModel {
    /**
     * Stays null until setData runs, so getData returns null on a fresh instance.
     */
    private DataObject data;
    private int status;
    private String msg;

    public DataObject getData() {
        return data;
    }

    public void setData(DataObject data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public class DataObject {
        /**
         * Each count starts at 0 and stays 0 until its own setter runs.
         */
        private int expiredClientOrder;
        private int expiredOrder;
        private int pendingComplaint;

        public int getExpiredClientOrder() {
            return expiredClientOrder;
        }

        public void setExpiredClientOrder(int expiredClientOrder) {
            this.expiredClientOrder = expiredClientOrder;
        }

        public int getExpiredOrder() {
            return expiredOrder;
        }

        public void setExpiredOrder(int expiredOrder) {
            this.expiredOrder = expiredOrder;
        }

        public int getPendingComplaint() {
            return pendingComplaint;
        }

        public void setPendingComplaint(int pendingComplaint) {
            this.pendingComplaint = pendingComplaint;
        }
    }
}
