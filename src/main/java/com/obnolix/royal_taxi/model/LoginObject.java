package com.obnolix.royal_taxi.model;

/**
 * Reply of auth: the access token, the server time and the driver's profile. LoginRequestObject
 * holds what the login screen sends.
 */
public class LoginObject {
    private int status;
    private String msg;
    private DataObject data;

    public DataObject getData() {
        return data;
    }

    public static class DataObject {
        private String accessToken;
        /**
         * Server time in milliseconds.
         */
        private long serverts;
        private Profile profile;

        public String getAccessToken() {
            return accessToken;
        }

        public long getServerts() {
            return serverts;
        }

        public Profile getProfile() {
            return profile;
        }
    }

    public static class Profile {
        private String phone;
        private String licensePlate;
        private String taxiType;
        private String driverType;
        /**
         * "waitingForUpdate" sends the driver to the profile screen first.
         */
        private String accountInfoStatus;
        /**
         * Empty or missing when no order is in progress.
         */
        private String processingOrderID;
        /**
         * Missing when no default group is set.
         */
        private String defaultGroupID;
        private boolean needVerify;
        private boolean isAdmin;
        private boolean distanceRestriction;
        private boolean acceptDiscount;
        private PaymentMethodStatus paymentMethodStatus;

        public String getPhone() {
            return phone;
        }

        public String getLicensePlate() {
            return licensePlate;
        }

        public String getTaxiType() {
            return taxiType;
        }

        public String getDriverType() {
            return driverType;
        }

        public String getAccountInfoStatus() {
            return accountInfoStatus;
        }

        public String getProcessingOrderID() {
            return processingOrderID;
        }

        public String getDefaultGroupID() {
            return defaultGroupID;
        }

        public boolean isNeedVerify() {
            return needVerify;
        }

        public boolean isAdmin() {
            return isAdmin;
        }

        public boolean isDistanceRestriction() {
            return distanceRestriction;
        }

        public boolean isAcceptDiscount() {
            return acceptDiscount;
        }

        public PaymentMethodStatus getPaymentMethodStatus() {
            return paymentMethodStatus;
        }
    }

    public static class PaymentMethodStatus {
        private Alipay alipay;

        public Alipay getAlipay() {
            return alipay;
        }
    }

    /**
     * e-payment state; token is the payment gateway token, empty until the account is activated.
     */
    public static class Alipay {
        private String status;
        private String token;

        public String getStatus() {
            return status;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * The login form's values. Not serialised: RequestAPIManager sends each as a form parameter.
     */
    public static class LoginRequestObject {
        private String phone;
        private String password;
        private String deviceID;
        private String licensePlate;
        private String appVersion;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public String getLicensePlate() {
            return licensePlate;
        }

        public void setLicensePlate(String licensePlate) {
            this.licensePlate = licensePlate;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }
}
