/*
 * Shows a taxi driver's profile, lets the driver edit it and sends the changes to the server
 * through RequestAPIManager. At start it requests the profile and parses the JSON reply with Gson
 * into resultUserData. The account status then picks one of two layouts: "old" accounts get a
 * reduced form with their own validation, upload call and e-payment dialog, and every other status
 * gets the full form. A single click listener sends each tap to validation, an API call or a
 * dialog. Photos return from the cropper in onActivityResult and set flags that validation and the
 * upload read. Each request shows the loading dialog first and hides it in both callbacks, and
 * each exit starts a new task so this screen does not stay in the back stack.
 */
package com.obnolix.royal_taxi.application.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.model.UserDataObject;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.angmarch.views.NiceSpinner;

/**
 * One activity that runs in two modes, chosen by the account status string from the profile: "old"
 * hides most fields and uses the old-driver methods, while any other value uses configUI,
 * detailInfoValidation and updateUserDataAPI. Within that second mode, "waitingForUpdate" also
 * unlocks the Chinese and English names and asks for a driver licence photo.
 */
public class ProfileSettingActivity extends Activity {

    /**
     * Shared by all eight clickable views wired in initDefaultSetting. The handler tells them
     * apart by comparing the clicked view's reference, so a view added to the layout needs both a
     * setOnClickListener call and a branch in the handler.
     */
    private View.OnClickListener onClickListener;
    private TextView driverPhone, profileDriverNickName, backBtn;
    private EditText profileUpdatePasswordET, profileConfirmUpdatePasswordET, profileDriverLicensePlateET, profileDriverIdentityET, profileChineseNameET, profileEnglishNameET, profileOtherContactET;
    private ImageView profileLicensePlatePicIV, profileDriverIdentityPicIV, profileDriverLicensePicIV;
    private Button profileUpdatePasswordBTN, profileUpdateDetailBTN, profileUpdateOrderSelectionBTN, profileApplyModifyElectricPayBTN;
    private CheckBox settingMenuItemOnlyFullPayOrderCheckBox;
    private NiceSpinner profileDriverAvailableHoursSpinner, profileDriverTaxiTypeSpinner, profileTaxiCarCategorySpinner;
    private LinearLayout profileUpdatePasswordLayout, profileConfirmUpdatePasswordLayout, profileChineseNameLayout, profileEnglishNameLayout, personalInfoSection, profileDriverLicensePicLayout, profileDriverAvailableHoursLayout, profileDriverTaxiTypeLayout, profileOtherContactLayout, profileTaxiCarCategoryLayout, epayInfoSection;
    private ProgressDialog loadingDialog;
    private RequestAPIManager mRequestAPIManager;
    private List<String> taxiTypeArrayList, driverAvailabeHoursArrayList, carCategoriesArrayList;
    /**
     * Stays null until getProfileAPI succeeds. The detail, password and e-payment branches check
     * for null and return early, so a tap before the profile loads does nothing. The dialogs and
     * the update methods read it with no further check.
     */
    private UserDataObject resultUserData;
    /**
     * The *HadImage flags turn true once an image view holds a photo, either from a server URL in
     * configUI or configUIForOldDriver or from a crop result. They decide whether a tap offers
     * "view or replace" or opens the cropper at once, and detailInfoValidation requires them. The
     * two *Updated flags are set only by a successful crop and are passed to
     * updateDetailProfileAPI. shouldAllowBack gates onBackPressed.
     */
    private boolean profileLicensePlateIVHadImage, profileDriverIdentityIVHadImage, profileDriverLicenseIVHadImage, isLicensePlateUpdated, isDriverIdentityUpdated, shouldAllowBack;
    /**
     * Positions chosen in the three spinners, with 0 as the first entry. updateUserDataAPI turns
     * them into server strings and configUI turns server strings back into them. Each field must
     * be assigned by hand whenever setSelectedIndex is called, because the spinner listeners fire
     * only on user taps.
     */
    private int selectedTaxiType, selectedAvailableHours, selectedCarCategories;
    /**
     * isDirectedFromLoginAuth is the raw "type" extra from the launching intent and may be null.
     * The two alipay fields are filled from the profile by configUI (status only) or
     * configUIForOldDriver (status and link), and the old-driver e-payment dialog reads them.
     */
    private String isDirectedFromLoginAuth, alipayVerifyStatus, alipayRegisterURL;
    private TextView profileTitleWithStatusTV, profilePaymentCashVerificationTV, profilePaymentAlipayVerificationTV;
    /**
     * Each code stands for one image view. The same code goes to uploadImageWithCropFeature and
     * showImageViewOrSelectDialog and comes back in onActivityResult, so the cropped picture lands
     * in the view that was tapped.
     */
    private final int IDENTITY_REQUEST_CODE = 1000, LICENSE_PLATE_REQUEST_CODE = 1001, DRIVER_LICENSE_REQUEST_CODE = 1002;

    /**
     * Binds every view before initDefaultSetting runs, because that method attaches listeners and
     * spinner data to these fields and starts the profile request, whose callbacks write into
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        backBtn = (TextView) findViewById(R.id.backBtn);
        profileUpdateOrderSelectionBTN = (Button) findViewById(R.id.profile_update_order_selection_btn);
        personalInfoSection = (LinearLayout) findViewById(R.id.personal_info_section);
        profileDriverNickName = (TextView) findViewById(R.id.profile_driver_nick_name);
        driverPhone = (TextView) findViewById(R.id.profile_driver_phone);
        profileUpdatePasswordLayout = (LinearLayout) findViewById(R.id.profile_update_password_layout);
        profileUpdatePasswordET = (EditText) findViewById(R.id.profile_update_password_et);
        profileConfirmUpdatePasswordLayout = (LinearLayout) findViewById(R.id.profile_confirm_update_password_layout);
        profileConfirmUpdatePasswordET = (EditText) findViewById(R.id.profile_confirm_update_password_et);
        profileUpdatePasswordBTN = (Button) findViewById(R.id.profile_update_password_btn);
        profileTitleWithStatusTV = (TextView) findViewById(R.id.profile_title_with_status);
        profileChineseNameLayout = (LinearLayout) findViewById(R.id.profile_chinese_name_layout);
        profileChineseNameET = (EditText) findViewById(R.id.profile_chinese_name_et);
        profileEnglishNameLayout = (LinearLayout) findViewById(R.id.profile_english_name_layout);
        profileEnglishNameET = (EditText) findViewById(R.id.profile_english_name_et);
        profileOtherContactLayout = (LinearLayout) findViewById(R.id.profile_other_contact_layout);
        profileOtherContactET = (EditText) findViewById(R.id.profile_other_contact_et);
        profileDriverIdentityET = (EditText) findViewById(R.id.profile_driver_identity_et);
        profileDriverLicensePlateET = (EditText) findViewById(R.id.profile_driver_license_plate_et);
        profileDriverIdentityPicIV = (ImageView) findViewById(R.id.profile_driver_identity_pic_iv);
        profileLicensePlatePicIV = (ImageView) findViewById(R.id.profile_license_plate_pic_iv);
        profileDriverLicensePicLayout = (LinearLayout) findViewById(R.id.profile_driver_license_pic_layout);
        profileDriverLicensePicIV = (ImageView) findViewById(R.id.profile_driver_license_pic_iv);
        profileDriverAvailableHoursSpinner = (NiceSpinner) findViewById(R.id.profile_driver_available_hours_spinner);
        profileDriverTaxiTypeSpinner = (NiceSpinner) findViewById(R.id.profile_driver_taxi_type_spinner);
        profileTaxiCarCategorySpinner = (NiceSpinner) findViewById(R.id.profile_taxi_car_category_spinner);
        profileUpdateDetailBTN = (Button) findViewById(R.id.profile_update_detail_btn);
        profileDriverAvailableHoursLayout = (LinearLayout) findViewById(R.id.profile_driver_available_hours_layout);
        profileDriverTaxiTypeLayout = (LinearLayout) findViewById(R.id.profile_driver_taxi_type_layout);
        profileTaxiCarCategoryLayout = (LinearLayout) findViewById(R.id.profile_taxi_car_category_layout);
        settingMenuItemOnlyFullPayOrderCheckBox = (CheckBox) findViewById(R.id.settingMenuItemOnlyFullPayOrderCheckBox);
        epayInfoSection = (LinearLayout) findViewById(R.id.epay_info_section);
        profilePaymentCashVerificationTV = (TextView) findViewById(R.id.profile_payment_cash_verification_tv);
        profilePaymentAlipayVerificationTV = (TextView) findViewById(R.id.profile_payment_alipay_verification_tv);
        profileApplyModifyElectricPayBTN = (Button) findViewById(R.id.profile_apply_modify_electric_pay_btn);
        initDefaultSetting();
    }

    private void initDefaultSetting() {

        // Returns null when the extra is absent. Every later use therefore checks for null before
        // comparing with "loginAuth".
        isDirectedFromLoginAuth = getIntent().getStringExtra("type");

        // Resets all selection and image state, so each creation starts from the first spinner
        // entries and no known photos until the profile reply fills them in.
        selectedTaxiType = 0;
        selectedAvailableHours = 0;
        selectedCarCategories = 0;
        profileLicensePlateIVHadImage = false;
        profileDriverIdentityIVHadImage = false;
        profileDriverLicenseIVHadImage = false;
        isLicensePlateUpdated = false;
        isDriverIdentityUpdated = false;
        shouldAllowBack = false;
        // A shared manager obtained with this activity. onDestroy calls unregister with the same
        // activity to pair with this call.
        mRequestAPIManager = RequestAPIManager.getInstance(ProfileSettingActivity.this);

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backBtn) {

                    // Only an arrival from login authentication checks for an order in progress. A
                    // non-empty "processingOrderID" in the userInformation preferences goes to
                    // TakeOrderSuccessActivity, and an empty or missing one goes to HomeActivity.
                    // NEW_TASK together with CLEAR_TASK removes this screen and everything under
                    // it from the back stack.
                    if (isDirectedFromLoginAuth != null && isDirectedFromLoginAuth.equals("loginAuth")) {
                        SharedPreferences prefUserInformation = getSharedPreferences("userInformation", MODE_PRIVATE);

                        // getString returns the "" default when the key is missing, so a missing
                        // key and an empty stored value both count as no order in progress.
                        if (prefUserInformation.getString("processingOrderID", "") != null && prefUserInformation.getString("processingOrderID", "").toString().length() != 0) {

                            Intent intent = new Intent();
                            intent.setClass(ProfileSettingActivity.this, TakeOrderSuccessActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {

                            Intent intent = new Intent();
                            intent.setClass(ProfileSettingActivity.this, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } else {

                        // Any other arrival, including a missing "type" extra, always returns home
                        // with a cleared task.
                        Intent intent = new Intent();
                        intent.setClass(ProfileSettingActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } else if (v == profileUpdateDetailBTN) {
                    if (resultUserData == null) return; // the profile has not loaded
                    // These are made visible before validation runs, so after the first tap they
                    // show even if validation fails or the request errors. This reverses hiding
                    // the back button for a "loginAuth" arrival.
                    backBtn.setVisibility(View.VISIBLE);
                    profileApplyModifyElectricPayBTN.setVisibility(View.VISIBLE);

                    // An "old" account is checked with requestValidationForOldDriver and sent
                    // through the old-driver endpoint. Every other status, including
                    // "waitingForUpdate", uses detailInfoValidation and updateUserDataAPI, and
                    // each path sends only if its check passes.
                    if (resultUserData.getData().getAccountInfoStatus().equals("old")) {

                        if (requestValidationForOldDriver()) {
                            updateUserDataAPIForOldDriver();
                        }
                    } else {

                        if (detailInfoValidation()) {
                            updateUserDataAPI();
                        }
                    }
                } else if (v == profileLicensePlatePicIV) {
                    // Once a photo is present, the bitmap shown now is handed to the chooser so
                    // "view" displays exactly what is on screen. Without a photo the cropper opens
                    // at once. The identity and driver licence branches below follow the same
                    // pattern with their own flag and request code.
                    if (profileLicensePlateIVHadImage) {

                        Bitmap bitmap = ((BitmapDrawable) profileLicensePlatePicIV.getDrawable()).getBitmap();

                        showImageViewOrSelectDialog(bitmap, LICENSE_PLATE_REQUEST_CODE);
                    } else {
                        uploadImageWithCropFeature(LICENSE_PLATE_REQUEST_CODE);
                    }
                } else if (v == profileDriverIdentityPicIV) {
                    if (profileDriverIdentityIVHadImage) {

                        Bitmap bitmap = ((BitmapDrawable) profileDriverIdentityPicIV.getDrawable()).getBitmap();

                        showImageViewOrSelectDialog(bitmap, IDENTITY_REQUEST_CODE);
                    } else {
                        uploadImageWithCropFeature(IDENTITY_REQUEST_CODE);
                    }
                } else if (v == profileDriverLicensePicIV) {
                    if (profileDriverLicenseIVHadImage) {

                        Bitmap bitmap = ((BitmapDrawable) profileDriverLicensePicIV.getDrawable()).getBitmap();

                        showImageViewOrSelectDialog(bitmap, DRIVER_LICENSE_REQUEST_CODE);
                    } else {
                        uploadImageWithCropFeature(DRIVER_LICENSE_REQUEST_CODE);
                    }
                } else if (v == profileUpdatePasswordBTN) {
                    // Password changes need the profile to know the account type, so a tap before
                    // it loads is ignored.
                    if (resultUserData == null) return;

                    if (resultUserData.getData().getAccountInfoStatus().equals("old")) {

                        // Old accounts cannot change the password here and get an information
                        // dialog instead. The three hotline numbers come from the startUpData
                        // preferences and are empty strings when a key is missing.
                        final SharedPreferences prefStartUpData = getSharedPreferences("startUpData",
                                MODE_PRIVATE);
                        String redHotLine = prefStartUpData.getString("redRoyalTaxiDriverHotline", "");
                        String greenHotLine = prefStartUpData.getString("greenRoyalTaxiDriverHotline", "");
                        String blueHotLine = prefStartUpData.getString("blueRoyalTaxiDriverHotline", "");

                        // The resource text comes first, then one line for each of the three
                        // hotlines, joined with "\n".
                        String allHotLine = getResources().getString(R.string.call_admin_if_user_want_to_modify_password) + "\n紅的管理員:" + redHotLine + "\n綠的管理員:" + greenHotLine + "\n藍的管理員:" + blueHotLine;

                        DialogManager.getInstance(ProfileSettingActivity.this, false).showCustomNormalDialog(allHotLine, false);
                    } else {

                        // Accounts that are not "old" must pass passwordValidation first. Both the
                        // new password and its confirmation go to the server, even though
                        // validation has already checked that they match.
                        if (passwordValidation()) {
                            showLoadingMask();
                            mRequestAPIManager.updateDriverPasswordAPI(profileUpdatePasswordET.getText().toString(), profileConfirmUpdatePasswordET.getText().toString(), new APIDataResponseStringInterface() {
                                @Override
                                public void onResponse(String result, String code) {
                                    hideLoadingHUD();

                                    // Blanks the locally stored password after the server accepts
                                    // the change, so the old value is not kept. The driver is then
                                    // sent to sign in again.
                                    SharedPreferences.Editor editorUserInformation = getSharedPreferences("userInformation", MODE_PRIVATE).edit();
                                    editorUserInformation.putString("userPw", "");
                                    editorUserInformation.commit();

                                    // The only path onward is OK, which opens LoginActivity with a
                                    // cleared task. onCancelClick is empty.
                                    DialogManager.getInstance(ProfileSettingActivity.this, false).showOneButtonAlertDialogBuilder(getResources().getString(R.string.password_updated_please_relogin),
                                            new DownloadAppAlertInterface() {
                                                @Override
                                                public void onOkClick() {
                                                    Intent intent = new Intent();
                                                    intent.setClass(ProfileSettingActivity.this, LoginActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onCancelClick() {
                                                }
                                            });

                                }

                                @Override
                                public void onErrorResponse(String errorMessage, String code) {

                                    // On failure the mask is hidden and the server's message is
                                    // shown. The typed passwords stay in place so the driver can
                                    // retry.
                                    hideLoadingHUD();
                                    DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(errorMessage);
                                }
                            });
                        }
                    }
                } else if (v == profileApplyModifyElectricPayBTN) {
                    // Old accounts get the dialog that opens an external application link. Other
                    // accounts get the dialog that opens ProfilePaymentSettingActivity.
                    if (resultUserData == null) return;

                    if (resultUserData.getData().getAccountInfoStatus().equals("old")) {

                        showApplyElectricPayDialogForOldDriver();
                    } else {

                        createOrUpdateEPaymentDialog();
                    }
                } else if (v == profileUpdateOrderSelectionBTN) {

                    // Reading the order setting does not depend on resultUserData, so this branch
                    // has no null check and works before the profile has loaded.
                    showLoadingMask();

                    // The server flag is the negation of the checkbox. A checked box sends false
                    // and an unchecked box sends true, matching configUI, which checks the box
                    // when isAcceptDiscount is false.
                    mRequestAPIManager.updateProfileElement(!settingMenuItemOnlyFullPayOrderCheckBox.isChecked(), new APIDataResponseStringInterface() {
                        @Override
                        public void onResponse(String result, String code) {

                            hideLoadingHUD();

                            // Stores the same negated value under "OnlyFullPayOrderEnabled", but
                            // only after the server accepts it. The checkbox is read again at
                            // response time, not at tap time.
                            SharedPreferences.Editor editorUserInformation = getSharedPreferences("userInformation", MODE_PRIVATE).edit();
                            editorUserInformation.putBoolean("OnlyFullPayOrderEnabled", !settingMenuItemOnlyFullPayOrderCheckBox.isChecked());
                            editorUserInformation.commit();

                            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.updated));

                            // On success the driver is always sent home with a cleared task.
                            // Failure leaves the screen as it is with a toast.
                            Intent intent = new Intent();
                            intent.setClass(ProfileSettingActivity.this, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void onErrorResponse(String errorMessage, String code) {

                            hideLoadingHUD();
                            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(errorMessage);
                        }
                    });
                }
            }
        };

        profileApplyModifyElectricPayBTN.setOnClickListener(onClickListener);
        profileUpdatePasswordBTN.setOnClickListener(onClickListener);
        profileLicensePlatePicIV.setOnClickListener(onClickListener);
        profileDriverIdentityPicIV.setOnClickListener(onClickListener);
        profileDriverLicensePicIV.setOnClickListener(onClickListener);
        profileUpdateDetailBTN.setOnClickListener(onClickListener);
        backBtn.setOnClickListener(onClickListener);
        profileUpdateOrderSelectionBTN.setOnClickListener(onClickListener);

        // The order of this list is a contract: index 0 to 3 maps to "morning", "evening",
        // "special" and "parttime" in updateUserDataAPI and configUI. Reordering or inserting
        // entries means changing both mappings.
        driverAvailabeHoursArrayList = new LinkedList<>(Arrays.asList(getResources().getString(R.string.day_shift), getResources().getString(R.string.night_shift), getResources().getString(R.string.special_shift), getResources().getString(R.string.relief_worker)));
        profileDriverAvailableHoursSpinner.attachDataSource(driverAvailabeHoursArrayList);
        // Fires only on user selection, so the field tracks the visible choice only because
        // configUI also assigns it when it sets the index.
        profileDriverAvailableHoursSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAvailableHours = position;
            }
        });

        // The index order matches the "RED", "GREEN" and "BLUE" checks in configUI. This spinner
        // is disabled for every account that reaches configUI.
        taxiTypeArrayList = new LinkedList<>(Arrays.asList(getResources().getString(R.string.urban_taxi), getResources().getString(R.string.new_territories_taxi), getResources().getString(R.string.lantau_island_taxi)));
        profileDriverTaxiTypeSpinner.attachDataSource(taxiTypeArrayList);
        profileDriverTaxiTypeSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTaxiType = position;
            }
        });

        // Index 0, 1 and 2 map to "4person", "5person" and "hybrid" in both updateUserDataAPI and
        // configUI.
        carCategoriesArrayList = new LinkedList<>(Arrays.asList(getResources().getString(R.string.four_seats), getResources().getString(R.string.five_seats), getResources().getString(R.string.hybrid_taxi)));
        profileTaxiCarCategorySpinner.attachDataSource(carCategoriesArrayList);
        profileTaxiCarCategorySpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCarCategories = position;
            }
        });

        // Runs last, so listeners and spinner data are already attached when the reply's
        // setSelectedIndex calls and field updates arrive.
        getUserDataAPI();
    }

    /**
     * Loads the profile once per creation. It hides the mask in both callbacks and, on success,
     * stores the parsed object before picking the layout, because click handlers and the payment
     * section of configUI read the field, not the parameter.
     */
    private void getUserDataAPI() {
        showLoadingMask();

        mRequestAPIManager.getProfileAPI(new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {
                hideLoadingHUD();

                Gson gson = new Gson();
                resultUserData = gson.fromJson(result, UserDataObject.class);

                // The account status decides the layout. For "old" accounts the "loginAuth"
                // arrival flag is ignored and the back button stays visible.
                if (resultUserData.getData().getAccountInfoStatus().equals("old")) {
                    configUIForOldDriver(resultUserData);
                } else {
                    // A driver sent here from login with a non-old account sees only the required
                    // fields. The back button stays hidden until the first tap on the update
                    // button shows it again.
                    if (isDirectedFromLoginAuth != null && isDirectedFromLoginAuth.equals("loginAuth")) {
                        backBtn.setVisibility(View.GONE);
                        personalInfoSection.setVisibility(View.GONE);
                        epayInfoSection.setVisibility(View.GONE);
                    }
                    configUI(resultUserData);
                }
            }

            @Override
            public void onErrorResponse(String errorMessage, String code) {
                hideLoadingHUD();

                // The code is a number sent as text, and parseInt throws if it is not a
                // number. 827 opens this app's store page and ends the process; 401 sends the
                // driver back to login.
                if (Integer.parseInt(code) == 827) {
                    DialogManager.getInstance(ProfileSettingActivity.this, false).showOneButtonAlertDialogBuilder(errorMessage,
                            new DownloadAppAlertInterface() {
                                @Override
                                public void onOkClick() {

                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                                    startActivity(intent);
                                    System.exit(0);
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            });
                } else if(Integer.parseInt(code) == 401) {
                    DialogManager.getInstance(ProfileSettingActivity.this, false).showOneButtonAlertDialogBuilder(errorMessage,
                            new DownloadAppAlertInterface() {
                                @Override
                                public void onOkClick() {
                                    Intent intent = new Intent();
                                    intent.setClass(ProfileSettingActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            });
                } else {
                    // Any code other than 827 or 401 just shows the message, and the screen stays
                    // with whatever the layout shows by default.
                    DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(errorMessage);
                }
            }
        });
    }

    /**
     * shouldAllowBack is only ever assigned false in this class, so the system back key does
     * nothing here. Leaving goes through backBtn or a successful update.
     */
    @Override
    public void onBackPressed() {
        if (shouldAllowBack) super.onBackPressed();
    }

    /**
     * Builds the full profile update from the form. It reads text, pictures and spinner positions,
     * adds names and the licence photo for "waitingForUpdate", and sends everything in one call.
     * On success it saves the plate locally and leaves for the order screen or home.
     */
    private void updateUserDataAPI() {
        showLoadingMask();

        final String accountInfoStatus = resultUserData.getData().getAccountInfoStatus();
        final String licensePlateString = profileDriverLicensePlateET.getText().toString();
        final String driverIdentity = profileDriverIdentityET.getText().toString();

        // Only driverLicenseBitmap needs an initial null, because it is filled just for
        // "waitingForUpdate" and sent as null otherwise. The other two are assigned in the try
        // block, or the method returns.
        Bitmap licensePlateBitmap, identityPicBitmap, driverLicenseBitmap = null;
        // An image view with no drawable throws a NullPointerException, and a non-bitmap drawable
        // throws a ClassCastException. Either one is caught, and the mask is hidden before the
        // error toast so it does not stay up.
        try {
            identityPicBitmap = ((BitmapDrawable) profileDriverIdentityPicIV.getDrawable()).getBitmap();
            licensePlateBitmap = ((BitmapDrawable) profileLicensePlatePicIV.getDrawable()).getBitmap();
        } catch (Exception ex) {
            hideLoadingHUD();
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.image_format_error));
            return;
        }

        // Turns the spinner position into the server value. For example, position 2 gives
        // "special". Any index outside 0 to 3 leaves an empty string.
        String driverShift = "";
        if (selectedAvailableHours == 0) {
            driverShift = "morning";
        } else if (selectedAvailableHours == 1) {
            driverShift = "evening";
        } else if (selectedAvailableHours == 2) {
            driverShift = "special";
        } else if (selectedAvailableHours == 3) {
            driverShift = "parttime";
        }

        String taxiCategory = "";
        // Position 1 gives "5person", and an index outside 0 to 2 sends an empty string.
        if (selectedCarCategories == 0) {
            taxiCategory = "4person";
        } else if (selectedCarCategories == 1) {
            taxiCategory = "5person";
        } else if (selectedCarCategories == 2) {
            taxiCategory = "hybrid";
        }

        // Other contact is always sent. The two names stay empty strings unless the account is
        // "waitingForUpdate", so other statuses never send the locked name fields.
        final String otherPhone = profileOtherContactET.getText().toString();
        String chineseName = "";
        String englishName = "";
        // Only "waitingForUpdate" reads the driver licence image, and it fails the same way as the
        // other two pictures when that view holds no bitmap.
        if (resultUserData.getData().getAccountInfoStatus().equals("waitingForUpdate")) {
            try {
                driverLicenseBitmap = ((BitmapDrawable) profileDriverLicensePicIV.getDrawable()).getBitmap();
            } catch (Exception ex) {
                hideLoadingHUD();
                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.image_format_error));
                return;
            }
            chineseName = profileChineseNameET.getText().toString();
            englishName = profileEnglishNameET.getText().toString();
        }

        // The two *Updated flags tell the manager whether the plate and identity pictures were
        // newly cropped in this session. The bitmaps themselves are always passed, even when they
        // came from the server.
        mRequestAPIManager.updateDetailProfileAPI(isLicensePlateUpdated, isDriverIdentityUpdated, accountInfoStatus, licensePlateString, driverIdentity, licensePlateBitmap, identityPicBitmap, driverLicenseBitmap, driverShift, taxiCategory, chineseName, englishName, otherPhone, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {

                hideLoadingHUD();

                // Saves the new plate under "userLicensePlate" only after the server accepts it,
                // using the text read when the request was sent.
                SharedPreferences.Editor editorUserInformation = getSharedPreferences("userInformation", MODE_PRIVATE).edit();
                editorUserInformation.putString("userLicensePlate", licensePlateString);
                editorUserInformation.commit();

                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.updated));

                SharedPreferences prefUserInformation = getSharedPreferences("userInformation", MODE_PRIVATE);

                // Chooses the destination the same way as the back button from login:
                // TakeOrderSuccessActivity when an order id is stored, otherwise HomeActivity,
                // both with a cleared task.
                if (prefUserInformation.getString("processingOrderID", "") != null && prefUserInformation.getString("processingOrderID", "").toString().length() != 0) {

                    Intent intent = new Intent();
                    intent.setClass(ProfileSettingActivity.this, TakeOrderSuccessActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent();
                    intent.setClass(ProfileSettingActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }


            }

            @Override
            public void onErrorResponse(String errorMessage, String code) {
                // Failure keeps the form and the selected pictures, so the driver can fix the data
                // and submit again.
                hideLoadingHUD();

                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(errorMessage);
            }
        });
    }

    /**
     * Sends each crop result to the image view its request code stands for. RESULT_OK shows the
     * cropped bitmap and sets the flags, the cropper's error code shows a toast, and any other
     * result, such as a cancel, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IDENTITY_REQUEST_CODE) {

            // Read before resultCode is checked. It is used only in the RESULT_OK branch.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                // The identity and plate branches set both a "had image" flag and an "updated"
                // flag, while the driver licence branch below sets only its "had image" flag.
                // updateDetailProfileAPI takes only the first two.
                profileDriverIdentityPicIV.setImageBitmap(result.getBitmap(this));
                profileDriverIdentityIVHadImage = true;
                isDriverIdentityUpdated = true;

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.image_format_error));
            }
        } else if (requestCode == LICENSE_PLATE_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                profileLicensePlatePicIV.setImageBitmap(result.getBitmap(this));
                profileLicensePlateIVHadImage = true;
                isLicensePlateUpdated = true;

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.image_format_error));
            }
        } else if (requestCode == DRIVER_LICENSE_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                profileDriverLicensePicIV.setImageBitmap(result.getBitmap(this));
                profileDriverLicenseIVHadImage = true;

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.image_format_error));
            }
        }
    }

    /**
     * Builds a single-item list dialog for accounts that are not "old". The alipay status from the
     * loaded profile decides what the item does.
     */
    private void createOrUpdateEPaymentDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                this);
        builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));

        // add a list
        String[] items = {"支付寶"};
        DialogInterface.OnClickListener platformClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        // "activated" opens the payment settings screen with the bank details
                        // already on file. "notApplied" and "deactivated" open it with only the
                        // status and platform, and "processing" or "applied" shows a toast. Any
                        // other status makes the tap do nothing.
                        if (resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("activated")) {
                            Intent intent = new Intent();
                            intent.setClass(ProfileSettingActivity.this, ProfilePaymentSettingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("accountStatus", resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus());
                            bundle.putString("bankName", resultUserData.getData().getPaymentMethodStatus().getAlipay().getBankName());
                            bundle.putString("bankAccountChineseName", resultUserData.getData().getPaymentMethodStatus().getAlipay().getBankAccountChineseName());
                            bundle.putString("bankAccountEnglishName", resultUserData.getData().getPaymentMethodStatus().getAlipay().getBankAccountEnglishName());
                            bundle.putString("bankAccountNumber", resultUserData.getData().getPaymentMethodStatus().getAlipay().getBankAccountNumber());
                            bundle.putString("ePaymentPlatform", "alipay");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("notApplied") || resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("deactivated")) {
                            Intent intent = new Intent();
                            intent.setClass(ProfileSettingActivity.this, ProfilePaymentSettingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("accountStatus", resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus());
                            bundle.putString("ePaymentPlatform", "alipay");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("processing") || resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("applied")) {
                            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast("申請處理中");
                        }
                        break;
                }
            }
        };

        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        // The neutral button's listener is empty, so cancelling just closes the dialog.
        builder.setItems(items, platformClickListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel), cancelClickListener);

        // The title is centred after show, because the dialog's views exist only once it is shown.
        // It is found by the platform's "alertTitle" id.
        android.app.AlertDialog alert = builder.show(); // show by default

        TextView messageText = (TextView) alert.findViewById(getBaseContext().getResources()
                .getIdentifier("alertTitle", "id", "android"));
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Creates a dialog only when none is held, so calls during an active request do not stack
     * dialogs. ProgressDialog.show displays at once, and setContentView then swaps in the custom
     * layout. Any exception, for example when the window cannot be shown, is swallowed.
     */
    private void showLoadingMask() {
        try {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.show(this, "", "");
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        } catch (Exception ingored) {
        }
    }

    /*
    This is going to hide loading icon
     */
    private void hideLoadingHUD() {
        try {
            // Skipped once the activity is finishing, until onDestroy, where it is destroyed. The
            // reference is cleared only after cancelling a dialog that was showing, which lets
            // showLoadingMask create the next one.
            if (loadingDialog != null && (!isFinishing() || isDestroyed())) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        } catch (Exception ingored) {
        }
    }

    /**
     * All three request codes start the cropper with the same settings, and only the code passed
     * back differs. Free aspect ratio, no flipping, guidelines shown, and a JPEG at quality 90.
     * RESIZE_INSIDE keeps the ratio within 1280 by 1280, so a 4000 by 3000 photo comes back as
     * 1280 by 960. Any other code starts nothing.
     */
    private void uploadImageWithCropFeature(int requestCode) {

        if (requestCode == IDENTITY_REQUEST_CODE) {
            startActivityForResult(CropImage.activity()
                            .setAllowFlipping(false)
                            .setFixAspectRatio(false)
                            .setRequestedSize(1280, 1280, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                            .setOutputCompressQuality(90)
                            .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .getIntent(ProfileSettingActivity.this),
                    requestCode);
        } else if (requestCode == LICENSE_PLATE_REQUEST_CODE) {
            startActivityForResult(CropImage.activity()
                            .setAllowFlipping(false)
                            .setFixAspectRatio(false)
                            .setRequestedSize(1280, 1280, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                            .setOutputCompressQuality(90)
                            .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .getIntent(ProfileSettingActivity.this),
                    requestCode);
        } else if (requestCode == DRIVER_LICENSE_REQUEST_CODE) {
            startActivityForResult(CropImage.activity()
                            .setAllowFlipping(false)
                            .setFixAspectRatio(false)
                            .setRequestedSize(1280, 1280, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                            .setOutputCompressQuality(90)
                            .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .getIntent(ProfileSettingActivity.this),
                    requestCode);
        }
    }

    /**
     * Offers "view" or "upload" for a view that already holds a photo. The bitmap is captured when
     * the view is tapped.
     */
    private void showImageViewOrSelectDialog(final Bitmap imageBitmap, final int requestCode) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                this);
        builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));

        // add a list
        String[] items = {getBaseContext().getResources().getString(R.string.view_image),
                getBaseContext().getResources().getString(R.string.upload_image)};
        DialogInterface.OnClickListener actionClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Position 0 shows the captured bitmap in DialogManager's image dialog. Any other
                // position, here only the second item, reopens the cropper with the same request
                // code, so a new crop replaces the same view.
                switch (which) {
                    case 0:

                        DialogManager.getInstance(ProfileSettingActivity.this, false).showImageViewDialog(imageBitmap, "ProfileSettingActivity");
                        break;

                    default:

                        uploadImageWithCropFeature(requestCode);
                        break;
                }
            }
        };

        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        builder.setItems(items, actionClickListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel), cancelClickListener);

        android.app.AlertDialog alert = builder.show(); // show by default

        TextView messageText = (TextView) alert.findViewById(getBaseContext().getResources()
                .getIdentifier("alertTitle", "id", "android"));
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Fills the full form from the parsed profile. It sets texts and the order checkbox, loads the
     * two server pictures, turns shift, taxi type and category strings into spinner positions,
     * locks fields by account status and sets the alipay label.
     */
    private void configUI(UserDataObject result) {
        profileDriverNickName.setText(result.getData().getNickName());
        driverPhone.setText(result.getData().getPhone());
        profileChineseNameET.setText(result.getData().getChineseName());
        profileEnglishNameET.setText(result.getData().getEnglishName());
        profileOtherContactET.setText(result.getData().getOtherPhone());
        profileDriverIdentityET.setText(result.getData().getTaxiDriverRegistrationNumber());
        profileDriverLicensePlateET.setText(result.getData().getLicensePlate());

        // The checkbox is the inverse of isAcceptDiscount: a driver who does not accept discounts
        // sees it checked.
        if (result.getData().isAcceptDiscount()) {
            settingMenuItemOnlyFullPayOrderCheckBox.setChecked(false);
        } else {
            settingMenuItemOnlyFullPayOrderCheckBox.setChecked(true);
        }

        // Picasso loads each picture asynchronously into a 500 by 500 centre crop, with the upload
        // placeholder shown meanwhile and on error. The flag follows the URL, not the download, so
        // a non-empty URL sets it to true even while the placeholder or error drawable is shown.
        try {
            String identityPicURL = result.getData().getTaxiDriverRegistrationPic();
            if (identityPicURL != null && identityPicURL.length() != 0) {
                Picasso.with(ProfileSettingActivity.this)
                        .load(identityPicURL)
                        .placeholder(getResources().getDrawable(R.drawable.taxi_photo_upload))
                        .error(getResources().getDrawable(R.drawable.taxi_photo_upload))
                        .resize(500, 500)
                        .centerCrop()
                        .into((ImageView) findViewById(R.id.profile_driver_identity_pic_iv));

                profileDriverIdentityIVHadImage = true;
            }

            String licensePlatePicURL = result.getData().getLicensePlatePic();
            if (licensePlatePicURL != null && licensePlatePicURL.length() != 0) {
                Picasso.with(ProfileSettingActivity.this)
                        .load(licensePlatePicURL)
                        .placeholder(getResources().getDrawable(R.drawable.taxi_photo_upload))
                        .error(getResources().getDrawable(R.drawable.taxi_photo_upload))
                        .resize(500, 500)
                        .centerCrop()
                        .into((ImageView) findViewById(R.id.profile_license_plate_pic_iv));

                profileLicensePlateIVHadImage = true;
            }
        } catch (Exception ex) {
        }

        /* Order Setting Menu */

        if (result.getData().getDriverShift() == null) {
            // A missing shift selects index 0. A shift string outside the four known values leaves
            // both the spinner and the field at their current values, which on first load is 0.
            profileDriverAvailableHoursSpinner.setSelectedIndex(0);
            selectedAvailableHours = 0;
        } else {
            if (result.getData().getDriverShift().equals("morning")) {
                profileDriverAvailableHoursSpinner.setSelectedIndex(0);
                selectedAvailableHours = 0;
            } else if (result.getData().getDriverShift().equals("evening")) {
                profileDriverAvailableHoursSpinner.setSelectedIndex(1);
                selectedAvailableHours = 1;
            } else if (result.getData().getDriverShift().equals("special")) {
                profileDriverAvailableHoursSpinner.setSelectedIndex(2);
                selectedAvailableHours = 2;
            } else if (result.getData().getDriverShift().equals("parttime")) {
                profileDriverAvailableHoursSpinner.setSelectedIndex(3);
                selectedAvailableHours = 3;
            }
        }

        // The taxi type string is compared with no null check. "RED" gives 0, "GREEN" 1 and "BLUE"
        // 2, and other values leave the default.
        if (result.getData().getTaxiType().equals("RED")) {
            profileDriverTaxiTypeSpinner.setSelectedIndex(0);
            selectedTaxiType = 0;
        } else if (result.getData().getTaxiType().equals("GREEN")) {
            profileDriverTaxiTypeSpinner.setSelectedIndex(1);
            selectedTaxiType = 1;
        } else if (result.getData().getTaxiType().equals("BLUE")) {
            profileDriverTaxiTypeSpinner.setSelectedIndex(2);
            selectedTaxiType = 2;
        }

        if (result.getData().getTaxiCategory() == null) {
            // A missing category selects the first entry, like a missing shift.
            profileTaxiCarCategorySpinner.setSelectedIndex(0);
            selectedCarCategories = 0;
        } else {
            if (result.getData().getTaxiCategory().equals("4person")) {
                profileTaxiCarCategorySpinner.setSelectedIndex(0);
                selectedCarCategories = 0;
            } else if (result.getData().getTaxiCategory().equals("5person")) {
                profileTaxiCarCategorySpinner.setSelectedIndex(1);
                selectedCarCategories = 1;
            } else if (result.getData().getTaxiCategory().equals("hybrid")) {
                profileTaxiCarCategorySpinner.setSelectedIndex(2);
                selectedCarCategories = 2;
            }
        }

        /* End Order Setting Menu */

        if (result.getData().getAccountInfoStatus().equals("waitingForUpdate")) {

            // "waitingForUpdate" leaves the names editable and the driver licence photo visible.
            // Every other status makes the names read-only with no background and hides the
            // licence photo, and both branches lock the taxi type spinner.
            profileDriverTaxiTypeSpinner.setEnabled(false);
            profileDriverTaxiTypeSpinner.hideArrow();
        } else {

            profileChineseNameET.setEnabled(false);
            profileChineseNameET.setBackground(null);
            profileEnglishNameET.setEnabled(false);
            profileEnglishNameET.setBackground(null);
            profileDriverLicensePicLayout.setVisibility(View.GONE);

            profileDriverTaxiTypeSpinner.setEnabled(false);
            profileDriverTaxiTypeSpinner.hideArrow();
        }

        /*
        This is Electrical Payment Information Section
         */
        alipayVerifyStatus = resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus();
        // Maps the status to a fixed label: "activated" to one text, "notApplied" or "deactivated"
        // to another, and "processing" or "applied" to a third. Any other status leaves the label
        // as the layout set it.
        if (resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("activated")) {

            profilePaymentAlipayVerificationTV.setText("已開通");
        } else if (resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("notApplied") || resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("deactivated")) {

            profilePaymentAlipayVerificationTV.setText("未開通");
        } else if (resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("processing") || resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("applied")) {

            profilePaymentAlipayVerificationTV.setText("處理中");
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure with its own toast: password empty,
     * shorter than 6 characters, confirmation empty, then mismatch. For example, "abc12" has 5
     * characters and fails at the second check before the confirmation is looked at.
     */
    private boolean passwordValidation() {

        if (profileUpdatePasswordET.getText().toString().equals("")) {
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getBaseContext().getResources().getString(R.string.please_enter_password));
            return false;
        } else if (profileUpdatePasswordET.getText().toString().length() < 6) {
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getBaseContext().getResources().getString(R.string.password_not_less_6_digit));
            return false;
        } else if (profileConfirmUpdatePasswordET.getText().toString().equals("")) {
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getBaseContext().getResources().getString(R.string.please_enter_confirm_password));
            return false;
        } else if (!profileUpdatePasswordET.getText().toString().equals(profileConfirmUpdatePasswordET.getText().toString())) {
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getBaseContext().getResources().getString(R.string.not_same_password));
            return false;
        }

        return true;
    }

    /**
     * Checks the full form before updateUserDataAPI. "waitingForUpdate" adds a punctuation check
     * on both names and requires the driver licence photo. Otherwise both branches run the same
     * ordered checks and stop at the first failure with a toast.
     */
    private boolean detailInfoValidation() {

        if (resultUserData.getData().getAccountInfoStatus().equals("waitingForUpdate")) {
            // Disallowed punctuation, found anywhere in either name. The hex escapes add
            // backslash (5c), "[" (5b), "]" (5d) and "-" (2d).
            Pattern englishMatcher = Pattern.compile("[$&+,:;=?@#|'<>.^*`()~%!_{}]|[\\x5c]|[\\x5b]|[\\x5d]|[\\x5d]|[\\x2d]");

            // One compiled pattern is used for both names, and find() matches a single disallowed
            // character anywhere. "Chan Tai Man" passes because a space is not in the set, while
            // "O'Neil" fails on the apostrophe.
            Matcher engMatcher = englishMatcher.matcher(profileEnglishNameET.getText().toString());
            Matcher chineseMatcher = englishMatcher.matcher(profileChineseNameET.getText().toString());

            if (engMatcher.find() || chineseMatcher.find()) {
                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getBaseContext().getResources()
                        .getString(R.string.not_allow_special_char));
                return false;
            }

            // The check order sets which message the driver sees first: identity number, plate,
            // hours, category, the three pictures, then other contact.
            if (profileDriverIdentityET.getText().toString().equals("")) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_enter_driver_license));
                return false;
            } else if (profileDriverLicensePlateET.getText().toString().equals("")) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_enter_car_license));
                return false;
            } else if (selectedAvailableHours == -1) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getResources().getString(R.string.please_select_available_hours));
                return false;
            } else if (selectedCarCategories == -1) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getResources().getString(R.string.please_select_car_categories));
                return false;
            } else if (!profileLicensePlateIVHadImage || !profileDriverIdentityIVHadImage || !profileDriverLicenseIVHadImage) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_upload_required_image));
                return false;
            } else if(profileOtherContactET.getText().toString().length() != 8) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.phone_must_equal_8_digit));
                return false;
            }
        } else {

            if (profileDriverIdentityET.getText().toString().equals("")) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_enter_driver_license));
                return false;
            } else if (profileDriverLicensePlateET.getText().toString().equals("")) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_enter_car_license));
                return false;
            } else if (selectedAvailableHours == -1) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getResources().getString(R.string.please_select_available_hours));
                return false;
            } else if (selectedCarCategories == -1) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getResources().getString(R.string.please_select_car_categories));
                return false;
            } else if (!profileLicensePlateIVHadImage || !profileDriverIdentityIVHadImage) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_upload_required_image));
                return false;
            } else if(profileOtherContactET.getText().toString().length() != 8) {
                DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.phone_must_equal_8_digit));
                return false;
            }
        }

        return true;
    }

    /**
     * Checks the reduced form for old accounts: plate text, identity text, then that each image
     * view holds a drawable. Any drawable passes, whatever its source, because the "had image"
     * flags are not read here.
     */
    private boolean requestValidationForOldDriver() {

        if (profileDriverLicensePlateET.getText().toString().equals("")) {
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.please_enter_car_license));
            return false;
        } else if (profileDriverIdentityET.getText().toString().equals("")) {
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.please_enter_driver_license));
            return false;
        } else if (profileDriverIdentityPicIV.getDrawable() == null) {
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.please_upload_driver_license));
            return false;
        } else if (profileLicensePlatePicIV.getDrawable() == null) {
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.please_upload_license_plate_pic));
            return false;
        }

        return true;
    }

    /**
     * Sets up the reduced form. It fills nickname, phone, identity and plate, hides the password,
     * name, contact, licence photo, hours, taxi type and category rows, loads the two server
     * pictures like configUI, and keeps the alipay status and application link for the e-payment
     * dialog.
     */
    private void configUIForOldDriver(UserDataObject result) {
        profileDriverNickName.setText(result.getData().getNickName());
        driverPhone.setText(result.getData().getPhone());
        profileUpdatePasswordLayout.setVisibility(View.GONE);
        profileConfirmUpdatePasswordLayout.setVisibility(View.GONE);
        profileChineseNameLayout.setVisibility(View.GONE);
        profileEnglishNameLayout.setVisibility(View.GONE);
        profileOtherContactLayout.setVisibility(View.GONE);
        profileDriverIdentityET.setText(result.getData().getTaxiDriverRegistrationNumber());
        profileDriverLicensePlateET.setText(result.getData().getLicensePlate());
        try {
            String identityPicURL = resultUserData.getData().getTaxiDriverRegistrationPic();
            if (identityPicURL != null && identityPicURL.length() != 0) {
                Picasso.with(ProfileSettingActivity.this)
                        .load(identityPicURL)
                        .placeholder(getResources().getDrawable(R.drawable.taxi_photo_upload))
                        .error(getResources().getDrawable(R.drawable.taxi_photo_upload))
                        .resize(500, 500)
                        .centerCrop()
                        .into((ImageView) findViewById(R.id.profile_driver_identity_pic_iv));

                profileDriverIdentityIVHadImage = true;
            }

            String licensePlatePicURL = resultUserData.getData().getLicensePlatePic();
            if (licensePlatePicURL != null && licensePlatePicURL.length() != 0) {
                Picasso.with(ProfileSettingActivity.this)
                        .load(licensePlatePicURL)
                        .placeholder(getResources().getDrawable(R.drawable.taxi_photo_upload))
                        .error(getResources().getDrawable(R.drawable.taxi_photo_upload))
                        .resize(500, 500)
                        .centerCrop()
                        .into((ImageView) findViewById(R.id.profile_license_plate_pic_iv));

                profileLicensePlateIVHadImage = true;
            }
        } catch (Exception ex) {
        }
        profileDriverLicensePicLayout.setVisibility(View.GONE);
        profileDriverAvailableHoursLayout.setVisibility(View.GONE);
        profileDriverTaxiTypeLayout.setVisibility(View.GONE);
        profileTaxiCarCategoryLayout.setVisibility(View.GONE);

        /*
        This is Electrical Payment Information Section
         */
        alipayVerifyStatus = resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus();
        alipayRegisterURL = resultUserData.getData().getPaymentMethodStatus().getAlipay().getApplicationLink();
        // Only "activated" gets the activated label. Every other status, including "processing",
        // shows the not-activated text.
        if (resultUserData.getData().getPaymentMethodStatus().getAlipay().getStatus().equals("activated")) {

            profilePaymentAlipayVerificationTV.setText("已開通");
        } else {

            profilePaymentAlipayVerificationTV.setText("未開通");
        }
    }

    /**
     * Sends only plate, identity and the two pictures for an old account. Unlike
     * updateUserDataAPI, success saves the plate and shows a toast but leaves the driver on this
     * screen.
     */
    private void updateUserDataAPIForOldDriver() {

        showLoadingMask();

        final String licensePlateString = profileDriverLicensePlateET.getText().toString();
        final String driverIdentity = profileDriverIdentityET.getText().toString();

        Bitmap licensePlateBitmap, identityPicBitmap;
        try {
            // Fails the same way as the full update: a missing or non-bitmap drawable is caught,
            // the mask is hidden and an image error toast is shown.
            identityPicBitmap = ((BitmapDrawable) profileDriverIdentityPicIV.getDrawable()).getBitmap();
            licensePlateBitmap = ((BitmapDrawable) profileLicensePlatePicIV.getDrawable()).getBitmap();
        } catch (Exception ex) {
            hideLoadingHUD();
            DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.image_format_error));
            return;
        }

        mRequestAPIManager.updateProfileAPIForOldDriver(licensePlateString, driverIdentity, licensePlateBitmap, identityPicBitmap, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String result, String code) {

                hideLoadingHUD();
                SharedPreferences.Editor editorUserInformation = getSharedPreferences("userInformation", MODE_PRIVATE).edit();
                editorUserInformation.putString("userLicensePlate", licensePlateString);
                editorUserInformation.commit();

                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(getResources().getString(R.string.updated));

            }

            @Override
            public void onErrorResponse(String errorMessage, String code) {
                hideLoadingHUD();

                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast(errorMessage);
            }
        });
    }

    /**
     * Single-item list for old accounts. An "activated" status shows a toast, and any other status
     * opens the stored application link with ACTION_VIEW.
     */
    private void showApplyElectricPayDialogForOldDriver() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                this);
        builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));

        // add a list
        String[] items = {"支付寶"};
        DialogInterface.OnClickListener platformClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        // The catch covers a null status or link, which throws from equals or
                        // Uri.parse, and a missing app to open the link, which throws
                        // ActivityNotFoundException. In each case the tap silently does nothing.
                        try {
                            if (alipayVerifyStatus.equals("activated")) {

                                DialogManager.getInstance(ProfileSettingActivity.this, false).showToast("已申請支付寶");
                            } else {

                                Intent alipayIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(alipayRegisterURL));
                                startActivity(alipayIntent);
                            }
                        } catch (Exception ex) {
                        }
                        break;
                }
            }
        };

        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        builder.setItems(items, platformClickListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel), cancelClickListener);

        android.app.AlertDialog alert = builder.show(); // show by default

        TextView messageText = (TextView) alert.findViewById(getBaseContext().getResources()
                .getIdentifier("alertTitle", "id", "android"));
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * super.onDestroy runs first, so isDestroyed() is true when hideLoadingHUD checks it. The
     * unregister call pairs with getInstance(this) in initDefaultSetting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingHUD();
        mRequestAPIManager.unregister(ProfileSettingActivity.this);
    }
}
