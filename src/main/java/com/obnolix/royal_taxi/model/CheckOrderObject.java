/*
 * Holds a response with an int status, a message and a list of OrderDataObject entries. Each entry
 * is a flat bundle of one order's points, phones, names, licenses, times, payment and complaint
 * values. Values pass in and out unchanged through getters and setters; nothing here validates or
 * derives anything. The outer status and each entry's status are separate ints, so a caller must
 * read the right one. OrderDataObject is a non-static inner class and needs an enclosing
 * CheckOrderObject instance to be constructed directly.
 */
package com.obnolix.royal_taxi.model;

import java.util.List;

public class CheckOrderObject {
    private int status;
    private String message;
    /**
     * Null until setData runs. The setter stores the given list reference itself, so later changes
     * to that list show through getData.
     */
    private List<OrderDataObject> data;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<OrderDataObject> getData() {
        return data;
    }

    public void setData(List<OrderDataObject> data) {
        this.data = data;
    }

    /**
     * Per-order record. When a value is never set, primitive fields default to 0 or false and
     * object fields to null.
     */
    public class OrderDataObject {
        private String appIdentifier;
        private boolean newClient;
        /**
         * Kept as a long, unlike the other numeric fields here, so values beyond the int range
         * fit.
         */
        private long lms;
        /**
         * An int code. The paymentMethodLock value beside it is a separate boolean, read by
         * isPaymentMethodLock.
         */
        private int paymentMethod;
        private boolean paymentMethodLock;
        /**
         * hasComplaint and hasUnhandledComplaint are independent booleans; nothing here keeps the
         * second false when the first is false.
         */
        private boolean hasComplaint;
        private boolean hasUnhandledComplaint;
        /**
         * Stored as an int, so fractional amounts cannot be held.
         */
        private int tips;
        /**
         * arriveTime, timer, timeNeeded and orderTime are held as Strings, so any arithmetic on
         * them needs parsing by the caller.
         */
        private String arriveTime;
        /**
         * Order-level status, separate from the enclosing response's status field.
         */
        private int status;
        /**
         * Exposed through getoID and setoID, which keep the lowercase first letter.
         */
        private int oID;
        private String startPoint;
        /**
         * The capitalized field is read and written through getStops and setStops. setStops
         * assigns it without this because its parameter, stops, differs in case and does not
         * shadow Stops.
         */
        private int Stops;
        private String endPoint;
        /**
         * An int whose values are not interpreted anywhere in this class.
         */
        private int flags;
        /**
         * An independent String beside endPoint; either may be null when unset.
         */
        private String secondEndPoint;
        private String groupName;
        private String clientPhone;
        private String timer;
        private String remarks;
        private String timeNeeded;
        /**
         * Owner and taken-by details are separate Strings; nothing here ties a name to its phone
         * or license.
         */
        private String ownerName;
        private String ownerPhone;
        private String takenByLicense;
        private String takenByName;
        private String takenByPhone;
        private String ownerLicense;
        private String orderTime;
        /**
         * Read through isAdmin() and written through setAdmin, so the getter name matches the
         * field name. The same pattern holds for isGroup and isStreetClient.
         */
        private boolean isAdmin;
        private boolean isGroup;
        private boolean isStreetClient;
        /**
         * taxiType and taxiCategory are free Strings with their own accessors and are set
         * independently.
         */
        private String taxiType;
        private String taxiCategory;
        /**
         * An int, not a boolean, so callers compare it by value rather than as true or false.
         */
        private int checkOwn;

        public String getTaxiCategory() {
            return taxiCategory;
        }

        public void setTaxiCategory(String taxiCategory) {
            this.taxiCategory = taxiCategory;
        }

        public String getAppIdentifier() {
            return appIdentifier;
        }

        public void setAppIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
        }

        public boolean isNewClient() {
            return newClient;
        }

        public void setNewClient(boolean newClient) {
            this.newClient = newClient;
        }

        public long getLms() {
            return lms;
        }

        public void setLms(long lms) {
            this.lms = lms;
        }

        public int getPaymentMethod() {
            return paymentMethod;
        }

        public void setPaymentMethod(int paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public boolean isPaymentMethodLock() {
            return paymentMethodLock;
        }

        public void setPaymentMethodLock(boolean paymentMethodLock) {
            this.paymentMethodLock = paymentMethodLock;
        }

        public boolean isHasComplaint() {
            return hasComplaint;
        }

        public void setHasComplaint(boolean hasComplaint) {
            this.hasComplaint = hasComplaint;
        }

        public int getTips() {
            return tips;
        }

        public void setTips(int tips) {
            this.tips = tips;
        }

        public boolean isHasUnhandledComplaint() {
            return hasUnhandledComplaint;
        }

        public void setHasUnhandledComplaint(boolean hasUnhandledComplaint) {
            this.hasUnhandledComplaint = hasUnhandledComplaint;
        }

        public String getTimer() {
            return timer;
        }

        public void setTimer(String timer) {
            this.timer = timer;
        }

        public String getTaxiType() {
            return taxiType;
        }

        public void setTaxiType(String taxiType) {
            this.taxiType = taxiType;
        }

        public String getArriveTime() {
            return arriveTime;
        }

        public void setArriveTime(String arriveTime) {
            this.arriveTime = arriveTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getoID() {
            return oID;
        }

        public void setoID(int oID) {
            this.oID = oID;
        }

        public String getStartPoint() {
            return startPoint;
        }

        public void setStartPoint(String startPoint) {
            this.startPoint = startPoint;
        }

        public int getStops() {
            return Stops;
        }

        public void setStops(int stops) {
            Stops = stops;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public String getEndPoint() {
            return endPoint;
        }

        public void setEndPoint(String endPoint) {
            this.endPoint = endPoint;
        }

        public String getSecondEndPoint() {
            return secondEndPoint;
        }

        public void setSecondEndPoint(String secondEndPoint) {
            this.secondEndPoint = secondEndPoint;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getClientPhone() {
            return clientPhone;
        }

        public void setClientPhone(String clientPhone) {
            this.clientPhone = clientPhone;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getTimeNeeded() {
            return timeNeeded;
        }

        public void setTimeNeeded(String timeNeeded) {
            this.timeNeeded = timeNeeded;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public String getOwnerPhone() {
            return ownerPhone;
        }

        public void setOwnerPhone(String ownerPhone) {
            this.ownerPhone = ownerPhone;
        }

        public String getTakenByLicense() {
            return takenByLicense;
        }

        public void setTakenByLicense(String takenByLicense) {
            this.takenByLicense = takenByLicense;
        }

        public String getTakenByName() {
            return takenByName;
        }

        public void setTakenByName(String takenByName) {
            this.takenByName = takenByName;
        }

        public String getTakenByPhone() {
            return takenByPhone;
        }

        public void setTakenByPhone(String takenByPhone) {
            this.takenByPhone = takenByPhone;
        }

        public boolean isAdmin() {
            return isAdmin;
        }

        public void setAdmin(boolean admin) {
            isAdmin = admin;
        }

        public boolean isGroup() {
            return isGroup;
        }

        public void setGroup(boolean group) {
            isGroup = group;
        }

        public boolean isStreetClient() {
            return isStreetClient;
        }

        public void setStreetClient(boolean streetClient) {
            isStreetClient = streetClient;
        }

        public String getOwnerLicense() {
            return ownerLicense;
        }

        public void setOwnerLicense(String ownerLicense) {
            this.ownerLicense = ownerLicense;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public int getCheckOwn() {
            return checkOwn;
        }

        public void setCheckOwn(int checkOwn) {
            this.checkOwn = checkOwn;
        }
    }
}
