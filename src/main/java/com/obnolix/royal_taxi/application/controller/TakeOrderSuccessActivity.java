/*
 * Shows the details of an order the driver has taken and reports how contacting the passenger
 * went. onCreate works out the order id, loads a banner ad and requests the order detail, and
 * starts loading an interstitial ad. The detail response fills the views, stores the phone numbers
 * and street-client state in fields, and only then attaches the call and status-button listeners,
 * so the buttons do nothing before that response arrives. A status press sends the outcome; after
 * a success the interstitial is shown or home opens, while any other outcome opens home and starts
 * a phone call.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.CheckOrderDetailModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TakeOrderSuccessActivity extends Activity {
    private TextView orderTag;
    private TextView startpoint;
    private TextView endpoint;
    private TextView endpoint2;
    private TextView time;
    private TextView remark;
    private TextView name;
    private TextView driverName;
    private TextView clientPhoneTextView;
    private TextView orderIdTextView;
    /**
     * The four outcome buttons share the single listener built in the detail response, which tells
     * them apart by comparing view identity.
     */
    private Button successContactImgView;
    private Button failContactImgView;
    private Button wrongContactImgView;
    private Button missingContactImgView;
    private LinearLayout callDriver;
    private TextView callClient;
    private LinearLayout epayLayout;
    private TextView noticeWithClientPhone;
    private TextView takeOrderWarningMessage1TV, takeOrderWarningMessage2TV;
    private ImageView arrowOrNewClientImageView;

    /**
     * Order id taken from the launching intent, or else from the saved processing order; it is
     * sent with both the detail request and the status request.
     */
    private String oID;
    private RequestAPIManager mRequestAPIManager;
    private ProgressDialog loadingDialog;
    /**
     * Phone number from the order detail's getPhone, dialled by the call button and, for
     * non-street orders, after a non-success status report.
     */
    private String driverPhone;
    private String clientPhone;
    /**
     * Copied from the detail response so that the status response can choose between dialling the
     * order phone and a hotline.
     */
    private boolean isStreetClient;
    /**
     * Stays a single space until the detail response finds a booking time, in which case it holds
     * the booking label appended to the remark.
     */
    private String timeNeeded = " ";

    private UtilToolsManager mUtilToolsManager;
    /**
     * Created inside the detail response, so it is null until that response arrives.
     */
    private View.OnClickListener listener;

    /**
     * Null until a load finishes, and set back to null once the ad is dismissed or fails to show,
     * so each screen shows it at most once.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_order_success);

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        orderTag = (TextView) findViewById(R.id.orderTag);
        startpoint = (TextView) findViewById(R.id.startPoint);
        endpoint = (TextView) findViewById(R.id.endPoint);
        endpoint2 = (TextView) findViewById(R.id.endPoint2);
        time = (TextView) findViewById(R.id.time);
        remark = (TextView) findViewById(R.id.remark);
        name = (TextView) findViewById(R.id.name);
        driverName = (TextView) findViewById(R.id.driverName);
        clientPhoneTextView = (TextView) findViewById(R.id.clientPhoneTextView);
        orderIdTextView = (TextView) findViewById(R.id.orderIdTextView);
        successContactImgView = (Button) findViewById(R.id.success_contact);
        failContactImgView = (Button) findViewById(R.id.fail_contact);
        wrongContactImgView = (Button) findViewById(R.id.wrong_contact);
        missingContactImgView = (Button) findViewById(R.id.missing_contact);
        callDriver = (LinearLayout) findViewById(R.id.callDriver);
        callClient = (TextView) findViewById(R.id.callClient);
        noticeWithClientPhone = (TextView) findViewById(R.id.notice);
        epayLayout = (LinearLayout) findViewById(R.id.epay_layout);
        takeOrderWarningMessage1TV = findViewById(R.id.take_order_success_warning_1_tv);
        takeOrderWarningMessage2TV = findViewById(R.id.take_order_success_warning_2_tv);
        arrowOrNewClientImageView = findViewById(R.id.arrowImageView);

        // The banner request is sent before the order id is worked out and does not depend on it.
        showGoogleBannerAdView();

        Intent intent = getIntent();
        // A missing or empty extra falls back to the order id saved in the userInformation
        // preferences.
        if (intent.getStringExtra("oID") != null && intent.getStringExtra("oID").toString().length() != 0) {
            oID = intent.getStringExtra("oID");
        } else {
            SharedPreferences preferences = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
            oID = preferences.getString("processingOrderID", "").toString();
            // The saved id is overwritten with an empty string rather than removed, so a later
            // launch without the extra reads an empty id.
            preferences.edit().putString("processingOrderID", "").commit();
        }

        takeOrderWarningMessage1TV.setText(Html.fromHtml("成功致電乘客後<font color='#3d9d36'>必須按 [成功聯絡]</font>，乘客才可看到的士車牌方便接載。"));
        takeOrderWarningMessage2TV.setText(Html.fromHtml("柯打有問題未能聯絡，<font color='#d53546'>必須按 [有問題]</font>，按有問題後會直撥到旗主/管理處方便跟進。"));

        // Both managers must be obtained before fetchOrderDetailAPI, which uses mRequestAPIManager
        // straight away; onDestroy unregisters this activity from each.
        mRequestAPIManager = RequestAPIManager.getInstance(TakeOrderSuccessActivity.this);
        mUtilToolsManager = UtilToolsManager.getInstance(TakeOrderSuccessActivity.this);

        fetchOrderDetailAPI();

        // Starts the interstitial load in parallel with the detail request; whether it has
        // finished decides what a successful status report does.
        getGoogleInterstitialAds();
    }

    /**
     * Maps button codes 0 to 3 onto the status strings the server receives; any other code sends
     * nothing.
     */
    private void setOrderStatus(int orderStatus, String appIdentifier) {
        switch (orderStatus) {
            case 0:
                setOrderStatusRequest(oID, "SUCCESS", appIdentifier);
                break;
            case 1:
                setOrderStatusRequest(oID, "UNABLE_TO_REACH", appIdentifier);
                break;
            case 2:
                setOrderStatusRequest(oID, "WRONG_PRESS", appIdentifier);
                break;
            case 3:
                setOrderStatusRequest(oID, "CLIENT_MISSING", appIdentifier);
                break;
        }
    }

    /**
     * Shows the loading mask, requests the order detail and, on response, fills every view and
     * wires the buttons; on error it only shows a network dialog.
     */
    private void fetchOrderDetailAPI() {
        showLoadingMask();
        mRequestAPIManager.fetchOrderDetailAPIRequest(oID, true, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String statusCode) {
                hideLoadingHUD();
                // The whole response body is parsed by Gson into the order detail model, and every
                // later step reads from its data object.
                final CheckOrderDetailModel mCheckOrderDetailModel = new Gson().fromJson(response, CheckOrderDetailModel.class);

                driverPhone = mCheckOrderDetailModel.getData().getPhone();
                clientPhone = mCheckOrderDetailModel.getData().getClientPhone();

                startpoint.setText(mCheckOrderDetailModel.getData().getStartPoint());

                // With a second end point, the first end-point view shows the second end point and
                // the extra view shows the final one; otherwise the extra view is hidden.
                if (mCheckOrderDetailModel.getData().getSecondEndPoint() != null
                        && !mCheckOrderDetailModel.getData().getSecondEndPoint().equals("")) {
                    endpoint.setText(mCheckOrderDetailModel.getData().getSecondEndPoint());
                    endpoint2.setText(mCheckOrderDetailModel.getData().getEndPoint());
                } else {
                    endpoint.setText(mCheckOrderDetailModel.getData().getEndPoint());
                    endpoint2.setVisibility(View.GONE);
                }

                // New clients get their own icon in place of the arrow between the points.
                if (mCheckOrderDetailModel.getData().isNewClient()) {
                    arrowOrNewClientImageView.setImageDrawable(getResources().getDrawable(R.drawable.new_client_icon));
                }
                else {
                    arrowOrNewClientImageView.setImageDrawable(getResources().getDrawable(R.drawable.taxi_arrow));
                }

                // The flag bits are checked in a fixed order and only the first set bit colours
                // the text; for example, flags "5" has both 0x0001 and 0x0004 set, so deep orange
                // is used, and with none of the three bits set the layout colours stay.
                if (((Integer.parseInt(mCheckOrderDetailModel.getData().getFlags()) & 0x0001) != 0)) {
                    startpoint.setTextColor(getResources().getColor(R.color.deep_orange));
                    endpoint.setTextColor(getResources().getColor(R.color.deep_orange));
                    endpoint2.setTextColor(getResources().getColor(R.color.deep_orange));
                    remark.setTextColor(getResources().getColor(R.color.deep_orange));
                    time.setTextColor(getResources().getColor(R.color.deep_orange));
                } else if ((Integer.parseInt(mCheckOrderDetailModel.getData().getFlags()) & 0x0004) != 0) {
                    startpoint.setTextColor(getResources().getColor(R.color.blue_green));
                    endpoint.setTextColor(getResources().getColor(R.color.blue_green));
                    endpoint2.setTextColor(getResources().getColor(R.color.blue_green));
                    remark.setTextColor(getResources().getColor(R.color.blue_green));
                    time.setTextColor(getResources().getColor(R.color.blue_green));
                } else if ((Integer.parseInt(mCheckOrderDetailModel.getData().getFlags()) & 0x0400) != 0) {
                    startpoint.setTextColor(getResources().getColor(R.color.pink));
                    endpoint.setTextColor(getResources().getColor(R.color.pink));
                    endpoint2.setTextColor(getResources().getColor(R.color.pink));
                    remark.setTextColor(getResources().getColor(R.color.pink));
                    time.setTextColor(getResources().getColor(R.color.pink));
                }

                // A null taxi type leaves the name colours as laid out; any value other than RED
                // or GREEN is shown in blue.
                if (mCheckOrderDetailModel.getData().getTaxiType() != null) {
                    if (mCheckOrderDetailModel.getData().getTaxiType().equals("RED")) {
                        name.setTextColor(getResources().getColor(R.color.red));
                        driverName.setTextColor(getResources().getColor(R.color.red));
                    } else if (mCheckOrderDetailModel.getData().getTaxiType().equals("GREEN")) {
                        name.setTextColor(getResources().getColor(R.color.green));
                        driverName.setTextColor(getResources().getColor(R.color.green));
                    } else {
                        name.setTextColor(getResources().getColor(R.color.blue));
                        driverName.setTextColor(getResources().getColor(R.color.blue));
                    }
                }

                // Street clients get a fixed tag and a hidden name; other orders show a fixed tag
                // when they have no group, or else the group name.
                if (mCheckOrderDetailModel.getData().isStreetClient()) {
                    orderTag.setBackgroundColor(Color.parseColor("#3c65ab"));
                    orderTag.setText("街客");
                    name.setText("");
                    name.setVisibility(View.GONE);
                } else {
                    if (!mCheckOrderDetailModel.getData().isGroup()) {
                        orderTag.setBackgroundColor(Color.parseColor("#ea3b50"));
                        orderTag.setText("公海");
                    } else {
                        // One particular group name gets its own background colour, and every
                        // other group gets the same orange.
                        if (mCheckOrderDetailModel.getData().getGroupName().equals("利達")) {
                            orderTag.setBackgroundColor(Color.parseColor("#3cab82"));
                        } else {
                            orderTag.setBackgroundColor(Color.parseColor("#f7981e"));
                        }
                        orderTag.setText(mCheckOrderDetailModel.getData().getGroupName());
                    }
                    name.setText(mCheckOrderDetailModel.getData().getFirstName());
                }

                driverName.setText(mCheckOrderDetailModel.getData().getFirstName());

                // Runs after the name is set, so for a street client the prefix is put on the
                // cleared, hidden name view.
                if (mCheckOrderDetailModel.getData().isAdminOnly()) {
                    name.setText("(管)" + name.getText().toString());

                    driverName.setText("(管)" + mCheckOrderDetailModel.getData().getFirstName());
                }

                // Stored for the status response, which runs after this callback has returned.
                if (mCheckOrderDetailModel.getData().isStreetClient()) {
                    isStreetClient = true;
                } else {
                    isStreetClient = false;
                }

                if (mCheckOrderDetailModel.getData().getFirstName().length() != 0) {
                    mCheckOrderDetailModel.getData().getFirstName();
                }

                // The pattern has no zone, so both formatting and parsing use the device's default
                // time zone.
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDate = new Date(System.currentTimeMillis());
                String timeNeededData = mCheckOrderDetailModel.getData().getTimeNeeded();
                String currentDateString = dt.format(currentDate);

                Date currentDateObject = null;
                Date timeNeededDateObject = null;

                try {
                    // Formatting and parsing back drops the milliseconds, so the countdown below
                    // is measured from the start of the current second.
                    currentDateObject = dt.parse(currentDateString);
                    if (timeNeededData != null)
                        timeNeededDateObject = dt.parse(timeNeededData);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Date createDateObject = null;
                String createDate = mCheckOrderDetailModel.getData().getCreateDate();
                try {
                    createDateObject = dt.parse(createDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The order's creation time is shown as zero-padded hours and minutes, for example
                // 9 and 5 become "09:05".
                Calendar c = Calendar.getInstance();
                c.setTime(createDateObject);
                String min = "" + c.getTime().getMinutes();
                String hour = "" + c.getTime().getHours();
                if (c.getTime().getMinutes() < 10)
                    min = "0" + min;
                if (c.getTime().getHours() < 10)
                    hour = "0" + hour;


                time.setText(hour + ":" + min);

                // The remark starts from the option text UtilToolsManager builds from the flag
                // bits and taxi category, then gets the tip amount and the remarks text appended.
                String remarkStr = mUtilToolsManager.provideOrderOptionMenu(Integer.parseInt(mCheckOrderDetailModel.getData().getFlags()), mCheckOrderDetailModel.getData().getTaxiCategory());
                if (mCheckOrderDetailModel.getData().getTips() != 0) {
                    remarkStr += mCheckOrderDetailModel.getData().getTips();
                }
                if (mCheckOrderDetailModel.getData().getRemarks() != null && mCheckOrderDetailModel.getData().getRemarks().length() != 0) {
                    remarkStr += mCheckOrderDetailModel.getData().getRemarks();
                }
                // With no positive tip and blank remarks, every occurrence of the additional
                // string resource is removed from the remark.
                if (mCheckOrderDetailModel.getData().getTips() <= 0 && (mCheckOrderDetailModel.getData().getRemarks() == null || mCheckOrderDetailModel.getData().getRemarks().trim().length() == 0))
                    remarkStr = remarkStr.replace(getResources().getString(R.string.additional) + "", "");

                // Stop count is added only for more than one stop, e.g. 3 stops appends "停3站".
                if (mCheckOrderDetailModel.getData().getStops() > 1)
                    remarkStr += "停" + mCheckOrderDetailModel.getData().getStops() + "站";

                if (timeNeededDateObject != null) {
                    long diff = timeNeededDateObject.getTime() - currentDateObject.getTime();

                    long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                    long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

                    // Less than 60 seconds ahead, including a time already past, shows one minute;
                    // under an hour shows whole minutes truncated, so 150 seconds ahead gives 2.
                    if (diffInSeconds < 60) {
                        timeNeeded = " 預約 " + 1 + "分鐘後";
                    } else if (diffInMinutes < 60) {
                        timeNeeded = " 預約 " + diffInMinutes + "分鐘後";
                    } else {
                        // Calendar days in the device's time zone are compared. A booking 60 minutes
                        // or more ahead on the same day gets the 今天 label with its clock time, the
                        // next day the 明天 label, and a later day its date.
                        long dayDifference = UtilToolsManager.calendarDaysBetween(currentDateObject, timeNeededDateObject);
                        if (dayDifference == 0) {
                            String neededHour = timeNeededDateObject.getHours() < 10 ? "0" + timeNeededDateObject.getHours() : timeNeededDateObject.getHours() + "";
                            String neededMin = timeNeededDateObject.getMinutes() < 10 ? "0" + timeNeededDateObject.getMinutes() : timeNeededDateObject.getMinutes() + "";
                            timeNeeded = " 預約今天 " + neededHour + ":" + neededMin;
                        } else {
                            String neededHour = timeNeededDateObject.getHours() < 10 ? "0" + timeNeededDateObject.getHours() : timeNeededDateObject.getHours() + "";
                            String neededMin = timeNeededDateObject.getMinutes() < 10 ? "0" + timeNeededDateObject.getMinutes() : timeNeededDateObject.getMinutes() + "";
                            timeNeeded = (dayDifference == 1 ? " 預約明天 " : " 預約 " + new SimpleDateFormat("MM-dd").format(timeNeededDateObject) + " ") + neededHour + ":" + neededMin;
                        }
                    }
                    // The booking label goes at the end of the remark, after the stops text.
                    remarkStr = remarkStr + timeNeeded;
                }

                // The notice repeats the client phone on a line below its heading text.
                noticeWithClientPhone.setText("重新致電客人\n" + clientPhone);

                // Both checked payment methods show the e-pay layout and put a prefix in front of
                // the remark.
                if (mCheckOrderDetailModel.getData().getPaymentMethod() == 3) {
                    remarkStr = "電付 " + remarkStr;
                    epayLayout.setVisibility(LinearLayout.VISIBLE);
                } else if (mCheckOrderDetailModel.getData().getPaymentMethod() == 2) {
                    remarkStr = "只限電付 " + remarkStr;
                    epayLayout.setVisibility(LinearLayout.VISIBLE);
                }

                if (mCheckOrderDetailModel.getData().getAppIdentifier().equals("godTaxi")) {
                    remarkStr = "的神發出 " + remarkStr;
                }

                // Each prefix goes in front of the text before it, so an order with every one set
                // reads fee prefix, then app prefix, then payment prefix, then the option text.
                if ((Integer.parseInt(mCheckOrderDetailModel.getData().getFlags()) & 0x100000) != 0) {
                    remarkStr = "$5電召費 " + remarkStr;
                }

                remark.setText(remarkStr);

                // ACTION_CALL dials straight away rather than opening the dialler, which needs the
                // CALL_PHONE permission to be granted.
                callClient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + clientPhone));
                        startActivity(intent);
                    }
                });

                callDriver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + driverPhone));
                        startActivity(intent);
                    }
                });

                // Reads the app identifier from this response's model, so a status report always
                // uses the identifier of the detail last loaded.
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view == successContactImgView) {
                            setOrderStatus(0, mCheckOrderDetailModel.getData().getAppIdentifier());
                        } else if (view == failContactImgView) {
                            setOrderStatus(1, mCheckOrderDetailModel.getData().getAppIdentifier());
                        } else if (view == wrongContactImgView) {
                            setOrderStatus(2, mCheckOrderDetailModel.getData().getAppIdentifier());
                        } else if (view == missingContactImgView) {
                            setOrderStatus(3, mCheckOrderDetailModel.getData().getAppIdentifier());
                        }
                    }
                };

                // Attached only once the detail has arrived, so a press before the response does
                // nothing.
                successContactImgView.setOnClickListener(listener);
                failContactImgView.setOnClickListener(listener);
                wrongContactImgView.setOnClickListener(listener);
                missingContactImgView.setOnClickListener(listener);
            }

            @Override
            public void onErrorResponse(String error, String statusCode) {
                hideLoadingHUD();
                // The dialog appears one second after the error, posted to the looper of the
                // thread that ran this callback.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        DialogManager
                                .getInstance(TakeOrderSuccessActivity.this, false)
                                .showCustomNormalDialog(getResources().getString(R.string.no_network_connection_error), true);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Shows the loading mask and sends the chosen status; on response the saved processing order
     * is removed and the screen leads on by outcome, and on error only a network dialog appears.
     */
    private void setOrderStatusRequest(String order, String btnStatus, String appIdentifier) {
        showLoadingMask();
        mRequestAPIManager.setOrderStatusAPIRequest(order, btnStatus, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String statusCode) {
                hideLoadingHUD();
                // Removed from preferences only once the server has answered, so a failed request
                // keeps the saved order id.
                getSharedPreferences("userInformation", Context.MODE_PRIVATE).edit().remove("processingOrderID").commit();

                if (btnStatus.equals("SUCCESS")) {
                    // When no interstitial has loaded yet, home opens at once; otherwise the ad
                    // callbacks open home when it closes or fails to show.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(TakeOrderSuccessActivity.this);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(),  HomeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // For every non-success outcome, home is opened first and a call is started on
                    // top of it.
                    Intent intent = new Intent();
                    intent.setClass(TakeOrderSuccessActivity.this,  HomeActivity.class);
                    startActivity(intent);

                    SharedPreferences preferences = TakeOrderSuccessActivity.this.getSharedPreferences("userInformation", Context.MODE_PRIVATE);

                    // Orders that are not from street clients dial the order's own phone;
                    // street-client orders dial a hotline from the startUpData preferences.
                    if (isStreetClient == false) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + driverPhone));
                        startActivity(callIntent);
                    } else {
                        if (appIdentifier.equals("royalTaxi")) {
                            String taxiType = preferences.getString("taxiType", "");
                            // The stored taxi type picks the hotline key; a missing value reads as
                            // an empty string, which is neither RED nor GREEN and so picks the
                            // blue hotline.
                            if (taxiType.equals("RED") || taxiType == null) {
                                preferences = TakeOrderSuccessActivity.this.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + preferences.getString("redRoyalTaxiDriverHotline", "")));
                                startActivity(callIntent);
                            } else if (taxiType.equals("GREEN")) {
                                preferences = TakeOrderSuccessActivity.this.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + preferences.getString("greenRoyalTaxiDriverHotline", "")));
                                startActivity(callIntent);
                            } else {
                                preferences = TakeOrderSuccessActivity.this.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + preferences.getString("blueRoyalTaxiDriverHotline", "")));
                                startActivity(callIntent);
                            }
                        } else {
                            String taxiType = preferences.getString("taxiType", "");
                            if (taxiType.equals("RED") || taxiType == null) {
                                preferences = TakeOrderSuccessActivity.this.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + preferences.getString("redGodTaxiDriverHotline", "")));
                                startActivity(callIntent);
                            } else if (taxiType.equals("GREEN")) {
                                preferences = TakeOrderSuccessActivity.this.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + preferences.getString("greenGodTaxiDriverHotline", "")));
                                startActivity(callIntent);
                            } else {
                                preferences = TakeOrderSuccessActivity.this.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + preferences.getString("blueGodTaxiDriverHotline", "")));
                                startActivity(callIntent);
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String error, String statusCode) {
                hideLoadingHUD();
                // Unlike the detail error, this dialog is shown at once, and the activity stays so
                // the driver can press again.
                DialogManager
                        .getInstance(TakeOrderSuccessActivity.this, false)
                        .showCustomNormalDialog(getResources().getString(R.string.no_network_connection_error), true);
            }
        });
    }

    /**
     * Creates the dialog only when none exists, so repeated calls never stack two masks; any
     * exception while showing is ignored.
     */
    private void showLoadingMask() {
        try {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.show(this, "", "");
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clearing the field lets the next showLoadingMask create a new dialog. Nothing is cancelled
     * while the activity is finishing, until onDestroy, where it is destroyed.
     */
    private void hideLoadingHUD() {
        try {
            // A dialog still held after a skipped cancel stays in the field, so showLoadingMask
            // will not create another while it is held.
            if (loadingDialog != null && (!isFinishing() || isDestroyed()) && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads one interstitial per activity, storing it in mInterstitialAd when ready and clearing
     * the field if loading fails.
     */
    private void getGoogleInterstitialAds() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Only the dismiss and failed-to-show callbacks add behaviour; the other
                        // overrides just call the base methods.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                             }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clearing the field before opening home means a later success
                                // report would go straight to home rather than reuse the shown ad.
                                mInterstitialAd = null;
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), HomeActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // The order is already reported, so home opens as after the ad.
                                mInterstitialAd = null;
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), HomeActivity.class);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Leaves the field null, so a successful status report opens home
                        // directly.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Loads a banner into the layout's ad view with a default request.
     */
    private void showGoogleBannerAdView() {
        mAdView = findViewById(R.id.google_ad_take_order_success_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Cancels any mask still showing, then unregisters this activity from both managers it
     * obtained in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingHUD();
        mRequestAPIManager.unregister(TakeOrderSuccessActivity.this);
        mUtilToolsManager.unregister(TakeOrderSuccessActivity.this);
    }

    // Ignore all key presses, including back, while on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
