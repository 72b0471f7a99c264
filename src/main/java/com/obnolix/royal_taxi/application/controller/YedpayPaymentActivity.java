/*
 * Lets a driver charge a passenger through Yedpay. On start it fills the contact label from
 * startup data and, if a token is saved under "alipayToken", looks up the account's first store;
 * without a token an alert closes the screen on OK. The QR button checks the typed amount, asks
 * for confirmation, then opens a barcode scanner, and onActivityResult uses the scanned passenger
 * token to send the transaction. The manual-entry button hands the amount, store ID and bearer
 * token to another screen instead. The fields amount, storeID, personalToken and userToken are
 * shared state that these steps fill in and createYedTransactionRequest reads.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.model.StartupObject;
import com.obnolix.royal_taxi.model.YedMeAPIObject;
import com.obnolix.royal_taxi.model.YedTransactionModel;

import io.github.rupinderjeet.kprogresshud.KProgressHUD;

public class YedpayPaymentActivity extends Activity{

    //UI
    private TextView                backBtn, yedpayContactTV;
    private Button                  yedpayEnterManuallyBtn, yeSuccessOpenYedBtn;
    private LinearLayout            yedpayQRCodeBtn;
    private EditText                yedpayPaymentAmountET;
    private KProgressHUD            mKProgressHUD;

    //Local vars
    private String                  storeID, amount;
    /**
     * Saved token with a "Bearer " prefix, set only when a token exists, and sent with every
     * Yedpay request.
     */
    private String                  personalToken;
    /**
     * Contents of the scanned passenger barcode, set in onActivityResult just before the
     * transaction request.
     */
    private String                  userToken;
    private StartupObject           startupObject;

    //Key vars
    private static final String     DOT = ".";
    /**
     * Lower bound checked after priceChecking; anything below it shows a toast and goes no
     * further. "0.1" parses to the same float, so it is not less and passes.
     */
    private static final float      MIN_PRICE = 0.1f;

    //API
    private RequestAPIManager       mRequestAPIManager;

    //Listener
    private View.OnClickListener    listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yedpay);

        mKProgressHUD                           = new KProgressHUD(YedpayPaymentActivity.this);
        yedpayPaymentAmountET                   = (EditText) findViewById(R.id.yedpay_payment_amount_et);
        yedpayQRCodeBtn                         = (LinearLayout) findViewById(R.id.yedpay_payment_qrcode_btn);
        backBtn                                 = (TextView) findViewById(R.id.backBtn);
        yedpayEnterManuallyBtn                  = (Button) findViewById(R.id.yedpay_payment_enter_manually_btn);
        yeSuccessOpenYedBtn                     = (Button) findViewById(R.id.yedpay_success_openyed_btn);
        yedpayContactTV                         = (TextView) findViewById(R.id.yedpay_contact_no);

        //API
        mRequestAPIManager                      = RequestAPIManager.getInstance(YedpayPaymentActivity.this);
        // Runs whatever the token check below decides; its reply only fills the contact label.
        getStartUpData();

        //Listener
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v==backBtn){
                    finish();
                }else if(v==yedpayQRCodeBtn){
                    // Empty text is rejected here, which also keeps priceChecking from calling
                    // substring on an empty string.
                    if(yedpayPaymentAmountET.getText().toString().length()!=0){
                        amount = yedpayPaymentAmountET.getText().toString();
                        // A leading dot is padded, so ".5" becomes "0.5" before parsing and before
                        // it is shown in the confirmation text.
                        amount = priceChecking(amount);

                        // Example: ".05" becomes "0.05", which parses below 0.1 and shows the
                        // toast.
                        if(Float.parseFloat(amount) < MIN_PRICE){
                            DialogManager.getInstance(YedpayPaymentActivity.this, false).showToast("金額要多於$0.1");
                        }else{
                            // Nothing is charged yet; confirming the dialog starts the scanner,
                            // and the charge is sent from onActivityResult.
                            showConfirmationDialog();
                        }

                    }else{
                        DialogManager.getInstance(YedpayPaymentActivity.this, false).showToast("請輸入金額");
                    }
                }else if(v==yedpayEnterManuallyBtn){
                    if(yedpayPaymentAmountET.getText().toString().length()!=0){
                        amount = yedpayPaymentAmountET.getText().toString();
                        amount = priceChecking(amount);

                        if(Float.parseFloat(amount) < MIN_PRICE){
                            DialogManager.getInstance(YedpayPaymentActivity.this, false).showToast("金額要多於$0.1");
                        }else{
                            // Passes the normalised amount, the current storeID and the
                            // bearer-prefixed token under the keys "amount", "storeID" and
                            // "personalToken".
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.setClass(YedpayPaymentActivity.this, YedPayEnterManuallyActivity.class);
                            bundle.putString("amount", amount);
                            bundle.putString("storeID", storeID);
                            bundle.putString("personalToken", personalToken);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }else {
                        DialogManager.getInstance(YedpayPaymentActivity.this, false).showToast("請輸入金額");
                    }
                }else if(v==yeSuccessOpenYedBtn){
                    PackageManager manager = getPackageManager();
                    // Prefers launching the installed Yedpay POS app; getLaunchIntentForPackage
                    // returns null when that package is absent or has no launcher entry.
                    Intent i = manager.getLaunchIntentForPackage("yedpay.mobile.ash.yedpaypos.release");
                    if (i != null) {
                        startActivity(i);
                    }else{
                        try {
                            // Falls back to the store app's market link, and if no activity
                            // handles that URI, to the web page for the same package.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=yedpay.mobile.ash.yedpaypos.release")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=yedpay.mobile.ash.yedpaypos.release")));
                        }
                    }
                }
            }
        };

        yeSuccessOpenYedBtn.setOnClickListener(listener);
        yedpayQRCodeBtn.setOnClickListener(listener);
        yedpayEnterManuallyBtn.setOnClickListener(listener);
        backBtn.setOnClickListener(listener);

        //Checking does the user has YED account or not
        SharedPreferences prefs             = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        // An empty string, which is also the default when the key is missing, means no Yedpay
        // account is linked.
        String yedTokenInformation          = prefs.getString("alipayToken", "");
        if(yedTokenInformation.equals("")){
            // The OK callback finishes the activity, so the screen cannot be used without a token.
            DialogManager.getInstance(YedpayPaymentActivity.this, false).showOneButtonAlertDialogBuilder(getResources().getString(R.string.yedpay_error_message), new DownloadAppAlertInterface() {
                @Override
                public void onOkClick() {
                    finish();
                }

                @Override
                public void onCancelClick() {

                }
            });
        }else {
            // The store lookup starts only on this branch, so storeID stays null when no token is
            // saved.
            personalToken = "Bearer " + prefs.getString("alipayToken", "");
            requestYEDMeAPIRequest();
        }
    }

    /**
     * Prefixes "0" when the first character is a dot (".8" gives "0.8"); any other text is
     * returned unchanged. Needs a non-empty string, since substring(0,1) throws on empty input.
     */
    private String priceChecking(String amount){
        if(amount.substring(0,1).equals(DOT)){
            amount = "0" + amount;
            return amount;
        }else{
            return amount;
        }
    }

    private void showConfirmationDialog(){
        // Uses the amount already normalised by priceChecking in the click handler.
        String displayStr = "即將向乘客收取港幣 "+amount+" 元，你確定嗎？";
        DialogManager.getInstance(YedpayPaymentActivity.this, false).showAlertDialogBuilderCustom(displayStr, "確定", "取消", new DownloadAppAlertInterface() {
            @Override
            public void onOkClick() {
                initQRCodeCamera();
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    /**
     * Starts the ZXing scan screen on camera 0 with no beep, free rotation and the barcode image
     * kept. Its result comes back through onActivityResult.
     */
    private void initQRCodeCamera(){
        IntentIntegrator integrator             = new IntentIntegrator(YedpayPaymentActivity.this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("請掃描乘客條碼");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setOrientationLocked(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    /***************************
     * API
     ***************************/
    //Request API
    private void requestYEDMeAPIRequest(){
        // The progress HUD is dismissed in both callbacks. Success saves the first store's
        // identifier to prefs as "yedStoreID" and keeps it in storeID for later requests; an error
        // shows an alert that closes the screen.
        mKProgressHUD.setLabel("連接YEDPAY中...");
        mKProgressHUD.show();
        mRequestAPIManager.getMeYedAPI(personalToken, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String responseData, String code) {
                mKProgressHUD.dismiss();
                Gson gson                       = new Gson();
                YedMeAPIObject mYedMeAPIObject  = gson.fromJson(responseData, YedMeAPIObject.class);

                //Store into local storage
                SharedPreferences prefs         = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Only the first store in the returned list is used.
                editor.putString("yedStoreID", mYedMeAPIObject.getData().getStores().get(0).getStore_identifier());
                // commit writes synchronously, unlike apply.
                editor.commit();
                storeID                         = mYedMeAPIObject.getData().getStores().get(0).getStore_identifier();
            }

            @Override
            public void onErrorResponse(String message, String code) {
                mKProgressHUD.dismiss();
                DialogManager.getInstance(YedpayPaymentActivity.this, false).showOneButtonAlertDialogBuilder(getResources().getString(R.string.connect_yedapi_server_error), new DownloadAppAlertInterface() {
                    @Override
                    public void onOkClick() {
                        finish();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }
        });
    }

    private void createYedTransactionRequest(){
        // Sends the charge with the bearer token, store ID, amount and scanned passenger token,
        // all set by earlier steps.
        mKProgressHUD.setLabel("等待確認中...");
        mKProgressHUD.show();
        mRequestAPIManager.createYedTransactionAPI(personalToken, storeID, amount, userToken, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String responseData, String code) {
                mKProgressHUD.dismiss();
                Gson gson                       = new Gson();
                YedTransactionModel mYedTransactionModel = gson.fromJson(responseData, YedTransactionModel.class);

                // Only status "paid" counts as success; any other status shows an alert whose OK
                // closes this screen.
                if(mYedTransactionModel.getData().getStatus().equals("paid")) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(YedpayPaymentActivity.this, YedpaySuccessActivity.class);
                    // NEW_TASK with CLEAR_TASK clears the current task, so Back from the success
                    // screen cannot return to this payment form.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    bundle.putString("amount", amount);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    DialogManager.getInstance(YedpayPaymentActivity.this, false).showOneButtonAlertDialogBuilder(getResources().getString(R.string.yedpay_pending_or_refunded_error), new DownloadAppAlertInterface() {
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
                // Errors only show the message, leaving the screen open for another scan.
                DialogManager.getInstance(YedpayPaymentActivity.this, false).showToast(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that did not come from the scanner;
        // those results go to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // Null contents means the scan was cancelled or read nothing.
            if(scanResult.getContents()== null) {
                DialogManager.getInstance(YedpayPaymentActivity.this, false).showToast(getResources().getString(R.string.scan_fail));
            }else{
                // The amount is read again from the field at scan time instead of reusing the
                // value checked before the scan.
                amount = priceChecking(yedpayPaymentAmountET.getText().toString());
                userToken = scanResult.getContents();
                createYedTransactionRequest();
            }
        }else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void getStartUpData(){
        // The contact label gets the Yedpay customer-service number from the startup data; a
        // failure only shows a toast.
        mRequestAPIManager.getStartUpDataAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String responseData, String code) {
                Gson gson                   = new Gson();
                startupObject               = gson.fromJson(responseData, StartupObject.class);
                String msg                  = "如有收款問題，請電：" + startupObject.getData().getHotline().getRoyalTaxi().getYedCS();
                yedpayContactTV.setText(msg);
            }

            @Override
            public void onErrorResponse(String message, String code) {
                DialogManager.getInstance(YedpayPaymentActivity.this, false).showToast(message);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the shared manager obtained through getInstance.
        mRequestAPIManager.unregister(this);
    }
}
