package com.obnolix.royal_taxi.application.connector;

/**
 * Result of the make-order dialogs: a text value, or the option flag bits.
 */
public interface Response {
    void onFinish(String value);

    void onFinishInt(long flag);
}
