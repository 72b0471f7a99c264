package com.obnolix.royal_taxi.model;

import java.util.List;

/**
 * Reply of group/<id>: the group, this driver's standing in it, one page of its members and, for
 * its owner, the order of owned groups.
 */
public class GroupDetailObject {
    private int status;
    private String msg;
    private DataObject data;

    public DataObject getData() {
        return data;
    }

    public static class DataObject {
        private String gID;
        private String groupName;
        private String groupDesc;
        private String groupPic;
        private String ownerName;
        /**
         * All members, while memberList holds only the requested page.
         */
        private int memberCount;
        /**
         * admin: this driver owns the group; pendingApproval: this driver has applied; member:
         * this driver is a member. admin and pendingApproval may be missing (null).
         */
        private Boolean admin;
        private Boolean pendingApproval;
        private Boolean member;
        /**
         * The group's own approval; 2 means a new group still waits for approval.
         */
        private int approveStatus;
        private List<MemberList> memberList;
        private List<GroupOrderFlow> groupOrderFlow;

        public String getgID() {
            return gID;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getGroupDesc() {
            return groupDesc;
        }

        public String getGroupPic() {
            return groupPic;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public Boolean getAdmin() {
            return admin;
        }

        public Boolean getPendingApproval() {
            return pendingApproval;
        }

        public Boolean getMember() {
            return member;
        }

        public int getApproveStatus() {
            return approveStatus;
        }

        public List<MemberList> getMemberList() {
            return memberList;
        }

        public List<GroupOrderFlow> getGroupOrderFlow() {
            return groupOrderFlow;
        }

        /**
         * One member; the phone identifies the driver to kick.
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

        /**
         * One owned group in the order its group orders go out.
         */
        public static class GroupOrderFlow {
            private String gID;

            public String getgID() {
                return gID;
            }
        }
    }
}
