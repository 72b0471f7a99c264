/*
 * Shows one group's name, description, member count, owner and picture, and lets the user edit,
 * join or quit the group, cancel a pending application, or make it the default group. The screen
 * is first filled from intent extras by setGroup on every resume, and for group types 0 and 1 a
 * server fetch through getGroupAPI then overwrites those values and loads the group's order flow.
 * One shared click listener routes every button tap to a RequestAPIManager call. Each call shows
 * the loading dialog first, and its callbacks hide the dialog before updating views, toasting or
 * finishing. The default group is kept locally under "myMainGroupID" in the "GroupData"
 * preferences and changes only after the server confirms.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.obnolix.royal_taxi.model.GroupDetailObject;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends Activity{

    private TextView backBtn;
    private TextView quitGroupBtn;
    private TextView groupname1, groupname2;
    private TextView groupMember;
    private TextView groupDetail;
    private ImageView groupPhoto;
    private TextView groupOwner;
    private TextView joinGroupBtn;
    private TextView setupGroupBtn, showMemberListBtn, editBtn;
    private LinearLayout groupMemberLayout;
    /**
     * Set from the "groupType" extra in setGroup, defaulting to 0. It decides which buttons are
     * shown and what the setup button does when tapped.
     */
    private int groupType;

    private String gID;
    private View.OnClickListener listener;

    // Connection
    private ProgressDialog loadingDialog;
    private RequestAPIManager mRequestAPIManager;

    /**
     * Null until getGroupAPI succeeds, so it stays null for group types 2, 3 and 4, which never
     * fetch.
     */
    private List<GroupDetailObject.DataObject.GroupOrderFlow> groupOrderFlow;
    /**
     * Read once in onCreate. A value of 0 hides the setup button at the end of setGroup, after the
     * group-type branches have run.
     */
    private int isMyGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        // Keeps the display from sleeping while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        gID = intent.getStringExtra("gID");
        // A missing extra counts as 1, so the setup button is only hidden when the caller passes 0
        // explicitly.
        isMyGroup = intent.getIntExtra("isMyGroup",1);

        // Assign  resource
        backBtn = (TextView) findViewById(R.id.backBtn);
        editBtn = (TextView)findViewById(R.id.editBtn);
        quitGroupBtn = (TextView) findViewById(R.id.quitGroupBtn);
        joinGroupBtn = (TextView)findViewById(R.id.applyGroupBtn);
        groupname1 = (TextView) findViewById(R.id.groupName1);
        groupname2 = (TextView) findViewById(R.id.groupName2);
        groupMember = (TextView) findViewById(R.id.groupMember);
        groupDetail = (TextView) findViewById(R.id.groupDetail);
        groupPhoto = (ImageView) findViewById(R.id.groupPhoto);
        groupOwner = (TextView)findViewById(R.id.groupOwner);
        setupGroupBtn = (TextView)findViewById(R.id.setupGroupBtn);
        showMemberListBtn = (TextView)findViewById(R.id.showMemberListBtn);
        groupMemberLayout = (LinearLayout)findViewById(R.id.group_member_layout);

        // Register receiver
        mRequestAPIManager = RequestAPIManager.getInstance(this);

        final SharedPreferences groupPrefs = getSharedPreferences("GroupData", Context.MODE_PRIVATE);
        String mainGroupId = groupPrefs.getString("myMainGroupID","");
        // The stored value is "" when nothing was saved, "nothing" after a removal, or a group ID.
        // For example, with a stored "7" and gID "9" the button reads "set as default", and with
        // gID "7" it reads "remove default". For group type 3, setGroup replaces this label on
        // resume.
        if(mainGroupId == null || mainGroupId.length() == 0 || mainGroupId.equals("nothing") || !(mainGroupId.equals(gID))){
            setupGroupBtn.setText(getResources().getString(R.string.set_as_default_group));
        }else{
            setupGroupBtn.setText(getResources().getString(R.string.remove_default_group));
        }


        // One listener serves all six buttons and branches on which view was tapped. Each branch
        // reads the fields as they stand at tap time.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == backBtn){
                    finish();
                }else if(view == editBtn){
                    Intent intent = new Intent();
                    intent.setClass(GroupDetailActivity.this,GroupDetailEditActivity.class);
                    intent.putExtra("groupType",1); // group mean mygroup, group detail mean else
                    intent.putExtra("groupName",groupname1.getText().toString());
                    intent.putExtra("groupDetail",groupDetail.getText().toString());
                    intent.putExtra("gID",gID);

                    List<String> strlist = new ArrayList<String>();

                    // groupOrderFlow is only assigned when getGroupAPI succeeds; until then the tap
                    // does nothing. Each group ID in the flow is passed as a string.
                    if(groupOrderFlow == null) return;
                    for(int i = 0 ; i < groupOrderFlow.size() ; i++){
                        // Concatenating with an empty string turns each flow entry's group ID into
                        // text. An ID of 12, for example, becomes "12".
                        String orderStr = ""+ groupOrderFlow.get(i).getgID();
                        strlist.add(orderStr);
                    }

                    // The cast selects the Serializable overload of putExtra, which ArrayList
                    // satisfies.
                    intent.putExtra("groupFlowJsonArray",(Serializable) strlist);

                    // The picture is passed only if the ImageView currently holds a
                    // BitmapDrawable. A null or different drawable throws, which is swallowed, and
                    // the editor then opens without a picture.
                    try{
                        BitmapDrawable b = (BitmapDrawable) groupPhoto.getDrawable();
                        Bitmap bitmap = b.getBitmap();

                        intent.putExtra("groupPic", bitmap);
                    }catch (Exception e){

                    }


                    // Request code 1 is matched in onActivityResult, which re-fetches the group
                    // when the editor returns RESULT_OK.
                    startActivityForResult(intent,1);
                }else if(view == quitGroupBtn){
                    // Leaving the group needs confirmation. Only the positive button calls
                    // quitGroupAPI, and cancel just dismisses the dialog.
                    new AlertDialog.Builder(GroupDetailActivity.this)
                            .setMessage(getBaseContext().getResources().getString(R.string.confirm_leave_group))
                            .setPositiveButton(getBaseContext().getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    quitGroupAPI(gID);
                                }
                            })
                            .setNegativeButton(getBaseContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();


                }else if(view == joinGroupBtn){
                    joinGroupAPI(gID);
                }else if(view == setupGroupBtn){
                    // The preference is read again at tap time because an earlier tap may have
                    // changed it since onCreate.
                    final SharedPreferences groupPrefs = getSharedPreferences("GroupData", Context.MODE_PRIVATE);
                    String mainGroupId = groupPrefs.getString("myMainGroupID","");

                    // This is checked before the default-group state because setGroup relabels
                    // this button as "cancel group apply" for type 3. A successful cancel closes
                    // the screen.
                    if(groupType == 3){ // waiting for admin approve
                        showLoadingMask();

                        mRequestAPIManager.cancelGroupApplyAPI(gID, new APIDataResponseStringInterface() {
                            @Override
                            public void onResponse(String response, String code) {
                                hideLoadingHUD();
                                DialogManager.getInstance(GroupDetailActivity.this,false).showToast(getResources().getString(R.string.success));

                                finish();
                            }

                            @Override
                            public void onErrorResponse(String message, String code) {
                                hideLoadingHUD();
                                DialogManager.getInstance(GroupDetailActivity.this,false).showToast(message);
                            }
                        });
                    }else if(mainGroupId == null || mainGroupId.length() == 0 || mainGroupId.equals("nothing") || !(mainGroupId.equals(gID))){
                        // This branch is not the current default, so it asks the server to make
                        // this group the default. Only on success is gID written locally and the
                        // label flipped to "remove".
                        showLoadingMask();

                        mRequestAPIManager.setDefaultGroupApplyAPI(gID, new APIDataResponseStringInterface() {
                            @Override
                            public void onResponse(String response, String code) {
                                hideLoadingHUD();
                                SharedPreferences.Editor groupEditor = groupPrefs.edit();
                                groupEditor.putString("myMainGroupID", gID);
                                // commit writes synchronously, so the new default is already
                                // stored when the label changes.
                                groupEditor.commit();

                                setupGroupBtn.setText(getResources().getString(R.string.remove_default_group));

                                DialogManager.getInstance(GroupDetailActivity.this,false).showToast("預設群組設定成功");
                            }

                            @Override
                            public void onErrorResponse(String message, String code) {
                                hideLoadingHUD();
                                DialogManager.getInstance(GroupDetailActivity.this,false).showToast(message);
                            }
                        });
                    }else{ // exist main group
                        // This group is the stored default. After the server removes it, the
                        // marker "nothing" is stored, which the checks above treat the same as no
                        // default.
                        showLoadingMask();

                        mRequestAPIManager.removeDefaultGroupApplyAPI(new APIDataResponseStringInterface() {
                            @Override
                            public void onResponse(String response, String code) {
                                hideLoadingHUD();
                                SharedPreferences.Editor groupEditor = groupPrefs.edit();
                                groupEditor.putString("myMainGroupID", "nothing");
                                groupEditor.commit();

                                setupGroupBtn.setText(getResources().getString(R.string.set_as_default_group));

                                DialogManager.getInstance(GroupDetailActivity.this,false).showToast("預設群組移除成功");
                            }

                            @Override
                            public void onErrorResponse(String message, String code) {
                                hideLoadingHUD();
                                DialogManager.getInstance(GroupDetailActivity.this,false).showToast(message);
                            }
                        });


                    }
                }else if(view == showMemberListBtn){
                    goToGroupMemberActivity();
                }

            }
        };

        // All six buttons must be registered here, or their branches in the listener never run.
        backBtn.setOnClickListener(listener);
        editBtn.setOnClickListener(listener);
        quitGroupBtn.setOnClickListener(listener);
        joinGroupBtn.setOnClickListener(listener);
        setupGroupBtn.setOnClickListener(listener);
        showMemberListBtn.setOnClickListener(listener);
    }



    /**
     * setGroup runs on every resume, not only once, so returning from another screen rebuilds the
     * button states and, for types 0 and 1, fetches the group again.
     */
    @Override
    public void onResume() {
        super.onResume();

        setGroup();

    }

    /**
     * This runs before onResume, so an edit that returns RESULT_OK triggers a fetch here and
     * setGroup triggers another for types 0 and 1. showLoadingMask's null check keeps them to a
     * single dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                // refresh UI from server , because after edit we must refresh groupname etc .
                getGroupAPI(gID);
            }
        }
    }

    /**
     * Applies the visibility rules for the group type, then fills the text and picture from intent
     * extras. Types 0 and 1 also start a server fetch, and that response later overwrites these
     * intent values. Types 2 to 4 keep only the intent data.
     */
    public void setGroup(){

        Intent intent = getIntent();
        groupType  = intent.getIntExtra("groupType", 0);

        if(groupType == 0){ // else
            joinGroupBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            getGroupAPI(gID); // make sure update UI after click in grouplist
        }else if(groupType == 1){ // my
            quitGroupBtn.setVisibility(View.GONE);
            joinGroupBtn.setVisibility(View.GONE);
            showMemberListBtn.setVisibility(View.VISIBLE);
            getGroupAPI(gID); // make sure update UI after click in grouplist
        }else if(groupType == 2){
            quitGroupBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            groupMemberLayout.setVisibility(View.GONE);
            setupGroupBtn.setVisibility(View.GONE);
        }else if(groupType == 3){ // waiting for admin approve
            quitGroupBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            joinGroupBtn.setEnabled(false);
            joinGroupBtn.setText(getResources().getString(R.string.waiting_for_approve));

            setupGroupBtn.setVisibility(View.VISIBLE);
            setupGroupBtn.setText(getResources().getString(R.string.cancel_group_apply));

            groupMemberLayout.setVisibility(View.GONE);

        }else if(groupType == 4){ // waiting for admin approve but cannot cancel
            quitGroupBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            joinGroupBtn.setEnabled(false);
            joinGroupBtn.setText(getResources().getString(R.string.group_waiting_for_admin_approve));

            setupGroupBtn.setVisibility(View.GONE);

            groupMemberLayout.setVisibility(View.GONE);

        }

        groupOwner.setText(getIntent().getStringExtra("getOwnerName"));
        groupname1.setText(getIntent().getStringExtra("groupName"));
        groupname2.setText(getIntent().getStringExtra("groupName"));
        groupMember.setText(getIntent().getStringExtra("groupMember"));
        groupDetail.setText(getIntent().getStringExtra("groupDetail"));
        // groupPhoto
        try{
            // Picasso fetches the image asynchronously and center-crops it to 250 by 250 pixels.
            // The catch covers exceptions thrown while the request is built, such as a missing
            // extra.
            String groupPicStr = getIntent().getStringExtra("groupPic");
            int width = 250;
            int high = 250;
            Picasso.with(this).load(groupPicStr).resize(width, high).centerCrop().into((ImageView)findViewById(R.id.groupPhoto));
        }catch (Exception e){

        }


        // This runs last, so it overrides the VISIBLE setting that type 3 gave the setup button.
        if(isMyGroup == 0){

            setupGroupBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Called only from getGroupAPI's success path. It replaces the intent-provided name,
     * description, member count and picture with server data, but leaves the owner name unchanged.
     */
    private void updateUIGroupInfo(GroupDetailObject obj){
        // The count is turned into a string first because TextView.setText(int) would treat an int
        // as a string resource ID.
        groupMember.setText(""+obj.getData().getMemberCount());
        groupname1.setText(obj.getData().getGroupName());
        groupname2.setText(obj.getData().getGroupName());
        groupDetail.setText(obj.getData().getGroupDesc());

        // groupPhoto
        try{
            String groupPicStr = obj.getData().getGroupPic();
            int width = 250;
            int high = 250;
            Picasso.with(this).load(groupPicStr).resize(width, high).centerCrop().into((ImageView)findViewById(R.id.groupPhoto));
        }catch (Exception e){

        }

    }

    // * Networking API *

    private void getGroupAPI(String gid){

        // Fetches the group and, on success, parses the JSON response with Gson into
        // GroupDetailObject. It refreshes the views first and then stores the order flow that the
        // edit button needs.
        showLoadingMask();
        mRequestAPIManager.getGroupAPIRequest(gid, 0, 1, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                hideLoadingHUD();

                Gson mGson = new Gson();
                GroupDetailObject obj = mGson.fromJson(response, GroupDetailObject.class);

                updateUIGroupInfo(obj);

                // update flow;
                groupOrderFlow = obj.getData().getGroupOrderFlow();

            }

            @Override
            public void onErrorResponse(String message, String code) {
                hideLoadingHUD();
                // Only codes 827 and 401 get a dialog; every other error code is shown as a toast.
                if(Integer.parseInt(code) == 827) {
                    DialogManager.getInstance(GroupDetailActivity.this, false).showOneButtonAlertDialogBuilder(message, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            // After opening the app's store listing, System.exit(0) ends the whole
                            // process, so no later step in this activity runs.
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                            startActivity(goToMarket);
                            System.exit(0);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }else if(Integer.parseInt(code) == 401){// token expired
                    DialogManager.getInstance(GroupDetailActivity.this, false).showOneButtonAlertDialogBuilder(message, new DownloadAppAlertInterface() {
                        @Override
                        public void onOkClick() {
                            Intent intent = new Intent();
                            intent.setClass(GroupDetailActivity.this, LoginActivity.class);
                            // CLEAR_TASK with NEW_TASK empties the existing task, so after logging
                            // in the user cannot navigate back to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }else{
                    DialogManager.getInstance(GroupDetailActivity.this,false).showToast(message);
                }
            }
        });

    }

    /**
     * Sends a join request for the given group. On success the button is disabled and shows the
     * waiting label, but finish() then closes the screen right away.
     */
    private void joinGroupAPI(String gid){
        showLoadingMask();

        mRequestAPIManager.joinGroupAPIRequest(gid, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailActivity.this,false).showToast(getResources().getString(R.string.success));

                joinGroupBtn.setEnabled(false);
                joinGroupBtn.setText(getResources().getString(R.string.waiting_for_approve));

                finish();
            }

            @Override
            public void onErrorResponse(String message, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailActivity.this,false).showToast(message);
            }
        });
    }

    /**
     * Leaves the group on the server. On success it stays on this screen and swaps the quit button
     * for the join button, so the user could rejoin.
     */
    private void quitGroupAPI(String gid){
        showLoadingMask();

        mRequestAPIManager.quitGroupAPIRequest(gid, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                hideLoadingHUD();

                DialogManager.getInstance(GroupDetailActivity.this,false).showToast(getResources().getString(R.string.success));

                quitGroupBtn.setVisibility(View.GONE);
                joinGroupBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorResponse(String message, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailActivity.this,false).showToast(message);
            }
        });
    }

    // UI

    private void showLoadingMask(){
        // Only one dialog is created at a time. While it exists, further calls do nothing, so
        // overlapping requests share it and the first response to call hideLoadingHUD closes it
        // for all of them.
        try{
            if (loadingDialog == null) {
                // ProgressDialog.show already displays the dialog. The custom layout is then
                // swapped in as its content.
                loadingDialog = ProgressDialog.show(this, "", "");
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        }catch (Exception e){

        }
    }

    /**
     * Every response callback calls this, and so does onDestroy. Exceptions from cancelling are
     * swallowed.
     */
    private void hideLoadingHUD(){
        try{
            // The field is cleared only when the dialog was actually cancelled. The next
            // showLoadingMask then builds a new one. Once the activity is finishing, it is left
            // untouched until onDestroy, where the activity is destroyed.
            if (loadingDialog != null && (!this.isFinishing() || isDestroyed())  && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }catch (Exception e){

        }
    }

    // After press group manage
    private void goToGroupMemberActivity(){
        // Only the group ID is passed; the member screen receives nothing else about the group
        // from here.
        Intent intent = new Intent();
        intent.putExtra("gID", gID);
        intent.setClass(GroupDetailActivity.this, GroupMamberActivity.class);
        startActivity(intent);
    }

    /**
     * The loading dialog is hidden first, then this activity is unregistered from the
     * RequestAPIManager instance obtained in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hide dialog
        hideLoadingHUD();
        // Unregister Receiver
        mRequestAPIManager.unregister(this);
    }

}
