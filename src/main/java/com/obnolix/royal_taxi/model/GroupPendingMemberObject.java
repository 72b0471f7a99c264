package com.obnolix.royal_taxi.model;

import java.util.List;

/**
 * One page of the drivers waiting for approval to join a group.
 */
public class GroupPendingMemberObject {
    private int status;
    private String msg;
    private List<MemberList> data;

    public List<MemberList> getData() {
        return data;
    }

    /**
     * One applicant; the phone identifies the driver to approve or reject.
     */
    public static class MemberList {
        private String firstName;
        private String phone;
        private String licensePlate;
        private String proPic;

        public String getFirstName() {
            return firstName;
        }

        public String getPhone() {
            return phone;
        }

        public String getLicensePlate() {
            return licensePlate;
        }

        public String getProPic() {
            return proPic;
        }
    }
}
