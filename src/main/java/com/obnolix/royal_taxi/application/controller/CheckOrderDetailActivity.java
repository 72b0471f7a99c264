/*
 * Shows the details of one order. onCreate reads the order id from the launching intent and
 * requests the order detail. The JSON response is parsed with Gson into a CheckOrderDetailModel,
 * and configView fills the history list, route, tags, colours and a composed remark line from it.
 * When the history holds a take-order location, its coordinates are stored in fields and the map
 * fragment loads asynchronously, so onMapReady reads those fields to place a marker. A loading
 * dialog covers the screen between request and response, and onDestroy unregisters the activity
 * from the two manager singletons it obtained in onCreate.
 */
package com.obnolix.royal_taxi.application.controller;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.view.CheckOrderDetailAdapter;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.CheckOrderDetailModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CheckOrderDetailActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Text views filled by configView. endpoint and endpoint2 swap roles depending on whether the
     * order has a second end point.
     */
    private TextView startpoint, endpoint, endpoint2, name, time, remark, orderTag, driverName, backBtn, clientPhoneTextView, license, dateTextView;
    private RecyclerView checkOrderDetailList;
    private LinearLayout ePayLayout, callDriver;
    private TextView callClient;
    private ImageView arrowOrNewClientImageView;

    private RequestAPIManager mRequestAPIManager;
    private UtilToolsManager mUtilToolsManager;
    private LinearLayout callUpperView, callLowerView;
    /**
     * Shared click handler that reacts only to backBtn. The call buttons get their own listeners
     * in configView.
     */
    private View.OnClickListener listener;
    /**
     * oID comes from the intent extra "oID". The two phone numbers are captured in configView and
     * read later, when a call button is clicked.
     */
    private String oID, clientPhone, driverPhone;

    private CheckOrderDetailModel checkOrderDetailModel;
    private ProgressDialog loadingDialog;

    private LinearLayout takeOrderLocationMapViewLayout;
    /**
     * Written by configView from the take-order history entry and read by onMapReady, so they must
     * be set before initTakeOrderLocationMap is called. timeNeeded holds the booking-time phrase
     * appended to the remark text.
     */
    private String takeOrderLngLat, takeOrderLongitute, takeOrderLatitute, timeNeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_order_detail_activity);
        // Keeps the display awake for as long as this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        backBtn = findViewById(R.id.backBtn);
        orderTag = findViewById(R.id.orderTag);
        startpoint = findViewById(R.id.startPoint);
        endpoint = findViewById(R.id.endPoint);
        endpoint2 = findViewById(R.id.endPoint2);
        checkOrderDetailList = findViewById(R.id.detail_record_listview);
        time = findViewById(R.id.time);
        remark = findViewById(R.id.remark);
        name = findViewById(R.id.name);
        driverName = findViewById(R.id.driverName);
        clientPhoneTextView = findViewById(R.id.clientPhoneTextView);
        callDriver = findViewById(R.id.callDriver);
        callClient = findViewById(R.id.callClient);
        dateTextView = findViewById(R.id.dateTextView);
        license = findViewById(R.id.license);
        callUpperView = findViewById(R.id.callUpperView);
        callLowerView = findViewById(R.id.callLowerView);
        ePayLayout = findViewById(R.id.epay_layout);
        arrowOrNewClientImageView = findViewById(R.id.arrowImageView);

        takeOrderLocationMapViewLayout = findViewById(R.id.takeOrderLocationMapViewLayout);

        // Both managers are obtained with this activity as argument, and both are unregistered
        // with it again in onDestroy.
        mRequestAPIManager = RequestAPIManager.getInstance(this);
        mUtilToolsManager = UtilToolsManager.getInstance(this);

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == backBtn) {
                    finish();
                }
            }
        };
        Intent intent = getIntent();
        oID = intent.getStringExtra("oID");
        // Starts the detail request. All view content below the static layout is filled only when
        // the response arrives.
        fetchDetailRecordAPI();

        backBtn.setOnClickListener(listener);
        // Both call rows start hidden, and nothing in this activity makes them visible again.
        callUpperView.setVisibility(View.GONE);
        callLowerView.setVisibility(View.GONE);
    }

    private void initTakeOrderLocationMap() {
        // The cast assumes the layout declares this id as a SupportMapFragment. getMapAsync then
        // calls onMapReady on this activity once the map is available.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.takeOrderLocationMapView);

        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // The map area is shown first, and the catch block hides it again if any step of
            // placing the marker fails.
            takeOrderLocationMapViewLayout.setVisibility(View.VISIBLE);

            Drawable locationDrawable = getResources().getDrawable(R.drawable.app_mapview_driver_icon);

            // The cast succeeds only for a bitmap-backed drawable. Any other drawable type throws,
            // and the map is hidden by the catch.
            BitmapDrawable bitmapDraw = (BitmapDrawable) locationDrawable;
            Bitmap b = bitmapDraw.getBitmap();
            // Scales the icon to 150 by 140 pixels without filtering before turning it into a
            // marker descriptor.
            Bitmap markerIconForCurrentLocation = Bitmap.createScaledBitmap(b, 150, 140, false);
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(takeOrderLatitute), Double.parseDouble(takeOrderLongitute)))
                    .title("接單位置")
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIconForCurrentLocation)))
                    .showInfoWindow();

            // Centres the camera on the same take-order point at zoom level 17. Unparsable
            // coordinate strings throw NumberFormatException, which also ends in the hidden map.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(takeOrderLatitute), Double.parseDouble(takeOrderLongitute)), 17));
            googleMap.getUiSettings().setZoomControlsEnabled(true);
        } catch (Exception e) {
            takeOrderLocationMapViewLayout.setVisibility(View.GONE);
        }
    }


    private void fetchDetailRecordAPI() {
        // The mask is created here and removed in both callbacks, so neither a success nor an
        // error leaves it on screen.
        showLoadingMask();
        // The order id and the flag true are passed through to the request manager. The anonymous
        // callback receives either the raw response body or an error message.
        mRequestAPIManager.fetchOrderDetailAPIRequest(oID, true, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                hideLoadingHUD();

                Gson gson = new Gson();
                // The parsed model is kept in a field and also passed to configView, which reads
                // everything from its parameter.
                CheckOrderDetailActivity.this.checkOrderDetailModel = gson.fromJson(response, CheckOrderDetailModel.class);
                configView(checkOrderDetailModel);
            }

            @Override
            public void onErrorResponse(String message, String code) {
                hideLoadingHUD();
                // On failure only a toast is shown, and the screen keeps its empty layout.
                DialogManager.getInstance(CheckOrderDetailActivity.this, false).showToast(message);
            }
        });
    }

    private void configView(CheckOrderDetailModel checkOrderDetailModel) {
        // The adapter receives the order history list directly. The same list is read again below
        // for the licence plate and the take-order location.
        CheckOrderDetailAdapter checkOrderDetailAdapter = new CheckOrderDetailAdapter(checkOrderDetailModel.getData().getOrderHistory());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        checkOrderDetailList.setLayoutManager(linearLayoutManager);
        checkOrderDetailList.setAdapter(checkOrderDetailAdapter);

        clientPhone = checkOrderDetailModel.getData().getClientPhone();
        driverPhone = checkOrderDetailModel.getData().getPhone();
        clientPhoneTextView.setText(clientPhone);
        startpoint.setText(checkOrderDetailModel.getData().getStartPoint());
        // With a second end point, the first end-point row shows that second end point and
        // endpoint2 shows the main end point. Otherwise endpoint shows the main end point and
        // endpoint2 is hidden. A null and an empty string are both treated as "no second end
        // point".
        if (checkOrderDetailModel.getData().getSecondEndPoint() != null && !checkOrderDetailModel.getData().getSecondEndPoint().equals("")) {
            endpoint.setText(checkOrderDetailModel.getData().getSecondEndPoint());
            endpoint2.setText(checkOrderDetailModel.getData().getEndPoint());
        } else {
            endpoint.setText(checkOrderDetailModel.getData().getEndPoint());
            endpoint2.setVisibility(View.GONE);
        }


        if (checkOrderDetailModel.getData().isNewClient()) {
            arrowOrNewClientImageView.setImageDrawable(getResources().getDrawable(R.drawable.new_client_icon));
        } else {
            arrowOrNewClientImageView.setImageDrawable(getResources().getDrawable(R.drawable.taxi_arrow));
        }

        //行程顏色設置    flags: 1, 4, 0x400
        if ((Integer.parseInt(checkOrderDetailModel.getData().getFlags()) & 0x1) != 0) {
            startpoint.setTextColor(getResources().getColor(R.color.deep_orange));
            endpoint.setTextColor(getResources().getColor(R.color.deep_orange));
            endpoint2.setTextColor(getResources().getColor(R.color.deep_orange));
            remark.setTextColor(getResources().getColor(R.color.deep_orange));
            time.setTextColor(getResources().getColor(R.color.deep_orange));
        } else if ((Integer.parseInt(checkOrderDetailModel.getData().getFlags()) & 0x4) != 0) {
            startpoint.setTextColor(getResources().getColor(R.color.blue_green));
            endpoint.setTextColor(getResources().getColor(R.color.blue_green));
            endpoint2.setTextColor(getResources().getColor(R.color.blue_green));
            remark.setTextColor(getResources().getColor(R.color.blue_green));
            time.setTextColor(getResources().getColor(R.color.blue_green));
        } else if ((Integer.parseInt(checkOrderDetailModel.getData().getFlags()) & 0x400) != 0) {
            startpoint.setTextColor(getResources().getColor(R.color.pink));
            endpoint.setTextColor(getResources().getColor(R.color.pink));
            endpoint2.setTextColor(getResources().getColor(R.color.pink));
            remark.setTextColor(getResources().getColor(R.color.pink));
            time.setTextColor(getResources().getColor(R.color.pink));
        }
        // A null taxi type leaves the name colours untouched. Any non-null value other than RED or
        // GREEN gets blue.
        if (checkOrderDetailModel.getData().getTaxiType() != null) {
            if (checkOrderDetailModel.getData().getTaxiType().equals("RED")) {
                name.setTextColor(getResources().getColor(R.color.red));
                driverName.setTextColor(getResources().getColor(R.color.red));
            } else if (checkOrderDetailModel.getData().getTaxiType().equals("GREEN")) {
                name.setTextColor(getResources().getColor(R.color.green));
                driverName.setTextColor(getResources().getColor(R.color.green));
            } else {
                name.setTextColor(getResources().getColor(R.color.blue));
                driverName.setTextColor(getResources().getColor(R.color.blue));
            }
        }

        //組別設置
        if (checkOrderDetailModel.getData().isStreetClient()) {
            orderTag.setBackgroundColor(getResources().getColor(R.color.deep_blue));
            orderTag.setText(getResources().getString(R.string.normal_customer));
            name.setText("");
            name.setVisibility(View.GONE);
        } else {
            if (!checkOrderDetailModel.getData().isGroup()) {
                orderTag.setBackgroundColor(getResources().getColor(R.color.bloody_red));
                orderTag.setText(getResources().getString(R.string.high_seas));
            } else {
                if (checkOrderDetailModel.getData().getGroupName().equals("利達")) {
                    orderTag.setBackgroundColor(getResources().getColor(R.color.deep_green));
                } else {
                    orderTag.setBackgroundColor(getResources().getColor(R.color.group_yellow));
                }
                orderTag.setText(checkOrderDetailModel.getData().getGroupName());
            }
            name.setText(checkOrderDetailModel.getData().getFirstName());
        }

        // The driver name row always shows the first name, whatever the client-type branch above
        // did with the name row.
        driverName.setText(checkOrderDetailModel.getData().getFirstName());

        // The licence plate is taken from the first history entry, and only when the history is
        // not empty.
        if (checkOrderDetailModel.getData().getOrderHistory().size() > 0) {
            license.setText(checkOrderDetailModel.getData().getOrderHistory().get(0).getLicensePlate());
        }

        // An empty or missing first name hides both the driver call button and the licence plate.
        if (checkOrderDetailModel.getData().getFirstName() == null || checkOrderDetailModel.getData().getFirstName().length() == 0) {
            callDriver.setVisibility(View.GONE);
            license.setVisibility(View.GONE);
        }
        try {
            // Keeps only the day part of the timer. A timer of the form yyyy-MM-dd HH:mm:ss is
            // shown as its yyyy-MM-dd prefix. A parse failure leaves dateTextView as it was.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(checkOrderDetailModel.getData().getTimer());
            String strDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            dateTextView.setText(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String timeStr = checkOrderDetailModel.getData().getTimeNeeded();
        // Formatting and parsing the current time again drops the milliseconds. This way the
        // difference to the booking time below is measured in whole seconds, like the booking
        // string.
        String curDateStr = sdf.format(curDate);
        Date curutDate = null;
        Date allocationDate = null;
        try {
            curutDate = sdf.parse(curDateStr);
            if (timeStr != null) {
                // With no time-needed value, allocationDate stays null and no booking phrase is
                // added to the remark text.
                allocationDate = sdf.parse(timeStr);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The creation date is split on spaces, and its second token, the clock part, goes into
        // the time view. The literal token "false" is blanked.
        String[] dateStr = checkOrderDetailModel.getData().getCreateDate().split(" ");

        time.setText(dateStr[1]);
        if (time.getText().toString().equals("false")) {
            time.setText("");
        }

        // Starts the remark line from the option text the utility manager builds out of the
        // numeric flags and the taxi category. Tips, remarks, stop count, booking phrase and
        // prefixes are then added in this order.
        String orderOptionMenu = mUtilToolsManager.provideOrderOptionMenu(Integer.parseInt(checkOrderDetailModel.getData().getFlags()), checkOrderDetailModel.getData().getTaxiCategory());

        if (checkOrderDetailModel.getData().getTips() != 0) {
            orderOptionMenu += checkOrderDetailModel.getData().getTips();
        }
        if (!(checkOrderDetailModel.getData().getRemarks() == null || checkOrderDetailModel.getData().getRemarks().length() == 0)) {
            orderOptionMenu += checkOrderDetailModel.getData().getRemarks();
        }

        // The additional-charge label is removed when tips are not positive and the remarks are
        // null or blank after trimming. For example, tips 0 with remarks "  " still appends the
        // spaces above but drops the label.
        if (!(checkOrderDetailModel.getData().getTips() > 0 || !(checkOrderDetailModel.getData().getRemarks() == null || checkOrderDetailModel.getData().getRemarks().trim().length() == 0)))
            orderOptionMenu = orderOptionMenu.replace("" + getResources().getString(R.string.additional), "");

        // Every stop count other than 1 is appended as stop label, number and station label. For
        // example, 3 stops appends the stop label, then "3", then the station label.
        if (checkOrderDetailModel.getData().getStops() != 1) {
            orderOptionMenu = orderOptionMenu + getResources().getString(R.string.stop) + checkOrderDetailModel.getData().getStops() + getResources().getString(R.string.station);
        }
        if (allocationDate != null) {
            long millionSeconds = allocationDate.getTime() - curutDate.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millionSeconds);//转换为秒
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millionSeconds);
            // Calendar days from today to the booking, in the device's time zone.
            long days = UtilToolsManager.calendarDaysBetween(curutDate, allocationDate);
            // Differences under 60 seconds, including negative ones for times already past, give
            // the within-one-minute phrase. For example, 90 seconds is not under 60 seconds but is
            // 1 minute, so it falls into the minutes branch as "1".
            if (seconds < 60) {
                timeNeeded = " " + getResources().getString(R.string.booking_after_one_minutes);
            } else if (minutes < 60) {
                timeNeeded = " " + getResources().getString(R.string.booking) + " " + minutes + getResources().getString(R.string.after_minute);
            } else {
                // For an hour or more, the phrase shows the booking's hour and minute zero-padded
                // to two digits. An hour of 9 and a minute of 5 become "09:05".
                if (days == 0) {
                    String hourStr;
                    String minuteStr;
                    if (allocationDate.getHours() < 10) {
                        hourStr = "0" + allocationDate.getHours();
                    } else {
                        hourStr = allocationDate.getHours() + "";
                    }
                    if (allocationDate.getMinutes() < 10) {
                        minuteStr = "0" + allocationDate.getMinutes();
                    } else {
                        minuteStr = allocationDate.getMinutes() + "";
                    }

                    timeNeeded = " " + getResources().getString(R.string.booking_today) + " " + hourStr + ":" + minuteStr;
                } else {
                    String hourStr;
                    String minuteStr;
                    if (allocationDate.getHours() < 10) {
                        hourStr = "0" + allocationDate.getHours();
                    } else {
                        hourStr = allocationDate.getHours() + "";
                    }
                    if (allocationDate.getMinutes() < 10) {
                        minuteStr = "0" + allocationDate.getMinutes();
                    } else {
                        minuteStr = allocationDate.getMinutes() + "";
                    }

                    // One calendar day ahead uses the tomorrow label. Two or more days use the
                    // booking label followed by the booking's month and day as MM-dd.
                    timeNeeded = " " + (days == 1 ? getResources().getString(R.string.booking_tomorrow) : getResources().getString(R.string.booking) + " " + new SimpleDateFormat("MM-dd").format(allocationDate)) + " " + hourStr + ":" + minuteStr;
                }
            }
            orderOptionMenu += timeNeeded;

        }
        //電子支付標示
        if (checkOrderDetailModel.getData().getPaymentMethod() == 3) {
            orderOptionMenu = "電付 " + orderOptionMenu;
        } else if (checkOrderDetailModel.getData().getPaymentMethod() == 2) {
            orderOptionMenu = "只限電付 " + orderOptionMenu;
        }

        // Compares against a fixed app identifier string and marks orders whose identifier matches
        // it.
        if (checkOrderDetailModel.getData().getAppIdentifier().equals("godTaxi")) {
            orderOptionMenu = "的神發出 " + orderOptionMenu;
        }

        if ((Integer.parseInt(checkOrderDetailModel.getData().getFlags()) & 0x100000) != 0) {
            orderOptionMenu = "$5電叫費 " + orderOptionMenu;
        }

        remark.setText(orderOptionMenu);

        callClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials immediately instead of opening the dialer, and Android allows
                // it only while the app holds the CALL_PHONE permission. The number is read from
                // the field when the button is clicked.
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

        try {
            List<CheckOrderDetailModel.DetailData.OrderHistory> orderHistoryList = checkOrderDetailModel.getData().getOrderHistory();
            // The loop does not stop at the first match, so when several entries have the
            // take-order status, the last one's coordinates are used.
            for (int i = 0; i < orderHistoryList.size(); i++) {
                if (orderHistoryList.get(i).getStatus().equals("TAKE_ORDER_LOCATION")) {
                    takeOrderLngLat = orderHistoryList.get(i).getTakeOrderLngLat();
                }
            }
            if (takeOrderLngLat != null && takeOrderLngLat.length() != 0) {
                // The text before the first comma is taken as longitude and the text after it as
                // latitude. A value without a comma throws here and, through the catch, hides the
                // map.
                String takeOrderLngLatList[] = takeOrderLngLat.split(",");
                takeOrderLongitute = takeOrderLngLatList[0];
                takeOrderLatitute = takeOrderLngLatList[1];

                initTakeOrderLocationMap();
            } else {
                takeOrderLocationMapViewLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            takeOrderLocationMapViewLayout.setVisibility(View.GONE);
        }
    }

    private void showLoadingMask() {
        try {
            // The null check keeps repeated calls from stacking dialogs. The reference is cleared
            // in hideLoadingHUD, so the next call can create a fresh one.
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.show(this, "", "");
                // The empty title and message are replaced by a custom progress layout after the
                // dialog is shown.
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        } catch (Exception ignored) {

        }
    }

    private void hideLoadingHUD() {
        try {
            if (loadingDialog != null) {
                // The dialog is dismissed when the activity is not finishing, or when it has
                // already been destroyed. The reference is cleared only if the dialog was still
                // showing.
                if (!isFinishing() || isDestroyed()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                        loadingDialog = null;
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any loading dialog still on screen before the activity goes away. The activity
        // is then unregistered from the managers it passed itself to in onCreate.
        hideLoadingHUD();
        mRequestAPIManager.unregister(this);
        mUtilToolsManager.unregister(this);
    }
}
