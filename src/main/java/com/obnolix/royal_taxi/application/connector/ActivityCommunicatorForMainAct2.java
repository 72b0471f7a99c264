package com.obnolix.royal_taxi.application.connector;

/**
 * What the home tabs ask of HomeActivity: the tab counts and a page switch.
 */
public interface ActivityCommunicatorForMainAct2 {
    void setTitleTake(String orderCount);

    void setTitleRecord(String orderCount);

    void switchToTargetFragment(int position);
}
