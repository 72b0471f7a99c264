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
     * One applicant, with a member's fields; the phone identifies the driver to approve or reject.
     */
    public static class MemberList extends GroupDetailObject.DataObject.MemberList {
    }
}
