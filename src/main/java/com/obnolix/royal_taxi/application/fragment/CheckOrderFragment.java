/*
 * Shows a driver's order history as a paged list under three tabs: orders the user made, orders
 * the user took, and all records, the last shown only when UtilToolsManager allows the admin
 * option. The tab is kept in checkOwn and the page in pagingNumber, and together they choose which
 * of three RequestAPIManager loaders fills the list. Each loader parses its response with Gson
 * into CheckOrderObject, keeps the rows in orderHistoryListData and shows them through
 * setOrderList and MyAdapter. Socket.IO listeners registered in handleSocketConnected update three
 * badge counts and patch the first page of the matching tab in place. Row buttons cancel, re-send,
 * blacklist, call, open maps, or open a detail screen whose return reloads the current tab.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.ActivityCommunicatorForMainAct2;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.application.connector.FragmentCommunicatorForMainAct2;
import com.obnolix.royal_taxi.application.controller.CheckOrderDetailActivity;
import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.application.controller.LoginActivity;
import com.obnolix.royal_taxi.application.view.BadgeView;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.CheckOrderObejctHandler;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.BadgeNumberModel;
import com.obnolix.royal_taxi.model.BlackListModel;
import com.obnolix.royal_taxi.model.CheckOrderObject;
import com.obnolix.royal_taxi.model.HandshakeJsonModel;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fragment hosted by HomeActivity. It implements FragmentCommunicatorForMainAct2 so the activity
 * can reach it through the fragmentCommunicator field set in onAttach.
 */
public class CheckOrderFragment extends Fragment implements FragmentCommunicatorForMainAct2 {

    /**
     * Host activity, set in onAttach. MyAdapter's cancel dialog uses it in place of getActivity.
     */
    public Context context;
    private TextView takeOrderBtn;
    private LinearLayout makeOrderBtn;
    private LinearLayout allBtn;
    private TextView allBtnLine;
    private TextView  makeOrderBtnLine;
    private TextView  takeOrderBtnLine;
    private LinearLayout recordPagingLayout;
    private ActivityCommunicatorForMainAct2 activityCommunicatorForMainAct2;
    private TextView allBtnLabel;
    private TextView makeOrderBtnLabel;
    private TextView refreshOrderBTN;

    private BadgeView makeOrderBadge;
    /**
     * adminOrderBadge sits at position 2 on the all-records label and shows badge type 2.
     * adminOrderBadgeLeft sits at position 1 on the same label, has a red background and shows
     * type 1. configBadgeNumberView sets both.
     */
    private BadgeView adminOrderBadge;
    private BadgeView adminOrderBadgeLeft;

    private MyAdapter adapter;

    private ListView listView;

    private RequestAPIManager mRequestAPIManager;
    private UtilToolsManager mUtilToolsManager;

    /**
     * Booking-time text built per row in getView. Every row that has a booking time overwrites it
     * before appending it, so a value left from an earlier row is never appended.
     */
    private String timeNeeded = " ";
    /**
     * Current tab: 0 is the own-order tab, 1 the taken-order tab, 2 the all-records tab. Click
     * handlers, loader callbacks, socket listeners and MyAdapter.getView all branch on it, so it
     * must change together with the tab underline and the list reset.
     */
    private int checkOwn = 0;
    /**
     * Rows of the last non-empty page loaded from the server. It stays null until such a page
     * arrives, and the socket listeners return early while it is null.
     */
    private List<CheckOrderObject.OrderDataObject> orderHistoryListData;
    /**
     * Zero-based page index. recordPagingButton shows it plus one, and loaders send it as an
     * offset string with a zero appended: index 2 sends "20", and index 0 sends "0".
     */
    private int pagingNumber = 0;
    private View.OnClickListener listener;
    private Button recordPagingButton, recordPagingLeftBtn, recordPagingRightBtn;

    /**
     * The one loading dialog in use. Non-null means a dialog is already up, so overlapping loads
     * do not stack dialogs.
     */
    private ProgressDialog loadingDialog;
    private SharedPreferences userInfoSP;

    /**
     * Socket handed in by the host. The listener fields below are registered on it, and the same
     * instances must be passed to off in handleSocketDisconnected for removal to match.
     */
    private Socket orderHistorySocketConnection;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        // The host must implement ActivityCommunicatorForMainAct2 and be a HomeActivity, or these
        // casts throw ClassCastException when the fragment attaches.
        activityCommunicatorForMainAct2 = (ActivityCommunicatorForMainAct2) context;
        ((HomeActivity) context).fragmentCommunicator = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.check_order_fragment, container, false);

        takeOrderBtn = (TextView) view.findViewById(R.id.takeOrderBtn);
        makeOrderBtn = (LinearLayout) view.findViewById(R.id.makeOrderBtn);
        allBtn = (LinearLayout) view.findViewById(R.id.allBtn);

        allBtnLabel = (TextView) view.findViewById(R.id.textView1);
        makeOrderBtnLabel = (TextView) view.findViewById(R.id.textView2);

        allBtnLine = (TextView) view.findViewById(R.id.allBtnLine);

        recordPagingLayout = (LinearLayout) view.findViewById(R.id.record_paging_layout);


        makeOrderBtnLine = (TextView) view.findViewById(R.id.makeOrderBtnLine);
        takeOrderBtnLine = (TextView) view.findViewById(R.id.takeOrderBtnLine);

        refreshOrderBTN = (TextView) view.findViewById(R.id.refresh_order_btn);

        mRequestAPIManager = RequestAPIManager.getInstance(getActivity());
        mUtilToolsManager = UtilToolsManager.getInstance(getActivity());

        // The all-records tab appears only when UtilToolsManager allows the admin option. GONE
        // removes it from the layout so the other tabs take its space.
        if (mUtilToolsManager.isAllowedToDisplayAdminOption()){
            allBtn.setVisibility(View.VISIBLE);
        }else {
            allBtn.setVisibility(View.GONE);
        }

        makeOrderBadge = new BadgeView(getActivity(), makeOrderBtnLabel);
        makeOrderBadge.setBadgePosition(2);
        makeOrderBadge.setVisibility(View.GONE);

        // Two badges share the all-records label at positions 2 and 1. The left one gets a red
        // background so the two counts can be told apart.
        adminOrderBadge = new BadgeView(getActivity(), allBtnLabel);
        adminOrderBadge.setBadgePosition(2);

        adminOrderBadgeLeft = new BadgeView(getActivity(), allBtnLabel);
        adminOrderBadgeLeft.setBadgePosition(1);
        adminOrderBadgeLeft.setBadgeBackgroundColor(getActivity().getResources().getColor(R.color.shadow_red));

        recordPagingLeftBtn  = (Button) view.findViewById(R.id.record_paging_left_btn);
        recordPagingRightBtn =  (Button) view.findViewById(R.id.record_paging_right_btn);
        recordPagingButton = (Button) view.findViewById(R.id.record_paging_button);

        // The login token signed in the socket handshake is read from this preferences file.
        userInfoSP = getActivity().getSharedPreferences("userInformation", Context.MODE_PRIVATE);

        // One listener serves every clickable control. It tells them apart by comparing the
        // clicked view with the fields, so each field must be assigned before its view can be
        // clicked.
        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab switch does the same steps: highlight the chosen underline, set
                // checkOwn and go back to page index 0, hide refresh, and clear the list so rows
                // from the previous tab do not linger while the new tab loads.
                if (v == takeOrderBtn) {

                    takeOrderBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.light_blue));
                    makeOrderBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                    allBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                    checkOwn = 1;
                    pagingNumber = 0;

                    refreshOrderBTN.setVisibility(View.GONE);
                    recordPagingButton.setText("" + (pagingNumber+1));
                    listView.setAdapter(null);
                    checkTakeOrderAPI();

                } else if (v == makeOrderBtn) {

                    takeOrderBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                    makeOrderBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.light_blue));
                    allBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                    checkOwn = 0;
                    pagingNumber = 0;

                    refreshOrderBTN.setVisibility(View.GONE);
                    recordPagingButton.setText("" + (pagingNumber+1));
                    listView.setAdapter(null);
                    checkOwnOrderAPI();

                } else if (v == allBtn) {

                    takeOrderBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                    makeOrderBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
                    allBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.light_blue));
                    checkOwn = 2;
                    pagingNumber = 0;

                    refreshOrderBTN.setVisibility(View.GONE);
                    recordPagingButton.setText("" + (pagingNumber+1));

                    listView.setAdapter(null);
                    adminGetAllRecordsAPI();
                } else if (v == recordPagingLeftBtn){
                    // Already on the first page, so there is nothing to go back to.
                    if (pagingNumber <= 0) {
                        return;
                    }
                    pagingNumber--;
                    // The left button sets the label before the request. The right button leaves
                    // the label to the loader's success callback.
                    recordPagingButton.setText("" + (pagingNumber+1));
                    if (checkOwn == 0) {
                        checkOwnOrderAPI();


                    } else if (checkOwn == 1) {
                        checkTakeOrderAPI();

                    } else if (checkOwn == 2) {
                        adminGetAllRecordsAPI();

                    }

                } else if (v == recordPagingRightBtn){
                    // There is no upper bound here. A page past the end comes back empty and the
                    // loader steps pagingNumber back: index 4 with no records returns to 3, and
                    // the list keeps showing page 3's rows.
                    pagingNumber++;
                    if (checkOwn == 0) {
                        checkOwnOrderAPI();

                    } else if (checkOwn == 1) {
                        checkTakeOrderAPI();

                    } else if (checkOwn == 2) {
                        adminGetAllRecordsAPI();

                    }

                } else if (v == recordPagingButton) {
                    // Lets the user jump straight to any page from 1 to 10.
                    showPagingDialog();
                } else if (v == refreshOrderBTN) {

                    // Refresh reloads the current page of the current tab without changing
                    // pagingNumber.
                    if (checkOwn == 0) {
                        checkOwnOrderAPI();
                    } else if (checkOwn == 1) {
                        checkTakeOrderAPI();
                    } else if (checkOwn == 2) {
                        adminGetAllRecordsAPI();
                    }
                }
            }
        };

        recordPagingLeftBtn.setOnClickListener(listener);
        recordPagingRightBtn.setOnClickListener(listener);
        recordPagingButton.setOnClickListener(listener);
        makeOrderBtn.setOnClickListener(listener);
        takeOrderBtn.setOnClickListener(listener);
        allBtn.setOnClickListener(listener);

        // listView is looked up after the listener is built. This works because the listener reads
        // the field only when a click happens.
        listView = (ListView) view.findViewById(R.id.listView1);

        refreshOrderBTN.setOnClickListener(listener);

        // First load: checkOwn starts at 0, so this fetches the own-order tab's first page, then
        // the badge counts.
        checkOwnOrderAPI();
        requestBadgeNumberAPI();

        return view;
    }

    public void showPagingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable and with only a positive button, so the dialog closes only by confirming
        // a page.
        builder.setCancelable(false);

        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(1);
        // The picker is 1-based and capped at 10, matching the label, which shows the index plus
        // one.
        picker.setMaxValue(10);

        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Worked example: picking 4 puts "4" on the label, then pagingNumber drops to
                // index 3, and the loader sends offset "30".
                pagingNumber = picker.getValue();
                recordPagingButton.setText("" + pagingNumber);

                pagingNumber--;

                if (checkOwn == 0) {
                    checkOwnOrderAPI();
                } else if (checkOwn == 1) {
                    checkTakeOrderAPI();
                } else if (checkOwn == 2) {
                    adminGetAllRecordsAPI();
                }
            }
        });

        // Wraps the picker in a FrameLayout so it can be centred inside the dialog's custom view.
        FrameLayout layout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layout.addView(picker, params);

        builder.setView(layout);

        builder.create().show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends this screen's registration with the two singleton managers obtained in
        // onCreateView.
        mRequestAPIManager.unregister(getActivity());
        mUtilToolsManager.unregister(getActivity());
    }

    private void userCancelOrderAPI(final String oID) {
        // Cancels order oID on the server. Success reloads the current list, and failures are
        // handled by error code below.
        mRequestAPIManager.userCancelOrderAPIRequest(oID, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {
                // A successful cancel reloads the tab it was made from: the own or the taken tab,
                // the two that offer cancel.
                if (checkOwn == 1)
                    checkTakeOrderAPI();
                else
                    checkOwnOrderAPI();
            }

            @Override
            public void onErrorResponse(String result, String errorCode) {
                // Error code 827: the one-button dialog's OK opens the driver app's store page
                // through a market: URI, then ends the process with System.exit.
                if (Integer.parseInt(errorCode) == 827) {
                    DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(result, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                            startActivity(intent);
                            System.exit(0);
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                } else if (Integer.parseInt(errorCode) == 401) {
                    // Error code 401: OK opens LoginActivity with NEW_TASK and CLEAR_TASK, so the
                    // back button cannot return to this screen.
                    DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(result, new DownloadAppAlertInterface() {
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
                    // Any other error code is shown as a toast with the server's message.
                    DialogManager.getInstance(getActivity(), false).showToast(result);
                }
            }
        });
    }

    private void adminGetAllRecordsAPI() {

        // Each loader shows the shared loading mask first, and both of its callbacks hide it.
        showLoadingMask();
        // Turns the page index into the offset string: index 3 becomes "30". Index 0 is forced to
        // "0", because appending would give "00".
        String pN = pagingNumber + "0";
        if (pagingNumber == 0) {
            pN = "0";
        }
        mRequestAPIManager.adminGetAllRecordsAPIRequest(pN, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {
                hideLoadingHUD();
                CheckOrderObject checkOrderObject = new Gson().fromJson(result, CheckOrderObject.class);

                // Drops a response that arrives after the user has left the all-records tab, so
                // admin rows are not shown under another tab. The mask is already hidden at this
                // point.
                if (checkOwn != 2) return;

                // A non-empty page is accepted: the label is synced to it, refresh visibility
                // follows the label, and the rows replace the list while the scroll position is
                // kept.
                if (checkOrderObject.getData().size() > 0) {
                    recordPagingButton.setText("" + (pagingNumber+1));
                    configRefreshButtonEnadbled();
                    int index = listView.getFirstVisiblePosition();

                    listView.setVisibility(View.VISIBLE);
                    orderHistoryListData = checkOrderObject.getData();
                    setOrderList(checkOrderObject.getData());
                    listView.setSelection(index);
                } else {
                    // An empty page keeps the user on the previous page by stepping the index
                    // back. At index 0 an empty result leaves the list as it was.
                    if (pagingNumber != 0) {
                        pagingNumber--;
                        configRefreshButtonEnadbled();
                    }
                }
            }

            @Override
            public void onErrorResponse(String result, String errorCode) {
                hideLoadingHUD();
                // A failure also steps the index back, then shows the server message as a toast.
                if (pagingNumber != 0) {
                    pagingNumber--;
                    configRefreshButtonEnadbled();
                }
                DialogManager.getInstance(getActivity(), false).showToast(result);
            }
        });
    }

    private void configRefreshButtonEnadbled(){
        // Refresh visibility is judged by the label text: "1" hides the button and any other text
        // shows it, so callers must set the label first.
        if (recordPagingButton.getText().toString().equals("1")) {
            refreshOrderBTN.setVisibility(View.GONE);
        } else {
            refreshOrderBTN.setVisibility(View.VISIBLE);
        }
    }

    private void checkTakeOrderAPI() {

        showLoadingMask();
        // Same offset rule as the other loaders: index n sends n followed by "0", and index 0
        // sends "0".
        String pN = pagingNumber + "0";
        if (pagingNumber == 0) {
            pN = "0";
        }
        mRequestAPIManager.checkTakeOrderAPIRequest(pN, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {
                hideLoadingHUD();
                // This loader applies its response whatever tab is showing when the response
                // arrives.
                CheckOrderObject checkOrderObject = new Gson().fromJson(result, CheckOrderObject.class);
                if (checkOrderObject.getData().size() > 0) {
                    recordPagingButton.setText("" + (pagingNumber+1));
                    configRefreshButtonEnadbled();
                    int index = listView.getFirstVisiblePosition();

                    listView.setVisibility(View.VISIBLE);
                    orderHistoryListData = checkOrderObject.getData();
                    setOrderList(checkOrderObject.getData());
                    listView.setSelection(index);
                } else {
                    // Empty page past the first: step back so the next paging move starts from the
                    // last page that had rows.
                    if (pagingNumber != 0) {
                        pagingNumber--;
                        configRefreshButtonEnadbled();
                    }
                }
            }

            @Override
            public void onErrorResponse(String result, String errorCode) {
                hideLoadingHUD();
                if (pagingNumber != 0) {
                    pagingNumber--;
                    configRefreshButtonEnadbled();
                }

                DialogManager.getInstance(getActivity(), false).showToast(result);
            }
        });
    }

    private void checkOwnOrderAPI() {
        showLoadingMask();
        // Same offset rule as the other loaders, e.g. index 1 sends "10".
        String pN = pagingNumber + "0";
        if (pagingNumber == 0) {
            pN = "0";
        }
        mRequestAPIManager.checkOwnOrderAPIRequest(pN, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {
                hideLoadingHUD();
                CheckOrderObject checkOrderObject = new Gson().fromJson(result, CheckOrderObject.class);
                // Non-empty result: sync the label, show the list and store the rows so the
                // own-order socket listeners can merge into them.
                if (checkOrderObject.getData().size() > 0) {
                    recordPagingButton.setText("" + (pagingNumber+1));
                    configRefreshButtonEnadbled();
                    int index = listView.getFirstVisiblePosition();

                    listView.setVisibility(View.VISIBLE);
                    orderHistoryListData = checkOrderObject.getData();
                    setOrderList(checkOrderObject.getData());
                    listView.setSelection(index);
                } else {
                    // An empty page past the first steps the index back. The list and label keep
                    // the previous page.
                    if (pagingNumber != 0) {
                        if (pagingNumber != 0) {
                            pagingNumber--;
                            configRefreshButtonEnadbled();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String result, String errorCode) {
                hideLoadingHUD();
                // A failure steps back the same way and shows the server message.
                if (pagingNumber != 0) {
                    pagingNumber--;
                    configRefreshButtonEnadbled();
                }

                DialogManager.getInstance(getActivity(), false).showToast(result);
            }
        });
    }


    public void handleSocketConnected(Socket socket) {
        // The host calls this with a connected socket. It keeps the socket and registers nine
        // listeners: three badge counts, plus a new-record event and an update event for each tab.
        orderHistorySocketConnection = socket;

        orderHistorySocketConnection.on("pendingComplaintBadge", pendingComplaintBadge);
        orderHistorySocketConnection.on("expiredClientOrderBadge", expiredClientOrderBadge);
        orderHistorySocketConnection.on("expiredOrderBadge", expiredOrderBadge);
        orderHistorySocketConnection.on("newAdminOrderHistory", newAdminOrderHistory);
        orderHistorySocketConnection.on("adminOrderHistoryUpdate", adminOrderHistoryUpdate);
        orderHistorySocketConnection.on("newOwnedOrderHistory", newOwnedOrderHistory);
        orderHistorySocketConnection.on("ownedOrderHistoryUpdate", ownedOrderHistoryUpdate);
        orderHistorySocketConnection.on("newTakenOrderHistory", newTakenOrderHistory);
        orderHistorySocketConnection.on("takenOrderHistoryUpdate", takenOrderHistoryUpdate);
    }

    public void handleSocketDisconnected(Socket socket) {
        // Removes the same nine listener instances added in handleSocketConnected, then
        // disconnects. The reference is replaced first, so the listeners come off the socket
        // passed in.
        orderHistorySocketConnection = socket;

        orderHistorySocketConnection.off("pendingComplaintBadge", pendingComplaintBadge);
        orderHistorySocketConnection.off("expiredClientOrderBadge", expiredClientOrderBadge);
        orderHistorySocketConnection.off("expiredOrderBadge", expiredOrderBadge);
        orderHistorySocketConnection.off("newAdminOrderHistory", newAdminOrderHistory);
        orderHistorySocketConnection.off("adminOrderHistoryUpdate", adminOrderHistoryUpdate);
        orderHistorySocketConnection.off("newOwnedOrderHistory", newOwnedOrderHistory);
        orderHistorySocketConnection.off("ownedOrderHistoryUpdate", ownedOrderHistoryUpdate);
        orderHistorySocketConnection.off("newTakenOrderHistory", newTakenOrderHistory);
        orderHistorySocketConnection.off("takenOrderHistoryUpdate", takenOrderHistoryUpdate);
        orderHistorySocketConnection.disconnect();
    }

    /**
     * Builds the handshake for the order-history channel. The stored token, a millisecond
     * timestamp and the channel name are serialised to JSON and signed with hmacSha256. A second
     * model carrying the same fields plus the signature e is emitted as "handShake".
     */
    private Emitter.Listener onHandShakeRequired = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks arrive off the UI thread. The null check skips events once the
            // fragment is detached, and runOnUiThread moves the view work to the main thread. The
            // listeners below follow the same pattern.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    // One ts string goes into both the signed model and the emitted one, so the
                    // signature covers the exact fields sent.
                    String ts = "" + System.currentTimeMillis();
                    HandshakeJsonModel model = new HandshakeJsonModel();
                    model.setToken(userInfoSP.getString("token", ""));
                    model.setTs(ts);
                    model.setChannelType("orderHistory");

                    String json = gson.toJson(model);
                    String e = UtilToolsManager.hmacSha256("HMAC_KEY_PLACEHOLDER", json);
                    HandshakeJsonModel objectModel = new HandshakeJsonModel();
                    objectModel.setToken(userInfoSP.getString("token", ""));
                    objectModel.setTs(ts);
                    objectModel.setChannelType("orderHistory");
                    objectModel.setE(e);
                    orderHistorySocketConnection.emit("handShake", gson.toJson(objectModel));
                }
            });
        }
    };

    private Emitter.Listener onHandShake = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    private Emitter.Listener pendingComplaintBadge = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payload must be a JSONObject with a "data" field. A different type
                        // or a missing field throws, and the empty catch drops the event, leaving
                        // the badge as it was.
                        JSONObject object = (JSONObject) args[0];
                        String data = object.getString("data");
                        // Type 1 goes to the red left badge on the all-records label.
                        configBadgeNumberView("" + data, 1);
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    private Emitter.Listener expiredClientOrderBadge = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = (JSONObject) args[0];
                        String data = object.getString("data");
                        // Type 2 goes to the right badge on the all-records label.
                        configBadgeNumberView("" + data, 2);
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    private Emitter.Listener expiredOrderBadge = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = (JSONObject) args[0];
                        String data = object.getString("data");
                        // Type 3 goes to the host activity as its record title count.
                        configBadgeNumberView("" + data, 3);
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    private Emitter.Listener ownedOrderHistoryUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Applies only while the own-order tab shows page index 0 with a list already
                    // loaded. Events for other pages are ignored, and those pages change only when
                    // they are reloaded.
                    if (checkOwn != 0) return;
                    if (pagingNumber != 0) return;
                    if (orderHistoryListData == null) return;

                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        String data = jsonObject.getString("data");
                        Gson gson = new Gson();
                        // The data field holds one order as JSON. updateOrderObjectHandler merges
                        // it into the loaded rows, and the returned list is displayed.
                        CheckOrderObject.OrderDataObject orderDataObject = gson.fromJson(data, CheckOrderObject.OrderDataObject.class);

                        List<CheckOrderObject.OrderDataObject> list = CheckOrderObejctHandler.updateOrderObjectHandler(orderHistoryListData, orderDataObject);
                        setOrderList(list);

                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    private Emitter.Listener newOwnedOrderHistory = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (checkOwn != 0) return;
                    if (pagingNumber != 0) return;
                    if (orderHistoryListData == null) return;

                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        String data = jsonObject.getString("data");
                        // getOrderObjectHandler takes the raw data string along with the current
                        // rows. Its result replaces orderHistoryListData, so later events build on
                        // it.
                        orderHistoryListData = CheckOrderObejctHandler.getOrderObjectHandler(orderHistoryListData, data);

                        setOrderList(orderHistoryListData);
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    private Emitter.Listener newTakenOrderHistory = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Taken-order tab, page index 0 and a loaded list only. Any parse failure is
                    // swallowed.
                    if (checkOwn != 1) return;
                    if (pagingNumber != 0) return;
                    if (orderHistoryListData == null) return;

                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        String data = jsonObject.getString("data");
                        orderHistoryListData = CheckOrderObejctHandler.getOrderObjectHandler(orderHistoryListData, data);

                        setOrderList(orderHistoryListData);

                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    private Emitter.Listener takenOrderHistoryUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same guards as the taken-order new-record listener. The single order in data
                    // is merged by updateOrderObjectHandler.
                    if (checkOwn != 1) return;
                    if (pagingNumber != 0) return;
                    if (orderHistoryListData == null) return;

                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        String data = jsonObject.getString("data");
                        Gson gson = new Gson();
                        CheckOrderObject.OrderDataObject orderDataObject = gson.fromJson(data, CheckOrderObject.OrderDataObject.class);

                        List<CheckOrderObject.OrderDataObject> list = CheckOrderObejctHandler.updateOrderObjectHandler(orderHistoryListData, orderDataObject);
                        setOrderList(list);

                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    private Emitter.Listener newAdminOrderHistory = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All-records tab, page index 0 and a loaded list only.
                    if (checkOwn != 2) return;
                    if (pagingNumber != 0) return;
                    if (orderHistoryListData == null) return;

                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        String data = jsonObject.getString("data");
                        orderHistoryListData = CheckOrderObejctHandler.getOrderObjectHandler(orderHistoryListData, data);

                        setOrderList(orderHistoryListData);
                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    private Emitter.Listener adminOrderHistoryUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same guards as the admin new-record listener. The order in data is merged
                    // and redisplayed.
                    if (checkOwn != 2) return;
                    if (pagingNumber != 0) return;
                    if (orderHistoryListData == null) return;

                    try {
                        JSONObject jsonObject = (JSONObject) args[0];
                        String data = jsonObject.getString("data");
                        Gson gson = new Gson();
                        CheckOrderObject.OrderDataObject orderDataObject = gson.fromJson(data, CheckOrderObject.OrderDataObject.class);

                        List<CheckOrderObject.OrderDataObject> list = CheckOrderObejctHandler.updateOrderObjectHandler(orderHistoryListData, orderDataObject);
                        setOrderList(list);

                    } catch (Exception e) {

                    }
                }
            });
        }
    };

    // badge types: 1 -> pending complaint, 2 -> expired client order, 3 -> expired order
    private void requestBadgeNumberAPI(){
        // Fetches all three counts once when the view is created; later values arrive through the
        // socket badge listeners. Errors are ignored and leave the badges as they were.
        mRequestAPIManager.getRecordBadgeNumberAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {
                BadgeNumberModel badgeNumberModel = new Gson().fromJson(result, BadgeNumberModel.class);
                configBadgeNumberView("" + badgeNumberModel.getData().getExpiredOrder(), 3);
                configBadgeNumberView("" + badgeNumberModel.getData().getPendingComplaint(), 1);
                configBadgeNumberView("" + badgeNumberModel.getData().getExpiredClientOrder(), 2);
            }
            @Override
            public void onErrorResponse(String result, String errorCode) {
            }
        });
    }

    private void configBadgeNumberView(String number, int badgeType){
        // A badgeType other than 1, 2 or 3 is ignored. The text is set before show so the badge
        // never appears with stale text.
        if (badgeType == 1) {
            adminOrderBadgeLeft.setText(number);
            adminOrderBadgeLeft.show();
        } else if (badgeType == 2) {
            adminOrderBadge.setText(number);
            adminOrderBadge.show();
        } else if (badgeType == 3) {
            // Type 3 has no badge on this screen; the host activity shows the count through
            // setTitleRecord.
            activityCommunicatorForMainAct2.setTitleRecord(number);
        }
    }

    private void setOrderList(List<CheckOrderObject.OrderDataObject> list) {
        // Saves the scroll state before the adapter is replaced: the first visible row and its
        // pixel offset from the top padding. For example, row 5 scrolled 30 px above the padding
        // gives index 5 and top -30.
        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());

        // A new adapter is built on each call, and it holds the given list by reference.
        adapter = new MyAdapter(list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Restores the saved row and offset so a socket update or reload does not jump the list
        // back to the top.
        listView.setSelectionFromTop(index, top);
    }


    public void resetToTakeOrderTab(){
        // Does nothing while the fragment is detached, because every step below needs the
        // activity's views and resources.
        if (getActivity()==null) return;

        takeOrderBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
        // Highlights the own-order underline, which matches checkOwn 0 and the checkOwnOrderAPI
        // load below.
        makeOrderBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.light_blue));
        allBtnLine.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        listView.setAdapter(null);
        pagingNumber = 0;
        recordPagingButton.setText("" + (pagingNumber+1));
        // Runs after the label is set to "1", so refresh is hidden.
        configRefreshButtonEnadbled();
        checkOwnOrderAPI();
        // The own-order loader never reads checkOwn, so setting it after the request starts does
        // not change what is requested.
        checkOwn = 0;
    }

    private void showLoadingMask() {
        try {
            // Creates a dialog only when none is held, so repeated loads share one mask.
            if (loadingDialog == null) {
                // ProgressDialog.show puts the dialog up immediately. The custom content view then
                // replaces its default look.
                loadingDialog = ProgressDialog.show(getActivity(), "", "");
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        } catch (Exception e) {

        }

    }


    private void hideLoadingHUD() {
        try {

            // Skips the work when no dialog is held or the host is finishing. A detached fragment
            // makes getActivity null, and the catch absorbs the resulting exception. The field is
            // cleared only after a showing dialog is cancelled.
            if (loadingDialog != null && !getActivity().isFinishing()) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when a row opens CheckOrderDetailActivity. On return, the
        // current page of the current tab is reloaded whatever the result code.
        if (requestCode == 100) {
            if (checkOwn == 0) {
                checkOwnOrderAPI();
            } else if (checkOwn == 1) {
                checkTakeOrderAPI();
            } else if (checkOwn == 2) {
                adminGetAllRecordsAPI();
            }
        }
    }

    @Override
    public void takeDataForMainActivity2(String data) {

    }

    /**
     * Adapter over one page of rows. getView builds every row from the list passed to the
     * constructor and reads it by position.
     */
    public class MyAdapter extends BaseAdapter {
        List<CheckOrderObject.OrderDataObject> result;

        public MyAdapter (List<CheckOrderObject.OrderDataObject> array) {
            this.result = array;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list.
            if (result != null) {
                return result.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; row handlers read result by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused. Each row
            // therefore starts from the layout's defaults, which is why branches below only hide
            // or show views without resetting them.
            View view = getActivity().getLayoutInflater().inflate(R.layout.check_order_list_item, parent, false);

            TextView orderId,license, time, startPoint, endPoint, endPoint2, arriveTime, name, reOrder, cancelOrder, callClient, clientPhone, remark, orderStatus, addBlackListBtn, googleStartPointBtn, googleEndPointBtn, googleEndPoint2Btn, admin_order_processed_textivew;

            LinearLayout detailPageBtn, detailPageBtn2, admin_order_processed_layout, call, addBlackListBtn_layout;

            LinearLayout showAdminDialogBtn;

            ImageView arrowImageView;

            orderId = (TextView) view.findViewById(R.id.orderId);
            license = (TextView) view.findViewById(R.id.license);

            clientPhone = (TextView) view.findViewById(R.id.clientPhone);
            startPoint = (TextView) view.findViewById(R.id.startPoint);

            endPoint = (TextView) view.findViewById(R.id.endPoint);
            endPoint2 = (TextView) view.findViewById(R.id.endPoint2);
            arriveTime = (TextView) view.findViewById(R.id.arriveTime);
            remark = (TextView) view.findViewById(R.id.remark);
            orderStatus = (TextView) view.findViewById(R.id.orderStatus);
            time =(TextView) view.findViewById(R.id.time);
            callClient = (TextView) view.findViewById(R.id.callClient);
            name = (TextView) view.findViewById(R.id.name);
            call = (LinearLayout) view.findViewById(R.id.callDriver);
            reOrder = (TextView) view.findViewById(R.id.reOrder);
            cancelOrder = (TextView) view.findViewById(R.id.cancelOrder);
            detailPageBtn = (LinearLayout) view.findViewById(R.id.detailPageBtn);
            detailPageBtn2 = (LinearLayout) view.findViewById(R.id.detailPageBtn2);
            admin_order_processed_layout = (LinearLayout) view.findViewById(R.id.admin_order_processed_layout);
            admin_order_processed_textivew = (TextView) view.findViewById(R.id.admin_order_processed_textivew);

            addBlackListBtn_layout = (LinearLayout) view.findViewById(R.id.addBlackListBtn_layout);
            addBlackListBtn = (TextView) view.findViewById(R.id.addBlackListBtn);

            showAdminDialogBtn = (LinearLayout) view.findViewById(R.id.showAdminDialogBtn);
            googleStartPointBtn = (TextView) view.findViewById(R.id.googleStartPointBtn);
            googleEndPointBtn = (TextView) view.findViewById(R.id.googleEndPointBtn);
            googleEndPoint2Btn = (TextView) view.findViewById(R.id.googleEndPoint2Btn);
            arrowImageView = (ImageView) view.findViewById(R.id.arrowImageView);

            // New clients get a distinct icon in place of the taxi arrow.
            if (result.get(position).isNewClient()){
                arrowImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.new_client_icon));
            } else {
                arrowImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.taxi_arrow));
            }

            addBlackListBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setMessage(getActivity().getResources().getString(R.string.is_confirm_add_black_list))
                            .setPositiveButton(getActivity().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String target = "";
                                    // The target depends on the tab: the taken-order tab
                                    // blacklists the order's owner phone, and the other tabs
                                    // blacklist the phone of the driver who took it.
                                    if (checkOwn == 1) {
                                        target = result.get(position).getOwnerPhone();
                                    } else {
                                        target = result.get(position).getTakenByPhone();
                                    }
                                    mRequestAPIManager.driverBlacklistDriverAPI(target, new APIDataResponseStringInterface() {
                                        @Override
                                        public void onResponse(String result, String code) {
                                            // On success, the blacklist cached in UtilToolsManager
                                            // is reloaded from driverGetBlacklistByAPI. Inside
                                            // these callbacks the parameter result hides the
                                            // adapter's list.
                                            DialogManager.getInstance(getActivity(), false).showToast(getResources().getString(R.string.success));
                                            mRequestAPIManager.driverGetBlacklistByAPI(new APIDataResponseStringInterface() {
                                                @Override
                                                public void onResponse(String result, String code) {
                                                    List<BlackListModel.BlackListData> list = new Gson().fromJson(result, BlackListModel.class).getData();
                                                    mUtilToolsManager.setBlackListedByData(list);
                                                }

                                                @Override
                                                public void onErrorResponse(String result, String errorCode) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onErrorResponse(String result, String errorCode) {
                                            DialogManager.getInstance(getActivity(), false).showToast(result);
                                        }
                                    });
                                }

                            }).setNegativeButton(getActivity().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }
                            ).show();

                }
            });

            orderId.setText("#"+result.get(position).getoID());

            startPoint.setText(result.get(position).getStartPoint());

            googleStartPointBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each map button passes its address text to UtilToolsManager, which opens it
                    // in Google Maps.
                    mUtilToolsManager.directToGoogleMapWithAddress(result.get(position).getStartPoint());
                }
            });

            // With a second end point, the two rows swap: endPoint shows the second end point and
            // endPoint2 shows the main one. googleEndPointBtn is relabelled for the second
            // location and opens it, and googleEndPoint2Btn opens the main one, so each button
            // matches the text above it.
            if (result.get(position).getSecondEndPoint() != null && !result.get(position).getSecondEndPoint().equals("")) {
                endPoint.setText(result.get(position).getSecondEndPoint());
                endPoint2.setText(result.get(position).getEndPoint());

                googleEndPoint2Btn.setText(getActivity().getResources().getString(R.string.show_end_point_location));
                googleEndPointBtn.setText(getActivity().getResources().getString(R.string.show_end_point_two_location));

                googleEndPoint2Btn.setVisibility(View.VISIBLE);
                googleEndPointBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUtilToolsManager.directToGoogleMapWithAddress(result.get(position).getSecondEndPoint());
                    }
                });

                googleEndPoint2Btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUtilToolsManager.directToGoogleMapWithAddress(result.get(position).getEndPoint());
                    }
                });


            } else {
                // With a single destination, the second row and its map button are hidden.
                endPoint.setText(result.get(position).getEndPoint());
                endPoint2.setVisibility(View.GONE);
                googleEndPoint2Btn.setVisibility(View.GONE);

                googleEndPointBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUtilToolsManager.directToGoogleMapWithAddress(result.get(position).getEndPoint());
                    }
                });
            }

            clientPhone.setText(result.get(position).getClientPhone());

            // Both detail areas open CheckOrderDetailActivity with the order id as a string extra
            // and request code 100, which onActivityResult uses to reload the list.
            detailPageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String oID = "" + result.get(position).getoID();

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CheckOrderDetailActivity.class);
                    intent.putExtra("oID", oID);
                    startActivityForResult(intent, 100);
                }
            });

            detailPageBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String oID = "" + result.get(position).getoID();

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CheckOrderDetailActivity.class);
                    intent.putExtra("oID", oID);
                    startActivityForResult(intent, 100);
                }
            });

            // The admin phone-list button starts hidden. It is shown only for street-client orders
            // on the taken-order tab.
            showAdminDialogBtn.setVisibility(View.GONE);

            // On the taken-order tab the contact is the order's owner. For a street-client order,
            // the call area is hidden and the admin phone-list button is shown.
            if (checkOwn == 1) {
                if (result.get(position).isStreetClient()) {
                    call.setVisibility(View.GONE);
                    showAdminDialogBtn.setVisibility(View.VISIBLE);
                } else {
                    name.setText(result.get(position).getOwnerName());
                }
            } else if (checkOwn == 0|| checkOwn == 2) {
                // On the own and all-records tabs the contact is the driver who took the order.
                // With no taker name, the call area is hidden.
                if (result.get(position).getTakenByName() != null && !result.get(position).getTakenByName().equals("")) {
                    name.setText(result.get(position).getTakenByName());
                } else {
                    call.setVisibility(View.GONE);
                }
            }

            // The status code sets the status text and which of cancel and re-order appear: 0
            // finding driver, 1 expired, 2 taken, 3 handled, 4 cancelled. Any other code keeps the
            // layout defaults.
            if(result.get(position).getStatus() == 0) {
                orderStatus.setText(getActivity().getResources().getString(R.string.finding_driver));
                orderStatus.setTextColor(getActivity().getResources().getColor(R.color.greentea_green));
                reOrder.setVisibility(View.GONE);
                arriveTime.setVisibility(View.GONE);
                // Cancel is offered on an order still looking for a driver, except on the
                // all-records tab, where INVISIBLE keeps the button's space in the row.
                if (checkOwn!=2) {
                    cancelOrder.setVisibility(View.VISIBLE);
                } else {
                    cancelOrder.setVisibility(View.INVISIBLE);
                }
            } else if(result.get(position).getStatus() == 1) {
                orderStatus.setText(getActivity().getResources().getString(R.string.expire));
                orderStatus.setTextColor(getActivity().getResources().getColor(R.color.pink_red));
                cancelOrder.setVisibility(View.GONE);
                reOrder.setVisibility(View.VISIBLE);
                arriveTime.setVisibility(View.GONE);
                // On the all-records tab the re-order button is relabelled as modify.
                if (checkOwn == 2) {
                    reOrder.setText(getActivity().getResources().getString(R.string.modify));
                }
            }  else if(result.get(position).getStatus() == 2) {
                orderStatus.setText(getActivity().getResources().getString(R.string.already_taken));
                cancelOrder.setVisibility(View.GONE);

                try {
                    // arriveTime codes "0" to "3" each pick a matching text. Anything else hides
                    // the field, and so does a null arriveTime, whose equals call throws and lands
                    // in the catch.
                    if (result.get(position).getArriveTime().equals("0")) {
                        arriveTime.setText(getActivity().getResources().getString(R.string.check_order_status_0));
                    } else if (result.get(position).getArriveTime().equals("1")) {
                        arriveTime.setText(getActivity().getResources().getString(R.string.check_order_status_1));
                    } else if (result.get(position).getArriveTime().equals("2")) {
                        arriveTime.setText(getActivity().getResources().getString(R.string.check_order_status_2));
                    } else if (result.get(position).getArriveTime().equals("3")) {
                        arriveTime.setText(getActivity().getResources().getString(R.string.check_order_status_3));
                    } else {
                        arriveTime.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    arriveTime.setVisibility(View.GONE);
                }

                // A taken order can be re-sent from the own-order tab, admins get modify, and the
                // taken-order tab hides the button but keeps its space.
                if (checkOwn == 1) {
                    reOrder.setVisibility(View.INVISIBLE);
                } else if (checkOwn == 2) {
                    reOrder.setText(getActivity().getResources().getString(R.string.modify));
                    reOrder.setVisibility(View.VISIBLE);
                } else {
                    reOrder.setVisibility(View.VISIBLE);
                }
            }  else if(result.get(position).getStatus() == 3) {

                orderStatus.setText(getActivity().getResources().getString(R.string.already_handle));
                cancelOrder.setVisibility(View.GONE);

                try {
                    // Same arriveTime mapping as the taken status: codes "0" to "3" set a text,
                    // and other or missing values hide the field.
                    if (result.get(position).getArriveTime().equals("0")) {
                        arriveTime.setText(getActivity().getResources().getString(R.string.check_order_status_0));
                    } else if (result.get(position).getArriveTime().equals("1")) {
                        arriveTime.setText(getActivity().getResources().getString(R.string.check_order_status_1));
                    } else if (result.get(position).getArriveTime().equals("2")) {
                        arriveTime.setText(getActivity().getResources().getString(R.string.check_order_status_2));
                    } else if (result.get(position).getArriveTime().equals("3")) {
                        arriveTime.setText(getActivity().getResources().getString(R.string.check_order_status_3));
                    } else {
                        arriveTime.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    arriveTime.setVisibility(View.GONE);
                }
                // A handled order: admins get modify, the own-order tab can re-send, and the
                // taken-order tab hides the button but keeps its space.
                if (checkOwn == 2) {
                    reOrder.setText(getActivity().getResources().getString(R.string.modify));
                    reOrder.setVisibility(View.VISIBLE);
                } else if (checkOwn == 0) {
                    reOrder.setVisibility(View.VISIBLE);
                } else {
                    reOrder.setVisibility(View.INVISIBLE);
                }
            } else if(result.get(position).getStatus() == 4) {
                orderStatus.setText(getActivity().getResources().getString(R.string.already_cancel));
                orderStatus.setTextColor(getActivity().getResources().getColor(R.color.red));
                cancelOrder.setVisibility(View.GONE);
                // A cancelled order can be re-sent from any tab, and on the all-records tab the
                // label reads modify.
                reOrder.setVisibility(View.VISIBLE);

                if (checkOwn == 2) {
                    reOrder.setText(getActivity().getResources().getString(R.string.modify));
                }
            }

            // Tab-specific extras follow: the licence shown, whether blacklisting is offered, and,
            // on the all-records tab only, a processed banner for orders with a complaint.
            if (checkOwn == 1) {
                admin_order_processed_layout.setVisibility(View.GONE);
                license.setText(result.get(position).getOwnerLicense());
                // On the taken-order tab, a missing client phone or a street client hides the
                // blacklist option.
                if (result.get(position).getClientPhone() == null || result.get(position).getClientPhone().length() == 0 || result.get(position).isStreetClient()) {
                    addBlackListBtn_layout.setVisibility(View.GONE);
                }
                addBlackListBtn.setText(getActivity().getResources().getString(R.string.add_make_order_driver_to_black_list));

            } else if (checkOwn == 0|| checkOwn == 2) {
                if (checkOwn == 0) {
                    // On the own-order tab the option needs a taker phone to target.
                    if (result.get(position).getTakenByPhone() == null || result.get(position).getTakenByPhone().length() == 0) {
                        addBlackListBtn_layout.setVisibility(View.GONE);
                    }
                    admin_order_processed_layout.setVisibility(View.GONE);
                    addBlackListBtn.setText(getActivity().getResources().getString(R.string.add_driver_to_black_list));
                } else if (checkOwn == 2 && result.get(position).isHasComplaint()) {
                    addBlackListBtn_layout.setVisibility(View.GONE);
                    admin_order_processed_layout.setVisibility(View.VISIBLE);

                    admin_order_processed_textivew.setText(getActivity().getResources().getString(R.string.non_handle));
                    admin_order_processed_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.shadow_red));
                    reOrder.setText(getActivity().getResources().getString(R.string.modify));
                    reOrder.setVisibility(View.VISIBLE);
                    if (!result.get(position).isHasUnhandledComplaint()) {
                        orderStatus.setText(getActivity().getResources().getString(R.string.already_handle));
                    }
                }
                // The all-records tab never offers blacklisting, whether or not the order has a
                // complaint.
                if (checkOwn == 2) {
                    addBlackListBtn_layout.setVisibility(View.GONE);
                }
                license.setText(result.get(position).getTakenByLicense());
            }



            // The booking time and the current time use the same pattern. Formatting now and
            // parsing it back drops the milliseconds, so both dates compare at second precision.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date now = new Date(System.currentTimeMillis());
            Date timeNeededDate = null;
            String timeNeededStr = result.get(position).getTimeNeeded();
            String timeEdt = sdf.format(now);
            Date timeEdDate = null;

            try {
                timeEdDate = sdf.parse(timeEdt);
                // A null booking time leaves timeNeededDate null, so no booking text is added. A
                // parse failure is logged and has the same effect.
                if (timeNeededStr != null) {
                    timeNeededDate = sdf.parse(timeNeededStr);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(result.get(position).getOrderTime() != null) {
                // Shows the second space-separated part of the order time. If that part reads
                // "false", the field is blanked.
                time.setText(result.get(position).getOrderTime().split(" ")[1]);
                if (time.getText().toString().equals("false")) {
                    time.setText("");
                }
            }

            // The row summary starts from the option text for the flags and taxi category. Tips,
            // remarks, stop count and booking time are appended, then the fixed prefixes are
            // added.
            String options = mUtilToolsManager.provideOrderOptionMenu(result.get(position).getFlags(), result.get(position).getTaxiCategory());

            if (result.get(position).getTips() != 0) {
                options+= result.get(position).getTips();
            }

            if (result.get(position).getRemarks() != null && result.get(position).getRemarks().length() != 0) {
                options+= result.get(position).getRemarks();
            }

            // With no positive tip and a blank remark, the "additional" label text is removed from
            // the options.
            if ((result.get(position).getTips()<=0) && (result.get(position).getRemarks() == null || result.get(position).getRemarks().trim().length() == 0)) {
                options = options.replace("" + getActivity().getResources().getString(R.string.additional), "");
            }

            // A stop count other than 1 is spelled out. For 3 stops the text is the stop string,
            // "3", then the station string.
            if (result.get(position).getStops() != 1) {
                options += getActivity().getResources().getString(R.string.stop) + result.get(position).getStops() + getActivity().getResources().getString(R.string.station);
            }

            if (timeNeededDate != null) {
                // The booking text depends on time left. Under 60 seconds, which includes bookings
                // already past, shows the one-minute text. Under 60 minutes shows the minute
                // count, so 1500000 ms gives 25. Otherwise, the same calendar day shows today
                // HH:mm, the next day tomorrow HH:mm, and later days MM-dd HH:mm.
                long diffInMillies = timeNeededDate.getTime() - timeEdDate.getTime();
                long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMillies);
                long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMillies);
                // Calendar days in the device's time zone from now to the booking.
                long days = UtilToolsManager.calendarDaysBetween(timeEdDate, timeNeededDate);
                if (diffSeconds < 60) {
                    timeNeeded  = " " + getActivity().getResources().getString(R.string.booking_after_one_minutes);
                } else if (diffMinutes < 60){
                    timeNeeded = " " + getActivity().getResources().getString(R.string.booking) + " " + diffMinutes + getActivity().getResources().getString(R.string.after_minute);
                } else if (days == 0) {
                    String hour, minute;

                    // Hours and minutes are zero-padded by hand, so 9 and 5 give "09:05". The
                    // branch below repeats the same padding.
                    if (timeNeededDate.getHours() < 10) {
                        hour = "0" + timeNeededDate.getHours();
                    } else {
                        hour = "" + timeNeededDate.getHours();
                    }

                    if (timeNeededDate.getMinutes() < 10) {
                        minute = "0" + timeNeededDate.getMinutes();
                    } else {
                        minute = "" + timeNeededDate.getMinutes();
                    }

                    timeNeeded = " " + getActivity().getResources().getString(R.string.booking_today) + " " + hour + ":" + minute;
                } else {
                    String hour, minute;
                    if (timeNeededDate.getHours() < 10) {
                        hour = "0" + timeNeededDate.getHours();
                    } else {
                        hour = "" + timeNeededDate.getHours();
                    }

                    if (timeNeededDate.getMinutes() < 10) {
                        minute = "0" + timeNeededDate.getMinutes();
                    } else {
                        minute = "" + timeNeededDate.getMinutes();
                    }

                    timeNeeded = " " + (days == 1 ? getActivity().getResources().getString(R.string.booking_tomorrow) : getActivity().getResources().getString(R.string.booking) + " " + new SimpleDateFormat("MM-dd").format(timeNeededDate)) + " " + hour + ":" + minute;
                }
                options += timeNeeded;
            }

            // Prefixes go in front, so the last one added ends up first. A row that passes all
            // three checks reads: flag label, then app label, then payment label, then the
            // options. Payment methods 3 and 2 each have their own fixed label.
            if (result.get(position).getPaymentMethod() == 3) {
                options = "電付 " + options;
            } else if (result.get(position).getPaymentMethod() == 2) {
                options = "只限電付 " + options;

            }

            if (result.get(position).getAppIdentifier().equals("godTaxi")){
                options = "的神發出 " + options;
            }

            // Bit 0x100000 of flags adds its own fixed label in front.
            if ((result.get(position).getFlags() & 0x100000) != 0){
                options = "$5電召費 " + options;
            }

            remark.setText(options);

            // An empty click handler on the processed banner keeps taps on it from doing anything.
            admin_order_processed_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            callClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials straight away. It needs the CALL_PHONE permission, and
                    // without it startActivity throws a SecurityException.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + result.get(position).getClientPhone()));
                    startActivity(intent);
                }
            });
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = null;
                    // The number follows the same rule as the name shown: the owner on the
                    // taken-order tab, the taker on the other two.
                    if (checkOwn == 1) {
                        number = result.get(position).getOwnerPhone();
                    } else if (checkOwn == 0|| checkOwn == 2) {
                        number = result.get(position).getTakenByPhone();
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    startActivity(intent);
                }
            });

            showAdminDialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "royalTaxi" selects that admin phone list. Any other identifier falls back
                    // to the "godTaxi" list.
                    if (result.get(position).getAppIdentifier().equals("royalTaxi")){
                        mUtilToolsManager.showAdminPhoneListDialog(getActivity(), "royalTaxi");
                    } else {
                        mUtilToolsManager.showAdminPhoneListDialog(getActivity(), "godTaxi");

                    }
                }
            });


            reOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The badge reset is sent without waiting for its reply. The response is only
                    // logged, and errors are ignored.
                    mRequestAPIManager.resetReviveOrderBadge(result.get(position).getoID(), new APIDataResponseStringInterface() {
                        @Override
                        public void onResponse(String result, String code) {
                            Log.e("GG123", result);
                        }

                        @Override
                        public void onErrorResponse(String result, String errorCode) {

                        }
                    });
                    // Here result is the adapter's list again. The callback's result parameter
                    // above hid it only inside that callback. The order and current tab go to
                    // UtilToolsManager, then the activity switches to fragment 2.
                    mUtilToolsManager.setReActiveOrder(result.get(position), checkOwn);
                    activityCommunicatorForMainAct2.switchToTargetFragment(2);
                }
            });

            cancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel asks for confirmation first. The confirmed call reloads the current
                    // tab when it succeeds.
                    DialogManager.getInstance(context, false).showAlertDialogBuilderCustom(getResources().getString(R.string.confirm_cancel)+"?", getResources().getString(R.string.confirm_cancel), getResources().getString(R.string.no_change), new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            // The id is sent as a string. userCancelOrderAPI reloads the list when
                            // the cancel succeeds.
                            userCancelOrderAPI("" + result.get(position).getoID());

                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                }
            });

            return view;
        }
    }
}
