/*
 * Builds one row of the black list and handles removing that driver from it. The row is inflated
 * in the constructor, filled by setupBlackListListViewItem from the entry stored by configData, so
 * configData must be called first. Tapping the kick button opens a confirm dialog. On confirm,
 * RequestAPIManager removes the entry's phone from the black list, and on success it fires two
 * refresh requests: one result is stored through UtilToolsManager, the other goes to the hosting
 * BlackListActivity to redraw the list.
 */
package com.obnolix.royal_taxi.application.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.controller.BlackListActivity;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.BlackListModel;
import com.obnolix.royal_taxi.model.UploadErrorResponseObject;

import java.util.List;

public class BlackListListView {

    private BlackListActivity mActivity;

    private Context mContext;

    private View blackListViewRow;
    private TextView blackListNameTextView;

    private TextView blackListKickBtn;

    private BlackListModel.BlackListData data;

    /**
     * The context must be a BlackListActivity, because the cast at the end of the constructor
     * throws ClassCastException otherwise.
     */
    public BlackListListView(Context context, ViewGroup parent) {
        mContext = context;

        // attachToRoot is false so the row gets the parent's layout params but is not added to it;
        // the caller places the returned view.
        blackListViewRow = LayoutInflater.from(mContext).inflate(R.layout.black_list_list_view_item, parent, false);

        blackListNameTextView = (TextView) blackListViewRow.findViewById(R.id.black_list_name_text_view);
        blackListKickBtn = (TextView) blackListViewRow.findViewById(R.id.black_list_kick_btn);

        mActivity = (BlackListActivity) mContext;
    }

    /**
     * Only stores the entry; nothing is shown until setupBlackListListViewItem runs.
     */
    public void configData(BlackListModel.BlackListData data) {
        this.data = data;
    }

    /**
     * The listener acts only when the clicked view is this row's kick button, so it does nothing
     * if attached to any other view.
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == blackListKickBtn) {
                new AlertDialog.Builder(mContext)
                        .setMessage(mContext.getResources().getString(R.string.is_confirm_unblack_list))
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The phone is read from the data field when confirm is tapped, so
                                // it belongs to whichever entry configData stored last.
                                RequestAPIManager.getInstance(mContext).driverUnBlacklistDriverAPI(data.getPhone(), new APIDataResponseStringInterface() {
                                    @Override
                                    public void onResponse(String response, String code) {
                                        DialogManager.getInstance(mContext, false).showToast(mContext.getResources().getString(R.string.success));

                                        // This request and the one below are sent back to back
                                        // with no ordering between their replies, and both error
                                        // handlers do nothing, so a failed refresh leaves the
                                        // stored list or the screen as it was.
                                        RequestAPIManager.getInstance(mContext).driverGetBlacklistByAPI(new APIDataResponseStringInterface() {
                                            @Override
                                            public void onResponse(String response, String code) {

                                                Gson gson = new Gson();
                                                // The reply must be JSON that maps to
                                                // BlackListModel; the data list taken from it
                                                // replaces what UtilToolsManager holds.
                                                BlackListModel model = gson.fromJson(response, BlackListModel.class);

                                                List<BlackListModel.BlackListData> dataList = model.getData();

                                                UtilToolsManager.getInstance(mContext).setBlackListedByData(dataList);
                                            }

                                            @Override
                                            public void onErrorResponse(String response, String code) {

                                            }
                                        });

                                        RequestAPIManager.getInstance(mContext).driverGetBlacklistAPI(new APIDataResponseStringInterface() {
                                            @Override
                                            public void onResponse(String response, String code) {
                                                Gson gson = new Gson();
                                                BlackListModel model = gson.fromJson(response, BlackListModel.class);

                                                List<BlackListModel.BlackListData> dataList = model.getData();
                                                // Handing the fresh server list to the activity
                                                // makes the removed driver disappear from the
                                                // screen.
                                                mActivity.updateBlackListView(dataList);
                                            }

                                            @Override
                                            public void onErrorResponse(String response, String code) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void onErrorResponse(String response, String code) {

                                        // A JSON error body is parsed so its msg field becomes the
                                        // toast; any other body is shown as raw text.
                                        if(UtilToolsManager.getInstance(mContext).isJSONValid(response)) {
                                            Gson gson = new Gson();
                                            UploadErrorResponseObject errorResponseObject = gson.fromJson(response, UploadErrorResponseObject.class);

                                            DialogManager.getInstance(mContext, false).showToast(errorResponseObject.getMsg());
                                        } else
                                            DialogManager.getInstance(mContext, false).showToast(response);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            }
        }
    };

    /**
     * Shows the driver name with the phone in brackets, e.g. name "Chan" and phone "91234567" give
     * "Chan(91234567)". Each call reuses and returns the same row view.
     */
    public View setupBlackListListViewItem() {

        blackListNameTextView.setText(data.getDriverName() + "(" + data.getPhone() + ")");

        blackListKickBtn.setOnClickListener(buttonOnClickListener);

        return blackListViewRow;
    }
}
