/*
 * Runs the driver's main screen: a three-page pager of order fragments (CheckOrderFragment,
 * TakeOrderFregment, MakeOrderFragment) switched by three tab labels, a pop-up menu of account
 * actions, and one socket.io connection for order traffic. The socket is built in the constructor.
 * socketEventTrigger attaches its handlers, and the connection opens after the pager's first
 * layout. Connect and disconnect events are passed to the take-order and check-order fragments,
 * which the pager adapter stores in static fields. Local broadcasts with a JSON "message" extra
 * become short notification dialogs or popup alerts. onCreate starts the floating-window and
 * location services, and onDestroy stops them along with the socket.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.ActivityCommunicatorForMainAct2;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.application.connector.FragmentCommunicatorForMainAct2;
import com.obnolix.royal_taxi.application.fragment.CheckOrderFragment;
import com.obnolix.royal_taxi.application.fragment.MakeOrderFragment;
import com.obnolix.royal_taxi.application.fragment.TakeOrderFregment;
import com.obnolix.royal_taxi.application.view.FloatingWindowView;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.NotifcationOrderObject;
import com.obnolix.royal_taxi.model.RejectDialogModel;
import com.obnolix.royal_taxi.services.FloatingWindowService;
import com.obnolix.royal_taxi.services.LocationMonitoringService;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.util.Locale;

public class HomeActivity extends FragmentActivity implements ActivityCommunicatorForMainAct2 {

    public FragmentCommunicatorForMainAct2 fragmentCommunicator;
    // Provides the fragment for each section; a FragmentPagerAdapter keeps every loaded fragment in memory.
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    public static int checkOwn;
    /**
     * Menu panel shown and hidden by imageButton. Tab taps and the profile, hotline, group and
     * logout items hide it, and onResume hides it again; the notice, ad, e-pay and settings items
     * leave it as it is.
     */
    private LinearLayout popUpView;
    /**
     * These are static so the static pager adapter can store the fragments it creates or restores.
     * The socket handlers, the page listener and onNewIntent read them from here. A later
     * HomeActivity instance overwrites them.
     */
    static CheckOrderFragment checkOrderFragment;
    static TakeOrderFregment takeOrderFregment;
    static MakeOrderFragment makeOrderFragment;
    /**
     * The ViewPager that displays the order sections.
     */
    static ViewPager mViewPager;
    private ImageView imageButton;
    /**
     * Static tab labels and their underline views. setTitleTake and setTitleRecord rewrite the
     * labels, and onPageSelected recolours the underlines.
     */
    static TextView button1, button2, button3, button1line, button2line, button3line;
    private Dialog dialog;
    private Button dialogOkBtn;
    /**
     * True from onResume until onPause.
     */
    public boolean isInFront;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private View.OnClickListener listener;
    private String[] taxiStringList, settingMenuStringLsit, groupNBlackListStringList;
    private UtilToolsManager mUtilToolsManager;

    /**
     * Single socket for order traffic, created in the constructor and given to the fragments on
     * each connect. The client's own reconnection is turned off, so the handlers in
     * socketEventTrigger and the mask button decide when to connect again.
     */
    private Socket orderSocketConnection;

    private LinearLayout networkDisconnectedMaskLayout;
    private Button networkDisconnectedMaskButton;

    /**
     * Builds the socket before onCreate runs, so socketEventTrigger and the posted connect find it
     * ready. forceNew gives this instance its own connection manager instead of a shared one.
     * reconnection=false hands retries to this class. Only the WebSocket transport is allowed, so
     * no polling transport is tried first.
     */
    public HomeActivity() {
            try {
                IO.Options opts = new IO.Options();
                opts.forceNew = true;
                opts.reconnection = false;
                opts.timeout = -1;
                opts.transports = new String[] { WebSocket.NAME };
                orderSocketConnection = IO.socket(ApiRequestController.serverURL("https://ws.dispatch-host.example"), opts);
            } catch (Exception e) {

            }
    }

    /**
     * Handles "mGCMServerReceiver" local broadcasts. The "message" extra is parsed as JSON into
     * NotifcationOrderObject, an arrival label is appended to the taker's name, and the result
     * goes to showNotification. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mGCMServerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");

            NotifcationOrderObject notifcationOrderObject = new Gson().fromJson(message, NotifcationOrderObject.class);

            //定單被其他用戶搶到 只彈出定單信息

            String takenName = notifcationOrderObject.getTakenByName();
            // Arrival codes "0" to "3" map to the at-the-scene, five, eight and ten minute
            // strings; any other code leaves the name without a suffix. Example: name "A" with
            // code "2" becomes "A (" + eight_minutes text + ")".
            if (notifcationOrderObject.getArriveTime().equals("0")) {
                takenName = takenName + " (" + getBaseContext().getResources().getString(R.string.at_the_scene) +")";
            } else if (notifcationOrderObject.getArriveTime().equals("1")){
                takenName= takenName+ " (" + getBaseContext().getResources().getString(R.string.five_minutes) +")";
            } else if (notifcationOrderObject.getArriveTime().equals("2")){
                takenName= takenName+ " (" + getBaseContext().getResources().getString(R.string.eight_minutes) +")";
            }else if (notifcationOrderObject.getArriveTime().equals("3")){
                takenName= takenName+ " (" + getBaseContext().getResources().getString(R.string.ten_minutes) +")";
            }

            // The argument order here is start, end, second end, taker, location; showNotification
            // reorders them for showShortNotiDialog.
            showNotification(notifcationOrderObject.getStartPoint(),notifcationOrderObject.getEndPoint(),notifcationOrderObject.getSecondEndPoint(),takenName,notifcationOrderObject.getTakenLocation());
        }
    };
    /**
     * Created once in onCreate and hidden at start. It is handed to the settings dialog, returned
     * by getFloatingWindow and released in onDestroy.
     */
    private FloatingWindowView mFloatingWindowView;
    private TextView adminCallMenuItem;
    private TextView epayMenuItem;
    private TextView groupNBlacklistMenuItem;
    private TextView personalPartiMenuItem;
    private TextView alertMenuItem;
    private TextView settingMenuItem;
    private TextView adMenuItem;
    private TextView logoutMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // Labels for the hotline chooser. Their order must match ShowAlertDialogAndList, where
        // item 0 dials the red hotline key, item 1 the green one and any other item the blue one.
        taxiStringList = new String[]{getBaseContext().getResources().getString(R.string.urban_taxi), getBaseContext().getResources().getString(R.string.new_territories_taxi), getBaseContext().getResources().getString(R.string.lantau_island_taxi)};
        // Item 0 opens GroupMainActivity and item 1 opens BlackListActivity in
        // showGroupNBlackListListDialog.
        groupNBlackListStringList = new String[]{getResources().getString(R.string.group),getResources().getString(R.string.blacklist)};
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Forces a Chinese (Taiwan) locale as the default and writes it into the base context's
        // resources. Resource strings read after this call resolve in that locale.
        String languageToLoad = "zh";
        Locale locale = new Locale(languageToLoad, "TW");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext()
                .getResources().getDisplayMetrics());
        getActionBar().hide();

        button1 = (TextView) findViewById(R.id.button1);
        button2 = (TextView) findViewById(R.id.button2);
        button3 = (TextView) findViewById(R.id.button3);
        personalPartiMenuItem = (TextView) findViewById(R.id.personalPartiMenuItem);
        groupNBlacklistMenuItem = (TextView) findViewById(R.id.groupNBlacklistMenuItem);
        alertMenuItem = (TextView) findViewById(R.id.alertMenuItem);
        adMenuItem = (TextView)findViewById(R.id.adMenuItem);
        settingMenuItem = (TextView)findViewById(R.id.settingMenuItem);
        adminCallMenuItem = (TextView) findViewById(R.id.adminCallMenuItem);
        logoutMenuItem = (TextView) findViewById(R.id.logoutMenuItem);
        epayMenuItem = (TextView) findViewById(R.id.epayMenuItem);

        button1line = (TextView) findViewById(R.id.button1Line);
        button2line = (TextView) findViewById(R.id.button2Line);
        button3line = (TextView) findViewById(R.id.button3Line);
        imageButton = (ImageView) findViewById(R.id.imageButton);
        popUpView = (LinearLayout) findViewById(R.id.popUpView);
        // Full-screen conditions dialog. It is shown only on the first login and closed by its OK
        // button.
        dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.conditions_dialog);
        dialogOkBtn = (Button) dialog.findViewById(R.id.okBtn);

        dialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Shared helper used here for the internet check on the mask button, the ad-dialog flag on
        // logout and the unregister call in onDestroy.
        mUtilToolsManager = UtilToolsManager.getInstance(this);

        // Mask shown after a socket connect error; its button is the manual retry.
        networkDisconnectedMaskLayout = (LinearLayout) findViewById(R.id.network_disconnected_mask_layout);
        networkDisconnectedMaskButton = (Button) findViewById(R.id.network_disconnected_mask_button);

        //監收GCM
        LocalBroadcastManager.getInstance(this).registerReceiver(mGCMServerReceiver, new IntentFilter("mGCMServerReceiver"));

        //監收GCM 推送回RecordFragment
        LocalBroadcastManager.getInstance(this).registerReceiver(ToRecordGCMReceiver, new IntentFilter("toRecordGCMReceiver"));

        // Registered only between onResume and onPause. It reads the "sentTokenToServer"
        // preference, which defaults to false, and only logs which case holds; nothing else
        // changes.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {

                    Log.d(getBaseContext().getResources().getString(R.string.title_activity_main_activity2), getString(R.string.gcm_send_message));
                } else {
                    Log.d(getBaseContext().getResources().getString(R.string.title_activity_main_activity2), getString(R.string.token_error_message));
                }
            }
        };

        // A single listener serves every clickable view and picks the branch by comparing the
        // clicked view with the fields. A new menu item needs both a branch here and a
        // setOnClickListener call below.
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tab tap closes the menu and moves the pager. The page change then fires
                // onPageSelected, which recolours the underlines.
                if (v == button1) {
                    popUpView.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(0);
                } else if (v == button2) {
                    popUpView.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(1);
                } else if (v == button3) {
                    popUpView.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(2);
                } else if (v == imageButton) {
                    if (popUpView.getVisibility() == View.GONE) {
                        popUpView.setVisibility(View.VISIBLE);
                    } else {
                        popUpView.setVisibility(View.GONE);
                    }

                } else if (v == personalPartiMenuItem) {
                    popUpView.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    // Opens ProfileSettingActivity on top of this screen; this activity stays in
                    // the back stack.
                    intent.setClass(HomeActivity.this, ProfileSettingActivity.class);
                    HomeActivity.this.startActivity(intent);
                } else if (v == adminCallMenuItem) {
                    popUpView.setVisibility(View.GONE);
                    ShowAlertDialogAndList(0);
                } else if (v == groupNBlacklistMenuItem) {
                    popUpView.setVisibility(View.GONE);
                    showGroupNBlackListListDialog();
                } else if(v == alertMenuItem){
                    Intent i= new Intent();
                    i.setClass(HomeActivity.this,NoticeActivity.class);
                    HomeActivity.this.startActivity(i);

                }else if(v == adMenuItem){
                    DialogManager.getInstance(HomeActivity.this,true).showLatestNoticeDialog("http://api.ad-host.example/adv/",true);


                }else if(v == epayMenuItem){
                    showElectricPayReceivingPaymentDialog();
                }else if(v == settingMenuItem){
                    // Passes the floating view and this activity so the settings dialog can act on
                    // the floating window.
                    DialogManager.getInstance(HomeActivity.this,false).showSettingMenuItemCustomDialog(mFloatingWindowView , HomeActivity.this);
                }else if (v == logoutMenuItem) {
                    popUpView.setVisibility(View.GONE);
                    // On confirm, the ad-dialog flag is cleared, the location service is stopped
                    // and LoginActivity is started with CLEAR_TOP and NEW_TASK. If a LoginActivity
                    // is still in the task below, CLEAR_TOP finishes this activity and everything
                    // above it; otherwise the login screen is put on top. Cancel only closes the
                    // dialog.
                    new AlertDialog.Builder(HomeActivity.this).setMessage(getBaseContext().getResources().getString(R.string.confirm_exit)).setPositiveButton(getBaseContext().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            mUtilToolsManager.setControlADDialogOpen(false);
                            Intent serviceIntent = new Intent(HomeActivity.this,
                                    LocationMonitoringService.class);
                            stopService(serviceIntent);
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            HomeActivity.this.startActivity(intent);

                        }
                    }).setNegativeButton(getBaseContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                } else if(v == networkDisconnectedMaskButton){
                    // Retries only when the helper reports a connection; otherwise the mask stays
                    // up. A successful connect fires EVENT_CONNECT, which hands the socket to the
                    // fragments again.
                    if(mUtilToolsManager.isInternetAvailable()){
                        orderSocketConnection.connect();
                        networkDisconnectedMaskLayout.setVisibility(View.GONE);
                    }else {
                        networkDisconnectedMaskLayout.setVisibility(View.VISIBLE);
                    }
                }

            }
        };
        // Every view wired here must have a matching branch in listener, or its taps do nothing.
        networkDisconnectedMaskButton.setOnClickListener(listener);
        epayMenuItem.setOnClickListener(listener);
        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
        button3.setOnClickListener(listener);
        imageButton.setOnClickListener(listener);
        personalPartiMenuItem.setOnClickListener(listener);
        groupNBlacklistMenuItem.setOnClickListener(listener);
        alertMenuItem.setOnClickListener(listener);
        adMenuItem.setOnClickListener(listener);
        adminCallMenuItem.setOnClickListener(listener);
        logoutMenuItem.setOnClickListener(listener);
        settingMenuItem.setOnClickListener(listener);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // After a recreation, the support fragment manager supplies the earlier fragments.
        // instantiateItem then copies them into the static fields.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // 設置viewpager page 獨立保存, 以使每一個page只被初始化一次。
        mViewPager.setOffscreenPageLimit(3);
        // Marks the selected tab's underline light blue and the other two black. Pages 0 and 2
        // also refresh their fragment; page 1 only changes colours.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    button1line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.light_blue));
                    button2line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.black));
                    button3line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.black));
                    // Creates a fragment when the field is still null, so the reset call always
                    // has an object to run on.
                    if (checkOrderFragment == null)
                        checkOrderFragment = new CheckOrderFragment();
                    checkOrderFragment.resetToTakeOrderTab();
                } else if (position == 1) {
                    button1line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.black));
                    button2line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.light_blue));
                    button3line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.black));

                } else if (position == 2) {
                    button1line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.black));
                    button2line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.black));
                    button3line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.light_blue));
                    if (makeOrderFragment == null)
                        makeOrderFragment = new MakeOrderFragment();
                    // Calls reActiveOldOrder each time page 2 is shown, not only the first time.
                    makeOrderFragment.reActiveOldOrder();

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Marks the middle underline so the tabs match the start page chosen on the next line.
        button2line.setBackgroundColor(getBaseContext().getResources().getColor(R.color.light_blue));

        // The screen opens on TakeOrderFregment's page, index 1.
        mViewPager.setCurrentItem(1);

        // The "checkFirstLogin" preference defaults to "0". Only in that case are the conditions
        // dialog and the full-pay alert shown; both of its buttons do nothing beyond closing it.
        SharedPreferences flPref = getSharedPreferences("checkFirstLogin", Activity.MODE_PRIVATE);
        String checkFirstLogin = flPref.getString("checkFirstLogin", "0");
        if (checkFirstLogin.equals("0")) {
            dialog.show();

            DialogManager.getInstance(this,false).showOneButtonAlertDialogBuilder(getResources().getString(R.string.only_full_pay_order_alert), new DownloadAppAlertInterface() {
                @Override
                public void onOkClick() {

                }

                @Override
                public void onCancelClick() {

                }
            });

            SharedPreferences.Editor editor = flPref.edit();
            editor.putString("checkFirstLogin", "1");
            // commit writes synchronously, so the "1" is stored before onCreate continues. Later
            // launches skip both dialogs.
            editor.commit();
        }

        //啟動Floating view service去show/hide floating view
        startService(new Intent(HomeActivity.this, FloatingWindowService.class));
        // The view is built only if it is missing, so a second pass does not create a second
        // floating window.
        if(mFloatingWindowView==null){
            mFloatingWindowView = new FloatingWindowView(this);
        }
        // Starts hidden; hiddenFloatingWindow(false) would show it.
        hiddenFloatingWindow(true);

        /*
         * 啟動Location service.
         */
        if (!isLocationMonitoringServiceRunning()) {
            // No running instance, so the service is simply started.
            startService(new Intent(HomeActivity.this, LocationMonitoringService.class));
        } else {
            // A running instance is stopped and started again, so the service begins fresh with
            // this activity.
            stopService(new Intent(HomeActivity.this, LocationMonitoringService.class));
            startService(new Intent(HomeActivity.this, LocationMonitoringService.class));
        }

        // The handlers must be attached before connect, or the first EVENT_CONNECT would reach no
        // listener.
        socketEventTrigger();
        // Connects after the pager's first layout has built this activity's pages, so the connect
        // handler hands the socket to these fragments and not to those of an earlier instance.
        mViewPager.post(new Runnable() {
            public void run() {
                orderSocketConnection.connect();
            }
        });
    }

    /**
     * Attaches the connect, disconnect and connect-error handlers. With client reconnection off,
     * these handlers and the mask button are the only ways back to a connection. The socket.io
     * client runs these callbacks on its own event thread, so delayed work is posted to the main
     * looper.
     */
    private void socketEventTrigger() {

        orderSocketConnection
                .on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Each fragment is still guarded with a null check.
                        if(takeOrderFregment!=null){
                            takeOrderFregment.handleSocketConnected(orderSocketConnection);
                        }
                        if(checkOrderFragment!=null){
                            checkOrderFragment.handleSocketConnected(orderSocketConnection);
                        }
                    }
                })
                .on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                    @Override
                    public void call(Object... args) {
                        // The client passes the disconnect reason as the first argument.
                        Object disconnectReason = args[0];

                        // The matching branch posts connect() to the main looper one second later
                        // and does not tell the fragments. The other branch tells both fragments
                        // about the disconnect and leaves the socket closed.
                        if (disconnectReason == "io server disconnect"
                                || disconnectReason == "transport error"
                                || disconnectReason == "ping timeout") {

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    orderSocketConnection.connect();
                                }
                            }, 1000);
                        }else{
                            if(takeOrderFregment!=null){
                                takeOrderFregment.handleSocketDisconnected(orderSocketConnection);
                            }
                            if(checkOrderFragment!=null){
                                checkOrderFragment.handleSocketDisconnected(orderSocketConnection);
                            }
                        }
                    }
                })
                .on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        // Shows the mask half a second after a failed connect. The change is
                        // posted to the main looper because views may only be changed on the UI
                        // thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                networkDisconnectedMaskLayout.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                });

    }

    /**
     * Single-item payment chooser. Item 0 opens YedpayPaymentActivity only when the
     * "alipayVerifyStatus" value in "userInformation" equals "activated". A missing value reads as
     * "" and, like any other status, shows the toast instead.
     */
    private void showElectricPayReceivingPaymentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {

                    SharedPreferences userInfoPreferences = getSharedPreferences("userInformation", Activity.MODE_PRIVATE);
                    String alipayVerifyStatus = userInfoPreferences.getString("alipayVerifyStatus", "");

                    if(alipayVerifyStatus.equals("activated")){
                        Intent i = new Intent();
                        i.setClass(HomeActivity.this, YedpayPaymentActivity.class);
                        HomeActivity.this.startActivity(i);
                    }else{
                         DialogManager.getInstance(HomeActivity.this,false).showToast("未申請或申請處理中");
                    }

                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        builder.setItems(new String[]{"支付寶"}, itemListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel), cancelListener);
        AlertDialog alert = builder.show();
        // findViewById finds the title only after show(), since the dialog builds its views then.
        // "alertTitle" is the platform's title view id; it is looked up by name because it is not
        // in the public resource ids.
        TextView messageText = (TextView) alert.findViewById(getBaseContext().getResources().getIdentifier("alertTitle", "id", "android"));
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Creates the three pages and stores each page's fragment, new or restored, in a static field.
     * The socket handlers and onNewIntent reach the fragments only through those fields.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Uses the given manager both to create new pages and to reattach existing ones.
         */
        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * The manager calls this only for pages it does not already hold, so each field is set
         * when its page is first built. Because getCount returns 3, the pager never asks for the
         * default branch.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {

                case 0:
                    checkOrderFragment = new CheckOrderFragment();
                    return checkOrderFragment;

                case 1:
                    takeOrderFregment = new TakeOrderFregment();
                    return takeOrderFregment;

                case 2:
                    makeOrderFragment = new MakeOrderFragment();
                    return makeOrderFragment;

                default:
                    makeOrderFragment = new MakeOrderFragment();
                    return makeOrderFragment;
            }
        }

        /**
         * Runs for new and restored pages alike, so the static fields point at the fragments this
         * pager actually shows. Any index other than 0 or 1 is cast to MakeOrderFragment.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            // A recreated screen gets its restored pages here without getItem.
            Object page = super.instantiateItem(container, i);
            if (i == 0) checkOrderFragment = (CheckOrderFragment) page;
            else if (i == 1) takeOrderFregment = (TakeOrderFregment) page;
            else makeOrderFragment = (MakeOrderFragment) page;
            return page;
        }

        @Override
        public int getCount() {
            // Three fixed pages. Indexes 0 to 2 match button1 to button3 and the branches in
            // onPageSelected.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No titles, because the tabs are the activity's own TextViews.
            return null;
        }

    }

    /**
     * Shows the take-order count on button2 and paints it red when the count is not exactly "0".
     * The span starts at a fixed index 3 and stops before the closing parenthesis. Example: a
     * two-character label with count "12" gives a 6-character text, so the span [3, 5) covers
     * "12". Any string other than "0", including "00", takes the red path.
     */
    @Override
    public void setTitleTake(String orderCount) {
        if (orderCount.equals("0")) {
            button2.setText(getBaseContext().getResources().getString(R.string.receive_order) + "(" + orderCount + ")");
        } else {
            Spannable a = new SpannableString(getBaseContext().getResources().getString(R.string.receive_order) + "(" + orderCount + ")");
            a.setSpan(new ForegroundColorSpan(Color.RED), 3, a.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            button2.setText(a);
        }
    }

    /**
     * Same scheme as setTitleTake, applied to button1 with the record label; the red span again
     * starts at index 3 and ends before ")".
     */
    @Override
    public void setTitleRecord(String orderCount) {
        if (orderCount.equals("0")) {
            button1.setText(getBaseContext().getResources().getString(R.string.record) + "(" + orderCount + ")");
        } else {
            Spannable a = new SpannableString(getBaseContext().getResources().getString(R.string.record) + "(" + orderCount + ")");
            a.setSpan(new ForegroundColorSpan(Color.RED), 3, a.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            button1.setText(a);
        }
    }

    /**
     * Entry point from ActivityCommunicatorForMainAct2. ViewPager clamps the position into 0 to 2,
     * and a real page change fires onPageSelected.
     */
    @Override
    public void switchToTargetFragment(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * Static, so callers without an activity reference can switch to page 1. It uses the pager of
     * the most recently created instance.
     */
    public static void goTakeOrderTab() {
        mViewPager.setCurrentItem(1);
    }

    /**
     * Undoes what onCreate set up: the receivers, both services, the floating view, the helper's
     * registration and the socket. Errors from releasing the floating view are swallowed so the
     * remaining steps still run. LocalBroadcastManager ignores receivers that are not registered,
     * so unregistering the registration receiver again after onPause has no effect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGCMServerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ToRecordGCMReceiver);
        stopService(new Intent(HomeActivity.this, FloatingWindowService.class));
        stopService(new Intent(HomeActivity.this, LocationMonitoringService.class));
        try{
            if(mFloatingWindowView!=null){
                mFloatingWindowView.release();
            }
        }catch (Exception e){
        }
        mUtilToolsManager.unregister(this);
        orderSocketConnection.disconnect();
    }

    /**
     * GCM
     */

    @Override
    public void onResume() {
        super.onResume();
        try {
            isInFront = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            if (popUpView != null) {
                popUpView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInFront = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }


    /**
     * Handles intents delivered to the already-running instance, using the "action" extra.
     * "take_order" and "order_selected" switch to page 1 and "make_order" to page 2.
     * "order_selected" also passes the "oID" extra to TakeOrderFregment.occupyOrderAPI once that
     * fragment exists. An intent without "action" throws at equals and lands in the catch,
     * changing nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("FloatingWindowService","onNewIntent");
        try {
            boolean toTakeOrder = intent.getBooleanExtra("takeorder", false);
            String action = intent.getStringExtra("action");
            if (action.equals("take_order")) {
                mViewPager.setCurrentItem(1);
            }

            if (action.equals("make_order")) {
                mViewPager.setCurrentItem(2);
            }

            if(action.equals("order_selected")){
                mViewPager.setCurrentItem(1);
                String orderID = intent.getStringExtra("oID");
                if(takeOrderFregment!=null){
                    takeOrderFregment.occupyOrderAPI(orderID);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Hotline chooser built from taxiStringList. The chosen item's number is read from
     * "startUpData" and dialled directly with ACTION_CALL, which needs the CALL_PHONE permission.
     * A missing key produces the bare URI "tel:".
     */
    private void ShowAlertDialogAndList(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    SharedPreferences startUpDataPrefs = getSharedPreferences("startUpData", Activity.MODE_PRIVATE);
                    Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + startUpDataPrefs.getString("redRoyalTaxiDriverHotline", "")));
                    startActivity(dialIntent);
                } else if (item == 1) {
                    SharedPreferences startUpDataPrefs = getSharedPreferences("startUpData", Activity.MODE_PRIVATE);
                    Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + startUpDataPrefs.getString("greenRoyalTaxiDriverHotline", "")));
                    startActivity(dialIntent);
                } else {
                    SharedPreferences startUpDataPrefs = getSharedPreferences("startUpData", Activity.MODE_PRIVATE);
                    Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + startUpDataPrefs.getString("blueRoyalTaxiDriverHotline", "")));
                    startActivity(dialIntent);
                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        builder.setItems(taxiStringList, itemListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel), cancelListener);
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(getBaseContext().getResources().getIdentifier("alertTitle", "id", "android"));
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Scans running services for a hard-coded class name, so moving or renaming
     * LocationMonitoringService requires changing this string too. On newer platform versions,
     * getRunningServices lists only the caller's own services, which still covers this app's
     * service.
     */
    private boolean isLocationMonitoringServiceRunning(){
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.obnolix.royal_taxi.services.LocationMonitoringService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * true hides and false shows. Before the view exists, the call does nothing.
     */
    private void hiddenFloatingWindow(boolean isHidden) {
        if(mFloatingWindowView!=null){
            if(isHidden){
                mFloatingWindowView.hide();
            }else{
                mFloatingWindowView.show();
            }
        }
    }

    /**
     * Two-item chooser. Only the group branch hides the menu panel before it starts its activity.
     */
    private void showGroupNBlackListListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));
        DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    popUpView.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, GroupMainActivity.class);
                    HomeActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, BlackListActivity.class);
                    HomeActivity.this.startActivity(intent);
                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        builder.setItems(groupNBlackListStringList, itemListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel), cancelListener);
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(getBaseContext().getResources().getIdentifier("alertTitle", "id", "android"));
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Handles "toRecordGCMReceiver" broadcasts. The "message" extra is parsed into
     * RejectDialogModel and shown as a popup alert through DialogManager. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver ToRecordGCMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            RejectDialogModel dialogModel = new Gson().fromJson(message, RejectDialogModel.class);
            DialogManager.getInstance(HomeActivity.this,true).showPopupWindowAlert(dialogModel);
        }
    };

    /**
     * Reorders the fields for showShortNotiDialog. Any exception from building or showing the
     * dialog is swallowed, so a bad message shows nothing and does not crash the receiver.
     */
    public void showNotification(String startPoint, String endPoint, String secondEndPoint, String takenName, String takenLocation) {
        try {
            DialogManager.getInstance(this,false).showShortNotiDialog(endPoint,secondEndPoint,takenName,startPoint,takenLocation);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the view created in onCreate; it is null only before that.
     */
    public FloatingWindowView getFloatingWindow(){
        return this.mFloatingWindowView;
    }

    /**
     * Replaces the default back action with a confirm dialog. Confirming stops the location
     * service and opens LoginActivity the same way logout does, but it leaves the ad-dialog flag
     * unchanged. Cancel keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage(getBaseContext().getResources().getString(R.string.confirm_leave)).setPositiveButton(getBaseContext().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent serviceIntent = new Intent(HomeActivity.this,
                        LocationMonitoringService.class);
                stopService(serviceIntent);
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                HomeActivity.this.startActivity(intent);

            }
        }).setNegativeButton(getBaseContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        }).show();

    }


}
