package com.obnolix.royal_taxi.application.connector;

/**
 * Button callbacks of the alert dialogs in DialogManager.
 */
public interface DownloadAppAlertInterface {
    void onOkClick();

    void onCancelClick();
}
