package com.obnolix.royal_taxi.application.connector;

/**
 * Data passed from HomeActivity to the tab fragment that attached last.
 */
public interface FragmentCommunicatorForMainAct2 {
    void takeDataForMainActivity2(String data);
}
