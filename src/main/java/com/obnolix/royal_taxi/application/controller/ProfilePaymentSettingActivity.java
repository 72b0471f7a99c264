/*
 * Lets a driver enter or edit bank details for electronic payment and send them to the server.
 * onCreate binds the four text fields, the two buttons and the back control, then
 * initDefaultSetting reads the launching Intent. An "activated" account gets its saved details
 * filled in and shows only the modify button; any other status shows only the apply button. Either
 * button opens a confirm dialog, and on OK checkAllDataIsValid must pass before
 * driverCreateOrUpdateEpaymentInfoAPI shows the loading dialog and submits the field texts with
 * the platform taken from the Intent. Success restarts HomeActivity as a fresh task, and failure
 * shows the error text as a toast.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;

public class ProfilePaymentSettingActivity extends Activity {

    /**View and animation **/
    private ProgressDialog loadingDialog;
    private TextView backBtn;
    /**View and animation **/

    /**View and animation **/
    private EditText profilePaymentBanknameET;
    private EditText profilePaymentDrivernameChineseET;
    private EditText profilePaymentDrivernameEnglishET;
    private EditText profilePaymentBankNumberET;
    private Button profilePaymentModifyConfirmBTN;
    private Button profilePaymentApplyBTN;

    /**
     * Copied from the "accountStatus" extra; only the exact value "activated" is treated as an
     * existing payment setup.
     */
    private String accountStatus;
    /**
     * Taken from the Intent in both branches and passed unchanged to the API call; it is never
     * shown or edited on this screen.
     */
    private String ePaymentPlatform;
    private View.OnClickListener onClickListener;
    /**
     * Obtained in initDefaultSetting and unregistered in onDestroy.
     */
    private RequestAPIManager mRequestAPIManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_payment_setting);
        profilePaymentBanknameET = (EditText) findViewById(R.id.profile_payment_bankname_et);
        profilePaymentDrivernameChineseET = (EditText) findViewById(R.id.profile_payment_drivername_chinese_et);
        profilePaymentDrivernameEnglishET = (EditText) findViewById(R.id.profile_payment_drivername_english_et);
        profilePaymentBankNumberET = (EditText) findViewById(R.id.profile_payment_bank_number_et);
        profilePaymentModifyConfirmBTN = (Button) findViewById(R.id.profile_payment_modify_confirm_btn);
        profilePaymentApplyBTN = (Button) findViewById(R.id.profile_payment_apply_btn);
        backBtn = (TextView) findViewById(R.id.backBtn);
        // Runs after every findViewById call because it writes text into the fields and attaches
        // listeners to the buttons.
        initDefaultSetting();
    }

    private void initDefaultSetting() {
        mRequestAPIManager = RequestAPIManager.getInstance(ProfilePaymentSettingActivity.this);
        Intent intent = getIntent();
        // The launching Intent must carry "accountStatus", because toString is called on the value
        // with no null check.
        accountStatus = intent.getStringExtra("accountStatus").toString();
        // Example: "activated" fills all four fields and hides Apply, so Modify is the only submit
        // button; any other value hides Modify and leaves the fields as the layout defines them.
        if (accountStatus.equals("activated")) {
            ePaymentPlatform = intent.getStringExtra("ePaymentPlatform");
            profilePaymentBanknameET.setText(intent.getStringExtra("bankName"));
            profilePaymentDrivernameChineseET.setText(intent.getStringExtra("bankAccountChineseName"));
            profilePaymentDrivernameEnglishET.setText(intent.getStringExtra("bankAccountEnglishName"));
            profilePaymentBankNumberET.setText(intent.getStringExtra("bankAccountNumber"));
            profilePaymentApplyBTN.setVisibility(View.GONE);
        } else {
            profilePaymentModifyConfirmBTN.setVisibility(View.GONE);
            ePaymentPlatform = intent.getStringExtra("ePaymentPlatform");
        }

        /** OnClickListener **/
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both submit buttons run the same flow, and nothing passed to the request tells
                // which one was pressed.
                if (v == profilePaymentModifyConfirmBTN || v == profilePaymentApplyBTN) {
                    // show remind user alert
                    DialogManager.getInstance(ProfilePaymentSettingActivity.this, false).showTwoButtonAlertDialogBuilder(getResources().getString(R.string.is_data_is_valid), new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            // Validation runs only after the user confirms, so an empty field is
                            // reported at that point and then no request is sent.
                            if (checkAllDataIsValid()) {
                                driverCreateOrUpdateEpaymentInfoAPI();
                            }
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                } else if (v == backBtn) {
                    finish();
                }
            }
        };
        profilePaymentModifyConfirmBTN.setOnClickListener(onClickListener);
        profilePaymentApplyBTN.setOnClickListener(onClickListener);
        backBtn.setOnClickListener(onClickListener);
        /**OnClickListener **/
    }

    private void driverCreateOrUpdateEpaymentInfoAPI() {
        // The dialog stays up until one of the two callbacks below calls hideLoadingHUD.
        showLoadingMask();
        // The arguments are, in order: platform, bank name, Chinese name, English name and account
        // number. The texts are sent as typed, without trimming.
        mRequestAPIManager.driverCreateOrUpdateEpaymentInfoAPI(ePaymentPlatform,
                                                                profilePaymentBanknameET.getText().toString(),
                                                                profilePaymentDrivernameChineseET.getText().toString(),
                                                                profilePaymentDrivernameEnglishET.getText().toString(),
                                                                profilePaymentBankNumberET.getText().toString(),
                                                                new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(ProfilePaymentSettingActivity.this, false).showOneButtonAlertDialogBuilder(getResources().getString(R.string.epayment_info_success), new DownloadAppAlertInterface() {
                    @Override
                    public void onOkClick() {
                        Intent i = new Intent();
                        i.setClass(ProfilePaymentSettingActivity.this, HomeActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this screen and everything
                        // below it, so Back from HomeActivity cannot return to this form.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }

            @Override
            public void onErrorResponse(String errorRes, String statusCode) {
                hideLoadingHUD();
                // The fields and buttons are left as they were, so the user can correct the data
                // and submit again.
                DialogManager.getInstance(ProfilePaymentSettingActivity.this, false).showToast(errorRes);
            }
        });
    }

    /**
     * Checks the fields in screen order and stops at the first empty one, so at most one toast
     * appears. Example: bank name filled and Chinese name empty gives a Chinese-name toast and
     * returns false, without checking the English name or the number. Only the exact empty string
     * fails, so input made only of spaces passes.
     */
    private boolean checkAllDataIsValid() {
        boolean allDataVlidFlag = true;

        if (profilePaymentBanknameET.getText().toString().equals("")) {
            allDataVlidFlag = false;
            DialogManager.getInstance(ProfilePaymentSettingActivity.this, false).showToast(getBaseContext().getResources().getString(R.string.please_enter_bank_name));
            profilePaymentBanknameET.setFocusable(true);
            return allDataVlidFlag;
        }

        if (profilePaymentDrivernameChineseET.getText().toString().equals("")) {
            allDataVlidFlag = false;
            DialogManager.getInstance(ProfilePaymentSettingActivity.this, false).showToast(getBaseContext().getResources().getString(R.string.please_enter_bank_chinese_name));
            profilePaymentDrivernameChineseET.setFocusable(true);
            return allDataVlidFlag;
        }

        if (profilePaymentDrivernameEnglishET.getText().toString().equals("")) {
            allDataVlidFlag = false;
            DialogManager.getInstance(ProfilePaymentSettingActivity.this, false).showToast(getBaseContext().getResources().getString(R.string.please_enter_bank_english_name));
            profilePaymentDrivernameEnglishET.setFocusable(true);
            return allDataVlidFlag;
        }

        if (profilePaymentBankNumberET.getText().toString().equals("")) {
            allDataVlidFlag = false;
            DialogManager.getInstance(ProfilePaymentSettingActivity.this, false).showToast(getBaseContext().getResources().getString(R.string.please_enter_bank_number));
            profilePaymentBankNumberET.setFocusable(true);
            return allDataVlidFlag;
        }

        return allDataVlidFlag;
    }

    /**
     * Creates and shows the dialog only when none is held, so a second call while one exists does
     * nothing. Any exception is swallowed, and the request in driverCreateOrUpdateEpaymentInfoAPI
     * still goes ahead without a dialog.
     */
    private void showLoadingMask() {
        try {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.show(this, "", "");
                // The custom layout replaces the empty title and message passed to show.
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clearing the reference lets the next showLoadingMask call create a new dialog.
     */
    private void hideLoadingHUD() {
        try {
            // The dialog is cancelled and cleared only while it is showing and the activity is not
            // finishing, or is already destroyed (onDestroy). Otherwise the reference is kept.
            if (loadingDialog != null && (!isFinishing() || isDestroyed()) && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a loading dialog left up by an unfinished request before the request manager is
        // released.
        hideLoadingHUD();
        mRequestAPIManager.unregister(ProfilePaymentSettingActivity.this);
    }
}
