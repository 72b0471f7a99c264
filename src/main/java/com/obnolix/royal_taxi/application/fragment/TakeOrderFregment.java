/*
 * Shows the driver a live list of open taxi orders and lets them claim one. Order data arrives as
 * Socket.IO events registered in handleSocketConnected. Every listener hops to the UI thread,
 * merges the event into takeOrderListData through TakeOrderObjectHandler, and passes the result to
 * setOrderList, which filters it and refreshes MyAdapter; the title count, a beep check and the
 * floating window are then updated. Two Handler loops run alongside: one re-requests the list and
 * the active-driver count every 30 s, the other refreshes the address line every 5 s. Tapping a
 * row runs permission, GPS, distance and payment checks, then occupyOrderAPI claims the order and
 * opens TakeOrderActivity.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.OkHttpDownloader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.ActivityCommunicatorForMainAct2;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.application.connector.FragmentCommunicatorForMainAct2;
import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.application.controller.LoginActivity;
import com.obnolix.royal_taxi.application.controller.TakeOrderActivity;
import com.obnolix.royal_taxi.application.view.FloatingWindowView;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.PermissionListener;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.TakeOrderObjectHandler;
import com.obnolix.royal_taxi.manager.TedPermission;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.ActiveDriverCountModel;
import com.obnolix.royal_taxi.model.BlackListModel;
import com.obnolix.royal_taxi.model.HandshakeJsonModel;
import com.obnolix.royal_taxi.model.StartupObject;
import com.obnolix.royal_taxi.model.TakeOrderObject;
import com.obnolix.royal_taxi.services.FloatingWindowService;
import com.squareup.picasso.Picasso;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Besides its lifecycle work, the fragment implements FragmentCommunicatorForMainAct2, and
 * onAttach stores it in HomeActivity's fragmentCommunicator field so the activity can reach it.
 */
public class TakeOrderFregment extends Fragment implements FragmentCommunicatorForMainAct2{

    /**
     * Set in onAttach to the hosting activity; that same object is cast to both
     * ActivityCommunicatorForMainAct2 and HomeActivity.
     */
    public Context context;
    private ActivityCommunicatorForMainAct2 activityCommunicatorForMainAct2;
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Current filtered order list. setOrderList replaces this reference with a new ArrayList each
     * time, and MyAdapter.getCount reads the field directly, so the adapter follows the new
     * instance without being rebuilt.
     */
    private List<TakeOrderObject.OrderDataObject.OrderList> takeOrderListData;
    private RequestAPIManager mRequestAPIManager;
    private UtilToolsManager mUtilToolsManager;
    private ProgressDialog loadingDialog;
    private Socket  takeRrderSocketConnection;
    private TextView currentLocationTV;
    /**
     * Booking-time text built by the last getView call that had a parsed time; each such row
     * overwrites it before appending it to its own remark.
     */
    private String timeNeeded = " ";
    /**
     * Order count after the previous list update. A listener beeps only when the new count is
     * larger: 3 → 4 can beep, 4 → 4 or 4 → 2 does not.
     */
    private int countBeep = 0;
    private FloatingWindowView mFloatingWindowView;
    /**
     * False until the first setOrderList call creates MyAdapter; later calls only notify the
     * existing adapter.
     */
    private Boolean checkSetAdapter = false;
    /**
     * Each loop's Runnable re-posts itself on its own Handler; onCreateView and onDestroy remove
     * pending callbacks so one queued run per loop is the most there is.
     */
    private Handler getOrderListHandler = new Handler(),getCurrentLocationHandler =  new Handler();
    /**
     * muteConfigSP is reread by each listener that checks the beep; startupData holds the stored
     * ad values read in onCreateView and again in onConfigurationChanged.
     */
    private SharedPreferences muteConfigSP, startupData;
    /**
     * Built with a single download thread; the shown code only cancels it, in onDestroy.
     */
    private DownloadManager mDownloadManager;
    /**
     * Binder of FloatingWindowService, set when the bound service connects and cleared when it
     * disconnects.
     */
    private FloatingWindowService.TakerOrderBinder mBinder;
    private ServiceConnection mServiceConn;
    private ImageView aDImageView;
    private AdView mAdView;
    /**
     * Polling loop first run 30 s after onCreateView. Each run emits getOrderList with a blank
     * payload and refreshes the active-driver count, then schedules itself 30 s later. An
     * exception before postDelayed, such as no socket having been supplied yet, skips the
     * reschedule, so polling stops at that run.
     */
    private Runnable getOrderListTimer = new Runnable() {
        @Override
        public void run() {
            try {
                takeRrderSocketConnection.emit("getOrderList", " ");
                getActiveDeriverAPI();
                if (getOrderListHandler != null) {
                    getOrderListHandler.postDelayed(this, 30000);
                }
            }catch (Exception e){
            }
        }
    };

    //每5秒更新現在位置
    private Runnable getCurrentLocationTimer = new Runnable() {
        @Override
        public void run() {
            // Rereads the stored coordinates on every run, so the label follows whatever location
            // was last saved in userInformation.
            displayCurrentLocation();
            if (getCurrentLocationHandler != null) {
                getCurrentLocationHandler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Answers the server's handshake request. Two models carry the same token, timestamp and
     * channel type "currentOrders"; the first is serialised and signed with HMAC-SHA256, the
     * second adds that signature as e and is the one sent on the socket.
     */
    private Emitter.Listener onHandShakeRequired = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPreferences spHandshake = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
                        Gson gson = new Gson();
                        // One timestamp string is reused in both models so the signed value and
                        // the sent value match.
                        String timestamp = "" + System.currentTimeMillis();
                        HandshakeJsonModel unsignedModel = new HandshakeJsonModel();
                        unsignedModel.setToken(spHandshake.getString("token", ""));
                        unsignedModel.setTs(timestamp);
                        unsignedModel.setChannelType("currentOrders");
                        // The signature covers the unsigned model's JSON exactly as Gson produced
                        // it, so adding or changing a field on that model changes what the other
                        // side must verify.
                        String signature = UtilToolsManager.hmacSha256("YOUR_HANDSHAKE_HMAC_KEY", gson.toJson(unsignedModel));
                        HandshakeJsonModel signedModel = new HandshakeJsonModel();
                        signedModel.setToken(spHandshake.getString("token", ""));
                        signedModel.setChannelType("currentOrders");
                        signedModel.setTs(timestamp);
                        signedModel.setE(signature);
                        // Sent as a JSON string rather than a JSONObject.
                        takeRrderSocketConnection.emit("handShake", gson.toJson(signedModel));

                    }catch (Exception e){}
                }
            });
        }
    };

    /**
     * Reply to handShake; only a data value of exactly "success" triggers a full getOrderList
     * request. Any other value, or a missing key, ends in the empty catch.
     */
    private Emitter.Listener onHandShake = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        if (data.getString("data").equals("success")) {
                            takeRrderSocketConnection.emit("getOrderList", " ");
                        }
                    }catch (Exception e){}
                }
            });
        }
    };
    /**
     * Server push adding to the blacklisted-by data kept in UtilToolsManager; list updates for
     * non-managers use that data to drop orders.
     */
    private Emitter.Listener onBlackListBy  = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String response = data.getString("data");
                        mUtilToolsManager.addBlackListedByData(response);
                    }catch (Exception e){}
                }
            });
        }
    };

    /**
     * Counterpart of onBlackListBy; the data string goes to removeBlackListedByData unchanged.
     */
    private Emitter.Listener onUnBlackListBy = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String response = data.getString("data");
                        mUtilToolsManager.removeBlackListedByData(response);
                    }catch (Exception e){}
                }
            });
        }
    };


    /**
     * Full-list reply to getOrderList. The payload is parsed whole with Gson into TakeOrderObject;
     * a parse or null failure is swallowed and the displayed list stays as it was.
     */
    private Emitter.Listener onGetOrderList = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TakeOrderObject takeOrderListObject = new Gson().fromJson(args[0].toString(), TakeOrderObject.class);
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
                        // Managers see every order; everyone else first has orders matched by the
                        // blacklisted-by data removed. The flag is a string compared with "true",
                        // so a missing key counts as non-manager.
                        if (sharedPreferences.getString("isManager", "").equals("true")) {
                            setOrderList(takeOrderListObject.getData().getOrderList());
                        } else {
                            List<TakeOrderObject.OrderDataObject.OrderList> tempOrderData = takeOrderListObject.getData().getOrderList();
                            List<TakeOrderObject.OrderDataObject.OrderList> updateOrderData =
                                    TakeOrderObjectHandler.removeOrderFromBlackListedBy(tempOrderData, mUtilToolsManager.getBlackListedByData());
                            setOrderList(updateOrderData);
                        }
                        adapter.notifyDataSetChanged();
                        // The title count uses the list after setOrderList's filtering, not the
                        // raw server list size.
                        activityCommunicatorForMainAct2.setTitleTake(takeOrderListData.size() + "");
                        try {
                            muteConfigSP = getActivity().getSharedPreferences("MuteSound", Context.MODE_PRIVATE);
                            // A beep needs a larger count and EnableMuteSound stored as false; the
                            // default true means a device that never saved the setting stays
                            // silent.
                            if (takeOrderListData.size() > countBeep) {
                                if (!muteConfigSP.getBoolean("EnableMuteSound", true)) {
                                    if (getActivity() != null) {
                                        mUtilToolsManager.playBeepSound();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Updated whether or not a beep played, so a rise that happened while
                        // muted is not replayed after unmuting.
                        countBeep = takeOrderListData.size();
                        if (mFloatingWindowView != null) {
                            mFloatingWindowView.setItemlist(takeOrderListData);
                        }
                    }catch (Exception e){

                    }

                }
            });
        }
    };
    /**
     * Single new order. getOrderObjectHandler merges the data string into the current list, and
     * the merged list then goes through the same manager and blacklist filter as a full reply. No
     * separate notify is needed here because setOrderList refreshes the adapter.
     */
    private Emitter.Listener onNewOrder = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String response = data.getString("data");
                        List<TakeOrderObject.OrderDataObject.OrderList> tempOrderData = TakeOrderObjectHandler.getOrderObjectHandler(takeOrderListData, response);
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
                        if (sharedPreferences.getString("isManager", "").equals("true")) {
                            setOrderList(tempOrderData);
                        } else {
                            List<TakeOrderObject.OrderDataObject.OrderList> updateOrderData = TakeOrderObjectHandler.removeOrderFromBlackListedBy(tempOrderData, mUtilToolsManager.getBlackListedByData());
                            setOrderList(updateOrderData);
                        }
                        activityCommunicatorForMainAct2.setTitleTake(takeOrderListData.size() + "");
                        try {
                            muteConfigSP = getActivity().getSharedPreferences("MuteSound", Context.MODE_PRIVATE);
                            if (takeOrderListData.size() > countBeep) {
                                if (!muteConfigSP.getBoolean("EnableMuteSound", true)) {
                                    if (getActivity() != null) {
                                        mUtilToolsManager.playBeepSound();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        countBeep = takeOrderListData.size();
                        if (mFloatingWindowView != null) {
                            mFloatingWindowView.setItemlist(takeOrderListData);
                        }
                    }catch (Exception e){}
                }
            });
        }
    };

    /**
     * An order being held by a driver. data is the order id as a string and lms a last-modified
     * time, both passed to occupyOrderObjectHandler; a non-numeric id throws
     * NumberFormatException, which is swallowed.
     */
    private Emitter.Listener onOccupyOrder = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String response = data.getString("data");
                        long lastModifiedTime = data.getLong("lms");
                        // Unlike the full and new-order paths, this one applies no blacklist
                        // filter and leaves the title count and beep counter untouched.
                        List<TakeOrderObject.OrderDataObject.OrderList> updataOrderData = TakeOrderObjectHandler.occupyOrderObjectHandler(takeOrderListData, Integer.parseInt(response), lastModifiedTime);
                        setOrderList(updataOrderData);
                        adapter.notifyDataSetChanged();
                        if (mFloatingWindowView != null) {
                            mFloatingWindowView.setItemlist(takeOrderListData);
                        }
                    }catch (Exception e){}
                }
            });
        }
    };

    /**
     * Reverse of onOccupyOrder, reading the same id and lms fields and passing them to
     * releaseOrderObjectHandler.
     */
    private Emitter.Listener onReleaseOrder = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String response = data.getString("data");
                        long lastModifiedTime = data.getLong("lms");
                        List<TakeOrderObject.OrderDataObject.OrderList> updateOrderData = TakeOrderObjectHandler.releaseOrderObjectHandler(takeOrderListData, Integer.parseInt(response), lastModifiedTime);
                        setOrderList(updateOrderData);
                        adapter.notifyDataSetChanged();
                        if (mFloatingWindowView != null) {
                            mFloatingWindowView.setItemlist(takeOrderListData);
                        }
                    }catch (Exception e){}
                }
            });
        }
    };

    /**
     * Shared by expireOrder, orderTaken and cancelOrder, so all three drop an order the same way.
     * The title is refreshed and countBeep resynchronised, so the next increase is measured from
     * the smaller count.
     */
    private Emitter.Listener onRemoveOrder = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String response = data.getString("data");
                        long lastModifiedTime = data.getLong("lms");
                        List<TakeOrderObject.OrderDataObject.OrderList> updateOrderData = TakeOrderObjectHandler.removeOrderObjectHandler(takeOrderListData, Integer.parseInt(response), lastModifiedTime);
                        setOrderList(updateOrderData);
                        adapter.notifyDataSetChanged();
                        activityCommunicatorForMainAct2.setTitleTake(takeOrderListData.size() + "");
                        try {
                            muteConfigSP = getActivity().getSharedPreferences("MuteSound", Context.MODE_PRIVATE);
                            if (takeOrderListData.size() > countBeep) {
                                if (!muteConfigSP.getBoolean("EnableMuteSound", true)) {
                                    if (getActivity() != null) {
                                        mUtilToolsManager.playBeepSound();
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        countBeep = takeOrderListData.size();
                        if (mFloatingWindowView != null) {
                            mFloatingWindowView.setItemlist(takeOrderListData);
                        }
                    }catch (Exception e){
                    }
                }
            });
        }
    };

    /**
     * Clears an order's location lock through releaseLocationLockOrderObjectHandler, with the same
     * id and lms fields as the other per-order events.
     */
    private Emitter.Listener onReleaseLocationLockOrder = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String response = data.getString("data");
                        long lastModifiedTime = data.getLong("lms");
                        List<TakeOrderObject.OrderDataObject.OrderList> updateOrderData = TakeOrderObjectHandler.releaseLocationLockOrderObjectHandler(takeOrderListData, Integer.parseInt(response), lastModifiedTime);
                        setOrderList(updateOrderData);
                        adapter.notifyDataSetChanged();
                        if (mFloatingWindowView != null) {
                            mFloatingWindowView.setItemlist(takeOrderListData);
                        }
                    }catch (Exception e){}
                }
            });
        }
    };

    /**
     * ePaymentLockOff event; same id and lms fields, handled by releaseEPayLockOrderObjectHandler.
     */
    private Emitter.Listener onEPaymentLockOff = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String response = data.getString("data");
                        long lastModifiedTime = data.getLong("lms");
                        List<TakeOrderObject.OrderDataObject.OrderList> updateOrderData = TakeOrderObjectHandler.releaseEPayLockOrderObjectHandler(takeOrderListData, Integer.parseInt(response), lastModifiedTime);
                        setOrderList(updateOrderData);
                        adapter.notifyDataSetChanged();
                        if (mFloatingWindowView != null) {
                            mFloatingWindowView.setItemlist(takeOrderListData);
                        }
                    }catch (Exception e){}
                }
            });
        }
    };

    /**
     * Carries a whole order object in data, parsed with Gson into OrderList before
     * updateOrderObjectHandler merges it into the list.
     */
    private Emitter.Listener onUpdateOrder = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String dataString = data.getString("data");
                        TakeOrderObject.OrderDataObject.OrderList orderData = new Gson().fromJson(dataString, TakeOrderObject.OrderDataObject.OrderList.class);
                        List<TakeOrderObject.OrderDataObject.OrderList> updateOrderData =
                                TakeOrderObjectHandler.updateOrderObjectHandler(takeOrderListData, orderData);
                        setOrderList(updateOrderData);
                        adapter.notifyDataSetChanged();
                        if (mFloatingWindowView != null) {
                            mFloatingWindowView.setItemlist(takeOrderListData);
                        }
                    }catch (Exception e){}
                }
            });
        }
    };

    /**
     * Per-order expiry warning; MyAdapter shows the expire_soon text for rows whose
     * isOrderExpireSoon is true.
     */
    private Emitter.Listener onOrderExpireSoon = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject data = ((JSONObject) args[0]);
                        String response = data.getString("data");
                        long lastModifiedTime = data.getLong("lms");
                        List<TakeOrderObject.OrderDataObject.OrderList> updateOrderData = TakeOrderObjectHandler.orderExpireSoonObjectHandler(takeOrderListData, Integer.parseInt(response), lastModifiedTime);
                        setOrderList(updateOrderData);
                        adapter.notifyDataSetChanged();
                        if (mFloatingWindowView != null) {
                            mFloatingWindowView.setItemlist(takeOrderListData);
                        }
                    }catch (Exception e){

                    }
                }
            });
        }
    };

    /**
     * Uses the Activity overload of onAttach. The host must be a HomeActivity that also implements
     * ActivityCommunicatorForMainAct2, otherwise the casts throw ClassCastException.
     */
    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);

        context = getActivity();

        activityCommunicatorForMainAct2 =  (ActivityCommunicatorForMainAct2) context;//Assigning the instance

        HomeActivity homeActivityCommunicator = (HomeActivity) context;
        // Registers this fragment as HomeActivity's fragmentCommunicator so the activity can call
        // its FragmentCommunicatorForMainAct2 methods.
        homeActivityCommunicator.fragmentCommunicator = this;
    }

    /**
     * Builds the view and starts everything else: managers, permission check, floating-window
     * service binding, row click handling, blacklist fetch, both timers, the first address display
     * and the three ad views. The list stays empty until the first socket event calls
     * setOrderList.
     */
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.take_order_fregment, container, false);
        currentLocationTV = (TextView) view.findViewById(R.id.current_location_textview);
        aDImageView = (ImageView) view.findViewById(R.id.take_order_upper_image_view);
        listView = (ListView) view.findViewById(R.id.listView1);
        // Starts empty; MyAdapter is not attached until setOrderList runs for the first time.
        takeOrderListData = new ArrayList<>();
        mRequestAPIManager = RequestAPIManager.getInstance(getActivity());
        mUtilToolsManager = UtilToolsManager.getInstance(getActivity());
        mDownloadManager = new DownloadManager.Builder().context(getActivity()).downloader(OkHttpDownloader.create()).threadPoolSize(1).build();
        // Asks for location, phone, audio, camera and call-log permissions; a denial finishes the
        // host activity.
        checkAllPermission();
        // May be null; each later use checks for null before handing it the list.
        mFloatingWindowView = ((HomeActivity) getActivity()).getFloatingWindow();
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Gives the floating window to the service once it is connected, if HomeActivity
                // supplied one.
                mBinder = (FloatingWindowService.TakerOrderBinder) service;
                if(mFloatingWindowView != null){
                    mBinder.setFloatingWindow(mFloatingWindowView);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBinder = null;
            }
        };
        Intent intent = new Intent(getActivity(), FloatingWindowService.class);
        // BIND_AUTO_CREATE creates the service if needed; onDestroy unbinds with the same
        // connection object.
        getActivity().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A row click first checks the overlay permission; the occupy request runs only
                // from onPermissionGranted, and a denial does nothing here.
                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // The order is occupied only after the overlay permission is granted,
                        // device GPS is on and the location mode is not sensors only. Each
                        // failing check shows its own alert instead.
                        if (!mUtilToolsManager.isDeviceGPSEnabled()){
                            mUtilToolsManager.showAllowLocationAlert(getActivity());
                        } else if (mUtilToolsManager.getGPSLocationMode() == Settings.Secure.LOCATION_MODE_SENSORS_ONLY){
                            mUtilToolsManager.showChangeLocationModeAlert(getActivity());
                        } else {
                            // position indexes takeOrderListData as it stands when permission is
                            // granted; occupyOrderAPI then searches the list again by id.
                            occupyOrderAPI(takeOrderListData.get(position).getOrderId() + "");
                        }
                    }
                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                };
                // Only SYSTEM_ALERT_WINDOW is requested here, and unlike checkAllPermission the
                // denied dialog has a close button.
                TedPermission.with(getActivity())
                        .setPermissionListener(permissionlistener)
                        .setRationaleTitle("存取權限")
                        .setRationaleMessage("請允許所有權限方可使用我們的服務")
                        .setRationaleConfirmText("確定")
                        .setDeniedTitle("權限被拒絕")
                        .setDeniedMessage("如果您拒絕權限，則無法使用我們的服務\n\n請在[設置]> [權限]允許所有權限")
                        .setGotoSettingButtonText("設置")
                        .setDeniedCloseButtonText("取消")
                        .setPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .check();
            }
        });
        // Clearing first means a recreated view does not leave a second copy of either loop
        // queued.
        getOrderListHandler.removeCallbacks(getOrderListTimer);
        getCurrentLocationHandler.removeCallbacks(getCurrentLocationTimer);
        // Loads the blacklisted-by data once at start; the blackListedBy and unBlackListedBy
        // events keep it current afterwards.
        getBlackedByAPI();
        // The first poll is 30 s away; before then the list depends on the handshake reply
        // emitting getOrderList.
        getOrderListHandler.postDelayed(getOrderListTimer, 30000);
        // The first timed location refresh is 15 s away, then every 5 s. The displayCurrentLocation
        // call below covers the moment the view opens.
        getCurrentLocationHandler.postDelayed(getCurrentLocationTimer, 15000);
        // Kept in a field because onConfigurationChanged reuses it for the background image.
        startupData = getActivity().getSharedPreferences("startUpData", Context.MODE_PRIVATE);
        displayCurrentLocation();
        try {
            // Popup failures are swallowed here, so the background and banner below still load.
            showADPopUpView(startupData);
        }catch (Exception e){

        }
        ShowADBackgroundView(startupData);
        showGoogleBannerAdView(view);
        return view;
    }

    /**
     * Shows the popup image dialog only when both portrait and landscape image URLs are stored and
     * no ad dialog is marked open, then reports the view statistic. The report's responses are
     * ignored.
     */
    private void showADPopUpView(SharedPreferences sp){
        String popImgPort = sp.getString("popupImgPort", "");
        String popImgLand = sp.getString("popupImgLand", "");
        String popupLink = sp.getString("popupLink", "");
        String closeTime = sp.getString("closeBtnDelay", "");
        String closeAction = sp.getString("popupClickStatAction", "");
        String openAction = sp.getString("popupViewStatAction", "");
        // Both orientations need an image; if either is empty, neither the dialog nor the
        // statistics report happens.
        if(popImgPort.length() == 0 || popImgLand.length() == 0){
            return;
        }
        // Shared flag in UtilToolsManager; a dialog already marked open stops a second one.
        if (UtilToolsManager.getControlADDialogOpen()) {
            return;
        }
        // closeTime and closeAction are the stored strings passed on unchanged, even when empty.
        DialogManager.getInstance(getActivity(), true).showADImageViewDialog(popImgPort, popImgLand, closeTime, popupLink, closeAction);
        mRequestAPIManager.reportStatisticsAction(openAction,  new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
            }

            @Override
            public void onErrorResponse(String error, String statusCode) {
            }
        });

    }

    /**
     * Reloads the background image for the new orientation; nothing else in the view is rebuilt
     * here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ShowADBackgroundView(startupData);
    }

    /**
     * Picks the portrait or landscape URL from startUpData by the current orientation and loads it
     * with Picasso into the top image. An empty URL leaves the previous image in place, and
     * exceptions are swallowed.
     */
    private void ShowADBackgroundView(SharedPreferences sp){
        try{

            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                String imgURL = sp.getString("backgroundImgPortrait", "");
                if(imgURL.length() != 0){
                    Picasso.with(getActivity()).load(imgURL).into(aDImageView);
                }
            }
            else {
                String imgURL = sp.getString("backgroundImgLandscape", "");
                if(imgURL.length() != 0){
                    Picasso.with(getActivity()).load(imgURL).into(aDImageView);
                }
            }
        }catch (Exception e){}


    }

    /**
     * Stores the socket and registers one listener per server event. Emitter.on adds a listener on
     * every call, so calling this twice on one socket would run each handler twice per event;
     * handleSocketDisconnected removes them.
     */
    public void handleSocketConnected(Socket socket) {
        this.takeRrderSocketConnection = socket;
        takeRrderSocketConnection.on("handShakeRequired", onHandShakeRequired);
        takeRrderSocketConnection.on("handShake", onHandShake);
        takeRrderSocketConnection.on("getOrderList", onGetOrderList);
        takeRrderSocketConnection.on("newOrder", onNewOrder);
        takeRrderSocketConnection.on("occupyOrder", onOccupyOrder);
        takeRrderSocketConnection.on("releaseOrder", onReleaseOrder);
        // These three server events share onRemoveOrder.
        takeRrderSocketConnection.on("expireOrder", onRemoveOrder);
        takeRrderSocketConnection.on("orderTaken", onRemoveOrder);
        takeRrderSocketConnection.on("cancelOrder", onRemoveOrder);
        takeRrderSocketConnection.on("locationLockOff", onReleaseLocationLockOrder);
        takeRrderSocketConnection.on("updateOrder", onUpdateOrder);
        takeRrderSocketConnection.on("orderExpireSoon", onOrderExpireSoon);
        takeRrderSocketConnection.on("ePaymentLockOff", onEPaymentLockOff);
        takeRrderSocketConnection.on("blackListedBy", onBlackListBy);
        takeRrderSocketConnection.on("unBlackListedBy", onUnBlackListBy);
    }

    /**
     * Replaces the stored socket with the one passed in, removes each listener by the same
     * instance used in handleSocketConnected, then disconnects. off needs the identical listener
     * object, which is why the listeners are fields.
     */
    public void handleSocketDisconnected(Socket socketConnection) {
        this.takeRrderSocketConnection = socketConnection;
        takeRrderSocketConnection.off("handShakeRequired", onHandShakeRequired);
        takeRrderSocketConnection.off("handShake", onHandShake);
        takeRrderSocketConnection.off("getOrderList", onGetOrderList);
        takeRrderSocketConnection.off("newOrder", onNewOrder);
        takeRrderSocketConnection.off("occupyOrder", onOccupyOrder);
        takeRrderSocketConnection.off("releaseOrder", onReleaseOrder);
        takeRrderSocketConnection.off("expireOrder", onRemoveOrder);
        takeRrderSocketConnection.off("orderTaken", onRemoveOrder);
        takeRrderSocketConnection.off("cancelOrder", onRemoveOrder);
        takeRrderSocketConnection.off("locationLockOff", onReleaseLocationLockOrder);
        takeRrderSocketConnection.off("updateOrder", onUpdateOrder);
        takeRrderSocketConnection.off("orderExpireSoon", onOrderExpireSoon);
        takeRrderSocketConnection.off("ePaymentLockOff", onEPaymentLockOff);
        takeRrderSocketConnection.off("blackListedBy", onBlackListBy);
        takeRrderSocketConnection.off("unBlackListedBy", onUnBlackListBy);
        takeRrderSocketConnection.disconnect();
    }

    /**
     * All cleanup steps share one try, so an exception in one skips those after it; the dialog and
     * service unbinding come before the timer removal.
     */
    public void onDestroy(){
        super.onDestroy();
        try {
            hideLoadingHUD();
            // Matches the bindService call in onCreateView.
            getActivity().unbindService(mServiceConn);
            mRequestAPIManager.unregister(getActivity());
            getOrderListHandler.removeCallbacks(getOrderListTimer);
            getCurrentLocationHandler.removeCallbacks(getCurrentLocationTimer);
            mUtilToolsManager.unregister(getActivity());
            mDownloadManager.cancelAll();
        }catch (Exception e){}
    }

    public void onPause(){
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Copies the given list into a new takeOrderListData. When OnlyFullPayOrderEnabled is stored
     * as false, it removes orders whose flag bit 1 is clear unless their phone equals the user's
     * phone. Either branch then creates MyAdapter on the first call or notifies it afterwards.
     */
    private void setOrderList(List<TakeOrderObject.OrderDataObject.OrderList> list) {
        takeOrderListData = new ArrayList<>();
        takeOrderListData.addAll(list);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String phone = sharedPreferences.getString("phone", "");
        // The default true means the flag-and-phone filter is skipped unless the value was
        // explicitly stored as false.
        if (!sharedPreferences.getBoolean("OnlyFullPayOrderEnabled", true)) {
            // walk backwards so each removal leaves the lower indices aligned with list
            for (int i = list.size() - 1; i >= 0; i--) {
                // Example: list [A flags=1, B flags=0 other phone, C flags=0 own phone] removes
                // only index 1, leaving [A, C].
                if ((list.get(i).getFlags() & 1) == 0) {
                    if (!list.get(i).getPhone().equals(phone)) {
                        takeOrderListData.remove(i);
                    }
                }
            }
            if (!checkSetAdapter) {
                setOrderListDetail(listView, takeOrderListData);
                checkSetAdapter = true;
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (!checkSetAdapter) {
                setOrderListDetail(listView, takeOrderListData);
                checkSetAdapter = true;
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates the single MyAdapter and attaches it; checkSetAdapter limits this to one call.
     */
    private void setOrderListDetail(final ListView listview, final List<TakeOrderObject.OrderDataObject.OrderList> list) {
        // The constructor's list is used only until the first getCount, which replaces it with the
        // current takeOrderListData.
        adapter = new MyAdapter(list);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks the server to cancel one of the user's own orders from a row's cancel text. Success
     * does nothing here. Errors are mapped by status code: 827 shows an alert leading to the store
     * page, 401 an alert leading to login, and anything else a toast.
     */
    private void userCancelOrderAPI(final String orderId){
        mRequestAPIManager.userCancelOrderAPIRequest(orderId, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String statusCode) {

            }

            @Override
            public void onErrorResponse(String error, String statusCode) {
                // The status code string is parsed as an integer, so it has to be numeric.
                if (Integer.parseInt(statusCode) == 827) {
                    DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            Intent goMarket = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                            startActivity(goMarket);
                            // System.exit ends the process right after the store intent is
                            // started.
                            System.exit(0);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                } else if(Integer.parseInt(statusCode) == 401) {
                    DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK drops the existing back stack so the login
                            // screen starts a fresh task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                } else {
                    DialogManager.getInstance(getActivity(), false).showToast(error);
                }
            }
        });
    }

    /**
     * Looks up the order by id in the current list, applies the distance lock and the e-payment
     * lock, then shows the loading dialog and sends the occupy request. An id not in the list
     * returns silently; a blocked order shows a toast and returns before any request.
     */
    public void occupyOrderAPI(final String oID) {
        TakeOrderObject.OrderDataObject.OrderList theOrderData = null;
        for (int i = 0; i < takeOrderListData.size(); i++) {
            // There is no break, so if ids repeat the last match wins. oID must parse as an
            // integer.
            if (takeOrderListData.get(i).getOrderId() == Integer.parseInt(oID)) {
                theOrderData = takeOrderListData.get(i);
            }
        }
        if (theOrderData == null) {
            return;
        } else {
            double remaindDistance = 0;
            try {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
                // Missing or unparsable stored coordinates throw into the empty catch and leave
                // the distance at 0, which can trigger the distance lock only when the lock
                // distance is 0 or less.
                double driverLongitude = Double.parseDouble(sharedPreferences.getString("longitude", ""));
                double driverLatitude = Double.parseDouble(sharedPreferences.getString("latitude", ""));

                double clientLongitude = theOrderData.getLongitude();
                double clientLatitude = theOrderData.getLatitude();
                // Order coordinates of 0 or below count as unknown and also give distance 0.
                if ((theOrderData.getLongitude() <= 0) || ((theOrderData.getLatitude() <= 0))){
                    remaindDistance = 0;
                } else {
                    remaindDistance = UtilToolsManager.remainDistance(driverLatitude, driverLongitude, clientLatitude, clientLongitude);
                }
            } catch (Exception e) {

            }
            // getView divides the same remainDistance by 1000 to show km, so this comparison is in
            // metres. Example: lock distance 5000 and a computed 6200 block only if isLocationLock
            // is true and the driver has no distance exemption; a computed 4800 passes.
            if (remaindDistance >= theOrderData.getLocationLockData().getDistance()) {
                if (!mUtilToolsManager.isDriverAllowedToAvoidDistanceRestriction()){
                    if (theOrderData.isLocationLock()) {
                        DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.over_five_km_distance_lock));
                        return;
                    }
                }
            }
        }
        // theOrderData is non-null from here on, because the null case returned above.
        if (!mUtilToolsManager.isDriverAllowedToAvoidPaymentRestriction()){
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
            String status = sharedPreferences.getString("alipayVerifyStatus", "");
            // Blocked when the order is payment-locked and the stored verify status is anything
            // but "activated", including absent. Drivers with the payment exemption skip this
            // check.
            if (theOrderData.isPaymentMethodLock() && !status.equals("activated")) {
                DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.epay_lock));
                return;
            }
        }
        // Both callbacks hide the mask before doing anything else.
        showLoadingMask();
        mRequestAPIManager.occupyOrderAPIRequest(oID, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String statusCode) {
                hideLoadingHUD();
                Intent intent = new Intent();
                intent.setClass(getActivity(), TakeOrderActivity.class);
                // The order id reaches TakeOrderActivity as the string extra "oID".
                intent.putExtra("oID", oID);
                startActivity(intent);
            }

            @Override
            public void onErrorResponse(String error, String statusCode) {
                hideLoadingHUD();
                if (Integer.parseInt(statusCode) == 827) {
                    DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            Intent goMarket = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                            startActivity(goMarket);
                            System.exit(0);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                } else if(Integer.parseInt(statusCode) == 401) {
                    DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(error, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                } else {
                    DialogManager.getInstance(getActivity(), false).showToast(error);
                }
            }
        });
    }




    /**
     * Fetches the blacklisted-by list and stores it in UtilToolsManager; parse failures and error
     * replies leave the stored data as it was.
     */
    private void getBlackedByAPI(){
        mRequestAPIManager.driverGetBlacklistByAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String statusCode) {
                try {
                    BlackListModel blackListModel = new Gson().fromJson(response, BlackListModel.class);
                    List<BlackListModel.BlackListData> blackListedData = blackListModel.getData();
                    mUtilToolsManager.setBlackListedByData(blackListedData);
                }catch (Exception e){

                }
            }

            @Override
            public void onErrorResponse(String error, String statusCode) {

            }
        });
    }

    /**
     * Refreshes the red, green and blue active-driver counts in startUpData; called from the 30 s
     * loop. Error replies are ignored.
     */
    private void getActiveDeriverAPI(){
        mRequestAPIManager.getActiveDriverCount(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                try {
                    ActiveDriverCountModel mActiveDriverCountModel =
                            new Gson().fromJson(response, ActiveDriverCountModel.class);
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("startUpData", Context.MODE_PRIVATE).edit();
                    editor.putString("activeRedDriver", mActiveDriverCountModel.getData().getRed() + "");
                    editor.putString("activeGreenDriver", mActiveDriverCountModel.getData().getGreen() + "");
                    editor.putString("activeBlueDriver", mActiveDriverCountModel.getData().getBlue() + "");
                    // commit writes synchronously and its result is not checked.
                    editor.commit();
                }catch (Exception e){
                }
            }

            @Override
            public void onErrorResponse(String error, String statusCode) {

            }
        });
    }


    /**
     * Creates the dialog only when none is held, so repeated calls while one exists show nothing
     * new.
     */
    private void showLoadingMask(){
        try {
            if (loadingDialog == null) {
                // ProgressDialog.show displays it immediately; the custom layout replaces its
                // content afterwards.
                loadingDialog = ProgressDialog.show(getActivity(), "", "");
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        }catch (Exception e){

        }

    }

    /**
     * Cancels and forgets the dialog only if the activity is not finishing and the dialog is
     * showing. Otherwise the reference is kept, and showLoadingMask creates no new dialog while it
     * is held.
     */
    private void hideLoadingHUD(){
        try {
            if (loadingDialog != null) {
                if(!getActivity().isFinishing()) {
                    if (loadingDialog.isShowing()){
                        loadingDialog.cancel();
                        loadingDialog = null;
                    }
                }
            }
        }catch (Exception e){}

    }

    /**
     * Parses the startup reply and copies the active counts, hotline numbers and contact value
     * into startUpData. Only the preference writes sit inside the try; the Gson parse is outside
     * it.
     */
    private void getStartUpData(){
        mRequestAPIManager.getStartUpDataAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                StartupObject startupObject = new Gson().fromJson(response, StartupObject.class);
                try {
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("startUpData", Context.MODE_PRIVATE).edit();
                    editor.putString("activeRedDriver", startupObject.getData().getActive().getRed() + "");
                    editor.putString("activeGreenDriver", startupObject.getData().getActive().getGreen() + "");
                    editor.putString("activeBlueDriver", startupObject.getData().getActive().getBlue() + "");
                    editor.putString("redGodTaxiDriverHotline", startupObject.getData().getHotline().getGodTaxi().getRedDriver());
                    editor.putString("greenGodTaxiDriverHotline", startupObject.getData().getHotline().getGodTaxi().getGreenDriver());
                    editor.putString("blueGodTaxiDriverHotline", startupObject.getData().getHotline().getGodTaxi().getBlueDriver());
                    editor.putString("yedCS", startupObject.getData().getHotline().getGodTaxi().getYedCS());
                    editor.putString("redRoyalTaxiDriverHotline", startupObject.getData().getHotline().getRoyalTaxi().getRedDriver());
                    editor.putString("greenRoyalTaxiDriverHotline", startupObject.getData().getHotline().getRoyalTaxi().getGreenDriver());
                    editor.putString("blueRoyalTaxiDriverHotline", startupObject.getData().getHotline().getRoyalTaxi().getBlueDriver());
                    editor.putString("contactus", startupObject.getData().getContactus());
                    editor.commit();
                }catch (Exception e){
                }
            }

            @Override
            public void onErrorResponse(String error, String statusCode) {

            }
        });
    }

    /**
     * Requests six runtime permissions through TedPermission. Granting does nothing more, denying
     * finishes the host activity, and any exception while building the request is swallowed.
     */
    public void checkAllPermission(){

        try {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }
                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    // Finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                }
            };
            TedPermission.with(getActivity())
                    .setPermissionListener(permissionlistener)
                    .setRationaleTitle("存取權限")
                    .setRationaleMessage("請允許所有權限方可使用我們的服務")
                    .setRationaleConfirmText("確定")
                    .setDeniedTitle("權限被拒絕")
                    .setDeniedMessage("如果您拒絕權限，則無法使用我們的服務\n\n請在[設置]> [權限]允許所有權限")
                    .setGotoSettingButtonText("設置")
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_CALL_LOG)
                    .check();
        }
        catch (Exception e){

        }
    }

    /**
     * Turns the stored latitude and longitude into an address with the platform Geocoder and shows
     * it, or hides the label. Missing coordinates, a geocoder error or an empty result all end
     * with an empty string and a hidden label.
     */
    private void displayCurrentLocation(){
        String addressString = "";
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
            double longitude = Double.parseDouble(sharedPreferences.getString("longitude", ""));
            double latitude = Double.parseDouble(sharedPreferences.getString("latitude", ""));
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            Address returnedAddress;
            // A non-null empty list makes get(0) throw, which the catch turns into a hidden label.
            if (null != addresses) {
                returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // getMaxAddressLineIndex is inclusive and is -1 when there are no lines, which
                // gives an empty string. Lines are joined with nothing between them.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("");
                }
                addressString = strReturnedAddress.toString();
            }
        }catch (Exception e){

        }

        if (addressString != null && addressString.length() != 0){
            currentLocationTV.setVisibility(View.VISIBLE);
            currentLocationTV.setText(addressString);
        } else {
            currentLocationTV.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a banner into the layout's AdView with a default AdRequest.
     */
    private void showGoogleBannerAdView(View view) {
        mAdView = (AdView) view.findViewById(R.id.google_ad_take_order_adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }
    /**
     * Reads rows from the fragment's takeOrderListData rather than from a copy, and builds each
     * row view from scratch on every getView call.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        List<TakeOrderObject.OrderDataObject.OrderList> result;
        public MyAdapter(List<TakeOrderObject.OrderDataObject.OrderList> list) {
            result = list;
        }

        @Override
        public int getCount() {
            // Syncs result with the fragment field before reporting the count, so getView indexes
            // the same list the count came from.
            result = takeOrderListData;
            if (takeOrderListData != null){
                return takeOrderListData.size();
            }
            return 0;
        }
        @Override
        public Object getItem(int position) {
            // Items are not exposed through the adapter; the click handler reads takeOrderListData
            // by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Inflated fresh each time and convertView is not reused, so no state from another row
            // carries over.
            View itemView =  getActivity().getLayoutInflater().inflate(R.layout.take_order_list_item,
                    parent, false);
            TextView orderTagTextView = (TextView) itemView.findViewById(R.id.orderTag);
            TextView startPointTextView = (TextView) itemView.findViewById(R.id.startPoint);
            TextView endPointTextView = (TextView) itemView.findViewById(R.id.endPoint);
            TextView endPoint2TextView = (TextView) itemView.findViewById(R.id.endPoint2);
            TextView timeTextView = (TextView) itemView.findViewById(R.id.time);
            TextView remarkTextView = (TextView) itemView.findViewById(R.id.remark);
            TextView nameTextView = (TextView) itemView.findViewById(R.id.name);
            LinearLayout cancelOrderLayout = (LinearLayout) itemView.findViewById(R.id.cancelOrderLayout);
            TextView cancelOrderTextView = (TextView) itemView.findViewById(R.id.cancelOrder);
            LinearLayout tipsLayout = (LinearLayout) itemView.findViewById(R.id.tipsLayout);
            TextView tipsTextView = (TextView) itemView.findViewById(R.id.tipsTextView);
            LinearLayout fiveCarListLayout = (LinearLayout) itemView.findViewById(R.id.fiveCarListLayout);
            TextView showOrderDistance = (TextView) itemView.findViewById(R.id.predictOrderDistance);
            LinearLayout alipayListLayout = (LinearLayout) itemView.findViewById(R.id.alipayListLayout);
            ImageView arrowImageView = (ImageView) itemView.findViewById(R.id.arrowImageView);
            LinearLayout upperLayout = (LinearLayout) itemView.findViewById(R.id.take_order_top_layout);
            LinearLayout taxi5feeLayout = (LinearLayout) itemView.findViewById(R.id.taxi5feeLayout);
            if (result.get(position).isNewClient()){
                arrowImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.new_client_icon));
            } else {
                arrowImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.taxi_arrow));
            }
            // A null taxi type leaves the layout's default colour; any value other than RED or
            // GREEN gets blue.
            if (result.get(position).getTaxiType() != null){
                if (result.get(position).getTaxiType().equals("RED")){
                    nameTextView.setTextColor(getResources().getColor(R.color.alizarin));
                } else if (result.get(position).getTaxiType().equals("GREEN")){
                    nameTextView.setTextColor(getResources().getColor(R.color.green));
                } else {
                    nameTextView.setTextColor(getResources().getColor(R.color.blue));
                }
            }
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
            String phone = sharedPreferences.getString("phone", "");
            // The cancel text stays visible only for the user's own non-street order whose app
            // identifier equals the tested value; every other case hides it.
            if (!(result.get(position).getPhone().equals(phone)) || (result.get(position).isStreetClient())) {
                cancelOrderTextView.setVisibility(View.GONE);
            } else if(!result.get(position).getAppIdentifier().equals("royalTaxi")){
                cancelOrderTextView.setVisibility(View.GONE);
            }
            cancelOrderTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads result at click time, which getCount keeps pointed at the current
                    // list.
                    userCancelOrderAPI(result.get(position).getOrderId() + "");
                }
            });
            // Shows distance in km to one decimal, e.g. 2345 m gives "2.3km". Missing stored
            // coordinates, order coordinates of 0 or below, or any exception hide the label.
            try {
                SharedPreferences sp = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);
                double driverLongitude = Double.parseDouble(sp.getString("longitude", ""));
                double driverLatitude = Double.parseDouble(sp.getString("latitude", ""));
                double clientLongitude = result.get(position).getLongitude();
                double clientLatitude = result.get(position).getLatitude();
                if ((result.get(position).getLongitude() <= 0) || ((result.get(position).getLatitude() <= 0))){
                    showOrderDistance.setVisibility(View.GONE);
                } else {
                    double remaindDistance = UtilToolsManager.remainDistance(driverLatitude, driverLongitude, clientLatitude, clientLongitude);
                    // String.format uses the default locale, so the decimal separator follows the
                    // device setting.
                    showOrderDistance.setText(String.format("%.1f", (remaindDistance / 1000)) + "km");
                    showOrderDistance.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){
                showOrderDistance.setVisibility(View.GONE);
            }
            // Street orders get a fixed tag text and no name, with colours chosen by whether the
            // app identifier matches; other orders are tagged by group.
            if (result.get(position).isStreetClient()) {
                if (result.get(position).getAppIdentifier().equals("royalTaxi")){
                    orderTagTextView.setBackgroundColor(getResources().getColor(R.color.white));
                    upperLayout.setBackgroundColor(getResources().getColor(R.color.dark_gery));
                    orderTagTextView.setTextColor(getResources().getColor(R.color.deep_blue));
                } else {
                    orderTagTextView.setBackgroundColor(getResources().getColor(R.color.deep_blue));
                    orderTagTextView.setTextColor(getResources().getColor(R.color.white));
                }
                orderTagTextView.setText(getResources().getString(R.string.normal_customer));
                nameTextView.setText("");
                nameTextView.setVisibility(View.GONE);
            } else {
                // Non-group orders get one fixed tag colour and text; group orders are coloured by
                // flow level 1, 2 or any other value, and show the group name.
                if (!result.get(position).isGroup()) {
                    orderTagTextView.setBackgroundColor(getResources().getColor(R.color.bloody_red));
                    orderTagTextView.setText(getResources().getString(R.string.high_seas));
                } else {
                    if (result.get(position).getGroupFlowLevel() == 1){
                        orderTagTextView.setBackgroundColor(getResources().getColor(R.color.deep_green));
                    } else if (result.get(position).getGroupFlowLevel() == 2) {
                        orderTagTextView.setBackgroundColor(getActivity().getResources().getColor(R.color.group_yellow));
                    } else {
                        orderTagTextView.setBackgroundColor(getActivity().getResources().getColor(R.color.shadow_red));

                    }
                    orderTagTextView.setText(result.get(position).getGroupName());
                }
                nameTextView.setText(result.get(position).getFirstName());
            }
            startPointTextView.setText(result.get(position).getStartPoint());
            // With a second end point, endPoint shows it and endPoint2 shows the final end point;
            // without one, endPoint2 is hidden.
            if ((result.get(position).getSecondEndPoint() == null) || (result.get(position).getSecondEndPoint().equals(""))) {
                endPointTextView.setText(result.get(position).getEndPoint());
                endPoint2TextView.setVisibility(View.GONE);
            } else {
                endPointTextView.setText(result.get(position).getSecondEndPoint());
                endPoint2TextView.setText(result.get(position).getEndPoint());
            }

            // Only one colour applies, tested in order bit 1, then 4, then 1024. Example: flags 5
            // has bits 1 and 4 and gets the bit-1 colour; flags with none of these keep the layout
            // colours.
            if ((result.get(position).getFlags() & 1) != 0) {
                startPointTextView.setTextColor(getResources().getColor(R.color.deep_orange));
                endPointTextView.setTextColor(getResources().getColor(R.color.deep_orange));
                endPoint2TextView.setTextColor(getResources().getColor(R.color.deep_orange));
                remarkTextView.setTextColor(getResources().getColor(R.color.deep_orange));
                timeTextView.setTextColor(getResources().getColor(R.color.deep_orange));
            } else if ((result.get(position).getFlags() & 4) != 0){
                startPointTextView.setTextColor(getResources().getColor(R.color.blue_green));
                endPointTextView.setTextColor(getResources().getColor(R.color.blue_green));
                endPoint2TextView.setTextColor(getResources().getColor(R.color.blue_green));
                remarkTextView.setTextColor(getResources().getColor(R.color.blue_green));
                timeTextView.setTextColor(getResources().getColor(R.color.blue_green));
            } else if ((result.get(position).getFlags() & 1024) != 0){
                startPointTextView.setTextColor(getResources().getColor(R.color.pink));
                endPointTextView.setTextColor(getResources().getColor(R.color.pink));
                endPoint2TextView.setTextColor(getResources().getColor(R.color.pink));
                remarkTextView.setTextColor(getResources().getColor(R.color.pink));
                timeTextView.setTextColor(getResources().getColor(R.color.pink));
            }
            // Formatting and parsing both use the device's default time zone and locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentData = new Date(System.currentTimeMillis());
            Date timeNeededDate = null;
            String timeNeeded = result.get(position).getTimeNeeded();
            // Formatting and reparsing the current time drops milliseconds, so the differences
            // below are measured from a whole second. The value is the current time, not a
            // creation time.
            String orderCreatedTimeString = format.format(currentData);
            Date orderCreatedTime = null;
            try {
                orderCreatedTime = format.parse(orderCreatedTimeString);
                // A null or unparsable timeNeeded leaves timeNeededDate null and skips the booking
                // text; parse errors are printed, not thrown.
                if (timeNeeded != null){
                    timeNeededDate = format.parse(timeNeeded);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Bit 8 shows the cancel and fiveCarList layouts; otherwise they keep the layout's
            // default visibility.
            if ((result.get(position).getFlags() & 8) != 0) {
                cancelOrderLayout.setVisibility(View.VISIBLE);
                fiveCarListLayout.setVisibility(View.VISIBLE);
            }
            // The remark is built in this order: option text, tips, remarks, stripping of the
            // "additional" label when there are no tips and the remarks are blank, stop count,
            // then booking time. Payment and fee prefixes are added after the first setText, so
            // the second setText is the one shown.
            String str = mUtilToolsManager.provideOrderOptionMenu(result.get(position).getFlags(), result.get(position).getTaxiCategory());
            // Non-zero tips show the tips row and append the amount right after the option text,
            // e.g. option text followed by 20.
            if (result.get(position).getTips() != 0){
                tipsLayout.setVisibility(View.VISIBLE);
                cancelOrderLayout.setVisibility(View.VISIBLE);
                if (result.get(position).getTips() != 0){
                    tipsTextView.setText("附加:" + result.get(position).getTips());
                } else {
                    tipsTextView.setText("附加:正價");
                }
                str += result.get(position).getTips();
            }

            // Bit 0x200 hides the tips row even when tips are non-zero. The cancel layout shown
            // with the tips stays visible.
            if ((result.get(position).getFlags() & 0x200) != 0) {
                tipsLayout.setVisibility(View.GONE);
            }

            // Remarks are appended with no separator.
            if ((result.get(position).getRemarks() != null)  && (result.get(position).getRemarks().length() != 0)) {
                str += result.get(position).getRemarks();
            }
            // This strips the label only when tips are 0 or less and the remarks are null or
            // whitespace. A remark of spaces keeps the text appended above but still loses the
            // label.
            if (result.get(position).getTips() <= 0 && (result.get(position).getRemarks() == null || result.get(position).getRemarks().trim().length() == 0)) {
                str = str.replace(getActivity().getResources().getString(R.string.additional), "");
            }

            // Only counts above 1 are shown, e.g. 3 stops adds the stop text, then 3, then the
            // station text.
            if (result.get(position).getStops() > 1) {
                str += getResources().getString(R.string.stop) + result.get(position).getStops() + getResources().getString(R.string.station);
            }
            // This is the only place that sets timeTextView text; otherwise it keeps the layout's
            // text.
            if (result.get(position).isOrderExpireSoon()) {
                timeTextView.setText(getActivity().getResources().getString(R.string.expire_soon));
            }

            // Example with the current time at 10:00:00: a needed time of 10:00:45 gives 45 s and
            // the booking_after_one_minutes text, 10:25:00 gives the booking text with 25 minutes,
            // and 14:05 on the same day gives the booking_today text with 14:05. A time already
            // past gives a negative difference and also the under-a-minute text.
            if(timeNeededDate != null) {
                long different = timeNeededDate.getTime() - orderCreatedTime.getTime();
                long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(different);
                long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(different);
                if (diffSeconds < 60) {
                    TakeOrderFregment.this.timeNeeded = " " + getResources().getString(R.string.booking_after_one_minutes);
                } else if (diffInMinutes < 60){
                    TakeOrderFregment.this.timeNeeded = " " + getResources().getString(R.string.booking) + " " + diffInMinutes + getResources().getString(R.string.after_minute);
                } else {
                    // Calendar days in the device's time zone: the same day takes the
                    // booking_today text, the next day booking_tomorrow, a later day its date.
                    long days = UtilToolsManager.calendarDaysBetween(orderCreatedTime, timeNeededDate);
                    // Hours and minutes are zero-padded to two digits, e.g. 9:05 becomes 09:05.
                    if (days == 0) {
                        String hourString;
                        String minuteString;
                        if (timeNeededDate.getHours() < 10) {
                            hourString = "0" + timeNeededDate.getHours();
                        } else {
                            hourString = "" + timeNeededDate.getHours();
                        }
                        if (timeNeededDate.getMinutes() < 10) {
                            minuteString = "0" + timeNeededDate.getMinutes();
                        } else {
                            minuteString = "" + timeNeededDate.getMinutes();
                        }
                        TakeOrderFregment.this.timeNeeded = " " + getResources().getString(R.string.booking_today) + " " + hourString + ":" + minuteString;
                    } else {
                        String hourString;
                        String minuteString;
                        if (timeNeededDate.getHours() < 10) {
                            hourString = "0" + timeNeededDate.getHours();
                        } else {
                            hourString = "" + timeNeededDate.getHours();
                        }
                        if (timeNeededDate.getMinutes() < 10) {
                            minuteString = "0" + timeNeededDate.getMinutes();
                        } else {
                            minuteString = "" + timeNeededDate.getMinutes();
                        }
                        // A one-day difference uses booking_tomorrow; larger counts use the
                        // booking text plus the date in MM-dd form.
                        TakeOrderFregment.this.timeNeeded = " " + (days == 1 ? getResources().getString(R.string.booking_tomorrow) : getResources().getString(R.string.booking) + " " + new SimpleDateFormat("MM-dd").format(timeNeededDate)) + " " + hourString + ":" + minuteString;
                    }
                }
                // Appended last, after the stop count.
                str += TakeOrderFregment.this.timeNeeded;
            }
            // This text is replaced by the prefixed version set below before the row is returned.
            remarkTextView.setText(str);
            // Methods 3 and 2 each add their own prefix and show the payment and cancel layouts;
            // other values add nothing.
            int paymentMethod = result.get(position).getPaymentMethod();
            if (paymentMethod == 3) {
                str = "電付 " + str;
                alipayListLayout.setVisibility(View.VISIBLE);
                cancelOrderLayout.setVisibility(View.VISIBLE);
            } else if (paymentMethod == 2){
                str = "只限電付 " + str;
                alipayListLayout.setVisibility(View.VISIBLE);
                cancelOrderLayout.setVisibility(View.VISIBLE);
            }
            // Flag 0x100000 puts the fee prefix in front of any payment prefix and shows its
            // layout; otherwise the layout is hidden.
            if ((result.get(position).getFlags() & 0x100000) != 0) {
                str = "$5電召費 " + str;
                taxi5feeLayout.setVisibility(View.VISIBLE);
            } else {
                taxi5feeLayout.setVisibility(View.GONE);
            }
            remarkTextView.setText(str);
            // The remark's weight shrinks when the distance label is shown beside it: street
            // orders get 1.0 without coordinates and 0.75 with them, others 0.8 and 0.55. The
            // coordinate test is the same one that hides the distance label.
            if (result.get(position).isStreetClient()) {
                if ((result.get(position).getLongitude() <= 0) || (result.get(position).getLatitude() <= 0)){
                    LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) remarkTextView.getLayoutParams();
                    layoutParams.weight = 1.0f;
                    remarkTextView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) remarkTextView.getLayoutParams();
                    layoutParams.weight = 0.75f;
                    remarkTextView.setLayoutParams(layoutParams);
                }
            } else {
                if ((result.get(position).getLongitude() <= 0) || (result.get(position).getLatitude() <= 0)) {
                    LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) remarkTextView.getLayoutParams();
                    layoutParams.weight = 0.8f;
                    remarkTextView.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) remarkTextView.getLayoutParams();
                    layoutParams.weight = 0.55f;
                    remarkTextView.setLayoutParams(layoutParams);
                }
            }

            return itemView;
        }


    }

    /**
     * Required by FragmentCommunicatorForMainAct2; messages passed here are ignored.
     */
    @Override
    public void takeDataForMainActivity2(String message) {

    }
}
