/*
 * Holds one order's details as plain Strings, including flags, Stops, oID and status, each passed
 * through getters and setters unchanged. Two accessor pairs use names unlike their fields:
 * getFirstName and setFirstName work on nickName, and getTakeByLicense and setTakeByLicense work
 * on takenByLicense. Every field is a String and there is no constructor, so a fresh instance
 * returns null from each getter until that value is set.
 */
package com.obnolix.royal_taxi.model;

public class RejectDialogModel {

    private String status;
    /**
     * Stored under nickName but exposed only as firstName through getFirstName and setFirstName,
     * so renaming either side must keep the pair in step.
     */
    private String nickName;
    private String phone;
    private String startPoint;
    private String endPoint;
    private String tunnel;
    /**
     * createDate and lastUpdateTime are text, so ordering or comparing them needs parsing first.
     */
    private String createDate;
    private String lastUpdateTime;
    private String clientPhone;
    private String takenByPhone;
    /**
     * Reached through getTakeByLicense and setTakeByLicense, which drop the n of taken, while
     * takenByName and takenByPhone keep it.
     */
    private String takenByLicense;
    private String takenByName;
    private String licensePlate;
    private String historyID;
    private String timeNeeded;
    /**
     * The capitalized field is reached through getStops and setStops. setStops assigns it without
     * this because the lowercase parameter does not shadow it.
     */
    private String Stops;
    /**
     * Exposed through getgID and setgID, which keep the lowercase first letter.
     */
    private String gID;
    /**
     * A String here, while CheckOrderObject and NotifcationOrderObject keep flags as an int.
     * Moving a value between them needs parsing: Integer.parseInt("4") gives 4, and non-numeric
     * text throws NumberFormatException.
     */
    private String flags;
    private String deviceID;
    private String secondEndPoint;
    private String occupiedBy;
    private String arriveTime;
    private String notification;
    /**
     * adminOnly and delete are Strings, not booleans, so their meaning rests on how callers
     * compare the text.
     */
    private String adminOnly;
    /**
     * The name delete is legal here because delete is not a Java keyword.
     */
    private String delete;
    /**
     * A String, like the oID in NotifcationOrderObject but unlike the int in CheckOrderObject.
     */
    private String oID;
    private String timer;
    /**
     * takenBy sits beside takenByName, takenByPhone and takenByLicense, with no link kept between
     * them.
     */
    private String takenBy;
    private String owner;
    private String taxiType;
    private String remarks;
    /**
     * Kept apart from clientPhone and phone; no accessor copies one into another.
     */
    private String clientNumber;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getClientNumber() {
        return clientNumber;
    }

    public void setClientNumber(String clientNumber) {
        this.clientNumber = clientNumber;
    }

    public String getTakenBy() {
        return takenBy;
    }

    public void setTakenBy(String takenBy) {
        this.takenBy = takenBy;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTaxiType() {
        return taxiType;
    }

    public void setTaxiType(String taxiType) {
        this.taxiType = taxiType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTunnel() {
        return tunnel;
    }

    public void setTunnel(String tunnel) {
        this.tunnel = tunnel;
    }

    public String getTimeNeeded() {
        return timeNeeded;
    }

    public void setTimeNeeded(String timeNeeded) {
        this.timeNeeded = timeNeeded;
    }

    public String getStops() {
        return Stops;
    }

    public void setStops(String stops) {
        Stops = stops;
    }

    public String getgID() {
        return gID;
    }

    public void setgID(String gID) {
        this.gID = gID;
    }

    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getSecondEndPoint() {
        return secondEndPoint;
    }

    public void setSecondEndPoint(String secondEndPoint) {
        this.secondEndPoint = secondEndPoint;
    }

    public String getOccupiedBy() {
        return occupiedBy;
    }

    public void setOccupiedBy(String occupiedBy) {
        this.occupiedBy = occupiedBy;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getAdminOnly() {
        return adminOnly;
    }

    public void setAdminOnly(String adminOnly) {
        this.adminOnly = adminOnly;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getoID() {
        return oID;
    }

    public void setoID(String oID) {
        this.oID = oID;
    }

    public String getFirstName() {
        return nickName;
    }

    public void setFirstName(String nickName) {
        this.nickName = nickName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getTakenByPhone() {
        return takenByPhone;
    }

    public void setTakenByPhone(String takenByPhone) {
        this.takenByPhone = takenByPhone;
    }

    public String getTakeByLicense() {
        return takenByLicense;
    }

    public void setTakeByLicense(String takeByLicense) {
        this.takenByLicense = takeByLicense;
    }

    public String getTakenByName() {
        return takenByName;
    }

    public void setTakenByName(String takenByName) {
        this.takenByName = takenByName;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getHistoryID() {
        return historyID;
    }

    public void setHistoryID(String historyID) {
        this.historyID = historyID;
    }
}
