package com.obnolix.royal_taxi.application.connector;

/**
 * Choice callbacks of the four-button popup, in button order. Cancel calls none.
 */
public interface CustomThreeHoriDialogInterface {
    void onLeftBtnClicked();

    void onMiddleBtnClicked();

    void onRightBtnClicked();

    void onLastBtnClicked();
}
