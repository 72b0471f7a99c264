package com.obnolix.royal_taxi.model;

/**
 * Reply of profile: the driver's details, photos, order settings and e-payment state.
 */
public class UserDataObject {
    private int status;
    private String msg;
    private DataObject data;

    public DataObject getData() {
        return data;
    }

    /**
     * accountInfoStatus is "old", "waitingForUpdate" or another state of a new driver. Pictures are
     * URLs. driverShift, taxiType and taxiCategory hold the values the profile spinners map.
     */
    public static class DataObject {
        private String phone;
        private String nickName;
        private String chineseName;
        private String englishName;
        private String otherPhone;
        private String licensePlate;
        private String taxiDriverRegistrationNumber;
        private String taxiDriverRegistrationPic;
        private String licensePlatePic;
        private String driverShift;
        private String taxiType;
        private String taxiCategory;
        private String accountInfoStatus;
        private boolean acceptDiscount;
        private PaymentMethodStatus paymentMethodStatus;

        public String getPhone() {
            return phone;
        }

        public String getNickName() {
            return nickName;
        }

        public String getChineseName() {
            return chineseName;
        }

        public String getEnglishName() {
            return englishName;
        }

        public String getOtherPhone() {
            return otherPhone;
        }

        public String getLicensePlate() {
            return licensePlate;
        }

        public String getTaxiDriverRegistrationNumber() {
            return taxiDriverRegistrationNumber;
        }

        public String getTaxiDriverRegistrationPic() {
            return taxiDriverRegistrationPic;
        }

        public String getLicensePlatePic() {
            return licensePlatePic;
        }

        public String getDriverShift() {
            return driverShift;
        }

        public String getTaxiType() {
            return taxiType;
        }

        public String getTaxiCategory() {
            return taxiCategory;
        }

        public String getAccountInfoStatus() {
            return accountInfoStatus;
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
     * e-payment application: status is "notApplied", "applied", "processing", "activated" or
     * "deactivated"; the bank fields are what the driver applied with.
     */
    public static class Alipay {
        private String status;
        private String applicationLink;
        private String bankName;
        private String bankAccountChineseName;
        private String bankAccountEnglishName;
        private String bankAccountNumber;

        public String getStatus() {
            return status;
        }

        public String getApplicationLink() {
            return applicationLink;
        }

        public String getBankName() {
            return bankName;
        }

        public String getBankAccountChineseName() {
            return bankAccountChineseName;
        }

        public String getBankAccountEnglishName() {
            return bankAccountEnglishName;
        }

        public String getBankAccountNumber() {
            return bankAccountNumber;
        }
    }
}
