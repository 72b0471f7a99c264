package com.obnolix.royal_taxi.application.connector;

/**
 * Confirm callback of the single-line input popup; text may be empty.
 */
public interface CustomTextFieldDialogInterface {
    void onConfirmBtnClicked(String text);
}
