/*
 * Builds and shows the driver app's pop-up UI (full-screen PopupWindows, AlertDialogs and styled
 * toasts) from whatever Context was last handed to getInstance. Every PopupWindow-based method
 * inflates a layout, stores the new window in the single popupWindow field, wires its buttons to
 * caller callbacks or to preference and UtilToolsManager updates, and then shows it centred or
 * top-aligned over a separately inflated layout used only as the anchor. Button handlers close the
 * window through dismiss(), which acts on whichever popup the field holds at that moment. The
 * static isRequireMultiDialog flag, set on each getInstance call, decides whether some show
 * methods first close the popup already open. Most show methods swallow any exception, so a
 * failure simply means nothing appears.
 */
package com.obnolix.royal_taxi.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.CustomTextFieldDialogInterface;
import com.obnolix.royal_taxi.application.connector.CustomThreeHoriDialogInterface;
import com.obnolix.royal_taxi.application.connector.CustomTwoHoriDialogInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.application.controller.LoginActivity;
import com.obnolix.royal_taxi.application.view.FloatingWindowView;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.model.RejectDialogModel;
import com.squareup.picasso.Picasso;

public class DialogManager extends WebViewClient {

    /**
     * Replaced on every getInstance call, so each show method and each later button click uses the
     * Context from the most recent call, not the one current when the popup was built.
     */
    private Context context;

    /**
     * Shared instance returned by getInstance. Calling getInstance with isMultiDialog true
     * replaces it, so later calls with false return that newer object.
     */
    private static DialogManager instance = null;

    /**
     * Static, so the last getInstance call sets it for every instance. When false,
     * showShortNotiDialog, showPopupWindowAlert and showCustomThreeBtnDialog close the current
     * popup before opening a new one.
     */
    private static boolean isRequireMultiDialog = false;

    private DialogManager() {
    }

    /**
     * Returns the shared manager after pointing it at the given Context. Example: getInstance(a,
     * false) followed by getInstance(b, false) gives the same object, now bound to b.
     * getInstance(c, true) always builds a new object. That object owns its own popupWindow field,
     * so the popup already showing on the old instance stays open and can no longer be reached
     * through the shared reference. The method is synchronized so two threads cannot build
     * competing instances.
     */
    public static synchronized DialogManager getInstance(Context context, boolean isMultiDialog) {
        if (instance == null || isMultiDialog == true) {
            instance = new DialogManager();
        }
        isRequireMultiDialog = isMultiDialog;
        instance.context = context;
        return instance;
    }

    /**
     * The only popup this instance tracks. Each show method overwrites it, so dismiss() and
     * isShowing() see only the most recent window.
     */
    private PopupWindow popupWindow;

    /**
     * Closes and forgets the tracked popup only if it is currently showing. A second call, or a
     * call when nothing was opened, does nothing. A tracked window that was already closed another
     * way, such as by an outside touch, keeps its reference until the next show method overwrites
     * it.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Holds the image view of the most recent advertising popup. showADImageViewDialog assigns it
     * and Picasso loads into it; the getter and setter let other code reach or replace it.
     */
    private ImageView popuopADImageView;

    public ImageView getPopuopADImageView() {
        return popuopADImageView;
    }

    public void setPopuopADImageView(ImageView popuopADImageView) {
        this.popuopADImageView = popuopADImageView;
    }

    /**
     * Shows a full-screen order notification with start point, up to two end points, a name and an
     * optional pickup location. It closes itself after ten seconds or when the back button is
     * pressed.
     */
    public void showShortNotiDialog(String endPoint,
                                    String endPoint1,
                                    final String name,
                                    String startPoint,
                                    String takenLocation) {
        try {
            // With multi-dialog mode off, the popup already open is closed first. Otherwise it
            // stays visible underneath, but the field below is overwritten so only the new popup
            // can be dismissed.
            if (!isRequireMultiDialog) {
                dismiss();
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.notification_dialog_fragment, null);
            // This layout is inflated only to serve as the anchor view passed to showAtLocation.
            // It is never attached or shown itself.
            View parent = inflater.inflate(R.layout.activity_register, null);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            Button back_btn = popupView.findViewById(R.id.backBtn);
            TextView startPointTv = popupView.findViewById(R.id.startPoint);
            TextView endPointTv = popupView.findViewById(R.id.endPoint);
            TextView endPointTv1 = popupView.findViewById(R.id.endPoint2);
            TextView nameTv = popupView.findViewById(R.id.name);
            TextView takenLocationTv = popupView.findViewById(R.id.takenLocationTextView);
            LinearLayout takenLocationLL = popupView.findViewById(R.id.takenLocationLayout);
            // A null or empty pickup location hides the whole row. A value of "Exit B" shows the
            // row with that text.
            if (takenLocation == null || takenLocation.length() == 0) {
                takenLocationLL.setVisibility(View.GONE);
            } else {
                takenLocationLL.setVisibility(View.VISIBLE);
                takenLocationTv.setText(takenLocation);
            }

            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The Handler binds to the calling thread's Looper, so this method must run on a
            // thread that has one, normally the main thread. After 10000 ms it calls dismiss(),
            // which closes whatever popup the field holds then. That may be a newer popup opened
            // in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 10000);
            startPointTv.setText(startPoint);
            endPointTv.setText(endPoint);
            // An empty second end point hides its TextView. Any other value, including whitespace,
            // is shown.
            if (endPoint1.equals("")) {
                endPointTv1.setVisibility(View.GONE);
            } else {
                endPointTv1.setText(endPoint1);
            }
            nameTv.setText(name);

            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        } catch (Exception ex) {

        }

    }

    /**
     * Shows the result of an order-contact check as a full-screen card. The header colour, icon,
     * title text and which of the skip and unlock buttons are visible all depend on the model's
     * status string.
     */
    public void showPopupWindowAlert(RejectDialogModel rejectDialogModel) {
        try {
            if (!isRequireMultiDialog) {
                dismiss();
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.unlock_multi_dialog, null);
            View parent = inflater.inflate(R.layout.activity_register, null);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            LinearLayout unlockUpperLayout = popupView.findViewById(R.id.unlock_multi_upper_layout);
            ImageView unlockUpperImageView = popupView.findViewById(R.id.unlock_multi_upper_imageview);
            TextView titleTv = popupView.findViewById(R.id.unlock_multi_title_textview);
            TextView oidTv = popupView.findViewById(R.id.unlock_multi_order_textview);
            TextView driverNameTv = popupView.findViewById(R.id.unlock_multi_driver_textview);
            TextView timeTv = popupView.findViewById(R.id.unlock_multi_time_textview);
            TextView startPointTv = popupView.findViewById(R.id.unlock_multi_startpoint_textview);
            TextView endPointTv = popupView.findViewById(R.id.unlock_multi_endPoint_textview);
            Button unlockBtn;
            Button skipBtn;
            Button callCustomerBtn = popupView.findViewById(R.id.unlock_multi_callCustomerBtn);
            TextView driverPhoneNumTv = popupView.findViewById(R.id.unlock_multi_driverPhone_textview);
            TextView licenseTv = popupView.findViewById(R.id.unlock_multi_license_textview);
            final String clientPhone = rejectDialogModel.getClientPhone();
            final String takenByPhone = rejectDialogModel.getTakenByPhone();
            rejectDialogModel.getoID();
            rejectDialogModel.getHistoryID();
            final String license = rejectDialogModel.getTakeByLicense();
            // ACTION_CALL places the call directly rather than opening the dialer, so the app must
            // hold the CALL_PHONE permission for these buttons to work.
            callCustomerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + clientPhone));
                    context.startActivity(intent);
                }
            });
            LinearLayout callDriverBtn = popupView.findViewById(R.id.unlock_multi_callDriverBtn);
            callDriverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + takenByPhone));
                    context.startActivity(intent);
                }
            });
            driverPhoneNumTv.setText("電話:" + takenByPhone);
            licenseTv.setText("車牌:" + license);
            oidTv.setText("柯打#" + rejectDialogModel.getoID());
            driverNameTv.setText("司機:" + rejectDialogModel.getTakenByName());
            startPointTv.setText(rejectDialogModel.getStartPoint());
            endPointTv.setText(rejectDialogModel.getEndPoint());
            timeTv.setText(rejectDialogModel.getTimer());
            // Exactly four status values are recognised: WRONG_PRESS (yellow), UNABLE_TO_REACH
            // (red), CLIENT_MISSING (deep blue) and SUCCESS (deep green). Any other value skips
            // every branch and shows the layout's default title, colour and buttons. A null status
            // throws on equals, the exception is swallowed, and nothing is shown.
            if (rejectDialogModel.getStatus().equals("WRONG_PRESS")) {
                titleTv.setText("狀態：按错柯打");
                unlockUpperLayout.setBackgroundColor(context.getResources().getColor(R.color.yellow));
                unlockUpperImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.unlock_dialog_wrong_contact));
                // In the three problem states the skip button is hidden and only the unlock button
                // is visible. Both buttons only close the popup.
                skipBtn = popupView.findViewById(R.id.unlock_multi_skipBtn);
                skipBtn.setVisibility(View.GONE);
                skipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                unlockBtn = popupView.findViewById(R.id.unlock_multi_unlockBtn);
                unlockBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } else if (rejectDialogModel.getStatus().equals("UNABLE_TO_REACH")) {
                titleTv.setText("狀態：柯打有問題");
                unlockUpperLayout.setBackgroundColor(context.getResources().getColor(R.color.red));
                unlockUpperImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.unlock_dialog_fail_contact));
                skipBtn = popupView.findViewById(R.id.unlock_multi_skipBtn);
                skipBtn.setVisibility(View.GONE);
                skipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                unlockBtn = popupView.findViewById(R.id.unlock_multi_unlockBtn);
                unlockBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } else if (rejectDialogModel.getStatus().equals("CLIENT_MISSING")) {
                titleTv.setText("狀態：個客走左");
                unlockUpperLayout.setBackgroundColor(context.getResources().getColor(R.color.deep_blue));
                unlockUpperImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.unlock_dialog_mising_client));
                skipBtn = popupView.findViewById(R.id.unlock_multi_skipBtn);
                skipBtn.setVisibility(View.GONE);
                skipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                unlockBtn = popupView.findViewById(R.id.unlock_multi_unlockBtn);
                unlockBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } else if (rejectDialogModel.getStatus().equals("SUCCESS")) {
                titleTv.setText("狀態：成功聯絡");
                unlockUpperLayout.setBackgroundColor(context.getResources().getColor(R.color.deep_green));
                unlockUpperImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.unlock_dialog_ok_contact_icon));
                // SUCCESS is the reverse of the problem states: skip stays visible and unlock is
                // hidden. Again, both only close the popup.
                skipBtn = popupView.findViewById(R.id.unlock_multi_skipBtn);
                skipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                unlockBtn = popupView.findViewById(R.id.unlock_multi_unlockBtn);
                unlockBtn.setVisibility(View.GONE);
                unlockBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the platform's default toast, so it ignores the size preference that showToast applies.
     */
    public void showNoNetworkErrorToast() {
        Toast.makeText(context, context.getResources().getString(R.string.no_network_connection_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast through a custom layout whose text size comes from the preference set in the
     * settings menu: 20, 25 or 30. setTextSize(float) reads that number in scaled pixels. Any
     * failure, such as a missing layout or a Context problem, is logged and no toast appears.
     */
    public void showToast(String msg) {
        try {
            int toastSize = UtilToolsManager.getInstance(context).getToastSize();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View toastLayout = inflater.inflate(R.layout.custom_toast, null);
            TextView tv = toastLayout.findViewById(R.id.toastMsg);
            tv.setTextSize(toastSize);
            tv.setTextColor(context.getColor(R.color.white));
            tv.setText(msg);
            Toast toast = new Toast(context);
            toast.setView(toastLayout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception ex) {
            Log.e("GG123", "" + ex.getMessage());
        }
    }

    /**
     * Single-button AlertDialog marked non-cancelable, so back and outside touches cannot close
     * it. The only way out is the confirm button, which always reaches onOkClick.
     */
    public void showOneButtonAlertDialogBuilder(String msg, final DownloadAppAlertInterface mDownloadAppAlertInterface ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mDownloadAppAlertInterface.onOkClick();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Confirm and cancel AlertDialog. It stays cancelable, so pressing back closes it without
     * calling either callback. Callers must not rely on exactly one of onOkClick or onCancelClick
     * firing.
     */
    public void showTwoButtonAlertDialogBuilder(String msg, final DownloadAppAlertInterface mDownloadAppAlertInterface) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mDownloadAppAlertInterface.onOkClick();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mDownloadAppAlertInterface.onCancelClick();
            }
        }).show();
    }

    /**
     * Same behaviour as showTwoButtonAlertDialogBuilder, but the caller supplies both button
     * labels.
     */
    public void showAlertDialogBuilderCustom(String msg, String okBtnText, String cancelBtnText, final DownloadAppAlertInterface mDownloadAppAlertInterface) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mDownloadAppAlertInterface.onOkClick();
                    }
                }).setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mDownloadAppAlertInterface.onCancelClick();
            }
        }).show();
    }

    /**
     * Full-screen message with one button. When isRequiredLogout is true, the button first
     * restarts the app at LoginActivity and then closes the popup. This method does not close an
     * earlier popup before overwriting the field.
     */
    public void showCustomNormalDialog(String title, final boolean isRequiredLogout) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_normal_dialog, null);
            View parent = inflater.inflate(R.layout.activity_login, null);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            TextView titleTv = popupView.findViewById(R.id.custom_normal_dialog_title);
            Button okBtn = popupView.findViewById(R.id.custom_normal_dialog_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isRequiredLogout) {
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        // NEW_TASK lets the start succeed even when the stored Context is not an
                        // Activity. CLEAR_TASK removes every existing activity in the task, so
                        // back cannot return to the logged-out screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                        dismiss();
                    } else {
                        dismiss();
                    }
                }
            });
            titleTv.setText(title);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {

        }
    }

    /**
     * Full-screen WebView that loads the given notice URL, with JavaScript, DOM storage and pinch
     * zoom enabled and the cache cleared. The close and home buttons both record that the news
     * dialog was handled and then close it.
     */
    public void showLatestNoticeDialog(String latestNewsUrl, final boolean isHideSecondBtn) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.dialog_popup_webview, null);
            View parent = inflater.inflate(R.layout.activity_login, null);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            final WebView myFbWebView = popupView.findViewById(R.id.notice_webView);
            myFbWebView.setWebViewClient(new WebViewClient());
            myFbWebView.loadUrl(latestNewsUrl);
            myFbWebView.getSettings().setJavaScriptEnabled(true);
            myFbWebView.getSettings().setDomStorageEnabled(true);
            myFbWebView.getSettings().setBuiltInZoomControls(true);
            myFbWebView.getSettings().setDisplayZoomControls(false);
            myFbWebView.clearCache(true);

            // This client replaces the plain one set just above and handles every link the page
            // opens.
            myFbWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // tel: links open the system dialer through ACTION_DIAL, which needs no call
                    // permission, and the page is reloaded. Every other URL is loaded inside the
                    // same WebView instead of an external browser; returning true tells the
                    // WebView the override handled it.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        context.startActivity(intent);
                        view.reload();
                        return true;
                    } else {
                        view.loadUrl(url);
                        return true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            TextView closeBtn = popupView.findViewById(R.id.backBtn); //叉X按鈕
            TextView homeBtn = popupView.findViewById(R.id.backBtn2); //回主頁按鈕
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToolsManager.getInstance(context).setControlNewsDialogOpen(true);
                    dismiss();
                }
            });
            homeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToolsManager.getInstance(context).setControlNewsDialogOpen(true);
                    dismiss();
                }
            });
            // With the home button hidden, the WebView's margins are cleared so the page fills the
            // space the button would have used. requestLayout applies the new margins.
            if (isHideSecondBtn) {
                homeBtn.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) myFbWebView.getLayoutParams();
                mlp.setMargins(0, 0, 0, 0);
                myFbWebView.requestLayout();
            }
            // Focusable plus outside-touchable lets the back key and touches outside the content
            // close the popup. Those paths skip the button handlers, so the news flag is not set
            // on them.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Full-screen chooser with two labelled buttons and a cancel button. The left and right
     * buttons run their callback first and then close the popup. Cancel only closes it, with no
     * callback. This method does not close an earlier popup first.
     */
    public void showCustomTwoBtnDialog(String leftString, String rightString, CustomTwoHoriDialogInterface mCustomTwoHoriDialogInterface) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_two_hori_btn_dialog, null);
            View parent = inflater.inflate(R.layout.activity_main2, null);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            Button leftBtn = popupView.findViewById(R.id.custom_two_hori_left_button);
            leftBtn.setText(leftString);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCustomTwoHoriDialogInterface.onLeftBtnClicked();
                    dismiss();
                }
            });
            Button rightBtn = popupView.findViewById(R.id.custom_two_hori_right_button);
            rightBtn.setText(rightString);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCustomTwoHoriDialogInterface.onRightBtnClicked();
                    dismiss();
                }
            });
            Button cancelBtn = popupView.findViewById(R.id.custom_two_hori_cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Despite the name, this wires four choice buttons plus cancel. btnText1 to btnText4 map, in
     * order, to the left, middle, right and fourth buttons and to their matching callbacks, each
     * followed by dismiss. Cancel closes the popup without a callback.
     */
    public void showCustomThreeBtnDialog(String btnText1,
                                         String btnText2,
                                         String btnText3,
                                         String btnText4,
                                         CustomThreeHoriDialogInterface mCustomThreeHoriDialogInterface) {
        try {
            if (!isRequireMultiDialog) {
                // Has its own catch so a failure while closing the old popup does not stop the new
                // one from being built.
                try {
                    dismiss();
                } catch (Exception ex) {

                }
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_three_hori_btn_dialog, null);
            View parent = inflater.inflate(R.layout.activity_main2, null);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            Button leftBtn = popupView.findViewById(R.id.custom_three_hori_left_button);
            leftBtn.setText(btnText1);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCustomThreeHoriDialogInterface.onLeftBtnClicked();
                    dismiss();
                }
            });
            Button midBtn = popupView.findViewById(R.id.custom_three_hori_middle_button);
            midBtn.setText(btnText2);
            midBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCustomThreeHoriDialogInterface.onMiddleBtnClicked();
                    dismiss();
                }
            });
            Button rightBtn = popupView.findViewById(R.id.custom_three_hori_right_button);
            rightBtn.setText(btnText3);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCustomThreeHoriDialogInterface.onRightBtnClicked();
                    dismiss();
                }
            });
            Button lastBtn = popupView.findViewById(R.id.custom_four_hori_right_button);
            lastBtn.setText(btnText4);
            lastBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCustomThreeHoriDialogInterface.onLastBtnClicked();
                    dismiss();
                }
            });
            Button cancelBtn = popupView.findViewById(R.id.custom_three_hori_cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Full-screen text-entry popup. Confirm passes the current text, which may be empty, to the
     * callback and then closes. Cancel closes without a callback.
     */
    public void showTextFieldDialog(String title, String hint, CustomTextFieldDialogInterface mCustomTextFieldDialogInterface) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_textfield_dialog, null);
            View parent = inflater.inflate(R.layout.activity_main2, null);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            EditText editText = popupView.findViewById(R.id.custom_textfield_dialog_edittext);
            editText.setHint(hint);
            // The title pre-fills the field unless it equals one of the three placeholder labels:
            // start point, end point 1 or end point 2. Example: a title equal to the start point
            // label leaves the field empty with only the hint, while a previously entered address
            // is pre-filled for editing.
            if (!title.equals(context.getResources().getString(R.string.start_point)) &&
                    !title.equals(context.getResources().getString(R.string.end_point_1)) &&
                    !title.equals(context.getResources().getString(R.string.end_point_2))) {
                editText.setText(title);
            }
            // The popup must be focusable for the EditText to take input. SOFT_INPUT_STATE_VISIBLE
            // asks for the keyboard to open as soon as the popup appears.
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Button conBtn = popupView.findViewById(R.id.custom_textfield_dialog_confirm_btn);
            conBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCustomTextFieldDialogInterface.onConfirmBtnClicked(editText.getText().toString());
                    dismiss();
                }
            });
            Button cancelBtn = popupView.findViewById(R.id.custom_textfield_dialog_cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Settings popup covering mute, the floating window toggle, a GPS check and a choice of three
     * toast sizes. Preferences are written immediately on each tap. The Activity argument is
     * needed for the GPS alerts, because AlertDialog needs an Activity-based Context.
     */
    public void showSettingMenuItemCustomDialog(final FloatingWindowView mFloatingWindowView, final Activity activityContext) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.custom_setting_menu_dialog, null);
            View parent = inflater.inflate(R.layout.activity_main2, null);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            CheckBox muteCb = popupView.findViewById(R.id.setting_menuitem_mute_item);
            CheckBox enableWindowCb = popupView.findViewById(R.id.setting_menuitem_window_item);
            TextView checkGPSTv = popupView.findViewById(R.id.setting_menuitem_gps_checking_item);
            TextView cancelBtn = popupView.findViewById(R.id.setting_menuitem_cancel_item);
            TextView smallSizeToastTv = popupView.findViewById(R.id.setting_toast_small_tv);
            TextView mediumSizeToastTv = popupView.findViewById(R.id.setting_toast_middle_tv);
            TextView bigSizeToastTv = popupView.findViewById(R.id.setting_toast_big_tv);
            // Each size option stores 20, 25 or 30, shows a confirmation toast already drawn at
            // the new size, and then re-highlights the chosen option. getInstance(context, false)
            // here also resets the static multi-dialog flag to false.
            smallSizeToastTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToolsManager.getInstance(context).setToastSize(20);
                    DialogManager.getInstance(context, false).showToast(context.getString(R.string.success));
                    updateToastSizeTVView(bigSizeToastTv, mediumSizeToastTv, smallSizeToastTv);
                }
            });
            mediumSizeToastTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToolsManager.getInstance(context).setToastSize(25);
                    DialogManager.getInstance(context, false).showToast(context.getString(R.string.success));
                    updateToastSizeTVView(bigSizeToastTv, mediumSizeToastTv, smallSizeToastTv);
                }
            });
            bigSizeToastTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToolsManager.getInstance(context).setToastSize(30);
                    DialogManager.getInstance(context, false).showToast(context.getString(R.string.success));
                    updateToastSizeTVView(bigSizeToastTv, mediumSizeToastTv, smallSizeToastTv);
                }
            });
            // Both checkboxes start from the stored preference, which defaults to true when
            // nothing has been saved yet.
            muteCb.setChecked(context.getSharedPreferences("MuteSound", Context.MODE_PRIVATE).getBoolean("EnableMuteSound", true));
            enableWindowCb.setChecked(context.getSharedPreferences("FloatingWindow", Context.MODE_PRIVATE).getBoolean("EnableFloatingWindow", true));
            enableWindowCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences preferences = context.getSharedPreferences("FloatingWindow", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Toggles the stored value rather than reading the checkbox, then forces the
                    // checkbox to match the store. commit() writes synchronously, so the reads
                    // that follow see the new value. Example: stored true, tap, stored false, box
                    // unchecked, and setEnable(false) is sent to the floating window.
                    editor.putBoolean("EnableFloatingWindow", !preferences.getBoolean("EnableFloatingWindow", true));
                    editor.commit();
                    enableWindowCb.setChecked(preferences.getBoolean("EnableFloatingWindow", true));
                    // A failure in the floating window call, for example when the view passed in
                    // is null, is ignored. The preference change has already been saved by then.
                    try {
                        mFloatingWindowView.setEnable(preferences.getBoolean("EnableFloatingWindow", true));
                    } catch (Exception ignored) {

                    }
                }
            });
            muteCb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences preferences = context.getSharedPreferences("MuteSound", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Same toggle-then-resync pattern as the floating window option, using the
                    // MuteSound store. Default true means mute counts as on until first changed.
                    editor.putBoolean("EnableMuteSound", !preferences.getBoolean("EnableMuteSound", true));
                    editor.commit();
                    muteCb.setChecked(preferences.getBoolean("EnableMuteSound", true));
                }
            });
            checkGPSTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The settings popup closes before any GPS alert appears. Only one of the
                    // three outcomes follows: GPS off shows the enable-location prompt,
                    // sensors-only mode asks for higher accuracy and offers the location settings
                    // screen, and otherwise an OK confirmation is shown.
                    dismiss();
                    if (!UtilToolsManager.getInstance(context).isDeviceGPSEnabled()) {
                        UtilToolsManager.getInstance(context).showAllowLocationAlert(activityContext);
                    } else if (UtilToolsManager.getInstance(context).getGPSLocationMode() == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityContext);
                        alertBuilder.setMessage("請提高GPS精準度，方可使用我們的服務");
                        alertBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activityContext.startActivity(intent);
                            }
                        });
                        alertBuilder.show();
                    } else {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activityContext);
                        alertBuilder.setMessage(context.getResources().getString(R.string.gps_checked_ok));
                        alertBuilder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        alertBuilder.show();
                    }
                }
            });
            // Applied once on open so the currently saved size is highlighted before the user taps
            // anything.
            updateToastSizeTVView(bigSizeToastTv, mediumSizeToastTv, smallSizeToastTv);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Highlights the option matching the saved toast size: 30 selects big, 25 selects medium, and
     * any other value, including 20 or an unset default, selects small. The selected option gets a
     * solid background and white text. The other two get the rounded bordered drawable and text in
     * the same hex colour.
     */
    private void updateToastSizeTVView(TextView bigSizeToastTv, TextView mediumSizeToastTv, TextView smallSizeToastTv) {
        if (UtilToolsManager.getInstance(context).getToastSize() == 30) {
            // Clears any background resource before setting a solid colour, so the bordered
            // drawable from an earlier selection does not remain.
            bigSizeToastTv.setBackgroundResource(0);
            bigSizeToastTv.setBackgroundColor(Color.parseColor("#2c3e50"));
            bigSizeToastTv.setTextColor(context.getResources().getColor(R.color.white));
            // The colour is reset to 0 before the drawable is applied, so an earlier solid
            // highlight does not linger behind the rounded border.
            mediumSizeToastTv.setBackgroundColor(0);
            mediumSizeToastTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_border_deep_blue_color));
            mediumSizeToastTv.setTextColor(Color.parseColor("#2c3e50"));
            smallSizeToastTv.setBackgroundColor(0);
            smallSizeToastTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_border_deep_blue_color));
            smallSizeToastTv.setTextColor(Color.parseColor("#2c3e50"));
        } else if (UtilToolsManager.getInstance(context).getToastSize() == 25) {
            mediumSizeToastTv.setBackgroundResource(0);
            mediumSizeToastTv.setBackgroundColor(Color.parseColor("#2c3e50"));
            mediumSizeToastTv.setTextColor(context.getResources().getColor(R.color.white));
            bigSizeToastTv.setBackgroundColor(0);
            bigSizeToastTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_border_deep_blue_color));
            bigSizeToastTv.setTextColor(Color.parseColor("#2c3e50"));
            smallSizeToastTv.setBackgroundColor(0);
            smallSizeToastTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_border_deep_blue_color));
            smallSizeToastTv.setTextColor(Color.parseColor("#2c3e50"));
        } else {
            smallSizeToastTv.setBackgroundResource(0);
            smallSizeToastTv.setBackgroundColor(Color.parseColor("#2c3e50"));
            smallSizeToastTv.setTextColor(context.getResources().getColor(R.color.white));
            mediumSizeToastTv.setBackgroundColor(0);
            mediumSizeToastTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_border_deep_blue_color));
            mediumSizeToastTv.setTextColor(Color.parseColor("#2c3e50"));
            bigSizeToastTv.setBackgroundColor(0);
            bigSizeToastTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_border_deep_blue_color));
            bigSizeToastTv.setTextColor(Color.parseColor("#2c3e50"));
        }
    }

    /**
     * Top-aligned advertising popup. The image loads from imageUrl, and a tap opens
     * directLinkAddress after reporting clickAction to the statistics API. The back button is
     * hidden for openSeconds seconds. The title parameter is not read.
     */
    public void showADImageViewDialog(String imageUrl, String title, final String openSeconds, final String directLinkAddress, final String clickAction) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.dialog_ad_popup_window, null);
            View parent = inflater.inflate(R.layout.activity_main2, null);
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            popuopADImageView = popupView.findViewById(R.id.ad_image_view);
            popuopADImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A null or empty link makes taps do nothing. With a link, the statistics
                        // report is sent with its responses ignored, and the URL is opened with
                        // ACTION_VIEW in whatever app handles it.
                        if(directLinkAddress != null && directLinkAddress.length() != 0) {
                            RequestAPIManager.getInstance(context).reportStatisticsAction(clickAction, new APIDataResponseStringInterface() {
                                @Override
                                public void onResponse(String response, String code) {

                                }

                                @Override
                                public void onErrorResponse(String error, String code) {

                                }
                            });
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directLinkAddress));
                            context.startActivity(intent);
                        }
                    } catch (Exception ignored) {

                    }
                }
            });

            try {
                // fit() scales the image to the view's measured size and centerInside() keeps the
                // whole image visible without cropping. A load failure leaves the view empty.
                Picasso.with(context).load(imageUrl).fit().centerInside().into(popuopADImageView);
            } catch (Exception ignored) {

            }

            final TextView btnDismiss = popupView.findViewById(R.id.backBtn); // 返回
            btnDismiss.setVisibility(View.GONE);
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToolsManager.getInstance(context).setControlADDialogOpen(true);
                    dismiss();
                }
            });
            // openSeconds is a whole number of seconds. Example: "5" gives 5 * 1000 = 5000 ms, and
            // the back button appears when the countdown finishes; the once-a-second ticks do
            // nothing. null, "" or "0" show the button at once. A non-numeric value makes
            // Integer.valueOf throw, the outer catch swallows it, and the popup is never shown.
            if (openSeconds != null && !openSeconds.equals("") && !openSeconds.equals("0")) {
                int closeBtnAppearMillis = Integer.valueOf(openSeconds) * 1000;
                new CountDownTimer(closeBtnAppearMillis, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        btnDismiss.setText("返回");
                        btnDismiss.setVisibility(View.VISIBLE);
                    }
                }.start();
            } else {
                btnDismiss.setText("返回");
                btnDismiss.setVisibility(View.VISIBLE);
            }
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Runs on every way the popup can close: the back button, an outside touch, the back
            // key or dismiss(). That makes it the single place where the advertisement is marked
            // as handled.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    UtilToolsManager.getInstance(context).setControlADDialogOpen(true);
                }
            });
            popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Full-screen viewer for a bitmap. The anchor layout is picked by the caller's name, and only
     * ProfileSettingActivity and RegisterActivity are recognised. Any other name closes the
     * current popup and leaves the anchor null.
     */
    public void showImageViewDialog(Bitmap bitmap, String threadLocaltion) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.dialog_view_image_window, null);
            View parent = null;
            if (threadLocaltion.equals("ProfileSettingActivity")) {
                parent = inflater.inflate(R.layout.activity_profile_setting, null);
            } else if (threadLocaltion.equals("RegisterActivity")) {
                parent = inflater.inflate(R.layout.activity_register, null);
            } else {
                dismiss();
            }
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ImageView img = popupView.findViewById(R.id.dialog_image_view);
            img.setImageBitmap(bitmap);
            TextView tv = popupView.findViewById(R.id.backBtn);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the image records the news dialog flag, the same one the notice
                    // dialog sets.
                    UtilToolsManager.getInstance(context).setControlNewsDialogOpen(true);
                    dismiss();
                }
            });
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
        } catch (Exception ignored) {

        }
    }

    /**
     * Full-screen terms popup anchored on the layout resource the caller passes in. Confirm stays
     * disabled and dimmed until the checkbox is ticked; it then records agreement and closes.
     * Cancel closes without recording anything. The topTitle parameter is not read.
     */
    public void showFirstTimePermissionDialog(int parentId, String topTitle) {

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View mainView = inflater.inflate(R.layout.dialog_first_time_permission, null);
            View subView = inflater.inflate(parentId, null);
            popupWindow = new PopupWindow(mainView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            final TextView cancelBtn = mainView.findViewById(R.id.cancelBtn);
            final TextView confirmBtn = mainView.findViewById(R.id.confirmBtn);
            CheckBox confirmedCheckbox = (CheckBox) mainView.findViewById(R.id.confirm_checkbox);
            // Re-enables confirm at full opacity only while the box is checked, and dims it to 0.4
            // again if it is unchecked.
            confirmedCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    confirmBtn.setEnabled(true);
                    confirmBtn.setAlpha(1f);
                } else {
                    confirmBtn.setEnabled(false);
                    confirmBtn.setAlpha(0.4f);
                }
            });
            confirmBtn.setOnClickListener(view -> {
                UtilToolsManager.getInstance(context).setIsAgreedTnC(true);
                dismiss();
            });
            // The disabled, dimmed state is set after the listeners are attached. The checkbox
            // listener fires only on changes, so this line sets the starting state.
            confirmBtn.setEnabled(false);
            confirmBtn.setAlpha(0.4f);
            cancelBtn.setOnClickListener(view -> dismiss());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(subView, Gravity.CENTER, 0, 0);
        } catch (Exception ex) {
            // Unlike the other show methods, a failure here is logged to Crashlytics instead of
            // being silently dropped.
            FirebaseCrashlytics.getInstance().log(new Throwable("showFirstTimePermissionDialog popupWindow Exception" + ex.getMessage()).toString());
        }
    }

    /**
     * Reports only this instance's most recent popup. A popup left open on an instance replaced by
     * getInstance(..., true) is not counted.
     */
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
