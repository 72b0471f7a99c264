/*
 * Collects a new driver's registration details (nickname, password pair, names, contact number,
 * identity and plate numbers, call sign, three dropdown choices and three cropped photos) and
 * submits them through RequestAPIManager. onCreate binds the views and gets the manager
 * singletons, then initDefaultSetting fills the spinners, adds the text filters and installs one
 * click listener shared by the buttons and photo slots. Tapping a photo slot starts the cropper
 * with a slot-specific request code, and onActivityResult writes the crop back into that slot and
 * sets its flag. Submit runs checkAllDataIsValid, asks for confirmation, then registerAPI turns
 * the selections into API strings and sends everything while a loading dialog is shown.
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
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.UtilToolsManager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.angmarch.views.NiceSpinner;

public class RegisterActivity extends Activity{

    private EditText registerUpdatePasswordET;
    private EditText registerConfirmUpdatePasswordET;
    private EditText registerDriverNickName;
    private TextView registerDriverPhoneTV;
    private EditText registerChineseNameET;
    private EditText registerEnglishNameET;
    private EditText registerOtherContactET;
    private EditText registerDriverIdentityET;
    private EditText registerDriverLicensePlateET;
    private NiceSpinner registerDriverAvailableHoursSpinner;
    private NiceSpinner registerDriverTaxiTypeSpinner;
    private NiceSpinner registerTaxiCarCategorySpinner;

    /**
     * The three photo slots. Each starts with the placeholder image and is replaced by a crop
     * result whose request code is 1004 for the plate, 1003 for the identity and 1005 for the
     * driving licence.
     */
    private ImageView registerLicensePlatePicIV;
    private ImageView registerDriverIdentityPicIV;
    private ImageView registerDriverLicensePicIV;//駕駛執照

    private Button registerDriverAccountBTN;
    private Button registerClearAllContentBTN;

    /**
     * True once the matching slot holds a crop rather than the placeholder. Validation requires
     * all three, and a tap on a slot whose flag is set offers a view-or-replace menu instead of
     * opening the cropper directly.
     */
    private boolean registerLicensePlateIVHadImage;
    private boolean registerDriverIdentityIVHadImage;
    private boolean registerDriverLicenseIVHadImage;

    /**
     * Spinner positions, written by the item listeners and reset to 0 by the clear button.
     * registerAPI turns each into the string the API expects.
     */
    private int selectedAvailableHours;
    private int selectedTaxiType;
    private int selectedCarCategories;

    private View.OnClickListener onClickListener;
    private UtilToolsManager mUtilToolsManager;
    private RequestAPIManager mRequestAPIManager;

    private List<String> driverAvailabeHoursArrayList;
    private List<String> taxiTypeArrayList;
    private List<String> carCategoriesArrayList;
    /**
     * Placeholder bitmap that the clear button puts back into all three photo slots.
     */
    private Bitmap defaultUploadBitmap;
    /**
     * Non-null only between showLoadingMask and a successful hideLoadingHUD. The null check in
     * showLoadingMask relies on this to avoid stacking dialogs.
     */
    private ProgressDialog loadingDialog;
    private EditText registerDriverCallSignET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register);
        // Keeps the display awake while the form is open, so a long typing session or a wait for
        // the upload does not lock the screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //RequestCode //1xxx = bitmap, 8xx = errocode

        registerDriverNickName =(EditText) this.findViewById(R.id.register_driver_nick_name);
        registerUpdatePasswordET = (EditText) this.findViewById(R.id.register_update_password_et);
        registerConfirmUpdatePasswordET = (EditText) this.findViewById(R.id.register_confirm_update_password_et);
        registerChineseNameET = (EditText) this.findViewById(R.id.register_chinese_name_et);
        registerEnglishNameET = (EditText) this.findViewById(R.id.register_english_name_et);
        registerOtherContactET = (EditText) this.findViewById(R.id.register_other_contact_et);
        registerDriverIdentityET = (EditText) this.findViewById(R.id.register_driver_identity_et);
        registerDriverLicensePlateET = (EditText) this.findViewById(R.id.register_driver_license_plate_et);

        registerDriverPhoneTV = (TextView) this.findViewById(R.id.register_driver_phone);
        registerDriverIdentityPicIV = (ImageView) this.findViewById(R.id.register_driver_identity_pic_iv);
        registerLicensePlatePicIV = (ImageView) this.findViewById(R.id.register_license_plate_pic_iv);
        registerDriverLicensePicIV = (ImageView) this.findViewById(R.id.register_driver_license_pic_iv);

        registerDriverAvailableHoursSpinner = (NiceSpinner) this.findViewById(R.id.register_driver_available_hours_spinner);
        registerDriverTaxiTypeSpinner = (NiceSpinner) this.findViewById(R.id.register_driver_taxi_type_spinner);
        registerTaxiCarCategorySpinner = (NiceSpinner) this.findViewById(R.id.register_taxi_car_category_spinner);

        registerDriverAccountBTN = (Button) this.findViewById(R.id.register_driver_account_btn);
        registerClearAllContentBTN = (Button) this.findViewById(R.id.register_clear_all_content_btn);

        registerDriverCallSignET = (EditText)this.findViewById(R.id.register_driver_call_sign_et);
        //get instance
        mRequestAPIManager = RequestAPIManager.getInstance(this);
        // Both managers are obtained with this activity and released with unregister(this) in
        // onDestroy.
        mUtilToolsManager = UtilToolsManager.getInstance(this);

        // Must run after every findViewById above, because it dereferences the views to attach
        // data and listeners.
        this.initDefaultSetting();
    }

    private void initDefaultSetting() {

        //default setting
        selectedTaxiType = 0;
        // Index 0 is also the value the clear button restores, so a form the user never touched
        // submits the first entry of each list.
        selectedAvailableHours = 0;
        selectedCarCategories = 0;

        registerLicensePlateIVHadImage = false;
        registerDriverIdentityIVHadImage = false;
        registerDriverLicenseIVHadImage = false;



        //供更時間
        driverAvailabeHoursArrayList = new LinkedList<String>(Arrays.asList(getResources().getString(R.string.day_shift),
                getResources().getString(R.string.night_shift), getResources().getString(R.string.special_shift),
                getResources().getString(R.string.relief_worker)));
        // The list order fixes what each position means in registerAPI: 0 → "morning", 1 →
        // "evening", 2 → "special", 3 → "parttime".
        registerDriverAvailableHoursSpinner.attachDataSource(driverAvailabeHoursArrayList);
        registerDriverAvailableHoursSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAvailableHours = position;
            }
        });
        //車牌種類
        taxiTypeArrayList = new LinkedList<String>(Arrays.asList(getResources().getString(R.string.urban_taxi),
                getResources().getString(R.string.new_territories_taxi), getResources().getString(R.string.lantau_island_taxi)));
        // Order matters: position 0 → "RED", 1 → "GREEN", 2 → "BLUE" in registerAPI.
        registerDriverTaxiTypeSpinner.attachDataSource(taxiTypeArrayList);
        registerDriverTaxiTypeSpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTaxiType = position;
            }
        });

        //可接載坐位
        carCategoriesArrayList = new LinkedList<String>(Arrays.asList(getResources().getString(R.string.four_seats),
                getResources().getString(R.string.five_seats)));
        // Position 0 → "4person" and 1 → "5person" in registerAPI.
        registerTaxiCarCategorySpinner.attachDataSource(carCategoriesArrayList);
        registerTaxiCarCategorySpinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCarCategories = position;
            }
        });

        // The cast requires this drawable resource to decode to a BitmapDrawable, otherwise it
        // throws a ClassCastException during setup.
        defaultUploadBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.taxi_photo_upload)).getBitmap();


        //set default phone number
        Intent receiveIntent = getIntent();
        // The launching Intent must carry the "phoneNumner" extra (spelled this way). Without it
        // getStringExtra returns null and the toString call throws, so the activity cannot start.
        registerDriverPhoneTV.setText(receiveIntent.getStringExtra("phoneNumner").toString());


        // The nickname gets UtilToolsManager.EMOJI_FILTER. The watcher below reacts only when the
        // field's whole text equals the literal "is_string_contains_emoji": it empties the field
        // and shows a toast.
        registerDriverNickName.setFilters( new InputFilter[] { UtilToolsManager.EMOJI_FILTER});
        registerDriverNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("is_string_contains_emoji")) {
                    registerDriverNickName.setText("");
                    DialogManager.getInstance(RegisterActivity.this, false).showToast(getResources().getString(R.string.should_not_enter_emoji));
                }
            }
        });

        // Same filter and watcher as the nickname field, applied to the Chinese name.
        registerChineseNameET.setFilters( new InputFilter[] { UtilToolsManager.EMOJI_FILTER });
        registerChineseNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("is_string_contains_emoji")) {
                    registerChineseNameET.setText("");
                    DialogManager.getInstance(RegisterActivity.this, false).showToast(getResources().getString(R.string.should_not_enter_emoji));
                }
            }
        });

        // Same filter and watcher again, for the English name.
        registerEnglishNameET.setFilters( new InputFilter[] { UtilToolsManager.EMOJI_FILTER });
        registerEnglishNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("is_string_contains_emoji")) {
                    registerEnglishNameET.setText("");
                    DialogManager.getInstance(RegisterActivity.this, false).showToast(getResources().getString(R.string.should_not_enter_emoji));
                }
            }
        });

        // One listener serves five views and dispatches by comparing the clicked view's identity
        // with each field.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == registerDriverAccountBTN) {
                    // Validation runs first and shows its own toast on failure. The request is
                    // sent only from the confirmation dialog's OK; cancel leaves the form as it
                    // is.
                    if (checkAllDataIsValid()) {
                        DialogManager.getInstance(RegisterActivity.this, false).showTwoButtonAlertDialogBuilder(
                                getResources().getString(R.string.is_data_is_valid), new DownloadAppAlertInterface() {
                                    @Override
                                    public void onOkClick() {
                                        registerAPI();
                                    }
                                    @Override
                                    public void onCancelClick() {
                                    }
                                }
                        );
                    }

                }
                else if (v == registerClearAllContentBTN) {

                    // Returns every editable part of the form to its initial state: texts, spinner
                    // display, stored indices, photos and flags. The phone number from the Intent
                    // is kept.
                    registerDriverNickName.setText("");
                    registerUpdatePasswordET.setText("");
                    registerConfirmUpdatePasswordET.setText("");
                    registerChineseNameET.setText("");
                    registerEnglishNameET.setText("");
                    registerOtherContactET.setText("");
                    registerDriverIdentityET.setText("");
                    registerDriverLicensePlateET.setText("");
                    registerDriverCallSignET.setText("");

                    // Setting the spinner index does not update the stored indices, so they are
                    // reset separately below.
                    registerDriverAvailableHoursSpinner.setSelectedIndex(0);
                    registerDriverTaxiTypeSpinner.setSelectedIndex(0);
                    registerTaxiCarCategorySpinner.setSelectedIndex(0);

                    selectedTaxiType = 0;
                    selectedAvailableHours = 0;
                    selectedCarCategories = 0;

                    registerDriverIdentityPicIV.setImageBitmap(defaultUploadBitmap);
                    registerLicensePlatePicIV.setImageBitmap(defaultUploadBitmap);
                    registerDriverLicensePicIV.setImageBitmap(defaultUploadBitmap);

                    registerLicensePlateIVHadImage = false;
                    registerDriverIdentityIVHadImage = false;
                    registerDriverLicenseIVHadImage = false;
                }
                else if (v == registerLicensePlatePicIV) {

                    // A plate slot that already has a crop offers viewing or replacing it. An
                    // empty slot goes straight to the cropper.
                    if (registerLicensePlateIVHadImage == true) {
                        Bitmap showBitmap = ((BitmapDrawable) registerLicensePlatePicIV.getDrawable()).getBitmap();
                        showImageViewOrSelectDialog(showBitmap, 1004);
                    }
                    else {
                        uploadImageWithCropFeature(1004);
                    }
                }
                else if (v == registerDriverIdentityPicIV) {

                    // Same flow for the identity photo, under request code 1003.
                    if (registerDriverIdentityIVHadImage == true) {
                        Bitmap showBitmap = ((BitmapDrawable) registerDriverIdentityPicIV.getDrawable()).getBitmap();
                        showImageViewOrSelectDialog(showBitmap, 1003);
                    }
                    else {
                        uploadImageWithCropFeature(1003);
                    }
                }
                else if (v == registerDriverLicensePicIV) {

                    // Same flow for the driving licence photo, under request code 1005.
                    if (registerDriverLicenseIVHadImage == true) {
                        Bitmap showBitmap = ((BitmapDrawable) registerDriverLicensePicIV.getDrawable()).getBitmap();
                        showImageViewOrSelectDialog(showBitmap, 1005);
                    }
                    else {
                        uploadImageWithCropFeature(1005);
                    }
                }
            }
        };

        registerDriverAccountBTN.setOnClickListener(onClickListener);
        registerClearAllContentBTN.setOnClickListener(onClickListener);

        registerLicensePlatePicIV.setOnClickListener(onClickListener);
        registerDriverIdentityPicIV.setOnClickListener(onClickListener);
        registerDriverLicensePicIV.setOnClickListener(onClickListener);
    }

    /**
     * Each of the three branches configures the cropper identically: free aspect ratio, no
     * flipping, guidelines on, JPEG at quality 90, and scaling to fit inside 1280×1280. For
     * example, a 3000×2000 crop comes back at about 1280×853. Only the request code differs, and
     * it decides which slot onActivityResult fills. Any other code starts nothing.
     */
    private void uploadImageWithCropFeature(int requestCode) {
        if (requestCode == 1003) {
            startActivityForResult(CropImage.activity()
                    .setAllowFlipping(false)
                    .setFixAspectRatio(false)
                    .setRequestedSize(1280,1280, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                    .setOutputCompressQuality(90)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .getIntent(this), requestCode);
        }
        else if (requestCode == 1004) {
            startActivityForResult(CropImage.activity()
                    .setAllowFlipping(false)
                        .setFixAspectRatio(false)
                        .setRequestedSize(1280,1280, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                        .setOutputCompressQuality(90)
                        .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .getIntent(this), requestCode);
        }
        else if (requestCode == 1005) {
            startActivityForResult(CropImage.activity()
                    .setAllowFlipping(false)
                    .setFixAspectRatio(false)
                    .setRequestedSize(1280,1280, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                    .setOutputCompressQuality(90)
                    .setOutputCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .getIntent(this), requestCode);
        }
    }
    /**
     * Shows a two-item menu. Item 0 opens the current bitmap in a viewer. Item 1 reopens the
     * cropper with the same request code, so a new crop replaces this same slot.
     */
    private void showImageViewOrSelectDialog(final Bitmap imageBitmap, final int requestCode) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    DialogManager.getInstance(RegisterActivity.this, false).showImageViewDialog(imageBitmap, "RegisterActivity");
                }
                else {
                    uploadImageWithCropFeature(requestCode);
                }
            }
        };

        // Cancel only closes the menu, leaving the slot and its flag untouched.
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                //do nothing
            }
        };

        builder.setItems(new CharSequence[] {getBaseContext().getResources().getString(R.string.view_image),
                getBaseContext().getResources().getString(R.string.upload_image)}, onClickListener);
        builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel), cancelClickListener);
        android.app.AlertDialog alert = builder.show();
        // Looks up the platform dialog title by its resource name to centre it. This must happen
        // after show(), because the dialog's views exist only once it is shown.
        TextView textView = (TextView) alert.findViewById(getBaseContext().getResources().getIdentifier("alertTitle", "id", "android"));
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
    }

    /**
     * Only RESULT_OK sets the photo and its flag. A crop error shows a format error, and a cancel
     * leaves the previous photo and flag unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code selects the slot. Each branch repeats the same pattern for a different
        // ImageView and flag.
        if (requestCode == 1003) {
            // Parses the cropper's payload from the returned Intent before the result code is
            // checked.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                registerDriverIdentityPicIV.setImageBitmap(result.getBitmap(this));
                registerDriverIdentityIVHadImage = true;
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                DialogManager.getInstance(this, false).showToast(getResources().getString(R.string.image_format_error));
            }
        }
        else if (requestCode == 1004) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                registerLicensePlatePicIV.setImageBitmap(result.getBitmap(this));
                registerLicensePlateIVHadImage = true;
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                DialogManager.getInstance(this, false).showToast(getResources().getString(R.string.image_format_error));
            }
        }
        else if (requestCode == 1005) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                registerDriverLicensePicIV.setImageBitmap(result.getBitmap(this));
                registerDriverLicenseIVHadImage = true;
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                DialogManager.getInstance(this, false).showToast(getResources().getString(R.string.image_format_error));
            }
        }
    }
    /**
     * The checks run in a fixed order and stop at the first failure, so the user sees exactly one
     * toast at a time. The call sign is the only field that is never checked.
     */
    private boolean checkAllDataIsValid() {
        if (registerDriverNickName.getText().toString().equals("")) {
            DialogManager.getInstance(this, false).showToast(getBaseContext().getResources().getString(R.string.please_enter_username));
            registerDriverNickName.setFocusable(true);
            return false;
        }
        else if (registerDriverNickName.getText().toString().length() > 6) {
            DialogManager.getInstance(this, false).showToast(getBaseContext().getResources().getString(R.string.username_not_more_6_digit));
            registerDriverNickName.setFocusable(true);
            return false;
        }


        // The character class, plus the hex escapes for backslash, square brackets and hyphen, is
        // searched with find(). One occurrence anywhere in the nickname, English name or Chinese
        // name rejects the form; for example "Tom_Lee" fails on the underscore.
        String REGEX = "[$&+,:;=?@#|'<>.^*`()~%!_{}]|[\\x5c]|[\\x5b]|[\\x5d]|[\\x5d]|[\\x2d]";
        Pattern pattern = Pattern.compile(REGEX);
        Matcher username_matcher = pattern.matcher(registerDriverNickName.getText().toString());
        Matcher englishname_matcher = pattern.matcher(registerEnglishNameET.getText().toString());
        Matcher chinesename_matcher = pattern.matcher(registerChineseNameET.getText().toString());
        if (username_matcher.find() || englishname_matcher.find() || chinesename_matcher.find()) {
            DialogManager.getInstance(this, false).showToast(getBaseContext().getResources().getString(R.string.not_allow_special_char));
            return false;
        }
        else if (registerUpdatePasswordET.getText().toString().equals("")) {
            DialogManager.getInstance(this, false).showToast(getBaseContext().getResources().getString(R.string.please_enter_password));
            return false;
        }
        else if (registerUpdatePasswordET.getText().toString().length() < 6) {
            DialogManager.getInstance(this, false).showToast(getBaseContext().getResources().getString(R.string.password_not_less_6_digit));
            return false;
        }
        else if (registerConfirmUpdatePasswordET.getText().toString().equals("")) {
            DialogManager.getInstance(this, false).showToast(getBaseContext().getResources().getString(R.string.please_enter_confirm_password));
            return false;
        }
        else if (!(registerUpdatePasswordET.getText().toString().equals(registerConfirmUpdatePasswordET.getText().toString()))) {
            DialogManager.getInstance(this, false).showToast(getBaseContext().getResources().getString(R.string.not_same_password));
            return false;
        }
        else if (registerDriverIdentityET.getText().toString().equals("")) {
            DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_enter_driver_license));
            return false;
        }
        else if (registerDriverLicensePlateET.getText().toString().equals("")) {
            DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_enter_car_license));
            return false;
        }

        else if (selectedTaxiType == -1) {
            DialogManager.getInstance(getBaseContext(), false).showToast(getResources().getString(R.string.please_select_taxi_type));
            return false;
        }
        else if (selectedAvailableHours == -1) {
            DialogManager.getInstance(getBaseContext(), false).showToast(getResources().getString(R.string.please_select_available_hours));
            return false;
        }
        else if (selectedCarCategories == -1) {
            DialogManager.getInstance(getBaseContext(), false).showToast(getResources().getString(R.string.please_select_car_categories));
            return false;
        }
        else if (!(registerLicensePlateIVHadImage && registerDriverIdentityIVHadImage && registerDriverLicenseIVHadImage)) {
            DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_upload_required_image));
            return false;
        }
        else if (registerOtherContactET.getText().toString().length() == 0) {
            DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.please_enter_other_phone));
            return false;
        }
        else if (registerOtherContactET.getText().toString().length() != 8) {
            DialogManager.getInstance(getBaseContext(), false).showToast(getBaseContext().getResources().getString(R.string.other_phone_must_equal_8_digit));
            return false;
        }
        return true;
    }
    /**
     * Shows the loading mask first. Every exit path hides it again: the failed image extraction
     * below, and both API callbacks.
     */
    private void registerAPI() {

        showLoadingMask();

        String username = registerDriverNickName.getText().toString();
        String mobileNumber = registerDriverPhoneTV.getText().toString();
        String password = registerUpdatePasswordET.getText().toString();
        String confirm_password = registerConfirmUpdatePasswordET.getText().toString();
        String car_License = registerDriverLicensePlateET.getText().toString();
        String driverLicense = registerDriverIdentityET.getText().toString();
        String callSign = registerDriverCallSignET.getText().toString();
        if (registerDriverCallSignET.getText().toString().length() == 0){
            callSign="";
        }else{
            callSign=registerDriverCallSignET.getText().toString();
        }


        // Position 0 → "RED", 1 → "GREEN", and any other position → "BLUE"; for example, position
        // 2 from the third taxi-type entry sends "BLUE".
        final String taxi_Type_TEXT;
        if (selectedTaxiType == 0){
            taxi_Type_TEXT = "RED";
        }else if(selectedTaxiType == 1){
            taxi_Type_TEXT = "GREEN";
        }else{
            taxi_Type_TEXT = "BLUE";
        }

        Bitmap carLicense_bit;
        Bitmap driverLicense_bit;
        Bitmap drivingLicense_bit;
        // The bitmaps are read from the views, not kept separately. If any drawable is not a
        // BitmapDrawable, the cast throws, the mask is hidden, a format toast is shown and nothing
        // is sent.
        try {
            carLicense_bit = ((BitmapDrawable) registerLicensePlatePicIV.getDrawable()).getBitmap();
            driverLicense_bit =  ((BitmapDrawable) registerDriverIdentityPicIV.getDrawable()).getBitmap();
            drivingLicense_bit=  ((BitmapDrawable) registerDriverLicensePicIV.getDrawable()).getBitmap();
        }
        catch (Exception e) {
            hideLoadingHUD();
            DialogManager.getInstance(RegisterActivity.this, false).showToast(getResources().getString(R.string.image_format_error));
            return;
        }


        final String availableHours_TEXT;
        // Maps positions 0, 1 and 2 to "morning", "evening" and "special". Position 3 and anything
        // else falls through to "parttime".
        if (selectedAvailableHours == 0){
            availableHours_TEXT = "morning";
        }else if(selectedAvailableHours == 1){
            availableHours_TEXT = "evening";
        }else if(selectedAvailableHours == 2){
            availableHours_TEXT = "special";
        }else{
            availableHours_TEXT = "parttime";
        }

        final String carType_TEXT;
        // Maps 0 → "4person" and 1 → "5person". Any other index would send "7person".
        if (selectedCarCategories == 0){
            carType_TEXT = "4person";
        }else if(selectedCarCategories == 1){
            carType_TEXT = "5person";
        }else{
            carType_TEXT = "7person";
        }

        SharedPreferences prefs = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        // Read from the "userInformation" preferences. It falls back to an empty string when no
        // token is stored, and is sent as is.
        final String gcmToken = prefs.getString("gcmToken", "");

        String chineseName = registerChineseNameET.getText().toString();
        String englishName = registerEnglishNameET.getText().toString();
        String otherPhone = registerOtherContactET.getText().toString();

        // Arguments are positional, so their order must match registerAPIRequest exactly. The
        // confirmation password is sent alongside the password.
        mRequestAPIManager.registerAPIRequest(username,mobileNumber,password,confirm_password,car_License,
                driverLicense,taxi_Type_TEXT,carLicense_bit,driverLicense_bit,drivingLicense_bit,availableHours_TEXT,
                carType_TEXT,gcmToken,chineseName,englishName,otherPhone, callSign, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                // A normal response only removes the mask. It shows no message and does not
                // navigate.
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(String message, String errorCode) {
                hideLoadingHUD();
                // Only an error code equal to the text "823" leads to the registration thank-you
                // dialog. A null or any other code shows the server message as a toast.
                if (errorCode!= null && errorCode.equals(String.valueOf(823))){
                    DialogManager.getInstance(RegisterActivity.this, false).showOneButtonAlertDialogBuilder(
                            getResources().getString(R.string.thanks_for_registration), new DownloadAppAlertInterface() {
                                @Override
                                public void onOkClick() {
                                    Intent intent = new Intent();
                                    intent.setClass(RegisterActivity.this, LoginActivity.class);
                                    // NEW_TASK with CLEAR_TASK starts login in a fresh task,
                                    // removing this activity and everything under it from the back
                                    // stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                                @Override
                                public void onCancelClick() {
                                }
                            }
                    );
                }else{
                    DialogManager.getInstance(RegisterActivity.this, false).showToast(message); }

            }
        });

    }




    /**
     * The null check makes repeated calls harmless: only one dialog exists at a time. Exceptions
     * during creation are swallowed, so a failure leaves the form usable without a mask.
     */
    private void showLoadingMask() {
        try {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog.show(this, "", "");
                // Replaces the default progress content with the app's own layout. The empty title
                // and message passed to show() are therefore never visible.
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        }
        catch (Exception e) {
        }
    }
    /**
     * The reference is cleared only after cancelling, so a later showLoadingMask builds a new
     * dialog. Nothing happens when the activity is finishing (until onDestroy, where it is
     * destroyed) or the dialog isn't showing.
     */
    private void hideLoadingHUD() {
        try {
            if (loadingDialog != null && (!isFinishing() || isDestroyed()) && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        }
        catch (Exception e) {
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the getInstance(this) calls in onCreate. Failures while unregistering are
        // ignored, so that the mask below is still dismissed.
        try {
            mRequestAPIManager.unregister(this);
            mUtilToolsManager.unregister(this);
        }
        catch (Exception e) {

        }
        hideLoadingHUD();
    }
}
