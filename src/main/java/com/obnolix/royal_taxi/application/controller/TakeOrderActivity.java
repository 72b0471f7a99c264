/*
 * Shows one offered taxi order to a driver and lets the driver either accept it with an arrival
 * time or give it up. onCreate wires the buttons and fetches the order detail half a second later.
 * A successful fetch fills the views and starts a countdown. The order is released when the
 * countdown hits zero, when the back button is pressed, or when the back key is used. An accept
 * button sends a take request; on success the activity saves the order ID, opens the success
 * screen and dials the client. The fields oID, clientPhone, count, handler and loadingDialog are
 * shared across these asynchronous callbacks, all of which run through the single main-thread
 * handler and the manager callbacks.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.CheckOrderDetailModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Every network call goes through RequestAPIManager with an anonymous callback, and each call
 * shows the shared loading dialog before the request and hides it in both the success and the
 * error branch.
 */
public class TakeOrderActivity extends Activity {

    private UtilToolsManager mUtilToolsManager;
    private RequestAPIManager mRequestAPIManager;

    private TextView backBtn;
    private TextView orderTag;
    private TextView startpoint;
    private TextView endpoint;
    private TextView endpoint2;
    private TextView time;
    private TextView remark;
    private TextView countLbl;
    private TextView nowbtn;

    private TextView min5Btn;
    private TextView min8Btn;
    private TextView min10Btn;
    private TextView name;

    private LinearLayout fiveCarLayout;
    private LinearLayout bookOrderConfirmLayout;
    private LinearLayout epayLayout;
    private TextView bookOrderConfirmBtn;

    private LinearLayout arriveTimeBtnLayout1;
    private LinearLayout arriveTimeBtnLayout2;
    private ImageView arrowOrNewClientImageView;
    /**
     * Order ID read from the launching intent's "oID" extra. The same value is sent to the fetch,
     * take and release requests and is stored on a successful take.
     */
    private String oID;
    /**
     * Filled only by a successful detail fetch. Stays null if an accept button is tapped before
     * the fetch returns.
     */
    private String clientPhone;

    private View.OnClickListener listener;

    private ProgressDialog loadingDialog;

    /**
     * Delay in milliseconds between countdown ticks in runnable.
     */
    private final int interval = 1000; // 1 Second
    /**
     * Created when the activity is constructed, so it posts to the main thread. Both the delayed
     * fetch and the countdown run on it, which lets onDestroy cancel both with one call.
     */
    private Handler handler = new Handler();
    /**
     * Countdown start value. Each tick decrements it before display, so the label first shows 4.
     * Ticks run at 0, 1, 2, 3 and 4 seconds after the fetch succeeds, and the value reaches 0 at
     * about four seconds.
     */
    private int count = 5;
    /**
     * Holds the booking-time text built in the fetch callback. That text is appended to the remark
     * line.
     */
    private String timeNeeded = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_order);

        // Keeps the display awake while this window is visible, so the countdown stays in view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        backBtn = (TextView) findViewById(R.id.backBtn);
        orderTag = (TextView) findViewById(R.id.orderTag);
        startpoint = (TextView) findViewById(R.id.startPoint);
        endpoint = (TextView) findViewById(R.id.endPoint);
        endpoint2 = (TextView) findViewById(R.id.endPoint2);
        time = (TextView) findViewById(R.id.time);
        remark = (TextView) findViewById(R.id.remark);
        countLbl = (TextView) findViewById(R.id.count);
        nowbtn = (TextView) findViewById(R.id.nowBtn);
        min5Btn = (TextView) findViewById(R.id.min5Btn);
        min8Btn = (TextView) findViewById(R.id.min8Btn);
        min10Btn = (TextView) findViewById(R.id.min10Btn);
        name = (TextView) findViewById(R.id.name);
        fiveCarLayout = (LinearLayout) findViewById(R.id.five_car_layout);
        epayLayout = (LinearLayout) findViewById(R.id.epay_layout);

        bookOrderConfirmBtn = (TextView) findViewById(R.id.bookOrderConfirmBtn);
        bookOrderConfirmLayout = (LinearLayout) findViewById(R.id.bookConfirmLayout);

        arriveTimeBtnLayout1 = (LinearLayout) findViewById(R.id.arriveTimeBtnLayout1);
        arriveTimeBtnLayout2 = (LinearLayout) findViewById(R.id.arriveTimeBtnLayout2);

        mRequestAPIManager = RequestAPIManager.getInstance(this);
        mUtilToolsManager = UtilToolsManager.getInstance(this);

        arrowOrNewClientImageView = findViewById(R.id.arrowImageView);

        oID = getIntent().getStringExtra("oID");

        //listener
        listener = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Leaving through the back button releases the order before closing, the same as
                // onBackPressed. The accept buttons pass IDs "0" to "4" for now, 5, 8 and 10
                // minutes, and booking confirmation.
                if(v == backBtn){
                    releaseOrderAPI(oID);
                    finish();
                }
                else if(v == nowbtn){
                    takeOrderAPI("0");
                }
                else if(v == min5Btn){
                    takeOrderAPI("1");
                }
                else if(v == min8Btn){
                    takeOrderAPI("2");
                }
                else if(v == min10Btn){
                    takeOrderAPI("3");
                }
                else if(v == bookOrderConfirmBtn){
                    takeOrderAPI("4");
                }
            }
        };

        backBtn.setOnClickListener(listener);
        nowbtn.setOnClickListener(listener);
        min5Btn.setOnClickListener(listener);
        min8Btn.setOnClickListener(listener);
        min10Btn.setOnClickListener(listener);
        bookOrderConfirmBtn.setOnClickListener(listener);

        //delay 0.5s before fetching
        // Posted on the field's Handler, so onDestroy cancels this fetch if the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //fetch order detail
                fetchOrderDetailAPI();
            }
        }, 500);

    }

    @Override
    public void onBackPressed(){
        // The back key gives up the order exactly as the back button does, so the order is never
        // left held when the screen is dismissed this way.
        releaseOrderAPI(oID);
        finish();
    }
    @Override
    public void onDestroy(){
        // At this point isDestroyed() is true, so hideLoadingHUD can cancel a dialog that was left
        // open while the activity was finishing.
        super.onDestroy();
        hideLoadingHUD();
        // A null token removes every pending post on this handler: the delayed fetch and any
        // queued countdown tick.
        handler.removeCallbacksAndMessages(null);
        // Calls unregister with this activity on both manager singletons obtained in onCreate.
        mRequestAPIManager.unregister(this);
        mUtilToolsManager.unregister(this);
    }

    private void takeOrderAPI( String timeNeededID){
        showLoadingMask();
        // On success the driver is handed to the success screen and a call is started. On failure
        // the error code decides between an app-store prompt, a return to login, or a toast.
        mRequestAPIManager.takeOrderAPIRequest(oID, timeNeededID, new APIDataResponseStringInterface(){

            public void onResponse(String strResult, String respondCode){
                hideLoadingHUD();
                // Stops further countdown ticks so an accepted order is not then released by the
                // timer.
                handler.removeCallbacks(runnable);
                Intent intent = new Intent();
                intent.setClass(TakeOrderActivity.this, TakeOrderSuccessActivity.class);
                intent.putExtra("oID", oID);

                // The ID is committed synchronously before the next screens start.
                SharedPreferences sp  = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
                // The stored "processingOrderID" in the "userInformation" preferences identifies
                // the order in progress for other screens that read it.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("processingOrderID", oID);

                editor.commit();
                intent.putExtra("clientPhone", clientPhone);
                startActivity(intent);

                // Phone
                Intent callingIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + clientPhone));
                // ACTION_CALL dials straight away rather than opening the dialer. Android allows
                // this only if the app holds the phone-call permission.
                startActivity(callingIntent);
            }

            public void onErrorResponse(String errorMessage, String errorMessageCode){
                hideLoadingHUD();

                // errorMessageCode is parsed as an integer here, so the code string must be
                // numeric for any error branch to run.
                if(Integer.parseInt(errorMessageCode) == 827) {
                    DialogManager.getInstance(TakeOrderActivity.this, false).showOneButtonAlertDialogBuilder(errorMessage, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            // Opens the store listing for the driver app package through a market
                            // URI, then ends the whole process.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                            startActivity(intent);
                            System.exit(0);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
                else if(Integer.parseInt(errorMessageCode) == 401) {
                    DialogManager.getInstance(TakeOrderActivity.this, false).showOneButtonAlertDialogBuilder(errorMessage, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            Intent intent = new Intent();
                            intent.setClass(TakeOrderActivity.this, LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK drops the existing back stack, so
                            // the login screen becomes the only screen in the task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
                else {
                    // Any other error code leaves the driver on this screen with the countdown
                    // still running.
                    DialogManager.getInstance(TakeOrderActivity.this, false).showToast(errorMessage);
                }
            }
        });
    }

    /**
     * The countdown tick. Each run updates the label and then schedules the next run one interval
     * later on the shared handler.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            updateTimerUI();
            handler.postDelayed(runnable, interval);

        }
    };

    private void updateTimerUI(){
        // Decrements before display. From the initial 5, the sequence shown is 4, 3, 2, 1, 0.
        count -= 1;
        countLbl.setText(count+"");
        // Reaching zero gives up the order and closes the screen, the same as a manual back.
        if(count == 0){
            handler.removeCallbacks(runnable);
            releaseOrderAPI(oID);
            finish();
        }

    }

    /**
     * Release result is only reported by a toast on error. Callers finish the activity right after
     * calling this, so the response may arrive while the activity is finishing.
     */
    private void releaseOrderAPI( String oID){
        showLoadingMask();
        mRequestAPIManager.releaseOrderAPIRequest(oID, new APIDataResponseStringInterface(){

            public void onResponse(String strResult, String respondCode){
                hideLoadingHUD();
            }

            public void onErrorResponse(String errorMessage, String errorMessageCode){
                hideLoadingHUD();
                DialogManager.getInstance(TakeOrderActivity.this, false).showToast(errorMessage);
            }
        });
    }

    /**
     * The whole callback reads one parsed model. It sets every view, builds the remark text, and
     * only then starts the countdown, so a failed fetch leaves no timer running.
     */
    private void fetchOrderDetailAPI(){
        showLoadingMask();
        mRequestAPIManager.fetchOrderDetailAPIRequest(oID, false,new APIDataResponseStringInterface(){

            public void onResponse(String strResult, String respondCode){
                hideLoadingHUD();
                Gson gson = new Gson();
                // The response string is parsed with Gson into CheckOrderDetailModel, and every
                // view below reads from its data object.
                CheckOrderDetailModel model = gson.fromJson(strResult, CheckOrderDetailModel.class);

                // Saved for the take request's success path, which passes it to the success screen
                // and dials it.
                clientPhone = model.getData().getClientPhone();
                startpoint.setText(model.getData().getStartPoint());

                // With a second end point present, the first line shows the second end point and
                // the second line shows the main end point. With none, or an empty one, only the
                // main end point is shown and the second line is hidden.
                if(model.getData().getSecondEndPoint() != null && !model.getData().getSecondEndPoint().equals("")){
                    endpoint.setText(model.getData().getSecondEndPoint());
                    endpoint2.setText(model.getData().getEndPoint());
                }
                else{
                    endpoint.setText(model.getData().getEndPoint());
                    endpoint2.setVisibility(View.GONE);
                }

                if(model.getData().isNewClient()){
                    arrowOrNewClientImageView.setImageDrawable(getResources().getDrawable(R.drawable.new_client_icon));
                }
                else{
                    arrowOrNewClientImageView.setImageDrawable(getResources().getDrawable(R.drawable.taxi_arrow));
                }

                // Flags is a numeric string tested bit by bit. Only one colour is applied, in
                // priority order bit 0, then bit 2, then bit 10. With none of these bits set the
                // text colours stay as the layout defines them.
                if((Integer.parseInt(model.getData().getFlags()) & (1 << 0)) != 0){
                    startpoint.setTextColor(getResources().getColor(R.color.deep_orange));
                    endpoint.setTextColor(getResources().getColor(R.color.deep_orange));
                    endpoint2.setTextColor(getResources().getColor(R.color.deep_orange));
                    remark.setTextColor(getResources().getColor(R.color.deep_orange));
                    time.setTextColor(getResources().getColor(R.color.deep_orange));
                }
                else if((Integer.parseInt(model.getData().getFlags()) & (1 << 2)) != 0){
                    startpoint.setTextColor(getResources().getColor(R.color.blue_green));
                    endpoint.setTextColor(getResources().getColor(R.color.blue_green));
                    endpoint2.setTextColor(getResources().getColor(R.color.blue_green));
                    remark.setTextColor(getResources().getColor(R.color.blue_green));
                    time.setTextColor(getResources().getColor(R.color.blue_green));
                }
                else if((Integer.parseInt(model.getData().getFlags()) & (1 << 10)) != 0){
                    startpoint.setTextColor(getResources().getColor(R.color.pink));
                    endpoint.setTextColor(getResources().getColor(R.color.pink));
                    endpoint2.setTextColor(getResources().getColor(R.color.pink));
                    remark.setTextColor(getResources().getColor(R.color.pink));
                    time.setTextColor(getResources().getColor(R.color.pink));
                }
                // Matching is case-sensitive: "RED" gives red, "GREEN" gives green, and any other
                // non-null value gives blue. A null type leaves the name colour unchanged.
                if(model.getData().getTaxiType() != null) {
                    if (model.getData().getTaxiType().equals("RED"))
                        name.setTextColor(getResources().getColor(R.color.red));
                    else if (model.getData().getTaxiType().equals("GREEN"))
                        name.setTextColor(getResources().getColor(R.color.green));
                    else
                        name.setTextColor(getResources().getColor(R.color.blue));
                }

                // Street clients show a fixed tag and no name. Otherwise the tag and the client's
                // first name are shown.
                if(model.getData().isStreetClient()){
                    //街客
                    orderTag.setBackgroundColor(getResources().getColor(R.color.deep_blue));
                    orderTag.setText(getResources().getString(R.string.normal_customer));
                    name.setText("");
                    name.setVisibility(View.GONE);
                }
                else{
                    //叫車客
                    if(!model.getData().isGroup()){
                        // Non-group orders get a fixed red tag text.
                        orderTag.setBackgroundColor(getResources().getColor(R.color.bloody_red));
                        orderTag.setText(getResources().getString(R.string.high_seas));
                    }
                    else{
                        // Group orders show the group name as the tag. One specific group name
                        // gets deep green, and every other group gets yellow.
                        if(model.getData().getGroupName().equals("利達"))
                            orderTag.setBackgroundColor(getResources().getColor(R.color.deep_green));
                        else
                            orderTag.setBackgroundColor(getResources().getColor(R.color.group_yellow));
                        orderTag.setText(model.getData().getGroupName());
                    }
                    name.setText(model.getData().getFirstName());
                }

                // A non-empty needed time marks a booking. It shows the single confirm button,
                // which sends ID "4", in place of the arrival-time buttons.
                if( model.getData().getTimeNeeded() != null && model.getData().getTimeNeeded().length() != 0 ){
                    //booking後接單
                    bookOrderConfirmLayout.setVisibility(View.VISIBLE);
                    arriveTimeBtnLayout1.setVisibility(View.GONE);
                    arriveTimeBtnLayout2.setVisibility(View.GONE);
                }
                else{
                    //即時單
                    bookOrderConfirmLayout.setVisibility(View.GONE);
                    arriveTimeBtnLayout1.setVisibility(View.VISIBLE);
                    arriveTimeBtnLayout2.setVisibility(View.VISIBLE);
                }

                // Bit 3 of flags alone controls whether fiveCarLayout is shown.
                if((Integer.parseInt(model.getData().getFlags()) & (1 << 3)) != 0){
                    fiveCarLayout.setVisibility(View.VISIBLE);
                }
                else{
                    fiveCarLayout.setVisibility(View.GONE);
                }

                // Formatting the current time and parsing it back drops the milliseconds, so the
                // later difference is exact to the second.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(System.currentTimeMillis()+0*1000);
                String neededTimeStr = model.getData().getTimeNeeded();
                String curDate = fmt.format(date);

                Date mCurDate = null;
                Date neededTime = null;
                try {
                    // An empty or malformed needed time throws here and leaves neededTime null. No
                    // booking-time text is then added.
                    mCurDate = fmt.parse(curDate);
                    if(neededTimeStr != null){
                        neededTime = fmt.parse(neededTimeStr);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The time label shows the part after the first space of the create date. Text
                // equal to "false" is blanked.
                String [] dateArr = model.getData().getCreateDate().split(" ");

                time.setText(dateArr[1]);
                if(time.getText().toString().equals("false")){
                    time.setText("");
                }
                // Starts from the option text built by UtilToolsManager from the flags and taxi
                // category. Tips and remarks are then appended directly, without separators.
                String extraDetail = mUtilToolsManager.provideOrderOptionMenu((Integer.parseInt(model.getData().getFlags())), model.getData().getTaxiCategory());
                if(model.getData().getTips() != 0){
                    extraDetail += model.getData().getTips();
                }
                if(model.getData().getRemarks() != null && model.getData().getRemarks().length() != 0){
                    extraDetail +=model.getData().getRemarks();
                }

                // With no positive tip and only blank remarks, every occurrence of the
                // "additional" string resource is removed from the text built so far.
                if(model.getData().getTips() <= 0 && (model.getData().getRemarks() == null || model.getData().getRemarks().trim().length() == 0)){
                    extraDetail = extraDetail.replace(""+getResources().getString(R.string.additional), "");
                }
                // The stop count is mentioned only when there is more than one stop, for example
                // the stop string, 3, then the station string.
                if(model.getData().getStops() > 1){
                    extraDetail += getResources().getString(R.string.stop)+""+model.getData().getStops()+getResources().getString(R.string.station);
                }

                // Worked example: needed 10:30:00 and now 10:00:30 give 1,770,000 ms, so sec is
                // 1770 and mins is 29, and the booking-in-29-minutes text is used. Any sec under
                // 60, including a needed time already past, gets the one-minute text. Later ones
                // are labelled by calendar days in the device's time zone: today, tomorrow, or the
                // booking's date.
                if(neededTime != null){
                    long millse = neededTime.getTime() - mCurDate.getTime();
                    long sec =  TimeUnit.MILLISECONDS.toSeconds(millse);
                    long mins = TimeUnit.MILLISECONDS.toMinutes(millse);
                    // Days come from calendar dates, not elapsed hours. A booking at 00:10 made at
                    // 23:50 the day before is 20 minutes ahead and takes the minutes branch. A
                    // booking at 01:30 made at 23:50 is 100 minutes ahead and gives days 1.
                    long days = UtilToolsManager.calendarDaysBetween(mCurDate, neededTime);
                    if(sec < 60){
                        //一分鐘後
                        timeNeeded = " "+ getResources().getString(R.string.booking_after_one_minutes);
                    }
                    else if(mins < 60){
                        //56分鐘後
                        timeNeeded = " "+ getResources().getString(R.string.booking) +" "+ mins + getResources().getString(R.string.after_minute);
                    }

                    else if(days == 0){
                        //今日
                        String neededHour = neededTime.getHours() < 10 ? "0"+neededTime.getHours() : ""+neededTime.getHours();
                        String neededMin = neededTime.getMinutes() < 10 ? "0"+neededTime.getMinutes() : ""+neededTime.getMinutes();
                        timeNeeded = " "+ getResources().getString(R.string.booking_today) +" " + neededHour+":"+neededMin;
                    }
                    else{
                        //明天
                        String neededHour = neededTime.getHours() < 10 ? "0"+neededTime.getHours() : ""+neededTime.getHours();
                        String neededMin = neededTime.getMinutes() < 10 ? "0"+neededTime.getMinutes() : ""+neededTime.getMinutes();
                        // A days value of 1 uses the tomorrow text. Any other value uses the
                        // booking text followed by the month and day. Both add the zero-padded
                        // hour and minute.
                        timeNeeded = " "+ (days == 1 ? getResources().getString(R.string.booking_tomorrow) : getResources().getString(R.string.booking) +" "+ new SimpleDateFormat("MM-dd").format(neededTime)) +" "+neededHour+":"+neededMin;
                    }

                    extraDetail += timeNeeded;
                }

                // Payment methods 3 and 2 each show the e-pay layout, with different prefixes. Any
                // other value hides it.
                if(model.getData().getPaymentMethod() == 3){
                    extraDetail = "電付 "+extraDetail;
                    epayLayout.setVisibility(View.VISIBLE);
                }
                else if(model.getData().getPaymentMethod() == 2){
                    extraDetail = "只限電付 "+extraDetail;
                    epayLayout.setVisibility(View.VISIBLE);
                }
                else{
                    epayLayout.setVisibility(View.GONE);
                }

                // Prefixes are put in front one after another. When all three apply, the final
                // order is the flag-bit-20 prefix, then the app-identifier prefix, then the
                // payment prefix, then the rest.
                if(model.getData().getAppIdentifier().equals("godTaxi")){
                    extraDetail = "的神發出 "+extraDetail;
                }

                if((Integer.parseInt(model.getData().getFlags()) & (1 << 20)) != 0 ){
                    extraDetail = "$5電召費 "+extraDetail;
                }

                // All parts are joined in one remark line. The countdown is started only after
                // this line is set.
                remark.setText(extraDetail);

                //update timer UI
                handler.postDelayed(runnable, 0);
            }

            public void onErrorResponse(String errorMessage, String errorMessageCode){
                hideLoadingHUD();
                DialogManager.getInstance(TakeOrderActivity.this, false).showToast(errorMessage);
            }
        });
    }

    /**
     * Creates the dialog only when none exists. Overlapping requests therefore share one dialog,
     * and the first hide closes it for all of them. Exceptions while showing are ignored.
     */
    private void showLoadingMask(){
        try {
            if (loadingDialog == null)  {
                loadingDialog = ProgressDialog.show(this, "", "");
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();

            }
        } catch(Exception e)  {
        }
    }

    /**
     * Setting the field back to null lets the next showLoadingMask create a fresh dialog.
     * Exceptions during cancel are ignored.
     */
    private void hideLoadingHUD(){
        try {
            // Does nothing while the activity is finishing, until onDestroy, where it is destroyed
            // and a dialog still open is cancelled.
            if (loadingDialog !=null && (isFinishing() == false || isDestroyed()) && loadingDialog.isShowing() == true) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch(Exception e)  {
        }
    }
}
