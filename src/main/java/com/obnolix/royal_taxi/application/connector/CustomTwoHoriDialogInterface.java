package com.obnolix.royal_taxi.application.connector;

/**
 * Choice callbacks of the two-button popup. Cancel calls neither.
 */
public interface CustomTwoHoriDialogInterface {
    void onLeftBtnClicked();

    void onRightBtnClicked();
}
