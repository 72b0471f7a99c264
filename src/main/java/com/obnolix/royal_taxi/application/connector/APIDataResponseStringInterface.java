package com.obnolix.royal_taxi.application.connector;

/**
 * Result handed from RequestAPIManager to a screen: the body or message, plus a code string
 * ("1" on success, the status or error code otherwise).
 */
public interface APIDataResponseStringInterface {
    void onResponse(String response, String code);

    void onErrorResponse(String error, String code);
}
