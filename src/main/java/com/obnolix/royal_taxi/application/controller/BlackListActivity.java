/*
 * Loads the driver's blacklist when the screen opens and shows it in a ListView. The request goes
 * through the shared RequestAPIManager, and a successful body is parsed with Gson into
 * BlackListModel. Its data list is stored in the blackList field, which the inner adapter reads
 * directly for count, items and rows. A failed request only shows a toast and leaves the current
 * rows. updateBlackListView is the single place where the list is replaced.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.view.BlackListActivityView;
import com.obnolix.royal_taxi.application.view.BlackListListView;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.model.BlackListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the drivers this driver has blacklisted. Each row is a BlackListListView, whose kick
 * button unblacklists the driver and hands the refreshed list back through updateBlackListView.
 */
public class BlackListActivity extends Activity {

    private BlackListActivityView mBlackListActivityView;
    /**
     * Starts empty, so getCount returns 0 and no rows show until the first response arrives.
     */
    private List<BlackListModel.BlackListData> blackList = new ArrayList<>();
    /**
     * The adapter keeps no copy of the data, so assigning a new blackList and notifying it is how
     * the rows update.
     */
    private BlackListAdapter mAdapter;

    // api
    private RequestAPIManager mRequestAPIManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view wrapper sets the content view itself.
        mBlackListActivityView = new BlackListActivityView(this);

        // Set before getBlackList runs, so mAdapter is never null when updateBlackListView calls
        // notifyDataSetChanged.
        mAdapter = new BlackListAdapter();
        mBlackListActivityView.getBlackListListView().setAdapter(mAdapter);
        mBlackListActivityView.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRequestAPIManager = RequestAPIManager.getInstance(this);
        getBlackList();
    }

    private void getBlackList() {
        mRequestAPIManager.driverGetBlacklistAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                // A body whose data is missing parses to a null list, which updateBlackListView
                // turns into an empty list.
                BlackListModel model = new Gson().fromJson(response, BlackListModel.class);
                updateBlackListView(model.getData());
            }

            @Override
            public void onErrorResponse(String error, String code) {
                // The rows already shown stay as they were.
                DialogManager.getInstance(BlackListActivity.this, false).showToast(error);
            }
        });
    }

    /**
     * Replaces the shown rows with dataList. A null list shows no rows.
     */
    public void updateBlackListView(List<BlackListModel.BlackListData> dataList) {
        blackList = dataList != null ? dataList : new ArrayList<BlackListModel.BlackListData>();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with getInstance(this) in onCreate.
        mRequestAPIManager.unregister(this);
    }

    private class BlackListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return blackList.size();
        }

        @Override
        public Object getItem(int position) {
            return blackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row object keeps its own entry for the kick action, so rows are not recycled.
            BlackListListView row = new BlackListListView(BlackListActivity.this, parent);
            // The row is filled with its entry first, then setupBlackListListViewItem returns the
            // View the list shows.
            row.configData(blackList.get(position));
            return row.setupBlackListListViewItem();
        }
    }
}
