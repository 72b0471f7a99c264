/*
 * Holds one order's details: points, phones, names, licenses, times and status, each read and
 * written unchanged through getters and setters. Apart from flags, which is an int, every field is
 * a String, including status, oID, Stops, isGroup and streetClient, so callers parse or compare
 * them as text.
 */
package com.obnolix.royal_taxi.model;

public class NotifcationOrderObject {
    /**
     * Held as a String, whereas CheckOrderObject keeps order status as an int.
     */
    private String  status;
    private String  name;
    private String phone ;
    /**
     * A String, not a boolean as isStreetClient is in CheckOrderObject.OrderDataObject.
     */
    private String streetClient;
    /**
     * The capitalized field is reached through getStops and setStops. setStops needs no this
     * because its parameter, stops, differs in case from Stops.
     */
    private String Stops;
    private String timeNeeded;
    private String remarks;
    /**
     * A String here, unlike the int oID in CheckOrderObject.OrderDataObject. Matching the two
     * needs a conversion such as Integer.parseInt, which throws on non-numeric text.
     */
    private String oID;
    private String startPoint;
    private String endPoint;
    private String secondEndPoint;
    /**
     * The one int field, so it defaults to 0 when never set, while the String fields default to
     * null.
     */
    private int flags;
    private String clientPhone;
    /**
     * timer, timeNeeded and arriveTime are text, so any time arithmetic needs parsing first.
     */
    private String timer;
    private String groupName;
    /**
     * A String read through getIsGroup and written through setIsGroup, so whether it counts as
     * true depends on the caller's text comparison.
     */
    private String isGroup;
    private String takenByName;
    private String takenByPhone;
    private String takenByLicense;
    private String ownerLicense;
    private String arriveTime;
    private String takenLocation;
    /**
     * Stored as given; it is not computed from arriveTime or timer here.
     */
    private String timeDiff;

    public String getTakenLocation() {
        return takenLocation;
    }

    public void setTakenLocation(String takenLocation) {
        this.takenLocation = takenLocation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreetClient() {
        return streetClient;
    }

    public void setStreetClient(String streetClient) {
        this.streetClient = streetClient;
    }

    public String getStops() {
        return Stops;
    }

    public void setStops(String stops) {
        Stops = stops;
    }

    public String getTimeNeeded() {
        return timeNeeded;
    }

    public void setTimeNeeded(String timeNeeded) {
        this.timeNeeded = timeNeeded;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getoID() {
        return oID;
    }

    public void setoID(String oID) {
        this.oID = oID;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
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

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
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

    public String getTakenByLicense() {
        return takenByLicense;
    }

    public void setTakenByLicense(String takenByLicense) {
        this.takenByLicense = takenByLicense;
    }

    public String getOwnerLicense() {
        return ownerLicense;
    }

    public void setOwnerLicense(String ownerLicense) {
        this.ownerLicense = ownerLicense;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(String timeDiff) {
        this.timeDiff = timeDiff;
    }
}
