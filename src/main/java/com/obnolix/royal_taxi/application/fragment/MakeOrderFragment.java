/*
 * Builds, validates and submits a taxi order from a form with a start point, up to two end points,
 * a customer phone, option toggles, tips and a booking time. Most toggles keep three things in
 * step: a static boolean, a background drawable and a power-of-two value in the long flag. The
 * taxi type value (4096 red, 8192 green, 16384 blue) is added only when a request is built. Clicks
 * go through one shared listener to text dialogs, helper dialog fragments or speech recognition,
 * and the speech results return through onActivityResult. Sending runs through createOrderAPI, or
 * through createOldOrderAPI for an order loaded by reActiveOrder, and success clears the form with
 * cleanEnterData and switches to the take-order tab.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.CustomTextFieldDialogInterface;
import com.obnolix.royal_taxi.application.connector.CustomThreeHoriDialogInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.application.connector.Response;
import com.obnolix.royal_taxi.application.controller.HomeActivity;
import com.obnolix.royal_taxi.application.controller.LoginActivity;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.CheckOrderObject;
import com.obnolix.royal_taxi.model.FetchGroupObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode index is static, so it outlives any one instance of this fragment. onCreateView sets it
 * again from the saved taxiType preference, and the mode button changes it only while the form is
 * open.
 */
public class MakeOrderFragment extends Fragment {

    /**
     * One listener serves every clickable view and tells them apart by comparing the clicked view
     * with each field. A view reacts only if it is both assigned in onCreateView and registered
     * with setOnClickListener.
     */
    private View.OnClickListener listener;

    /**
     * Each of the three point buttons shows either a placeholder or the entered place.
     * checkEditText and the two send methods compare that text with literal placeholder strings.
     */
    private Button startPointBtn,endPointBtn1,endPointBtn2,
            extrButton,bookingBtn,confirmBtn, finishBtn1, cleanBtn, redGreenBtn;
    /**
     * These text views act as toggles, and their background drawable is the only visible sign of
     * selection. The drawable is set together with a static boolean and a value in flag.
     */
    private TextView hybridCarBtn,westTunnelBtn,eastTunnelBtn,fiveCarBtn,
            redTunnelBtn,nineBoyBtn,fullPayBtn,adminreActiveorderbtn,anytunnelBtn;

    /**
     * Holds the customer phone. A watcher strips spaces from it, and checkEditText requires
     * exactly eight digits before any order is sent.
     */
    private EditText phone;
    /**
     * Tip amount as text, set from the extra dialog or from a reactivated order and reset to "0"
     * by cleanEnterData. createOrderAPI sends null when it is null or "0", while createOldOrderAPI
     * sends it unchanged.
     */
    private String tips;
    // 0 = red taxi, 1 = green taxi, 2 = blue taxi
    private static int isGreenTypeTaxiSelected;
    /**
     * Sum of the selected option values. A toggle adds its value when selected and subtracts it
     * when deselected, and it relies on the matching boolean to know whether the value is present.
     * The taxi type values are removed on load and added back only when a request is built.
     */
    private long flag;
    /**
     * The selection booleans are static, so every instance shares them, while flag is per instance
     * and starts at 0; so onCreateView clears them for the new form. Any code that resets or
     * restores flag must reset or restore these as well.
     */
    private static boolean isWestTunnelBtnSelected = false;
    private static boolean isEastTunnelBtnSelected = false;
    private static boolean isTaiTunnelBtnSelected = false;
    private static boolean isRedTunnelSelected = false;
    private static boolean isCityTunnelBtnSelected = false;
    private static boolean isFastTunnelBtnSelected = false;
    private static boolean isAnyTunnelBtnSelected = false;
    private static boolean isFiveCarBtnSelected = false;
    private static boolean isNineBoySelected = false;
    private static boolean isFullPaySelected = false;
    private ImageButton micBtn;
    private TextView activeUser;
    /**
     * Created only when the device reports a recognition service and null otherwise, so every use
     * checks for null first.
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * Booking value from the booking dialog or from a reactivated order. Null or empty means no
     * booking and is sent as null.
     */
    private String timeNeeded;
    private static boolean isHybridCarSelected = false;
    private static boolean isWheelChairSelected = false;
    /**
     * Either "hybrid" or null, and sent as the order's taxi category. Only the hybrid dialog, the
     * five-car toggle, reActiveOrder and cleanEnterData change it.
     */
    private String taxiCategory;
    /**
     * Items of the hybrid dialog. ShowHybridTaxiDialog acts on the chosen index 0, 1 or 2, so the
     * order of these items must match that method.
     */
    private String[] hybridTaxiStringList;
    /**
     * Id of the order loaded by reActiveOrder, kept as text. createOldOrderAPI sends it, and it is
     * emptied by cleanEnterData and after a successful resend.
     */
    private String reActiveOId = "";
    /**
     * Remarks carried over from a reactivated order. Only createOldOrderAPI sends them.
     */
    private String remarkString;

    /**
     * Groups from the last fetch. groupListArray holds their names at the same indices, so a
     * picked list position selects the matching group id.
     */
    private List<FetchGroupObject.DataObject> publicResult;
    private String[] groupListArray;
    private RequestAPIManager mRequestAPIManager;
    private UtilToolsManager mUtilToolsManager;
    /**
     * At most one loading dialog exists at a time. showLoadingMask creates one only while this is
     * null, and hideLoadingHUD sets it back to null after dismissing it.
     */
    private ProgressDialog loadingDialog = null;

    // Banner AdView
    private AdView mAdView;

    public MakeOrderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated first because every lookup below searches this root and the
        // listeners further down capture the views it returns.
        View rootView = inflater.inflate(
                R.layout.make_order_fragment, container, false);
        startPointBtn = (Button) rootView.findViewById(R.id.startPointBtn);
        endPointBtn1 = (Button) rootView.findViewById(R.id.endPointBtn1);
        endPointBtn2 = (Button) rootView.findViewById(R.id.endPointBtn2);

        extrButton = (Button) rootView.findViewById(R.id.extreBtn);
        bookingBtn = (Button) rootView.findViewById(R.id.bookingBtn);
        finishBtn1 = (Button) rootView.findViewById(R.id.finishBtn1);
        cleanBtn = (Button) rootView.findViewById(R.id.cleanBtn);
        redGreenBtn = (Button) rootView.findViewById(R.id.red_green_option_btn);
        anytunnelBtn = (TextView) rootView.findViewById(R.id.any_tunnel_btn);

        micBtn = (ImageButton) rootView.findViewById(R.id.micBtn);
        phone = (EditText) rootView.findViewById(R.id.phone);
        activeUser = (TextView) rootView.findViewById(R.id.activeUser);

        confirmBtn = (Button) rootView.findViewById(R.id.confirmBtn);

        westTunnelBtn = (TextView) rootView.findViewById(R.id.city_west_tunnel_btn);
        eastTunnelBtn = (TextView) rootView.findViewById(R.id.fast_east_tunnel_btn);
        redTunnelBtn = (TextView) rootView.findViewById(R.id.tai_red_tunnel_btn);

        fiveCarBtn = (TextView) rootView.findViewById(R.id.five_car_btn);
        nineBoyBtn = (TextView) rootView.findViewById(R.id.nine_boy_btn);
        fullPayBtn = (TextView) rootView.findViewById(R.id.full_pay_btn);
        adminreActiveorderbtn = (TextView) rootView.findViewById(R.id.admin_reActive_order_btn);

        // Manager singletons bound to the host activity; onDestroy unregisters both.
        mRequestAPIManager = RequestAPIManager.getInstance(getActivity());
        mUtilToolsManager = UtilToolsManager.getInstance(getActivity());

        // The emoji filter on all three point fields works together with the text watchers below,
        // which react when a field's whole text becomes the marker string.
        endPointBtn1.setFilters(new InputFilter[] { UtilToolsManager.EMOJI_FILTER });
        endPointBtn2.setFilters(new InputFilter[] { UtilToolsManager.EMOJI_FILTER });
        startPointBtn.setFilters(new InputFilter[]{UtilToolsManager.EMOJI_FILTER});

        hybridCarBtn = (TextView)rootView.findViewById(R.id.hybrid_car_btn);

        // The in-process recognizer is created only when a recognition service exists. The mic and
        // phone voice paths also launch the system recognition activity, and that activity's
        // result reaches onActivityResult.
        if (SpeechRecognizer.isRecognitionAvailable(requireContext())) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(requireContext());
            speechRecognizer.setRecognitionListener(new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {
                }

                @Override
                public void onBeginningOfSpeech() {
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onEndOfSpeech() {
                }

                @Override
                public void onError(int error) {
                }

                @Override
                public void onResults(Bundle results) {
                    // Only the first match is read, and it is only logged. The form fields are
                    // filled from the activity result, not from this callback.
                    ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    String text = matches.get(0);
                    Log.d("RecognitionListener", "onResults: " + text);
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }
            });
        }

        showGoogleBannerAdView(rootView);

        hybridTaxiStringList = new String[] {
                "混能的士 需要輪椅",
                "混能的士 無需輪椅",
                "取消混能的士"
        };

        // When the field's whole text equals the marker string, the input counts as rejected: the
        // placeholder is restored and a toast explains why. The watchers on the second end point
        // and on the start point follow the same rule for their own field and placeholder.
        endPointBtn1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().equals("is_string_contains_emoji")) {
                    endPointBtn1.setText(getActivity().getResources().getString(R.string.end_point_1));
                    DialogManager.getInstance(getActivity(), false).showToast(getResources().getString(R.string.should_not_enter_emoji));
                }
            }
        });

        endPointBtn2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().equals("is_string_contains_emoji")) {
                    endPointBtn2.setText(getActivity().getResources().getString(R.string.end_point_2));
                    DialogManager.getInstance(getActivity(), false).showToast(getResources().getString(R.string.should_not_enter_emoji));
                }
            }
        });

        startPointBtn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().equals("is_string_contains_emoji")) {
                    startPointBtn.setText(getActivity().getResources().getString(R.string.start_point));
                    DialogManager.getInstance(getActivity(), false).showToast(getResources().getString(R.string.should_not_enter_emoji));
                }
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override  public void beforeTextChanged( CharSequence s, int start, int count, int after) {}
            @Override  public void onTextChanged( CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged( Editable editable) {

                // strip every space from the phone number
                String result = editable.toString().replaceAll(" ", "");

                // setText makes this watcher run again. Comparing first stops the loop, because
                // the second pass finds no space and changes nothing.
                if (!editable.toString().equals(result)) {
                    phone.setText(result);
                }
            }
        });

        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == startPointBtn) {
                    // The text dialog is prefilled with the current text, which may be the
                    // placeholder itself.
                    DialogManager.getInstance(getActivity(), true).showTextFieldDialog(startPointBtn.getText().toString(), getActivity().getResources().getString(R.string.please_enter_start_point), new CustomTextFieldDialogInterface() {

                        @Override
                        public void onConfirmBtnClicked(String text) {
                            // Empty or whitespace-only input restores the placeholder, so
                            // checkEditText still rejects the field. Both end point dialogs below
                            // use the same rule.
                            if (text.length() == 0 || text.trim().length() == 0) {
                                startPointBtn.setText(getActivity().getResources().getString(R.string.start_point));
                            } else {
                                startPointBtn.setText(text);
                            }

                        }
                    });
                }  else if (v == confirmBtn) {

                    // Each mode fills an empty phone from the saved reference number, validates
                    // the form and then sends with its taxi type value and no group: green 8192,
                    // red 4096, blue 16384.
                    if (isGreenTypeTaxiSelected == 1) {
                        if (phone.getText().toString().equals(""))
                            getAndSetSavedPhoneNumber();
                        if (checkEditText())
                            createOrderAPI(8192, "");
                    } else if (isGreenTypeTaxiSelected == 0) {
                        if (phone.getText().toString().equals(""))
                            getAndSetSavedPhoneNumber();
                        if (checkEditText())
                            createOrderAPI(4096, "");
                    } else {
                        if (phone.getText().toString().equals(""))
                            getAndSetSavedPhoneNumber();
                        if (checkEditText())
                            createOrderAPI(16384, "");
                    }

                } else if (v == redGreenBtn) {
                    // Cycles the mode 0, 1, 2, 0; from 2 the increment gives 3, which wraps to 0.
                    // The saved taxiType preference is not changed, so cleaning the form or
                    // opening a new view returns to the saved mode.
                    isGreenTypeTaxiSelected++;

                    if (isGreenTypeTaxiSelected > 2)
                        isGreenTypeTaxiSelected = 0;

                    // changeRGBtnView drops every tunnel selection because the three tunnel
                    // buttons stand for different options in each mode. changeTunnelView then
                    // redraws and enables them for the new mode.
                    changeRGBtnView();
                    changeTunnelView();


                } else if (v == anytunnelBtn) {
                    // Toggles the any-tunnel value 134217728. In blue mode this button is dimmed
                    // and unclickable, and changeRGBtnView removes the value.
                    if (isAnyTunnelBtnSelected) {
                        flag -= 134217728L;
                        anytunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
                    } else {
                        flag += 134217728L;
                        anytunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_deep_blue_btn));
                    }

                    isAnyTunnelBtnSelected = ! isAnyTunnelBtnSelected;

                }  else if(v == endPointBtn1) {
                    DialogManager.getInstance(getActivity(), true).showTextFieldDialog(endPointBtn1.getText().toString(), getActivity().getResources().getString(R.string.please_enter_end_point_1), new CustomTextFieldDialogInterface() {

                        @Override
                        public void onConfirmBtnClicked(String text) {
                            if (text.length() == 0 || text.trim().length() == 0) {
                                endPointBtn1.setText(getActivity().getResources().getString(R.string.end_point_1));
                            } else {
                                endPointBtn1.setText(text);
                            }

                        }
                    });
                } else if(v == endPointBtn2) {
                    DialogManager.getInstance(getActivity(), true).showTextFieldDialog(endPointBtn2.getText().toString(), getActivity().getResources().getString(R.string.please_enter_end_point_2), new CustomTextFieldDialogInterface() {

                        @Override
                        public void onConfirmBtnClicked(String text) {
                            if (text.length() == 0 || text.trim().length() == 0) {
                                endPointBtn2.setText(getActivity().getResources().getString(R.string.end_point_2));
                            } else {
                                endPointBtn2.setText(text);
                            }

                        }
                    });

                } else if(v == extrButton) {
                    showExtra();
                } else if(v == bookingBtn) {
                    showBooking();
                } else if(v == finishBtn1) {
                    // The saved phone is filled in before the group step, so both the direct send
                    // and the later group picker see a filled phone field.
                    if (phone.getText().toString().equals(""))
                        getAndSetSavedPhoneNumber();
                    getMyGroupAPI();
                } else if(v == cleanBtn) {
                    // The user is asked first because cleanEnterData resets every field, every
                    // selection and the reactivated order id.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getActivity().getResources().getString(R.string.confirm_delete_data))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    cleanEnterData();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .show();

                } else if (v == micBtn) {

                    // Asks for one best result in the zh-HK locale with the free-form model. The
                    // prompt tells the speaker to join places with one of the four words that
                    // splitString splits on.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                            .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                            .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-HK")
                            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh-HK")
                            .putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "zh-HK")
                            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                            .putExtra(RecognizerIntent.EXTRA_PROMPT, "輸入格式:A到B(到C),\n支持 去, 到, 過, 返");
                    // The in-process recognizer, when present, and the system activity are both
                    // started, but only the activity's result, under request code 1, fills the
                    // fields.
                    if (speechRecognizer != null) {
                        speechRecognizer.startListening(intent);
                    }
                    try {
                        startActivityForResult(intent, 1);
                        // The fields return to their placeholders only after the activity has
                        // launched. If no activity handles the intent, the toast shows and the
                        // current entries stay.
                        startPointBtn.setText(getActivity().getResources().getString(R.string.start_point));
                        endPointBtn1.setText(getActivity().getResources().getString(R.string.end_point_1));
                        endPointBtn2.setText(getActivity().getResources().getString(R.string.end_point_2));
                    } catch (ActivityNotFoundException e) {
                        DialogManager.getInstance(getActivity(), false)
                                .showToast(getActivity().getResources().getString(R.string.device_not_support_speech));
                    }

                } else if (v == phone) {

                    // Items 0 to 3 become the left, middle, right and last buttons, which are
                    // handled below as voice entry, phone records, resetting the saved number and
                    // manual entry.
                    String[] items = {
                            getActivity().getResources().getString(R.string.voice_enter),
                            getActivity().getResources().getString(R.string.phone_record),
                            getActivity().getResources().getString(R.string.reset_saved_phone),
                            getActivity().getResources().getString(R.string.enter_manually)
                    };

                    DialogManager.getInstance(getActivity(), false).showCustomThreeBtnDialog(items[0], items[1], items[2], items[3], new CustomThreeHoriDialogInterface() {
                        @Override
                        public void onLeftBtnClicked() {

                            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-HK");
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh-HK");
                            intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "zh-HK");
                            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "電話號碼");
                            if (speechRecognizer != null) {
                                speechRecognizer.startListening(intent);
                            }
                            try {
                                // Request code 11 routes the spoken number to the phone branch of
                                // onActivityResult.
                                startActivityForResult(intent, 11);
                            } catch (ActivityNotFoundException e) {
                                DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.device_not_support_speech));
                            }
                        }

                        @Override
                        public void onMiddleBtnClicked() {
                            showPhone();
                        }
                        @Override
                        public void onRightBtnClicked() {
                            // The saved reference number prefills the dialog. It is the same value
                            // that an empty phone field is filled from before sending.
                            SharedPreferences sPref = getActivity().getSharedPreferences("userInformation", Activity.MODE_PRIVATE);
                            String phoneNumberForReference = sPref.getString("userPhoneForRef", "");

                            DialogManager.getInstance(getActivity(), true).showTextFieldDialog(phoneNumberForReference, getActivity().getResources().getString(R.string.reset_saved_phone_hint), new CustomTextFieldDialogInterface() {
                                @Override
                                public void onConfirmBtnClicked(String text) {
                                    if (text.length() == 0 || text.trim().length() == 0)
                                        DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.reset_saved_phone_empty_error));
                                    else {

                                        // This reset path accepts any digit string and checks no
                                        // length, but checkEditText still requires eight digits
                                        // when the order is sent.
                                        if (!mUtilToolsManager.isNumeric(text)) { //String only contain digit
                                            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.please_enter_digits));
                                        } else {
                                            SharedPreferences sPref = getActivity().getSharedPreferences("userInformation", Activity.MODE_PRIVATE);
                                            Editor editor = sPref.edit();
                                            editor.putString("userPhoneForRef", text);
                                            // commit writes synchronously, so the new number is
                                            // stored before the field and the toast are updated.
                                            editor.commit();
                                            phone.setText(text);

                                            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.success));

                                        }
                                    }
                                }
                            });
                        }
                        @Override
                        public void onLastBtnClicked() {
                            DialogManager.getInstance(getActivity(), true).showTextFieldDialog("", getActivity().getResources().getString(R.string.please_enter_phonenum), new CustomTextFieldDialogInterface() {
                                @Override
                                public void onConfirmBtnClicked(String text) {
                                    if (text.length() == 0 || text.trim().length() == 0)
                                        DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.reset_saved_phone_empty_error));
                                    else {

                                        if (!mUtilToolsManager.isNumeric(text)) { //String only contain digit
                                            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.please_enter_digits));
                                        } else {
                                            // Manual entry must be digits and exactly eight
                                            // characters long, matching checkEditText. For
                                            // example, 1234567 is rejected with a toast and the
                                            // field keeps its old text.
                                            if (text.length() != 8)
                                                DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.not_valid_phonenum_8_digit));
                                            else
                                                phone.setText(text);
                                        }
                                    }
                                }
                            });
                        }
                    });

                } else if (v == westTunnelBtn) {

	                    // This view stands for the city option in green mode (524288) and for the
	                    // west tunnel in red mode (131072). There is no branch for blue mode,
	                    // where the view is not clickable.
	                    if (isGreenTypeTaxiSelected == 1) {

                        if (isCityTunnelBtnSelected) {
                            flag -= 524288L;
                            westTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
                        } else {
                            flag += 524288L;
                            westTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_purple_tunnel_btn));
                        }

                        isCityTunnelBtnSelected = !isCityTunnelBtnSelected;

                    } else if (isGreenTypeTaxiSelected == 0) {

                        if (isWestTunnelBtnSelected) {
                            westTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
                            flag -= 131072L;
                        } else {
                            westTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_purple_tunnel_btn));
                            flag += 131072L;
                        }

                        isWestTunnelBtnSelected = !isWestTunnelBtnSelected;
                    }

                } else if (v == eastTunnelBtn) {

                    // In green mode the east button toggles the high-speed line value 33554432,
                    // and in red mode it toggles the east tunnel value 32768. Each value has its
                    // own boolean and drawable.
                    if (isGreenTypeTaxiSelected == 1) {

                        if (isFastTunnelBtnSelected) {
                            flag -= 33554432L;
                            eastTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_fast_line_btn));
                        } else{
                            flag += 33554432L;
                            eastTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_fast_line_selected_btn));
                        }
                        isFastTunnelBtnSelected = !isFastTunnelBtnSelected;

                    } else if (isGreenTypeTaxiSelected == 0) {

                        if (isEastTunnelBtnSelected) {
                            flag -= 32768L;
                            eastTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
                        } else {
                            flag += 32768L;
                            eastTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_light_blue_tunnel_btn));
                        }

                        isEastTunnelBtnSelected = !isEastTunnelBtnSelected;
                    }

                } else if (v == redTunnelBtn) {
                    /*
                     * Tai tunnel (green taxi) or red tunnel (red taxi) button selected / un-selected
                     */
                    if (isGreenTypeTaxiSelected == 1) {

                        // Green uses value 262144 with its own boolean, and red uses 65536 with
                        // another, so a selection in one mode is never read as a selection in the
                        // other.
                        if (isTaiTunnelBtnSelected) {
                            flag -= 262144L;
                            redTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
                        } else {
                            flag += 262144L;
                            redTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_pink_tunnel_btn));
                        }

                        isTaiTunnelBtnSelected = !isTaiTunnelBtnSelected;

                    } else if (isGreenTypeTaxiSelected == 0) {

                        if (isRedTunnelSelected) {
                            flag -= 65536L;
                            redTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
                        } else {
                            flag += 65536L;
                            redTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_pink_tunnel_btn));
                        }

                        isRedTunnelSelected = !isRedTunnelSelected;
                    }


                } else if (v == fiveCarBtn) {

                    // Five-car and hybrid exclude each other. Selecting five-car (8) also clears
                    // the hybrid category and removes the wheelchair value 1073741824 if it is
                    // set, and the hybrid dialog clears five-car in turn.
                    if (isFiveCarBtnSelected) {
                        flag -= 8L; //5-Car
                        fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_46));
                    } else {
                        flag += 8L;
                        fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.make_order_deep_orange_btn));

                        taxiCategory = null;
                        isHybridCarSelected = false;
                        if ((flag & 1073741824L) != 0) {
                            isWheelChairSelected = false;
                            flag -= 1073741824L;
                        }
                        hybridCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_46));
                        hybridCarBtn.setText("混能的士");
                    }

                    isFiveCarBtnSelected = !isFiveCarBtnSelected;

                } else if (v == hybridCarBtn) {
                    ShowHybridTaxiDialog();

                } else if (v == nineBoyBtn) {
	                    // When nine-boy or full pay is already selected, checkTunnelButtonOption
	                    // handles the click and returns true. Only when neither is selected does
	                    // the plain toggle below run.
	                    if (!checkTunnelButtonOption(v)) {

                        if (isNineBoySelected) {
                            nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
                            flag -= 4L;
                        } else {
                            nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.nine_boy_btn));
                            flag += 4L;
                        }
                        isNineBoySelected = !isNineBoySelected;
                    }

                } else if (v == fullPayBtn) {
	                    // Same rule as for nine-boy: full pay (1) and nine-boy (4) are never both
	                    // selected through these two buttons.
	                    if (!checkTunnelButtonOption(v)) {

                        if (isFullPaySelected) {
                            fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
                            flag -= 1L;
                        } else {
                            fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_orange_btn));
                            flag += 1L;
                        }
                        isFullPaySelected = !isFullPaySelected;
                    }

                } else if (v == adminreActiveorderbtn) {
                    // Resends the loaded order with the current mode's taxi type value.
                    // reActiveOrder shows this button when checkOwn is 2, and cleanEnterData hides
                    // it.
                    if (isGreenTypeTaxiSelected == 0)
                        createOldOrderAPI(4096);

                    else if (isGreenTypeTaxiSelected == 1)
                        createOldOrderAPI(8192);

                    else if (isGreenTypeTaxiSelected == 2)
                        createOldOrderAPI(16384);
                }
            }
        };
        // Each view must be registered here for the shared listener to receive its clicks.
        startPointBtn.setOnClickListener(listener);
        endPointBtn1.setOnClickListener(listener);
        endPointBtn2.setOnClickListener(listener);

        extrButton.setOnClickListener(listener);
        bookingBtn.setOnClickListener(listener);
        finishBtn1.setOnClickListener(listener);
        cleanBtn.setOnClickListener(listener);
        micBtn.setOnClickListener(listener);
        phone.setOnClickListener(listener);
        adminreActiveorderbtn.setOnClickListener(listener);

        westTunnelBtn.setOnClickListener(listener);
        eastTunnelBtn.setOnClickListener(listener);

        fiveCarBtn.setOnClickListener(listener);
        nineBoyBtn.setOnClickListener(listener);
        fullPayBtn.setOnClickListener(listener);
        redTunnelBtn.setOnClickListener(listener);
        anytunnelBtn.setOnClickListener(listener);

        redGreenBtn.setOnClickListener(listener);

        confirmBtn.setOnClickListener(listener);
        hybridCarBtn.setOnClickListener(listener);

        // The tunnel booleans are cleared by changeRGBtnView below, through
        // clearTunnelSelectedFlagAndView, so only the other static selections are reset here.
        isNineBoySelected = isFullPaySelected = isFiveCarBtnSelected = isAnyTunnelBtnSelected = isHybridCarSelected = isWheelChairSelected = false;

        SharedPreferences userPreferences = getActivity().getApplicationContext().getSharedPreferences("userInformation", Activity.MODE_PRIVATE);
        SharedPreferences startupPreferences = getActivity().getSharedPreferences("startUpData", Activity.MODE_PRIVATE);
        // The mode comes from the saved taxiType. RED, GREEN and any other value map to modes 0, 1
        // and 2, and RED is used when nothing is saved. The driver label reads the matching entry
        // from startUpData, with "200" as the default.
        String taxiType = userPreferences.getString("taxiType", "RED");

        if (taxiType.equals("RED")) {
            isGreenTypeTaxiSelected = 0;
            changeRGBtnView();
            changeTunnelView();
            activeUser.setText(getActivity().getResources().getString(R.string.driver) + ": " +
                    startupPreferences.getString("activeRedDriver", "200"));
        } else if (taxiType.equals("GREEN")) {
            isGreenTypeTaxiSelected = 1;
            changeRGBtnView();
            changeTunnelView();
            activeUser.setText(getActivity().getResources().getString(R.string.driver) + ": " +
                    startupPreferences.getString("activeGreenDriver", "200"));
        } else {
            isGreenTypeTaxiSelected = 2;
            changeRGBtnView();
            changeTunnelView();
            activeUser.setText(getActivity().getResources().getString(R.string.driver) + ": " +
                    startupPreferences.getString("activeBlueDriver", "200"));
        }

        return rootView;
    }

    /**
     * Applies an order that the tools manager has stored, if there is one, and then clears it, so
     * a stored order is applied at most once. Any exception is swallowed, and the form stays as it
     * was at that point.
     */
    public void reActiveOldOrder() {
        try {
            CheckOrderObject.OrderDataObject orderInformation = mUtilToolsManager.getReActiveOrder();
            if (orderInformation != null) {
                reActiveOrder(orderInformation, orderInformation.getCheckOwn());
                mUtilToolsManager.clearReActiveOrder();
            }
        } catch (Exception e) {}
    }

    /**
     * Copies the saved reference number into the phone field. With nothing saved it sets an empty
     * string, which checkEditText then rejects in its digit test.
     */
    private void getAndSetSavedPhoneNumber() {
        SharedPreferences sPref = getActivity().getSharedPreferences("userInformation", Activity.MODE_PRIVATE);
        String phoneNumberForReference = sPref.getString("userPhoneForRef", "");
        phone.setText(phoneNumberForReference);
    }

    /**
     * Sets the mode button's look and decides whether nine-boy and full pay can be used. Every
     * branch clears the tunnel selections first, which is why reActiveOrder does not call this
     * method: it would remove the tunnel values just loaded.
     */
    private void changeRGBtnView() {
        if (isGreenTypeTaxiSelected == 0) {
            redGreenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_red_btn));

	            clearTunnelSelectedFlagAndView();

            nineBoyBtn.setVisibility(View.VISIBLE);
            fullPayBtn.setAlpha(1f);
            nineBoyBtn.setAlpha(1f);
            fullPayBtn.setClickable(true);
            nineBoyBtn.setClickable(true);


        } else if (isGreenTypeTaxiSelected == 1) {
            redGreenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_btn));

	            clearTunnelSelectedFlagAndView();

            nineBoyBtn.setVisibility(View.VISIBLE);
            fullPayBtn.setAlpha(1f);
            nineBoyBtn.setAlpha(1f);
            fullPayBtn.setClickable(true);
            nineBoyBtn.setClickable(true);


        } else {
            redGreenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.regis_blue_taxi_btn));

	            clearTunnelSelectedFlagAndView();
            // Blue disables nine-boy, full pay and any-tunnel, so any of their bits already set are
            // removed. This leaves no hidden selection that cannot be turned off.
            if ((flag&4L) != 0) {
                isNineBoySelected = false;
                flag -= 4L;
                nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
            }

            if ((flag&1L) != 0) {
                isFullPaySelected = false;
                flag -= 1L;
                fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
            }

            if ((flag&134217728L) != 0) {
                isAnyTunnelBtnSelected = false;
                flag -= 134217728L;
                anytunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
            }

            fullPayBtn.setAlpha(0.5f);
            nineBoyBtn.setAlpha(0.5f);
            fullPayBtn.setClickable(false);
            nineBoyBtn.setClickable(false);


        }
    }

    /**
     * Resets the six tunnel booleans and removes their six values from flag. Each value is
     * subtracted only after its bit is tested, so other values stay intact; for example, 131076
     * (west tunnel plus nine-boy) becomes 4. The any-tunnel value is left alone, and the
     * backgrounds are redrawn by changeTunnelView, which callers run next.
     */
    private void clearTunnelSelectedFlagAndView() {
        isEastTunnelBtnSelected = false;
        isWestTunnelBtnSelected = false;
        isRedTunnelSelected = false;
        isFastTunnelBtnSelected = false;
        isCityTunnelBtnSelected = false;
        isTaiTunnelBtnSelected = false;

        if ((flag&32768L) != 0)
            flag -= 32768L;

        if ((flag&131072L) != 0)
            flag -= 131072L;

        if ((flag&65536L) != 0)
            flag -= 65536L;

        if ((flag&33554432L) != 0)
            flag -= 33554432L;

        if ((flag&524288L) != 0)
            flag -= 524288L;

        if ((flag&262144L) != 0)
            flag -= 262144L;
    }

    /**
     * Redraws the three tunnel buttons for the current mode in their unselected look and enables
     * or dims them, along with the finish button. It leaves flag and the booleans alone, so
     * callers must clear or restore those themselves.
     */
    private void changeTunnelView() {


        // Returns without any change when the fragment is not attached, because the calls below
        // need the host's resources.
        if (!isAdded())
            return;

        if (isGreenTypeTaxiSelected == 1) {
            eastTunnelBtn.setAlpha(1f);
            eastTunnelBtn.setClickable(true);

            anytunnelBtn.setAlpha(1f);
            anytunnelBtn.setClickable(true);

            westTunnelBtn.setAlpha(1f);
            westTunnelBtn.setClickable(true);

            redTunnelBtn.setAlpha(1f);
            redTunnelBtn.setClickable(true);

            finishBtn1.setAlpha(1f);
            finishBtn1.setClickable(true);

            adminreActiveorderbtn.setAlpha(1f);
            adminreActiveorderbtn.setClickable(true);

            eastTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_fast_line_btn));

            // Converts 45 dp to pixels with rounding; at density 2.0 this gives 90.5, which is
            // truncated to 90. The red branch sets the padding and text size back, so these two
            // branches must be kept in step.
            int dp = (int) (45 * getResources().getDisplayMetrics().density + 0.5f);
            eastTunnelBtn.setPadding(0, dp, 0, 0);
            eastTunnelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
            eastTunnelBtn.setText(getActivity().getResources().getString(R.string.high_speed_line));

            westTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
            westTunnelBtn.setText(getActivity().getResources().getString(R.string.city));

            redTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
            redTunnelBtn.setText(getActivity().getResources().getString(R.string.lam));

        } else if (isGreenTypeTaxiSelected == 0) {
            eastTunnelBtn.setAlpha(1f);
            eastTunnelBtn.setClickable(true);

            anytunnelBtn.setAlpha(1f);
            anytunnelBtn.setClickable(true);

            westTunnelBtn.setAlpha(1f);
            westTunnelBtn.setClickable(true);

            redTunnelBtn.setAlpha(1f);
            redTunnelBtn.setClickable(true);

            finishBtn1.setAlpha(1f);
            finishBtn1.setClickable(true);

            adminreActiveorderbtn.setAlpha(1f);
            adminreActiveorderbtn.setClickable(true);

            eastTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
            eastTunnelBtn.setPadding(0, 0, 0, 0);
            eastTunnelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
            eastTunnelBtn.setText(getActivity().getResources().getString(R.string.east));

            westTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
            westTunnelBtn.setText(getActivity().getResources().getString(R.string.west));

            redTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_tunnel_btn));
            redTunnelBtn.setText(getActivity().getResources().getString(R.string.red));

        } else {
            // In blue mode the tunnels, any-tunnel and the finish button are dimmed and
            // unclickable. The resend button stays enabled, and the listener maps blue mode to
            // 16384 for it.
            eastTunnelBtn.setAlpha(0.5f);
            eastTunnelBtn.setClickable(false);

            anytunnelBtn.setAlpha(0.5f);
            anytunnelBtn.setClickable(false);

            westTunnelBtn.setAlpha(0.5f);
            westTunnelBtn.setClickable(false);

            redTunnelBtn.setAlpha(0.5f);
            redTunnelBtn.setClickable(false);

            finishBtn1.setAlpha(0.5f);
            finishBtn1.setClickable(false);

            adminreActiveorderbtn.setAlpha(1f);
            adminreActiveorderbtn.setClickable(true);
        }

    }

    /**
     * Keeps nine-boy (4) and full pay (1) from being on together. It returns false when neither is
     * on, leaving the toggle to the caller, and otherwise acts here and returns true. For example,
     * with full pay on and nine-boy tapped, flag gains 4 and loses 1, and only nine-boy stays
     * selected.
     */
    private boolean checkTunnelButtonOption(View v) {
        if (!isNineBoySelected && !isFullPaySelected)
            return false;

        if (v == nineBoyBtn) {
            if (!isNineBoySelected) {
                isNineBoySelected = true;
                isFullPaySelected = false;
                flag += 4L;
                nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.nine_boy_btn));

                if ((flag & 1L) != 0) {
                    flag -= 1L;
                    fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
                }

            } else {
                isNineBoySelected = false;
                flag -= 4L;
                nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
            }

        } else if (v == fullPayBtn) {
            if (!isFullPaySelected) {
                isFullPaySelected = true;
                isNineBoySelected = false;
                flag += 1L;
                fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_orange_btn));

                if((flag&4L)!=0){
                    flag -= 4L;
                    nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
                }
            } else {
                isFullPaySelected = false;
                flag -= 1L;
                fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
            }
        }

        return true;
    }

    /**
     * Loads a server order into the form for resending. flag takes the order's flags, and the stop
     * count is added to it as a value. The mode follows the taxi type bit, and the current mode
     * stays if none of the three bits is set. The toggles are then rebuilt from the remaining
     * bits.
     */
    public void reActiveOrder(CheckOrderObject.OrderDataObject orderInformation, int checkOwn) {
        if (!isAdded())
            return;

        startPointBtn.setText(orderInformation.getStartPoint());
        endPointBtn1.setText(orderInformation.getEndPoint());

        // An empty second end point becomes the literal text that both send methods treat as
        // having no second stop.
        if (orderInformation.getSecondEndPoint() == null || orderInformation.getSecondEndPoint().length() == 0)
            endPointBtn2.setText("中途");
        else
            endPointBtn2.setText(orderInformation.getSecondEndPoint());

        phone.setText(orderInformation.getClientPhone());

        flag = orderInformation.getFlags();
        reActiveOId = orderInformation.getoID() + "";

        // The tip is taken only when the value 0x400 or 0x200 is set in the flags; otherwise the
        // current tips text is kept.
        if (((flag & 0x400L) != 0) || ((flag & 0x200L) != 0)) {
            tips = orderInformation.getTips()+"";
        }

        // Stop counts 2 and 3 become the values 268435456 and 536870912 in flag and are sent with
        // it. Other counts add nothing.
        if (orderInformation.getStops() ==  2) {
            flag += 268435456L;
        } else if (orderInformation.getStops() == 3) {
            flag += 536870912L;
        }



        if (orderInformation.getTimeNeeded() != null && orderInformation.getTimeNeeded().length() != 0)
            timeNeeded = orderInformation.getTimeNeeded();

        // Types are checked in the order red, green, blue, and only the first one found is
        // removed. flag then holds no taxi type value, and the resend adds one back.
        if ((flag & 4096L) != 0) {
            flag -= 4096L;
            isGreenTypeTaxiSelected = 0;
            redGreenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_red_btn));
            nineBoyBtn.setVisibility(View.VISIBLE);
            fullPayBtn.setAlpha(1f);
            nineBoyBtn.setAlpha(1f);
            fullPayBtn.setClickable(true);
            nineBoyBtn.setClickable(true);

        } else if ((flag & 8192L) != 0) {
            flag -= 8192L;
            isGreenTypeTaxiSelected = 1;
            redGreenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_green_btn));
            nineBoyBtn.setVisibility(View.VISIBLE);
            fullPayBtn.setAlpha(1f);
            nineBoyBtn.setAlpha(1f);
            fullPayBtn.setClickable(true);
            nineBoyBtn.setClickable(true);

        } else if ((flag & 16384L) != 0) {
            flag -= 16384L;
            isGreenTypeTaxiSelected = 2;
            redGreenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.regis_blue_taxi_btn));
            fullPayBtn.setAlpha(0.5f);
            nineBoyBtn.setAlpha(0.5f);
            fullPayBtn.setClickable(false);
            nineBoyBtn.setClickable(false);

        }

        remarkString = orderInformation.getRemarks();

        // Draws the tunnels unselected for the loaded mode before the bits below select them
        // again.
        changeTunnelView();
        // Only the loaded bits mark a selection below, so those left on in the form are cleared.
        isEastTunnelBtnSelected = isWestTunnelBtnSelected = isRedTunnelSelected = isFastTunnelBtnSelected = isCityTunnelBtnSelected = isTaiTunnelBtnSelected = false;
        isFiveCarBtnSelected = isNineBoySelected = isAnyTunnelBtnSelected = isFullPaySelected = false;
        fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_46));
        nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
        anytunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
        fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
        // Tunnel bits are read for the loaded mode only: red reads 32768, 131072 and 65536, and
        // green reads 33554432, 524288 and 262144. In blue mode none of them are read, and any
        // such values simply stay in flag.
        if (isGreenTypeTaxiSelected == 0) {

            if ((flag & 32768L) != 0) {
                isEastTunnelBtnSelected = true;
                eastTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_light_blue_tunnel_btn));
            }

            if ((flag & 131072L) != 0) {
                isWestTunnelBtnSelected = true;
                westTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_purple_tunnel_btn));
            }

            if ((flag & 65536L) != 0) {
                isRedTunnelSelected = true;
                redTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_pink_tunnel_btn));
            }

        } else if (isGreenTypeTaxiSelected == 1) {

            if ((flag & 33554432L) != 0) {
                isFastTunnelBtnSelected = true;
                eastTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_fast_line_selected_btn));
            }

            if ((flag & 524288L) != 0) {
                isCityTunnelBtnSelected = true;
                westTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_purple_tunnel_btn));
            }

            if ((flag & 262144L) != 0) {
                isTaiTunnelBtnSelected = true;
                redTunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_pink_tunnel_btn));
            }
        }

        if ((flag&8L) != 0) {
            isFiveCarBtnSelected = true;
            fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.make_order_deep_orange_btn));
        }

        if ((flag&4L) != 0) {
            isNineBoySelected = true;
            nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.nine_boy_btn));
        }

        // Hybrid is restored from the category, not from a bit, and the wheelchair bit only
        // changes the label. A non-hybrid order leaves the hybrid button and taxiCategory as they
        // were.
        if (orderInformation.getTaxiCategory() != null && (orderInformation.getTaxiCategory().equals("hybrid"))) {
            isHybridCarSelected = true;
            taxiCategory = "hybrid";
            hybridCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.nine_boy_btn));
            hybridCarBtn.setText("混能的士 無需輪椅");

            if((flag & 1073741824L) != 0) {
                isWheelChairSelected = true;
                hybridCarBtn.setText("混能的士 需要輪椅");
            }
        }

        if ((flag&134217728L) != 0) {
            isAnyTunnelBtnSelected = true;
            anytunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_deep_blue_btn));
        }

        if ((flag&1L) != 0) {
            isFullPaySelected = true;
            fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_orange_btn));
        }

        // checkOwn 2 shows the resend button; any other value leaves its visibility unchanged.
        if (checkOwn == 2)
            adminreActiveorderbtn.setVisibility(View.VISIBLE);

    }

    /**
     * Returns the form to a new, empty order. Both guards are needed because every step below
     * reads resources or the activity. flag is zeroed before the mode is set, so changeRGBtnView
     * finds no values to remove.
     */
    public void cleanEnterData() {

        if (getActivity() == null)
            return;

        if (!isAdded())
            return;

        startPointBtn.setText(getActivity().getResources().getString(R.string.start_point));
        endPointBtn1.setText(getActivity().getResources().getString(R.string.end_point_1));
        endPointBtn2.setText(getActivity().getResources().getString(R.string.end_point_2));
        phone.setText("");
        bookingBtn.setText(getActivity().getResources().getString(R.string.booking));

        flag = 0;

        // tips is set to "0", which createOrderAPI sends as null.
        tips = "0";
        timeNeeded=null;
        reActiveOId = "";

        SharedPreferences sPref = getActivity().getApplicationContext().getSharedPreferences("userInformation", Activity.MODE_PRIVATE);
        String taxiType = sPref.getString("taxiType", "RED"); // default red

        // The mode goes back to the saved taxiType, undoing any switching done with the mode
        // button.
        if (taxiType.equals("RED")) {
            isGreenTypeTaxiSelected = 0;
            changeRGBtnView();
            changeTunnelView();
        } else if (taxiType.equals("GREEN")) {
            isGreenTypeTaxiSelected = 1;
            changeRGBtnView();
            changeTunnelView();
        } else {
            isGreenTypeTaxiSelected = 2;
            changeRGBtnView();
            changeTunnelView();
        }



        isNineBoySelected = false;
        nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));

        isFullPaySelected = false;
        fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));

        isFiveCarBtnSelected = false;
        fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_46));

        isAnyTunnelBtnSelected = false;
        anytunnelBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));

        // The resend button is hidden together with the cleared order id.
        adminreActiveorderbtn.setVisibility(View.GONE);

        taxiCategory = null;
        isHybridCarSelected = false;
        if ((flag & 1073741824L) != 0) {
            isWheelChairSelected = false;
            flag -= 1073741824L;
        }
        hybridCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_46));
        hybridCarBtn.setText("混能的士");

    }

    /**
     * Shows the fetched group names as a list, and the chosen index picks the group id from
     * publicResult at the same index. Both arrays must be filled first, as getMyGroupAPI does
     * before calling this. Cancel closes the dialog without sending anything.
     */
    private void ShowAlertDialogAndList() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(getActivity().getResources().getString(R.string.please_select_group));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The phone was already filled from the saved number when the finish button was
                // tapped, so this outer check sees the same field as the check inside each branch.
                if (checkEditText()) {
                    if (isGreenTypeTaxiSelected == 1) {
                        if (phone.getText().toString().equals(""))
                            getAndSetSavedPhoneNumber();
                        if (checkEditText())
                            createOrderAPI(8192, publicResult.get(which).getgID());


                    } else if (isGreenTypeTaxiSelected == 0) {
                        if (phone.getText().toString().equals(""))
                            getAndSetSavedPhoneNumber();
                        if (checkEditText())
                            createOrderAPI(4096, publicResult.get(which).getgID());
                    } else {
                        if (phone.getText().toString().equals(""))
                            getAndSetSavedPhoneNumber();
                        if (checkEditText())
                            createOrderAPI(16384, publicResult.get(which).getgID());
                    }
                }

            }
        };

        DialogInterface.OnClickListener cancelListener= new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        alertDialog.setItems(groupListArray, listener);

        alertDialog.setNeutralButton(getActivity().getResources().getString(R.string.cancel), cancelListener);

        AlertDialog alert = alertDialog.show();
        // Looks up the platform's own title view id by name so the title can be centered.
        TextView textView = (TextView) alert.findViewById(getActivity().getResources().getIdentifier("alertTitle", "id", "android"));
        textView.setGravity(Gravity.CENTER);
    }


    /**
     * Sends the order to the saved main group when one exists; otherwise it fetches the user's
     * groups and lets the user pick one. An empty id and the text "nothing" both count as having
     * no group.
     */
    private void getMyGroupAPI() {
        SharedPreferences sPref = getActivity().getApplicationContext().getSharedPreferences("GroupData", Activity.MODE_PRIVATE);
        String myGroupID = sPref.getString("myMainGroupID", ""); // default ""

        if (myGroupID != null && myGroupID.length() != 0 && !myGroupID.equals("nothing")) {
            if (isGreenTypeTaxiSelected == 1) {
                if (phone.getText().toString().equals(""))
                    getAndSetSavedPhoneNumber();
                if (checkEditText())
                    createOrderAPI(8192, myGroupID);
            } else if (isGreenTypeTaxiSelected == 0) {
                if (phone.getText().toString().equals(""))
                    getAndSetSavedPhoneNumber();
                if (checkEditText())
                    createOrderAPI(4096, myGroupID);
            } else {
                if (phone.getText().toString().equals(""))
                    getAndSetSavedPhoneNumber();
                if (checkEditText())
                    createOrderAPI(16384, myGroupID);
            }
        } else {

            showLoadingMask();

            // The loading mask stays up until one of the two callbacks hides it.
            mRequestAPIManager.getMyGroupAPIRequest(true, new APIDataResponseStringInterface() {
                @Override
                public void onResponse(String response, String successCode) {
                    hideLoadingHUD();
                    Gson gson = new Gson();
                    FetchGroupObject mFetchGroupObject = gson.fromJson(response, FetchGroupObject.class);

                    // Builds a name array parallel to the data list. For example, with two groups,
                    // names sit at 0 and 1, and picking 1 sends the second group's id.
                    publicResult = mFetchGroupObject.getData();
                    groupListArray = new String[publicResult.size()];
                    for (int i = 0; i < publicResult.size(); i++)
                        groupListArray[i] = publicResult.get(i).getGroupName();

                    ShowAlertDialogAndList();

                }

                @Override
                public void onErrorResponse(String errorMsg, String errorCode) {
                    hideLoadingHUD();
                    // errorCode must be numeric text, because parseInt throws otherwise. 827
                    // sends the user to the store listing and ends the process. 401 opens login
                    // and clears the task so the back button cannot return here.
                    if (Integer.parseInt(errorCode) == 827){      // Download Latest version app
                        DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(errorMsg, new DownloadAppAlertInterface() {
                            @Override
                            public void onOkClick() {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                                startActivity(browserIntent);
                                System.exit(0);
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    } else if(Integer.parseInt(errorCode) == 401) { //Unauthorized error
                        DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(errorMsg, new DownloadAppAlertInterface() {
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
                    } else
                        DialogManager.getInstance(getActivity(), false).showToast(errorMsg);
                }
            });

        }

    }

    /**
     * Builds and sends a new order from the form. typeTaxiFlag must be one of the three type
     * values, and groupMainID must not be null; an empty id is sent as null. On success the form
     * is cleared and the take-order tab opens, while on failure the form is kept.
     */
    private void createOrderAPI(int typeTaxiFlag, String groupMainID) {

        // blue taxi orders always carry the full-pay flag, and its selection with it
        if (typeTaxiFlag == 16384)
            if ((flag&1L) == 0) {
                flag += 1L;
                isFullPaySelected = true;
                fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_orange_btn));
            }


        // Adding the type value works like setting a bit because flag holds no type value. For
        // example, red with west tunnel and nine-boy gives 131072 + 4 + 4096 = 135172, which is
        // sent as text.
        String flagString = (flag + typeTaxiFlag) + "";
        String phoneNum = phone.getText().toString();
        String endPoint1String = endPointBtn1.getText().toString();
        String startPointString = startPointBtn.getText().toString();
        String endPoint2String = null;
        // The second end point is sent only when its text differs from the placeholder; otherwise
        // it is sent as null.
        if (!endPointBtn2.getText().toString().equals("中途"))
            endPoint2String = endPointBtn2.getText().toString();

        String timeNeededString = this.timeNeeded;
        if (timeNeededString == null || timeNeededString.equals(""))
            timeNeededString = null;

        String tipsString = this.tips;
        if (tipsString != null && tipsString.equals("0"))
            tipsString = null;

        String groupIdString = groupMainID;
        if (groupIdString.length() == 0)
            groupIdString = null;

        showLoadingMask();
        mRequestAPIManager.createOrderAPIRequest(flagString, phoneNum, startPointString, endPoint1String, endPoint2String,
                groupIdString, timeNeededString, tipsString, this.taxiCategory, new APIDataResponseStringInterface() {
                    @Override
                    public void onResponse(String response, String successCode) {
                        hideLoadingHUD();
                        // The form is cleared before the tab switches, so the next visit starts
                        // empty.
                        cleanEnterData();
                        HomeActivity.goTakeOrderTab();

                    }

                    @Override
                    public void onErrorResponse(String errorMsg, String errorCode) {
                        hideLoadingHUD();
                        // Error codes are handled as in getMyGroupAPI: 827 and 401 open a
                        // one-button alert, and any other code shows the message as a toast.
                        if (Integer.parseInt(errorCode) == 827){      // Download Latest version app
                            DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(errorMsg, new DownloadAppAlertInterface() {
                                @Override
                                public void onOkClick() {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                                    startActivity(browserIntent);
                                    System.exit(0);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                        } else if(Integer.parseInt(errorCode) == 401) { //Unauthorized error
                            DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(errorMsg, new DownloadAppAlertInterface() {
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
                        } else
                            DialogManager.getInstance(getActivity(), false).showToast(errorMsg);
                    }
                });
    }

    /**
     * Splits a spoken route on the first of four separator words found, checked in array order. It
     * returns two or three parts, or null otherwise. For example, "A到B到C" gives [A, B, C], while
     * "A到" loses its empty tail, leaves one part and returns null.
     */
    public String[] splitString(String titles) {
        String[] tipsArrays = { "去","到","過","返" };

        for (String tip:tipsArrays){

            // Only the first separator in array order is used. For example, "A去B到C" is split on 去
            // into [A, B到C], and the caller splits B到C again.
            if(titles.indexOf(tip) != -1){
                String[] splitArray = titles.split(tip);
                if(splitArray.length == 3){
                    return splitArray;
                }else if(splitArray.length == 2){
                    return splitArray;
                }else{
                    return null;
                }

            }
        }

        return null;
    }

    /**
     * Handles the two speech requests: code 1 fills the route fields and code 11 the phone. A null
     * result, such as after cancelling, changes nothing for code 1 and shows a toast for code 11.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {
                if (data != null) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String results = text.get(0);
                    String[] locations = splitString(results);
                    if(locations != null){
                        // A second-level split follows. If the second part holds another
                        // separator, it yields the stop and the final destination; for example,
                        // [A, B到C] gives start A, end point 1 C and end point 2 B.
                        String[] endPoint = splitString(locations[1]);
                        if(endPoint == null) {
                            // Otherwise the first part may hold the extra separator; for example,
                            // [A到B, C] gives start A, end point 1 C and end point 2 B.
                            String[] endPoint2 = splitString(locations[0]);
                            if(endPoint2 == null){
                                // With no nested separator, three parts map to start, end point 2
                                // (the middle part) and end point 1 (the last part). Two parts
                                // fill only the start and end point 1.
                                if (locations.length == 3) {
                                    startPointBtn.setText(locations[0]);
                                    endPointBtn1.setText(locations[2]);
                                    endPointBtn2.setText(locations[1]);
                                } else if (locations.length == 2) {
                                    startPointBtn.setText(locations[0]);
                                    endPointBtn1.setText(locations[1]);
                                }
                            }else{
                                startPointBtn.setText(endPoint2[0]);
                                endPointBtn1.setText(locations[1]);
                                endPointBtn2.setText(endPoint2[1]);
                            }
                        } else{
                            startPointBtn.setText(locations[0]);
                            endPointBtn1.setText(endPoint[1]);
                            endPointBtn2.setText(endPoint[0]);
                        }
                    }else{
                        // The toast shows the text that was heard, so the speaker can see what
                        // failed to split.
                        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.invalid_input_please_try_again)
                                +":"+results,Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            }

            case 11: {
                if (data != null) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String mobileText = text.get(0);
                    // Spaces are removed before the spoken digit words are turned into numbers.
                    // The result must be numeric and eight digits long before it is set and added
                    // to the record list.
                    mobileText = mobileText.replace(" ","");
                    String transferedMobileText = UtilToolsManager.chineseWordToNumber(mobileText);

                    if (UtilToolsManager.canBeConvertedToNumber(transferedMobileText)
                            && UtilToolsManager.isEightDigitNumber(transferedMobileText)){
                        phone.setText(transferedMobileText);
                        saveRecordedPhoneInRecordList(transferedMobileText);
                    }
                    else {
                        // The toast says which test failed: the text is not a number, or the
                        // number has the wrong length.
                        if (!UtilToolsManager.canBeConvertedToNumber(transferedMobileText))
                            Toast.makeText(getActivity(), getActivity().getResources()
                                    .getString(R.string.number_string_not_valid), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getActivity(), getActivity().getResources()
                                    .getString(R.string.number_must_be_eight_digit), Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(getActivity(), getActivity().getResources()
                            .getString(R.string.number_string_not_valid), Toast.LENGTH_SHORT).show();

                break;
            }
        }
    }

    /**
     * Opens the location picker through the activity's platform fragment manager and writes the
     * picked text into whichever point field was passed. Any other view receives nothing.
     */
    public void showLocation( final View view) {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        LocationDialogFragment locationDialogFragment = LocationDialogFragment.newInstance(0);

        locationDialogFragment.setResponse(new Response() {

            @Override
            public void onFinish(String locateString) {
                if (view == startPointBtn) {
                    startPointBtn.setText(locateString);
                } else if (view == endPointBtn1) {
                    endPointBtn1.setText(locateString);
                } else if (view == endPointBtn2) {
                    endPointBtn2.setText(locateString);
                }
            }

            @Override
            public void onFinishInt(long done) {
            }

        });

        locationDialogFragment.show(ft, "dialog");
    }

    /**
     * Opens the extra options dialog with the current flag and tips, passing "0" when no tip is
     * set. The dialog returns a whole new flag, which replaces the current one.
     */
    public void showExtra() {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ExtraDialogFragment extraDialogFragment = ExtraDialogFragment.newInstance();
        extraDialogFragment.setFlag(flag);
        if (tips == null)
            extraDialogFragment.setTips("0");
        else
            extraDialogFragment.setTips(tips);
        extraDialogFragment.setResponse(new Response() {

            @Override
            public void onFinish(String tipString) {
                tips = tipString;
            }

            @Override
            public void onFinishInt(long done) {
                // flag is replaced rather than merged, so the five-car (8), full pay (1) and
                // nine-boy (4) buttons below are resynced from it.
                flag = done;

                // five car button
                if ((flag&8L) == 0) {
                    fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
                    isFiveCarBtnSelected = false;
                } else {
                    fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.make_order_deep_orange_btn));
                    isFiveCarBtnSelected = true;
                }

                // fullpay button
                if ((flag&1L) == 0) {
                    fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
                    isFullPaySelected = false;
                } else {
                    fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_orange_btn));
                    isFullPaySelected = true;
                }

                // The values 0x400 and 0x100000 each force full pay on. For example, a returned
                // 0x400 with bit 1 clear becomes 0x401, and full pay is drawn as selected.
                if ((flag&0x400L) != 0 && (flag&1L) == 0) {
                    flag += 1L;
                    fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_orange_btn));
                    isFullPaySelected = true;
                }

                if ((flag&0x100000L) != 0 && (flag&1L) == 0) {
                    flag += 1L;
                    fullPayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_deep_orange_btn));
                    isFullPaySelected = true;
                }

                // nineboy button
                if ((flag&4L) == 0) {
                    nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_49_btn));
                    isNineBoySelected = false;
                } else {
                    nineBoyBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.nine_boy_btn));
                    isNineBoySelected = true;
                }

            }
        });

        extraDialogFragment.show(ft, "dialog");
        extraDialogFragment.setCancelable(true);
    }

    /**
     * Opens the booking dialog. Its result must be a display text and a value joined by a comma:
     * "x,y" puts x on the button and stores y as timeNeeded. A result without a comma throws on
     * the second index.
     */
    public void showBooking() {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        BookDialogFragment bookDialogFragment = BookDialogFragment.newInstance();
        bookDialogFragment.setResponse(new Response() {

            @Override
            public void onFinish(String timeValue) {
                String[] timeAndTimeStamp = timeValue.split(",");
                bookingBtn.setText(timeAndTimeStamp[0]);
                timeNeeded = timeAndTimeStamp[1];
            }

            @Override
            public void onFinishInt(long done) {
            }

        });
        bookDialogFragment.show(ft, "dialog");
    }

    /**
     * Opens the phone record dialog and copies the chosen number into the field; an empty result
     * clears the field.
     */
    public void showPhone() {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        PhoneDialogFragment dialogFragment = PhoneDialogFragment.newInstance();
        dialogFragment.setResponse(new Response() {

            @Override
            public void onFinish(String phoneValue) {

                if (phoneValue.equals(""))
                    phone.setText("");
                else
                    phone.setText(phoneValue);
            }

            @Override
            public void onFinishInt(long done) {
            }

        });
        dialogFragment.show(ft, "dialog");
    }



    /**
     * Checks the form in a fixed order and toasts the first failure: start point, end point 1,
     * phone placeholder, digits only, then exactly eight digits. For example, 9123456 passes the
     * digit test and fails on length, and an empty phone fails the digit test.
     */
    private boolean checkEditText() {
        if (startPointBtn.getText().toString().equals("起點")) {
            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.please_enter_start_point));

            return false;
        } else if (endPointBtn1.getText().toString().equals("終點")) {
            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.please_enter_end_point_1));

            return false;
        } else if (phone.getText().toString().equals("請輸入客人電話")) {
            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.please_enter_phone_number));

            return false;
        }
        else if (!phone.getText().toString().matches("[0-9]+")) {
            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.phone_number_wrong_format));
            return false;
        }

        else if (phone.getText().toString().length() != 8) {
            DialogManager.getInstance(getActivity(), false).showToast(getActivity().getResources().getString(R.string.phone_must_equal_8_digit));
            return false;
        }

        return true;
    }


    /**
     * Resends a loaded order with taxiType as its type value. Only the first type value found in
     * flag is removed before adding, checked in red, green, blue order. Unlike createOrderAPI, it
     * sends the order id, remarks and tips unchanged and uses no group.
     */
    private void createOldOrderAPI(int taxiType) {

	        if ((flag&4096L) != 0)
            flag -= 4096L;

        else if ((flag&8192L) != 0)
            flag -= 8192L;

        else if ((flag&16384L) != 0)
            flag -= 16384L;


        String flagString = (flag + taxiType) + "";
        String phoneNum = phone.getText().toString();
        String startPointString = startPointBtn.getText().toString();
        String endPoint1String = endPointBtn1.getText().toString();
        String endPoint2String = null;
        if (!endPointBtn2.getText().toString().equals("中途"))
            endPoint2String = endPointBtn2.getText().toString();


        String oIDString = reActiveOId;

        String timeNeededString = this.timeNeeded;
        if (timeNeededString == null || timeNeededString.equals(""))
            timeNeededString = null;

        showLoadingMask();
        mRequestAPIManager.createOldOrderAPIRequest(flagString, phoneNum, startPointString, endPoint1String, endPoint2String,
                oIDString, timeNeededString, tips, remarkString, taxiCategory, new APIDataResponseStringInterface() {

                    @Override
                    public void onResponse(String response, String successCode) {
                        hideLoadingHUD();

                        // Clearing the id and then the form ends the reactivation, so the next
                        // send creates a new order.
                        reActiveOId = "";
                        cleanEnterData();
                        HomeActivity.goTakeOrderTab();
                    }

                    @Override
                    public void onErrorResponse(String errorMsg, String errorCode) {
                        hideLoadingHUD();
                        if (Integer.parseInt(errorCode) == 827){      // Download Latest version app
                            DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(errorMsg, new DownloadAppAlertInterface() {
                                @Override
                                public void onOkClick() {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
                                    startActivity(browserIntent);
                                    System.exit(0);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                        } else if(Integer.parseInt(errorCode) == 401) { //Unauthorized error
                            DialogManager.getInstance(getActivity(), false).showOneButtonAlertDialogBuilder(errorMsg, new DownloadAppAlertInterface() {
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
                        } else
                            DialogManager.getInstance(getActivity(), false).showToast(errorMsg);
                    }
                });
    }

    /**
     * Hides any open loading dialog and releases the recognizer and the managers tied to this
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingHUD();
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        mRequestAPIManager.unregister(getActivity());
        mUtilToolsManager.unregister(getActivity());
    }

    /**
     * Creates and shows the loading dialog once; while a dialog is held, further calls do nothing.
     * Any exception, such as one caused by a missing activity, is swallowed and no dialog appears.
     */
    private void showLoadingMask() {
        try {
            if (loadingDialog == null) {
                // The dialog's content is replaced with a custom layout, which is why the title
                // and message are empty.
                loadingDialog = ProgressDialog.show(getActivity(), "", "");
                loadingDialog.setContentView(R.layout.progress_dialog);
                loadingDialog.setIndeterminate(true);
                loadingDialog.show();
            }
        } catch (Exception e) {}
    }

    private void hideLoadingHUD() {
        try {
            // The reference is dropped only after a dismiss, skipped while the activity finishes
            // until it is destroyed. Errors, such as a missing activity, are swallowed.
            if (loadingDialog != null && (!getActivity().isFinishing() || getActivity().isDestroyed()) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Appends a phone to the comma-separated record list in preferences. A number that
     * checkContentList accepts is stored with the name from phoneToContentListName on a new line
     * in brackets. Otherwise an empty list plus 91234567 stores "91234567", and adding 92345678
     * then gives "91234567,92345678".
     */
    private void saveRecordedPhoneInRecordList(String phoneString) {
        SharedPreferences sPref = getActivity().getSharedPreferences("recordArray", Activity.MODE_PRIVATE);
        String recordArrayString = sPref.getString("recordArrayStr", "");

        Editor editor = sPref.edit();
        if (mUtilToolsManager.checkContentList(phoneString)) {
            if (recordArrayString.equals(""))
                editor.putString("recordArrayStr", phoneString+"\n("+mUtilToolsManager.phoneToContentListName(phoneString)+")");
            else {
                if (!phoneString.equals(""))
                    editor.putString("recordArrayStr", recordArrayString+","+phoneString+"\n("
                            +mUtilToolsManager.phoneToContentListName(phoneString)+")");
            }

            editor.commit();

        } else {
            if (recordArrayString.equals(""))
                editor.putString("recordArrayStr", phoneString);
            else {
                if (!phoneString.equals(""))
                    editor.putString("recordArrayStr", recordArrayString+","+phoneString);
            }

            editor.commit();
        }
    }

    private void showGoogleBannerAdView(View rootView) {

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) rootView.findViewById(R.id.google_ad_make_order_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Offers three hybrid choices: index 0 sets hybrid with the wheelchair value 1073741824, index
     * 1 sets hybrid without it, and index 2 clears hybrid and the value. Every choice, including
     * 2, also deselects five-car by subtracting 8.
     */
    private void ShowHybridTaxiDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(getActivity().getResources().getString(R.string.hybrid_taxi));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    taxiCategory = "hybrid";
                    isHybridCarSelected = true;
                    // The value is added only when its bit is absent, so picking option 0 twice
                    // cannot add it twice.
                    if ((flag & 1073741824L) == 0) {
                        isWheelChairSelected = true;
                        flag += 1073741824L;
                    }

                    hybridCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.nine_boy_btn));
                    hybridCarBtn.setText("混能的士 需要輪椅");

                    if (isFiveCarBtnSelected) {
                        flag -= 8L; //5-Car
                        fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_46));
                        isFiveCarBtnSelected = ! isFiveCarBtnSelected;
                    }

                } else if (which == 1) {

                    taxiCategory = "hybrid";
                    isHybridCarSelected = true;

                    if ((flag & 1073741824L) != 0) {
                        isWheelChairSelected = false;
                        flag -= 1073741824L;
                    }

                    hybridCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.nine_boy_btn));
                    hybridCarBtn.setText("混能的士 無需輪椅");

                    if (isFiveCarBtnSelected) {
                        flag -= 8L; //5-Car
                        fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_46));
                        isFiveCarBtnSelected = ! isFiveCarBtnSelected;
                    }

                } else if (which == 2) {

                    taxiCategory = null;
                    isHybridCarSelected = false;

                    if ((flag & 1073741824L) != 0) {
                        isWheelChairSelected = false;
                        flag -= 1073741824L;
                    }

                    hybridCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_46));
                    hybridCarBtn.setText("混能的士");
                    if (isFiveCarBtnSelected) {
                        flag -= 8L; //5-Car
                        fiveCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_square_46));
                        isFiveCarBtnSelected = ! isFiveCarBtnSelected;
                    }
                }
            }
        };

        DialogInterface.OnClickListener cancelListener= new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // not do anything
            }
        };

        alertDialog.setItems(hybridTaxiStringList, listener);
        // Cancel closes the dialog and keeps the current hybrid choice.
        alertDialog.setNeutralButton("取消", cancelListener);

        AlertDialog alert = alertDialog.show();
        TextView textView = (TextView) alert.findViewById(getActivity().getResources().getIdentifier("alertTitle", "id", "android"));
        textView.setGravity(Gravity.CENTER);
    }


}
