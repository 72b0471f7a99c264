package com.obnolix.royal_taxi.model;

import java.io.Serializable;

/**
 * One notice of the news list. Serializable, as it is passed to NoticeDetailActivity in a Bundle.
 */
public class NoticeObject implements Serializable {
    private String title;
    private String startdate;
    private String detail;

    public String getTitle() {
        return title;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getDetail() {
        return detail;
    }
}
