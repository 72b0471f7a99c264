/*
 * Lists the members of one group, whose ID arrives as the "gID" intent extra, in two tabs: current
 * members, who can be kicked, and pending members, who can be accepted or rejected. A single click
 * listener handles back, tab switching and paging. It updates the fields pagingNumber and
 * isSelectCurrentMember before calling getGroupMemberAPI or getPendingGroupMemberAPI, which read
 * those fields to build the request. Each successful response is parsed with Gson and shown
 * through a newly built adapter on the same ListView. Kick and approve requests report with a
 * toast and then reload the tab they came from.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.model.GroupDetailObject;
import com.obnolix.royal_taxi.model.GroupPendingMemberObject;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupMamberActivity extends Activity{

    private ListView groupMemberListView;
    private MyAdapter groupMemberListAdapter;
    private PendingMemberAdapter groupPendingMemberListAdapter;
    /**
     * Which tab is showing; the paging buttons use it to repeat the matching request. Starts true
     * because onCreate loads current members first.
     */
    private boolean isSelectCurrentMember = true;
    // api
    private RequestAPIManager mRequestAPIManager;
    private Button memberPageLeftBtn;
    private Button memberPageRightBtn;
    private Button memberPageCenterBtn;
    /**
     * Group ID from the intent, read at the end of onCreate and reused by every request, including
     * kick and approve.
     */
    private String gID;
    private LinearLayout currentMemberBtn;
    private LinearLayout waitingApproveBtn;
    private TextView backBtn;
    private TextView currentMemberBtnLine;
    private TextView waitingApproveBtnLine;

    /**
     * Zero-based page index shown one-based on the center button, so page 0 displays "1". Reset to
     * 0 on each tab switch, decremented only while above 0, and incremented with no upper limit.
     */
    private int pagingNumber = 0;

    private View.OnClickListener onClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_list);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 让APP常亮
        groupMemberListView = (ListView)findViewById(R.id.groupMemberListView);
        memberPageLeftBtn = (Button)findViewById(R.id.group_member_left_btn );
        memberPageRightBtn = (Button)findViewById(R.id.group_member_right_btn);
        memberPageCenterBtn = (Button)findViewById(R.id.group_member_paging_button);

        currentMemberBtn = (LinearLayout)findViewById(R.id.currentMemberBtn);
        waitingApproveBtn = (LinearLayout)findViewById(R.id.waitingApproveBtn);
        backBtn = (TextView)findViewById(R.id.backBtn);
        currentMemberBtnLine = (TextView)findViewById(R.id.currentMemberBtnLine);
        waitingApproveBtnLine = (TextView)findViewById(R.id.waitingApproveBtnLine);

        // event
        mRequestAPIManager = RequestAPIManager.getInstance(this);
        // The + operators bind left to right, so 0 + 1 is added first and only then turned into
        // the string "1".
        memberPageCenterBtn.setText(pagingNumber+ 1 + "");
        // One listener serves all five controls, told apart by comparing the clicked view with the
        // fields; each branch returns, so at most one runs per click.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back
                if (v == backBtn) {
                    finish();
                    return ;
                }
                // current member
                if (v == currentMemberBtn) {
                    // The page is reset and the flag set before the request because
                    // getGroupMemberAPI reads pagingNumber at call time; the underline colors then
                    // mark the active tab.
                    pagingNumber = 0;
                    memberPageCenterBtn.setText(pagingNumber + 1 + "");
                    isSelectCurrentMember = true;
                    getGroupMemberAPI(gID);
                    currentMemberBtnLine.setBackgroundColor(getResources().getColor(R.color.deep_blue));
                    waitingApproveBtnLine.setBackgroundColor(getResources().getColor(R.color.black));
                    return ;
                }
                // waiting for approve
                if (v == waitingApproveBtn) {
                    pagingNumber = 0;
                    memberPageCenterBtn.setText(pagingNumber + 1 + "");
                    isSelectCurrentMember = false;
                    getPendingGroupMemberAPI(gID);
                    currentMemberBtnLine.setBackgroundColor(getResources().getColor(R.color.black));
                    waitingApproveBtnLine.setBackgroundColor(getResources().getColor(R.color.deep_blue));
                    return ;
                }
                // paging
                if (v == memberPageLeftBtn) {
                    // Stops at the first page so pagingNumber never goes negative.
                    if (pagingNumber <= 0)
                        return ;

                    pagingNumber--;
                    memberPageCenterBtn.setText(pagingNumber + 1 + "");
                    if (isSelectCurrentMember)
                        getGroupMemberAPI(gID);
                    else
                        getPendingGroupMemberAPI(gID);
                    return ;
                }
                // paging
                if (v == memberPageRightBtn) {
                    // No upper bound is checked here; the next page is requested whatever the
                    // previous response held.
                    pagingNumber++;
                    memberPageCenterBtn.setText(pagingNumber+ 1 + "");
                    if (isSelectCurrentMember)
                        getGroupMemberAPI(gID);
                    else
                        getPendingGroupMemberAPI(gID);
                    return ;
                }
            }
        };

        backBtn.setOnClickListener(onClickListener);
        currentMemberBtn.setOnClickListener(onClickListener);
        waitingApproveBtn.setOnClickListener(onClickListener);
        memberPageLeftBtn.setOnClickListener(onClickListener);
        memberPageRightBtn.setOnClickListener(onClickListener);

        // default is search current member list
        gID = getIntent().getStringExtra("gID");
        getGroupMemberAPI(gID);
    }

    /**
     * Replaces the list's adapter with a new one wrapping the given list; the previous adapter is
     * dropped, not updated.
     */
    private void setMemberList (ListView listView, List<GroupDetailObject.DataObject.MemberList> memberList) {
        groupMemberListAdapter = new MyAdapter(memberList);
        listView.setAdapter(groupMemberListAdapter);
    }

    private void setPendingMemberList (ListView listView, List<GroupPendingMemberObject.MemberList> memberList) {
        groupPendingMemberListAdapter = new PendingMemberAdapter(memberList);
        listView.setAdapter(groupPendingMemberListAdapter);
    }

    /**
     * Adapter for current members; each row shows name, plate, phone and photo, and offers only a
     * kick button.
     */
    public class MyAdapter extends BaseAdapter {
        List<GroupDetailObject.DataObject.MemberList> result;
        public MyAdapter( List<GroupDetailObject.DataObject.MemberList>  rs){
            this.result = rs;
        }
        @Override
        public int getCount() {
            // Calls size() on the list as given, so a null member list from the response throws
            // here.
            return result.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable ID is provided; rows and their buttons work from position
            // alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is never reused.
            View v = getLayoutInflater().inflate(R.layout.activity_group_detail_list_item, parent, false);
            TextView name = (TextView) v.findViewById(R.id.memberName);
            TextView carLic = (TextView) v.findViewById(R.id.memberCarNum);
            TextView acceptBtn = (TextView)v.findViewById(R.id.acceptBtn);
            TextView kickBtn = (TextView)v.findViewById(R.id.kickBtn);
            // set data
            name.setText(result.get(position).getFirstName());
            carLic.setText(result.get(position).getLicensePlate());
            // load image
            try {
                // An empty picture string leaves the photo view as inflated. A null one throws on
                // length() and is caught below, with the same result.
                if (result.get(position).getProPic().length() != 0)
                    Picasso.with(GroupMamberActivity.this)
                            .load(result.get(position).getProPic())
                            .resize(250, 250).centerCrop()
                            .into((ImageView) v.findViewById(R.id.memberPhoto));
            }catch (Exception e){
                // image not exist
            }

            // set disappear
            acceptBtn.setVisibility(View.GONE);
            // Captures the row position; the click turns this member's phone value into a String
            // and sends it as the user ID to kickUserAPI.
            final View.OnClickListener kickBtnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kickUserAPI(result.get(position).getPhone() +"");
                    return ;
                }
            };
            kickBtn.setVisibility(View.VISIBLE);
            kickBtn.setOnClickListener(kickBtnClickListener);
            // Both adapters share the row layout, so the kick label is set here and the accept
            // button is hidden above.
            kickBtn.setText("踢走");

            TextView phoneNumber = (TextView)v.findViewById(R.id.phoneNumber);
            // show phoneNumber
            phoneNumber.setText(result.get(position).getPhone());
            return v;
        }
    }

    /**
     * Adapter for pending members. It uses the same row layout with both buttons shown and sets no
     * phone text.
     */
    public class PendingMemberAdapter extends BaseAdapter {
        List<GroupPendingMemberObject.MemberList> result;
        public PendingMemberAdapter( List<GroupPendingMemberObject.MemberList>  rs){
            this.result = rs;
        }
        @Override
        public int getCount() {
            return result.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.activity_group_detail_list_item, parent, false);
            TextView name = (TextView) v.findViewById(R.id.memberName);
            TextView carLic = (TextView) v.findViewById(R.id.memberCarNum);
            TextView acceptBtn = (TextView)v.findViewById(R.id.acceptBtn);
            TextView kickBtn = (TextView)v.findViewById(R.id.kickBtn);
            // set data
            name.setText(result.get(position).getFirstName());
            carLic.setText(result.get(position).getLicensePlate());
            // load image
            try {
                if (result.get(position).getProPic().length() != 0)
                    Picasso.with(GroupMamberActivity.this)
                            .load(result.get(position).getProPic())
                            .resize(250, 250).centerCrop()
                            .into((ImageView) v.findViewById(R.id.memberPhoto));
            }catch (Exception e){
                // image not exist
            }

            // show both buttons
            kickBtn.setVisibility(View.VISIBLE);
            acceptBtn.setVisibility(View.VISIBLE);
            // In this tab the kick button calls approveUserAPI, not kickUserAPI, so both buttons
            // go through the same request and differ only in the type value.
            final View.OnClickListener kickBtnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    approveUserAPI(result.get(position).getPhone() +"", "0");
                }
            };
            final View.OnClickListener acceptBtnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    approveUserAPI(result.get(position).getPhone() +"" , "1");
                }
            };

            acceptBtn.setOnClickListener(acceptBtnClickListener);
            kickBtn.setOnClickListener(kickBtnClickListener);
            return v;
        }
    }

    // api
    private void getGroupMemberAPI (String gid) {
        // Builds the number sent with page size 10 by appending a "0" digit to the page index,
        // which is the index times ten: page 3 gives "30", parsed to 30. Page 0 would give "00",
        // which is replaced by "0"; both parse to 0.
        String cPagingNumber = pagingNumber+ "0";
        if (pagingNumber  == 0){
            cPagingNumber = "0";
        }

        // Each response replaces the list's adapter, so if two requests overlap, the one answered
        // last decides what is shown.
        mRequestAPIManager.getGroupAPIRequest(gid, Integer.parseInt(cPagingNumber), 10, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {

                // update view
                GroupDetailObject groupDetailObject = new Gson().fromJson(result, GroupDetailObject.class);

                // set member list
                setMemberList(groupMemberListView, groupDetailObject.getData().getMemberList());
                // Called on the adapter just installed by setMemberList.
                groupMemberListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(String errorString, String code) {
                // code must be a numeric string, or Integer.parseInt throws
                // NumberFormatException. Type 827 shows the message; on OK it opens the store
                // listing for this package, then ends the whole process with System.exit.
                if(Integer.parseInt(code) == 827){

                    DialogManager.getInstance(GroupMamberActivity.this, false).showOneButtonAlertDialogBuilder(errorString, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                            startActivity(goMarket);
                            System.exit(0);
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                }
                // 401   進入登入畫面
                else if(Integer.parseInt(code) == 401)
                {
                    // The flags clear the existing task, so once LoginActivity opens, this screen
                    // and those under it are gone.
                    DialogManager.getInstance(GroupMamberActivity.this, false).showOneButtonAlertDialogBuilder(errorString, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {

                            Intent myIntent = new Intent();
                            myIntent.setClass(GroupMamberActivity.this, LoginActivity.class);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(myIntent);                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                }else{
                    // Any other numeric code only shows the message as a toast; the list keeps its
                    // last contents.
                    DialogManager.getInstance(GroupMamberActivity.this,false).
                            showToast(
                                    errorString
                            );
                }
            }
        });
    }

    private void getPendingGroupMemberAPI (String gID) {
        // Same offset rule as getGroupMemberAPI: the page index times ten, made by appending a
        // digit.
        String cPagingNumber = pagingNumber+ "0";
        if (pagingNumber  == 0){
            cPagingNumber = "0";
        }
        // The parsed object's getData() is used directly as the member list, whereas the
        // current-member response nests it under getData().getMemberList().
        mRequestAPIManager.getPendingGroupMemberAPIRequest(gID, Integer.parseInt(cPagingNumber), 10, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {

                // update view
                GroupPendingMemberObject groupPendingMemberObject = new Gson().fromJson(result, GroupPendingMemberObject.class);

                // set member list
                setPendingMemberList(groupMemberListView, groupPendingMemberObject.getData());
                groupPendingMemberListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(String errorString, String code) {
                // Errors here only show a toast: there is no 827 or 401 handling, and code is not
                // parsed.
                DialogManager.getInstance(GroupMamberActivity.this,false).
                        showToast(
                                errorString
                        );
            }
        });
    }

    /**
     * Type "1" accepts and "0" rejects, as sent by PendingMemberAdapter. On success it shows a
     * toast and requests the pending list, where the request was answered, at the current page
     * index.
     */
    private void approveUserAPI (String uID, String type) {
        mRequestAPIManager.approveUserAPIRequest(gID, uID, type, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {
                // update view
                DialogManager.getInstance(GroupMamberActivity.this,false).
                        showToast(getResources().getString(R.string.success));
                getPendingGroupMemberAPI(gID);
            }

            @Override
            public void onErrorResponse(String errorString, String code) {
                // The toast uses the base context rather than the activity used on the success
                // path.
                DialogManager.getInstance(getBaseContext(), false).
                        showToast(
                                errorString
                        );
            }
        });
    }

    /**
     * Removes a current member using the phone-derived ID from MyAdapter; on success it toasts and
     * reloads the current-member list at the same page index.
     */
    private void kickUserAPI (String uID) {
        mRequestAPIManager.kickUserAPIRequest(gID, uID, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {
                // update view
                DialogManager.getInstance(GroupMamberActivity.this,false).
                        showToast(getResources().getString(R.string.success));
                getGroupMemberAPI(gID);
            }

            @Override
            public void onErrorResponse(String errorString, String code) {
                // As in approveUserAPI, the error toast uses the base context.
                DialogManager.getInstance(getBaseContext(), false).
                        showToast(
                                errorString
                        );
            }
        });
    }

    @Override
    public void  onDestroy(){
        super.onDestroy();
        // Detaches this activity from the manager obtained with getInstance(this) in onCreate,
        // after the framework's own teardown.
        mRequestAPIManager.unregister(this);
    }
}
