package com.obnolix.royal_taxi.model;

import java.util.List;

/**
 * A list of groups, as group, myGroup and ownedGroup return it.
 */
public class FetchGroupObject {
    private int status;
    private String msg;
    private List<DataObject> data;

    public List<DataObject> getData() {
        return data;
    }

    /**
     * One group. gID is text and is compared with equals against stored group ids.
     */
    public static class DataObject {
        private String gID;
        private String groupName;
        private String groupDesc;
        private String groupPic;
        private String ownerName;
        private String ownerPhone;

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

        public String getOwnerPhone() {
            return ownerPhone;
        }
    }
}
