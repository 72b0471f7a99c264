/*
 * Lets a driver create a group or edit an existing one (name, intro and photo), and in edit mode
 * set the order of up to three owned groups, sending each change through RequestAPIManager. The
 * intent's groupType picks the mode: 1 fills the form from extras and saves with an update call,
 * while any other value (0 if the extra is missing) shows a blank form and creates a group. On
 * start it fetches the driver's owned groups twice in a chain: the first result feeds the picker
 * dialog, and the second is matched against the intent's saved ID order to fill the slot list. The
 * adapter, picker, reset and submit all share that slot list, and one progress dialog field is
 * shown before each request and hidden in each callback.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.FetchGroupObject;

import java.util.ArrayList;

public class GroupDetailEditActivity extends Activity {

    //single group
    private TextView backBtn, finishBtnText, groupTitle;
    private LinearLayout finishBtn;
    private EditText groupName, groupDetail;
    private ImageView groupPhoto, finishBtnIcon;
    /**
     * Mode flag read from the intent: 1 means editing an existing group; any other value means
     * creating a new one.
     */
    private int groupType;
    /**
     * ID of the group being edited; it is set only in edit mode and is passed to the update
     * request.
     */
    private String gID;
    /**
     * Decides what a tap on the photo does: true offers a choice between viewing and replacing the
     * image, false opens the cropper directly. It becomes true in edit mode and after a successful
     * crop.
     */
    private boolean groupIVHadImage = false;

    //edit order group
    private ListView groupEditListView;
    /**
     * Order slots shown in the list, where null marks an empty slot. It stays null until the
     * owned-group order has loaded and then holds at least three entries; reset and submit check
     * for null first.
     */
    private ArrayList<FetchGroupObject.DataObject> getSettedGroupStringArray;
    private GroupEditOrderListAdapter groupEditListViewAdapter;
    /**
     * Result of the first owned-group fetch. Its data list is the source of the picker options, so
     * a picker index maps directly to an entry here.
     */
    private FetchGroupObject allGroupObject;
    private LinearLayout groupOrderEditFinishBtn, groupEditOrderLayout, groupResetOrderListBtn;
    /**
     * Group IDs in their saved order, taken from the intent; null or empty means no order has been
     * saved yet.
     */
    private ArrayList<String> groupFlowJsonArray;

    private View.OnClickListener listener;
    //manager
    private UtilToolsManager mUtilToolsManager;
    private RequestAPIManager mRequestAPIManager;

    /**
     * The single loading dialog shared by every request. Null means none is showing, which lets
     * showLoadingMask build a new one.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_edit);

        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //single group
        backBtn = findViewById(R.id.backBtn);
        finishBtnText = findViewById(R.id.finishBtnText);
        finishBtn = findViewById(R.id.finishBtn);
        groupTitle = findViewById(R.id.groupTitle);
        groupName = findViewById(R.id.groupName);
        groupDetail = findViewById(R.id.groupDetail);
        groupPhoto = findViewById(R.id.groupPhoto);
        finishBtnIcon = findViewById(R.id.finishBtnIcon);

        //edit group order
        groupEditListView = findViewById(R.id.group_edit_order_listview);
        groupOrderEditFinishBtn = findViewById(R.id.group_order_edit_finish_btn);
        groupEditOrderLayout = findViewById(R.id.group_edit_order_layout);
        groupResetOrderListBtn = findViewById(R.id.group_order_reset_btn);


        mUtilToolsManager = UtilToolsManager.getInstance(this);
        mRequestAPIManager = RequestAPIManager.getInstance(this);
        //disable emoji in group name and detail edit text
        groupName.setFilters(new InputFilter[]{UtilToolsManager.EMOJI_FILTER_RETURN_EMPTY});
        groupDetail.setFilters(new InputFilter[]{UtilToolsManager.EMOJI_FILTER_RETURN_EMPTY});


        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = getIntent();
                // The mode is read again from the intent on each click, so the finish button
                // always follows the mode the activity was started with.
                groupType = intent.getIntExtra("groupType", 0);

                if (view == backBtn) {
                    finish();
                } else if (view == finishBtn) {
                    if (checkEditText()) {
                        if (groupType == 1) {
                            updateGroupDetailAPI();
                        } else {
                            createGroupAPI();
                        }
                    }
                } else if (view == groupPhoto) {
                    if (groupIVHadImage) {
                        Bitmap bitmap = ((BitmapDrawable) groupPhoto.getDrawable()).getBitmap();
                        // 1006 is the request code that onActivityResult checks for the crop
                        // result.
                        showImageViewOrSelectDialog(bitmap, 1006);
                    } else {
                        uploadImageWithCropFeature(1006);
                    }
                } else if (view == groupOrderEditFinishBtn) {
                    submitGroupEditOrderAPI();
                } else if (view == groupResetOrderListBtn) {
                    resetGroupOrderList();
                }
            }
        };
        backBtn.setOnClickListener(listener);
        finishBtn.setOnClickListener(listener);
        groupPhoto.setOnClickListener(listener);
        groupOrderEditFinishBtn.setOnClickListener(listener);
        groupResetOrderListBtn.setOnClickListener(listener);

        // setGroup runs first so that groupFlowJsonArray is already set when the chained order
        // fetch reads it. The fetch also runs in create mode, where the order views are hidden.
        setGroup();
        getAllGroupAPI();
    }

    /**
     * Fills the form according to the mode. In edit mode it sets the title, button text, name,
     * intro, gID and the bitmap passed as groupPic. In create mode it shows the default group
     * image and hides the order list and both of its buttons, since ordering only applies to
     * existing groups.
     */
    public void setGroup() {
        Intent intent = getIntent();
        groupType = intent.getIntExtra("groupType", 0);
        groupFlowJsonArray = intent.getStringArrayListExtra("groupFlowJsonArray");

        if (groupType == 1) {

            groupTitle.setText(getResources().getString(R.string.edit_information));
            finishBtnText.setText(getResources().getString(R.string.save_for_ecit_group_info));
            finishBtnIcon.setVisibility(View.GONE);

            groupName.setText(intent.getStringExtra("groupName"));
            groupDetail.setText(intent.getStringExtra("groupDetail"));
            gID = intent.getStringExtra("gID");

            Bitmap bitmap = intent.getParcelableExtra("groupPic");
            groupPhoto.setImageBitmap(bitmap);

            groupIVHadImage = true;

        } else {
            groupPhoto.setImageResource(R.drawable.taxi_profile_group);

            groupEditOrderLayout.setVisibility(View.GONE);
            groupOrderEditFinishBtn.setVisibility(View.GONE);
            groupResetOrderListBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Empties every slot without changing the list size, so three slots stay three nulls that each
     * show the select prompt. Nothing is sent to the server until submit.
     */
    private void resetGroupOrderList() {
        if (getSettedGroupStringArray == null) return; // the order has not loaded
        for (int i = 0; i < getSettedGroupStringArray.size(); i++) {
            getSettedGroupStringArray.set(i, null);
        }
        updateListDetail(getSettedGroupStringArray);
    }

    /**
     * Sends the edited name, intro and current photo for gID. On success it returns RESULT_OK to
     * the caller and closes; on error it shows the server message and leaves the form open.
     */
    private void updateGroupDetailAPI() {

        Bitmap bitmap = null;

        try {
            // If the image view holds no drawable, or one that is not a BitmapDrawable, the
            // exception is swallowed and the request gets a null bitmap.
            bitmap = ((BitmapDrawable) groupPhoto.getDrawable()).getBitmap();
        } catch (Exception e) {

        }

        showLoadingMask();
        mRequestAPIManager.updateGroupDetailAPIRequest(gID, groupName.getText().toString(), groupDetail.getText().toString(), bitmap, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailEditActivity.this, false).showToast(getResources().getString(R.string.updated));
                Intent intent = new Intent();

                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void onErrorResponse(String error, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailEditActivity.this, false).showToast(error);
            }
        });
    }

    /**
     * Same flow as the update, but it sends no ID and closes on success without setting a result.
     */
    private void createGroupAPI() {

        Bitmap bitmap = null;

        try {
            bitmap = ((BitmapDrawable) groupPhoto.getDrawable()).getBitmap();
        } catch (Exception e) {

        }

        showLoadingMask();
        mRequestAPIManager.createGroupAPIRequest(groupName.getText().toString(), groupDetail.getText().toString(), bitmap, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailEditActivity.this, false).showToast(getResources().getString(R.string.success));
                finish();
            }

            @Override
            public void onErrorResponse(String error, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailEditActivity.this, false).showToast(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handle result of CropImageActivity
        if (requestCode == 1006) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                groupPhoto.setImageBitmap(result.getBitmap(this));
                groupIVHadImage = true;
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                DialogManager.getInstance(this, false).showToast(getResources().getString(R.string.image_format_error));
            }
        }
    }


    //***
    //檢查空白EditText
    //***
    private boolean checkEditText() {
        // Validation runs in order and stops at the first failure. The name must be non-empty and
        // at most 5 characters, so "Team A" (6 characters) fails; then the intro must be
        // non-empty. Only a true result lets the click handler send a request.
        if (groupName.getText().toString().equals("")) {
            DialogManager.getInstance(this, false).showToast(getResources().getString(R.string.please_enter_group_name));
            groupName.setFocusable(true);
            return false;
        }else if(groupName.getText().toString().length() > 5){
            DialogManager.getInstance(this, false).showToast(getResources().getString(R.string.group_name_cant_more_four_digit));
            groupName.setFocusable(true);
            return false;

        }else if (groupDetail.getText().toString().equals("")) {
            DialogManager.getInstance(this, false).showToast(getResources().getString(R.string.please_enter_group_intro));

            return false;
        }

        return true;
    }

    //*****updatelistViewDetail
    private void updateListDetail(ArrayList<FetchGroupObject.DataObject> getStringArray) {
        groupEditListViewAdapter = new GroupEditOrderListAdapter(getStringArray);
        groupEditListView.setAdapter(groupEditListViewAdapter);
        groupEditListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the order slots as numbered rows. Tapping a row opens the group picker for that row's
     * position.
     */
    public class GroupEditOrderListAdapter extends BaseAdapter {

        ArrayList<FetchGroupObject.DataObject> result;

        public GroupEditOrderListAdapter(ArrayList<FetchGroupObject.DataObject> result) {
            this.result = result;
        }

        @Override
        public int getCount() {
            // The count is fixed at three, so only the first three slots are drawn even when the
            // list holds more; the slot list is padded to at least three so that get(position)
            // stays in range.
            return 3;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A fresh row is inflated for every position instead of reusing convertView; with
            // three rows this costs little.
            convertView = inflater.inflate(R.layout.group_edit_order_list_item, parent, false);

            TextView group_text = convertView.findViewById(R.id.group_edit_list_textview);
            TextView number_text = convertView.findViewById(R.id.number_text_view);
            LinearLayout group_layout = convertView.findViewById(R.id.group_edit_list_layout);

            // An empty slot shows the select prompt instead of a group name.
            if (result.get(position) == null) {
                group_text.setText(getResources().getString(R.string.please_select));
            } else {
                group_text.setText(result.get(position).getGroupName());
            }

            group_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAllGroupListAlertDialog(position);
                }
            });

            // Row numbers are 1-based: position 0 shows "1".
            number_text.setText("" + (position + 1));

            return convertView;
        }
    }
//*****group order edit API */

    private void getAllGroupAPI() {

        showLoadingMask();
        mRequestAPIManager.getDriverOwnedGroupAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                // The mask is hidden before getOwnedGroupOrderAPI shows it again, because
                // showLoadingMask only builds a dialog when the field is null.
                hideLoadingHUD();
                FetchGroupObject object = new Gson().fromJson(response, FetchGroupObject.class);
                allGroupObject = object;
                    getOwnedGroupOrderAPI();
            }

            @Override
            public void onErrorResponse(String error, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailEditActivity.this, false).showToast(error);
            }
        });

    }

    /**
     * Lists every owned group by name. Choosing one is rejected if any filled slot already has the
     * same gID. Otherwise the choice goes into the first empty slot, whichever row was tapped.
     * Only when no slot is empty does it replace the tapped row. Example: slots [A, null, null];
     * tapping row 3 and choosing B gives [A, B, null], not [A, null, B].
     */
    private void showAllGroupListAlertDialog(final int listPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetailEditActivity.this);

        builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean haveSameSelectedGroup = false;
                for (int i = 0; i < getSettedGroupStringArray.size(); i++) {
                    if (getSettedGroupStringArray.get(i) == null) {
                        continue;
                    }
                    // which is the tapped option's index, and it matches allGroupObject's data
                    // because the options are built from that list in the same order.
                    if (allGroupObject.getData().get(which).getgID().equals(getSettedGroupStringArray.get(i).getgID())) {
                        haveSameSelectedGroup = true;
                    }
                }

                if (!haveSameSelectedGroup) {
                    for (int i = 0; i < getSettedGroupStringArray.size(); i++) {
                        if (getSettedGroupStringArray.get(i) == null) {
                            getSettedGroupStringArray.set(i, allGroupObject.getData().get(which));

                            updateListDetail(getSettedGroupStringArray);
                            return;
                        }
                    }
                    getSettedGroupStringArray.set(listPosition, allGroupObject.getData().get(which));
                    updateListDetail(getSettedGroupStringArray);
                } else {
                    DialogManager.getInstance(GroupDetailEditActivity.this, false).showToast(getResources().getString(R.string.should_not_select_the_same_group));
                }
            }
        };

        // The cancel button needs no action; AlertDialog dismisses itself on a button press.
        DialogInterface.OnClickListener dialogNeutralClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        ArrayList<String> strings = new ArrayList<String>();
        for (int i = 0; i < allGroupObject.getData().size(); i++) {
            strings.add(allGroupObject.getData().get(i).getGroupName());
        }
        String[] options = strings.toArray(new String[strings.size()]);
        builder.setItems(options, dialogClickListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel), dialogNeutralClickListener);

        AlertDialog dlg = builder.show();
        // The platform's alertTitle view is looked up by its resource name so the dialog title can
        // be centred.
        TextView messageText = (TextView) dlg.findViewById(getBaseContext().getResources()
                .getIdentifier("alertTitle", "id", "android"));
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Sends the filled slots as a JSON array of group IDs in slot order. Empty slots are skipped,
     * so [A, null, C] is sent as the IDs of A and C only. On success it closes without setting a
     * result.
     */
    private void submitGroupEditOrderAPI() {
        if (getSettedGroupStringArray == null) return; // the order has not loaded

        ArrayList<String> groupIDArray = new ArrayList<>();
        for (int i = 0; i < getSettedGroupStringArray.size(); i++) {
            if (getSettedGroupStringArray.get(i) != null) {
                groupIDArray.add(getSettedGroupStringArray.get(i).getgID());
            }
        }
        String jsonString = new Gson().toJson(groupIDArray);

        showLoadingMask();
        mRequestAPIManager.setDriverOwnedGroupAPI(jsonString, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(getBaseContext(), false).showToast(getResources().getString(R.string.success));
                finish();
            }

            @Override
            public void onErrorResponse(String error, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailEditActivity.this, false).showToast(error);

            }
        });
    }

    /**
     * Second fetch of the owned groups. It rebuilds the slot list by walking the saved ID order
     * and adding each owned group whose gID matches, so the saved order is kept and IDs the driver
     * no longer owns are dropped. Example: flow [c, a] with owned groups a, b, c gives [C, A,
     * null].
     */
    private void getOwnedGroupOrderAPI() {
        showLoadingMask();
        mRequestAPIManager.getDriverOwnedGroupAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                hideLoadingHUD();
                FetchGroupObject object = new Gson().fromJson(response, FetchGroupObject.class);

                getSettedGroupStringArray = new ArrayList<>();
                if (groupFlowJsonArray == null || groupFlowJsonArray.size() == 0) {

                    // With no saved order this loop already fills three nulls, so the padding loop
                    // below adds nothing in this case.
                    while (getSettedGroupStringArray.size() < 3) {
                        getSettedGroupStringArray.add(null);
                    }
                } else {
                    for (int i = 0; i < groupFlowJsonArray.size(); i++) {

                        for (int j = 0; j < object.getData().size(); j++) {
                            if (groupFlowJsonArray.get(i).equals(object.getData().get(j).getgID())) {
                                getSettedGroupStringArray.add(object.getData().get(j));
                            }
                        }

                    }
                }

                // Pads with nulls up to three slots so each adapter row has an entry. If more than
                // three IDs match, the list stays longer than three, but only the first three are
                // shown.
                while (getSettedGroupStringArray.size() < 3) {
                    getSettedGroupStringArray.add(null);
                }
                updateListDetail(getSettedGroupStringArray);
            }

            @Override
            public void onErrorResponse(String error, String code) {
                hideLoadingHUD();
                DialogManager.getInstance(GroupDetailEditActivity.this, false).showToast(error);
            }
        });

    }

    /**
     * Builds and shows the custom progress layout only when no dialog is held, so overlapping
     * calls share one dialog. Exceptions from showing it, for example while the window is going
     * away, are ignored.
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

    private void hideLoadingHUD() {
        try {
            // Not cancelled while the activity is finishing, until onDestroy, where it is
            // destroyed. The field is reset only after a cancel, so the next showLoadingMask can
            // build a new dialog.
            if (loadingDialog != null && (!isFinishing() || isDestroyed()) && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here covers a dialog that was left up because the activity was finishing when
        // a callback ran.
        hideLoadingHUD();
        // Both managers are singletons that take this activity, so it is unregistered from each
        // when destroyed.
        mRequestAPIManager.unregister(this);
        mUtilToolsManager.unregister(this);

    }

    /**
     * Opens the cropper only for request code 1006. The result is resized to fit inside 1280x1280
     * and written as JPEG at quality 90; flipping is off and the aspect ratio is free.
     */
    private void uploadImageWithCropFeature(int requestCode) {
        if (requestCode == 1006) {
            startActivityForResult(CropImage.activity()
                    .setAllowFlipping(false)
                    .setFixAspectRatio(false)
                    .setRequestedSize(1280, 1280, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                    .setOutputCompressQuality(90)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .getIntent(this), requestCode);
        }
    }

    /**
     * Gives two options for an existing photo: index 0 shows the given bitmap in a viewer dialog,
     * and index 1 opens the cropper again with the same request code, so the new image comes back
     * through onActivityResult.
     */
    private void showImageViewOrSelectDialog(final Bitmap bitmap, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetailEditActivity.this);

        builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    DialogManager.getInstance(GroupDetailEditActivity.this, false).showImageViewDialog(bitmap, "GroupDetailEditActivity");
                } else {
                    uploadImageWithCropFeature(requestCode);
                }
            }
        };

        DialogInterface.OnClickListener dialogNeutralClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        // The order of these options must match the which checks in the click listener above.
        String[] options = new String[]{
                getBaseContext().getResources().getString(R.string.view_image),
                getBaseContext().getResources().getString(R.string.upload_image)
        };
        builder.setItems(options, dialogClickListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel), dialogNeutralClickListener);

        AlertDialog dlg = builder.show();
        TextView messageText = dlg.findViewById(getBaseContext().getResources()
                .getIdentifier("alertTitle", "id", "android"));
        messageText.setGravity(Gravity.CENTER);
    }

}
