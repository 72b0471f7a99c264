/*
 * Adds a list of NoticeObject entries to the inherited error fields; the list stays null until
 * setData runs.
 */
package com.obnolix.royal_taxi.model;

import java.util.List;

public class NoticeReponseModel extends BaseReponse{
  private List<NoticeObject> data;

  public void setData(List<NoticeObject> data) {
    this.data = data;
  }

  public List<NoticeObject> getData() {
    return data;
  }
}
