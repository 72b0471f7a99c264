/*
 * Takes a typed payment code and submits it as a payment. onCreate reads the amount, store ID and
 * personal token from the starting intent and shows the amount. The confirm button checks that the
 * code is not empty, stores it and sends the transaction through RequestAPIManager while a
 * progress HUD is shown. The reply is parsed as YedTransactionModel. A "paid" status opens the
 * success screen with the amount. Any other status shows an alert that closes this screen, and a
 * request error shows a toast.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.model.YedTransactionModel;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

/**
 * Collects a payment with the passenger's payment code typed in instead of scanned. Started by
 * YedpayPaymentActivity with the extras "amount", "storeID" and "personalToken"; the typed code
 * is sent as the passenger token, as a scanned code would be.
 */
public class YedPayEnterManuallyActivity extends Activity {

    //UI
    private TextView                backBtn, amountTV;
    private EditText                codeET;
    private Button                  confirmBtn;
    private KProgressHUD            mKProgressHUD;

    //Local vars
    private String                  storeID, amount;
    private String                  personalToken;
    /**
     * Set only on confirm, to the trimmed code, just before the request is sent.
     */
    private String                  userToken;

    //API
    private RequestAPIManager       mRequestAPIManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yedpay_enter_manually);

        // Created up front so that createYedTransactionRequest can show it.
        mKProgressHUD                           = new KProgressHUD(YedPayEnterManuallyActivity.this);
        backBtn                                 = (TextView) findViewById(R.id.yedpay_manual_back_btn);
        amountTV                                = (TextView) findViewById(R.id.yedpay_manual_amount_tv);
        codeET                                  = (EditText) findViewById(R.id.yedpay_manual_code_et);
        confirmBtn                              = (Button) findViewById(R.id.yedpay_manual_confirm_btn);

        Intent intent                           = getIntent();
        // A missing extra gives null, which is then passed on as is, and for amount is also shown
        // in the text.
        amount                                  = intent.getStringExtra("amount");
        storeID                                 = intent.getStringExtra("storeID");
        personalToken                           = intent.getStringExtra("personalToken");
        // The amount string is shown inside fixed currency text, with no formatting.
        amountTV.setText("港幣 " + amount + " 元");

        // Pairs with unregister(this) in onDestroy.
        mRequestAPIManager                      = RequestAPIManager.getInstance(YedPayEnterManuallyActivity.this);

        // One listener serves both buttons and tells them apart by view identity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backBtn) {
                    finish();
                } else if (v == confirmBtn) {
                    // An empty code is rejected here, as an empty scan is on the scanning screen.
                    if (codeET.getText().toString().trim().length() == 0) {
                        DialogManager.getInstance(YedPayEnterManuallyActivity.this, false).showToast(getResources().getString(R.string.yedpay_please_enter_payment_code));
                    } else {
                        // The typed code is the passenger token sent with the transaction.
                        userToken = codeET.getText().toString().trim();
                        createYedTransactionRequest();
                    }
                }
            }
        };
        backBtn.setOnClickListener(listener);
        confirmBtn.setOnClickListener(listener);
    }

    private void createYedTransactionRequest(){
        // The HUD stays up until a reply arrives. Both callbacks dismiss it first.
        mKProgressHUD.setLabel("等待確認中...");
        mKProgressHUD.show();
        // The argument order is personal token, store ID, amount, then the typed code.
        mRequestAPIManager.createYedTransactionAPI(personalToken, storeID, amount, userToken, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String responseData, String code) {
                mKProgressHUD.dismiss();
                YedTransactionModel mYedTransactionModel = new Gson().fromJson(responseData, YedTransactionModel.class);

                // Only the exact status "paid" counts; anything else shows the pending/refunded
                // message and closes this screen.
                if(mYedTransactionModel.getData().getStatus().equals("paid")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Only the amount is passed on to the success screen.
                    intent.setClass(YedPayEnterManuallyActivity.this, YedpaySuccessActivity.class);
                    // Clears the payment screens, so Back on the success screen cannot return to
                    // a completed payment.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    bundle.putString("amount", amount);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    // OK closes this screen. Cancel does nothing, so the screen stays open.
                    DialogManager.getInstance(YedPayEnterManuallyActivity.this, false).showOneButtonAlertDialogBuilder(getResources().getString(R.string.yedpay_pending_or_refunded_error), new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            finish();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(String message, String code) {
                mKProgressHUD.dismiss();
                // The manager's message is shown unchanged, and the typed code stays in place so
                // it can be sent again.
                DialogManager.getInstance(YedPayEnterManuallyActivity.this, false).showToast(message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with getInstance in onCreate.
        mRequestAPIManager.unregister(this);
    }
}
