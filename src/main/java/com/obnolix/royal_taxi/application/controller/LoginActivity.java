/*
 * Driver login screen that sets up the app's runtime, restores saved credentials, sends the login
 * request and routes the driver onward from the result. onCreate forces a Traditional Chinese
 * locale, binds the views and one shared click listener, and asks for the overlay permission. It
 * also fetches the push token, requests the runtime permissions, loads a banner ad and offers the
 * terms dialog. The first window focus, guarded by a static flag in UtilToolsManager, triggers the
 * startup-data fetch. That fetch caches hotlines, links and ad data in the "startUpData"
 * preferences, which the forgot-password, call-admin and download buttons read back later. A
 * successful login writes the profile into the "userInformation" and "GroupData" preferences
 * before it starts the next screen. The single loadingDialog field is shown before each network
 * call and cleared in every callback.
 */
package com.obnolix.royal_taxi.application.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.DownloadAppAlertInterface;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.manager.DialogManager;
import com.obnolix.royal_taxi.manager.PermissionListener;
import com.obnolix.royal_taxi.manager.RequestAPIManager;
import com.obnolix.royal_taxi.manager.TedPermission;
import com.obnolix.royal_taxi.manager.UtilToolsManager;
import com.obnolix.royal_taxi.model.LoginObject;
import com.obnolix.royal_taxi.model.StartupObject;
import com.obnolix.royal_taxi.services.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends Activity {
	/**
	 * Singletons fetched with this activity as context; onDestroy unregisters this activity from
	 * both.
	 */
	private RequestAPIManager mRequestAPIManager;
	private UtilToolsManager mUtilToolsManager;
	
	/**
	 * Null means no loading dialog is open. showLoadingMask only creates one while this is null,
	 * and hideLoadingHUD sets it back to null, so overlapping calls never stack two dialogs.
	 */
	private ProgressDialog loadingDialog;
    
	private AdView mAdView;

	private TextView loginBtn;
	private TextView regBtn;
	private TextView forgetPWBtn;
	private TextView callAdminBtn;
	private TextView versionTextView;
	private EditText phone;
	private EditText pw;
	private EditText license;
	private TextView downloadBTN;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The completion callback is empty; the banner request is made separately in
		// showGoogleBannerAdView.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		setContentView(R.layout.activity_login);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //防止screen off
		
		// Sets the JVM default locale and the base context's resource configuration to zh-TW.
		// Resource strings fetched after this point, such as those in dialogs and toasts, resolve
		// against it.
		Locale locale = new Locale("zh", "TW");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
		.getDisplayMetrics());
		
		// Both managers are taken before loadSharedPreferences and the version label, which need
		// them or the views below.
		mRequestAPIManager = RequestAPIManager.getInstance(this);
		mUtilToolsManager = UtilToolsManager.getInstance(this);

		loginBtn = (TextView) findViewById(R.id.loginBtn);
		regBtn = (TextView) findViewById(R.id.regBtn);
		forgetPWBtn = (TextView) findViewById(R.id.forgot_password_Btn);
		callAdminBtn = (TextView) findViewById(R.id.call_admin_btn);
		phone = (EditText) findViewById(R.id.phone);
		pw = (EditText) findViewById(R.id.pw);
		license = (EditText) findViewById(R.id.license);
		versionTextView = (TextView) findViewById(R.id.version_number_textview);
		// The cast to Button works because Button extends TextView. The layout must therefore hold
		// a Button at this id, or the cast throws ClassCastException.
		downloadBTN = (Button) findViewById(R.id.downloadBtn);
		
		// Must run after the findViewById calls above, because it writes the saved phone, password
		// and plate straight into those EditTexts.
		loadSharedPreferences();
        versionTextView.setText("V 2.6(" + mUtilToolsManager.getVersionCode(this) + ")");
        versionTextView.setText("V 2.6(" + mUtilToolsManager.getVersionCode(this) + ")");
        versionTextView.append(" [CallLog]");
		// Every button shares one listener, which tells them apart by comparing view references.
		loginBtn.setOnClickListener(listener);
		regBtn.setOnClickListener(listener);
		forgetPWBtn.setOnClickListener(listener);
		callAdminBtn.setOnClickListener(listener);
		downloadBTN.setOnClickListener(listener);

		try {
			// Request code 10 is matched in onActivityResult, which records whether the user
			// granted the overlay permission. If the check throws, an explanatory dialog is posted
			// one second later, and only if the activity is still alive.
			if (! Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 10);
			}
		} catch (Exception e) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						DialogManager.getInstance(LoginActivity.this, true).showCustomNormalDialog(getResources().getString(R.string.floating_window_unsupport_message), false);
					}
				}
			}, 1000);
		}

		// The push service and token fetch run only when Play services report SUCCESS. Otherwise
		// checkPlayServices has already shown a fix-up dialog or finished the activity.
		if (checkPlayServices()) {
			startService(new Intent(this, MyFirebaseMessagingService.class));
			// The token arrives asynchronously and is stored as "gcmToken" in "userInformation".
			// On failure it is only logged, so any token saved earlier stays in place.
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (!task.isSuccessful()) {
						Log.w("LoginActivity", "Fetching FCM registration token failed", task.getException());
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();

					Log.d("LoginActivity", "FCM token received");

					SharedPreferences spf = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = spf.edit();
					edit.putString("gcmToken", token);
					edit.commit();
				}
			});
		}

		// Every time this screen is created, the floating-window switch is reset to off.
		SharedPreferences spf = getSharedPreferences("FloatingWindow", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean("EnableFloatingWindow", false);
		edit.commit();
		// Raises small saved toast sizes: a stored 12 becomes 30, while 20 or more is kept
		// unchanged.
		if(mUtilToolsManager.getToastSize() < 20) {
			mUtilToolsManager.setToastSize(30);
		}

		checkAllPermission();
		showGoogleBannerAdView();
		// Until the terms are accepted, the first-time terms dialog opens after 500 ms. Exceptions
		// from it are swallowed so startup continues.
		if (!mUtilToolsManager.getIsAgreedTnC()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (! isFinishing()) {
						try {
							DialogManager.getInstance(LoginActivity.this, false).showFirstTimePermissionDialog(R.layout.activity_login, "https://app-api.terms-host.example/terms.html");
						} catch (Exception e) {

						}
					}
				}
			}, 500);
		}
	}

	/**
	 * Runs the runtime-permission requests. Every request shares one listener: a denial finishes
	 * the activity, and a grant does nothing. Exceptions thrown while building or starting a
	 * request are swallowed.
	 */
	public void checkAllPermission() {
		try {
			PermissionListener permissionlistener = new PermissionListener() {
				@Override
				public void onPermissionGranted() {
				}

				@Override
				public void onPermissionDenied(ArrayList<String> deniedPermissions) {
					finish();
				}
			};
			// On API 33 and later, a second, separate request asks only for POST_NOTIFICATIONS.
			// The platform makes that permission runtime-requested only from that level, and
			// denying it also finishes the activity.
			if (Build.VERSION.SDK_INT >= 33) {
				TedPermission.with(LoginActivity.this)
						.setPermissionListener(permissionlistener)
						.setRationaleTitle("存取權限")
						.setRationaleMessage("請允許所有權限方可使用我們的服務") // "rationale" message
						.setRationaleConfirmText("確定")
						.setDeniedTitle("權限被拒絕")
						.setDeniedMessage("如果您拒絕權限，則無法使用我們的服務\n\n請在[設置]> [權限]允許所有權限")
						.setGotoSettingButtonText("設置")
						.setDeniedCloseButtonText("取消")
						.setPermissions(
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.CALL_PHONE,
								Manifest.permission.RECORD_AUDIO,
								Manifest.permission.CAMERA)
						.check();

				TedPermission.with(LoginActivity.this)
						.setPermissionListener(permissionlistener)
						.setRationaleTitle("存取權限")
						.setRationaleMessage("請允許所有權限方可使用我們的服務") // "rationale" message
						.setRationaleConfirmText("確定")
						.setDeniedTitle("權限被拒絕")
						.setDeniedMessage("如果您拒絕權限，則無法使用我們的服務\n\n請在[設置]> [權限]允許所有權限")
						.setGotoSettingButtonText("設置")
						.setDeniedCloseButtonText("取消")
						.setPermissions(
								Manifest.permission.POST_NOTIFICATIONS)
						.check();
			} else {
				// Below API 33, only the location, phone, microphone and camera set is requested.
				TedPermission.with(LoginActivity.this)
						.setPermissionListener(permissionlistener)
						.setRationaleTitle("存取權限")
						.setRationaleMessage("請允許所有權限方可使用我們的服務") // "rationale" message
						.setRationaleConfirmText("確定")
						.setDeniedTitle("權限被拒絕")
						.setDeniedMessage("如果您拒絕權限，則無法使用我們的服務\n\n請在[設置]> [權限]允許所有權限")
						.setGotoSettingButtonText("設置")
						.setDeniedCloseButtonText("取消")
						.setPermissions(
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.CALL_PHONE,
								Manifest.permission.RECORD_AUDIO,
								Manifest.permission.CAMERA)
						.check();
			}
		} catch (Exception e){

		}

	}

	/**
	 * Returns true only when Play services report SUCCESS. A user-resolvable error shows the Play
	 * error dialog with request code 9000, which onActivityResult does not handle. Any other error
	 * finishes the activity. Both failure paths return false.
	 */
	private boolean checkPlayServices() {
		final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		final int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				final Dialog dialog = googleAPI.getErrorDialog(this, result, 9000);
				dialog.show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Fetches the startup configuration behind the loading mask and caches it in "startUpData".
	 * Until the response is written, the screens that read those keys get their empty-string
	 * defaults.
	 */
	private void getStartUpData() {
		showLoadingMask();
		mRequestAPIManager.getStartUpDataAPI(new APIDataResponseStringInterface() {
			// Kept as a field of the callback so the delayed runnable below can read the parsed
			// result after onResponse has returned.
			private StartupObject result;
			@Override
			public void onResponse(String response, String responseCode) {
				hideLoadingHUD();
				
				// The code that follows calls getData() and its nested getters without null
				// checks, so the response must contain every one of those objects.
				result = new Gson().fromJson(response, StartupObject.class);
				
				SharedPreferences spf = getSharedPreferences("startUpData", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = spf.edit();
				
				// The three active counts are stored as strings through string concatenation.
				edit.putString("activeRedDriver", result.getData().getActive().getRed() + "");
				edit.putString("activeGreenDriver", result.getData().getActive().getGreen() + "");
				edit.putString("activeBlueDriver", result.getData().getActive().getBlue() + "");

				edit.putString("redGodTaxiDriverHotline", result.getData().getHotline().getGodTaxi().getRedDriver());
				edit.putString("greenGodTaxiDriverHotline", result.getData().getHotline().getGodTaxi().getGreenDriver());
				edit.putString("blueGodTaxiDriverHotline", result.getData().getHotline().getGodTaxi().getBlueDriver());
				edit.putString("yedCS", result.getData().getHotline().getGodTaxi().getYedCS());

				edit.putString("redRoyalTaxiDriverHotline", result.getData().getHotline().getRoyalTaxi().getRedDriver());
				edit.putString("greenRoyalTaxiDriverHotline", result.getData().getHotline().getRoyalTaxi().getGreenDriver());
				edit.putString("blueRoyalTaxiDriverHotline", result.getData().getHotline().getRoyalTaxi().getBlueDriver());


				edit.putString("contactus", result.getData().getContactus());
				edit.putString("ePaymentTutorialLink", result.getData().getePaymentTutorialLink());
				edit.putString("appDownloadLink", result.getData().getAppDownloadLink());

				// Only the first ad entry is used. When the list is null or empty, every popup and
				// background key is overwritten with "", so an ad cached from an earlier run is
				// dropped.
				if (result.getData().getDriverBackgroundAdData() == null || result.getData().getDriverBackgroundAdData().size() == 0) {
					edit.putString("popupImg", "");
					edit.putString("popupTag", "");
					edit.putString("popupLink", "");

					edit.putString("backgroundImgPortrait", "");
					edit.putString("backgroundImgLandscape", "");
					edit.putString("backgroundTag", "");
					edit.putString("backgroundLink", "");
				} else {
					edit.putString("popupImg", result.getData().getDriverBackgroundAdData().get(0).getPopupImg());
					edit.putString("popupTag", result.getData().getDriverBackgroundAdData().get(0).getPopupTag());
					edit.putString("popupLink", result.getData().getDriverBackgroundAdData().get(0).getPopupLink());

					edit.putString("backgroundImgPortrait", result.getData().getDriverBackgroundAdData().get(0).getBackgroundImgPortrait());
					edit.putString("backgroundImgLandscape", result.getData().getDriverBackgroundAdData().get(0).getBackgroundImgLandscape());
					edit.putString("backgroundTag", result.getData().getDriverBackgroundAdData().get(0).getBackgroundTag());
					edit.putString("backgroundLink", result.getData().getDriverBackgroundAdData().get(0).getBackgroundLink());

					// Reports a view of the first background ad, sending its tag and this
					// install's InstanceID. Both callbacks ignore the outcome.
					mRequestAPIManager.postADViewEventAPI(result.getData().getDriverBackgroundAdData().get(0).getBackgroundTag(), InstanceID.getInstance(LoginActivity.this).getId(), new APIDataResponseStringInterface() {
						@Override
						public void onResponse(String response, String responseCode) {

						}

						@Override
						public void onErrorResponse(String response, String responseCode) {

						}
					});
				}
				// commit() writes synchronously, so the cached values exist before the delayed
				// notice dialogs run.
				edit.commit();

				// After 500 ms, and only if the activity is still alive, two notice dialogs open.
				// The first shows the server's news URL and the second a fixed address with its
				// flag set to true. Failures are swallowed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (! isFinishing()) {
							try {
								DialogManager.getInstance(LoginActivity.this, true).showLatestNoticeDialog(result.getData().getNewsURL(), false);
								DialogManager.getInstance(LoginActivity.this, true).showLatestNoticeDialog("http://api.notice-host.example/adv/", true);
							} catch (Exception e) {

							}
						}

					}
				}, 500);
			}
			@Override
			public void onErrorResponse(String response, String responseCode) {
				hideLoadingHUD();

				// responseCode must be numeric text, because Integer.parseInt throws
				// NumberFormatException on anything else.
				if(Integer.parseInt(responseCode) == 827) {
					// For 827 the single button opens the store listing for this package, then
					// System.exit(0) ends the whole process.
					DownloadAppAlertInterface downloadAppInterface = new DownloadAppAlertInterface() {
						@Override
						public void onOkClick() {
							Intent i = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
							startActivity(i);
							System.exit(0);
						}
						
						@Override
						public void onCancelClick() {
							
						}
					};
					DialogManager.getInstance(LoginActivity.this, false).showOneButtonAlertDialogBuilder(response, downloadAppInterface);
				
				} else if(Integer.parseInt(responseCode) == 401) {
					// For 401 the button restarts LoginActivity in a new task with the back stack
					// cleared.
					DownloadAppAlertInterface downloadAppInterface = new DownloadAppAlertInterface() {
						@Override
						public void onOkClick() {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
						}
						
						@Override
						public void onCancelClick() {
							
						}
					};
					DialogManager.getInstance(LoginActivity.this, false).showOneButtonAlertDialogBuilder(response, downloadAppInterface);
				
				} else {
					// Any other code only shows the server's response text as a toast.
					DialogManager.getInstance(LoginActivity.this, false).showToast(response);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 10) {
			if (! Settings.canDrawOverlays(this)) {
				SharedPreferences spf = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = spf.edit();
				edit.putString("isAllowedWindowPermission", "false");
				edit.commit();
			} else {
				SharedPreferences spf = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = spf.edit();
				edit.putString("isAllowedWindowPermission", "true");
				edit.commit();
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Focus is regained each time a dialog closes. The static flag lets only the first gain
		// trigger the startup fetch, and later gains skip it for as long as the flag stays true.
		if(hasFocus) {
			if(!UtilToolsManager.getControlNewsDialogOpen()) {
				UtilToolsManager.setControlNewsDialogOpen(true);
				getStartUpData();
			}
		}
	}
	
	private  View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == loginBtn) {
				// Without accepted terms, login is blocked. The confirm button reopens the terms
				// dialog, and no request is sent.
				if (! mUtilToolsManager.getIsAgreedTnC()) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
					dialog.setMessage("請同意隱私政策及權限使用說明方可使用我們的服務");
					dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							DialogManager.getInstance(LoginActivity.this, false).showFirstTimePermissionDialog(R.layout.activity_login, "https://app-api.terms-host.example/terms.html");
						}
					});
					dialog.create().show();
				} else {
					try {
						// NameNotFoundException can only come from looking up this app's own
						// package info. It is printed, and no request is sent.
						LoginObject.LoginRequestObject loginData = setupLoginDataModel();
						loginRequest(loginData);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if(v == regBtn) {
				// Registration opens SMS verification with an empty phone and type "RegisAuth".
				// The flags clear the task, so the login screen is removed.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("phone", "");
				bundle.putString("type", "RegisAuth");
				intent.setClass(LoginActivity.this, SMSAuthActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if(v == forgetPWBtn) {
				// Builds the password-help text from the three cached hotlines. Before startup
				// data has arrived, each one is an empty string.
				SharedPreferences sp = getSharedPreferences("startUpData", Context.MODE_PRIVATE);
				String redTaxiHotline = sp.getString("redRoyalTaxiDriverHotline", "");
				String greenTaxiHotline = sp.getString("greenRoyalTaxiDriverHotline", "");
				String blueTaxiHotline = sp.getString("blueRoyalTaxiDriverHotline", "");

				String contactString = getResources().getString(R.string.call_admin_if_user_want_to_modify_password) +
						"\n紅的管理員:" + redTaxiHotline +
						"\n綠的管理員:" + greenTaxiHotline +
						"\n藍的管理員:" + blueTaxiHotline;

				DialogManager.getInstance(LoginActivity.this, false).showCustomNormalDialog(contactString, false);
			} else if(v == callAdminBtn) {
				// Opens a three-item region picker that dials the matching cached hotline.
				ShowAlertDialogAndList(0);
			} else if(v == downloadBTN) {
				// The download link comes from the startup cache. A missing or unopenable link
				// causes an exception from startActivity, which is swallowed without feedback.
				try {
					SharedPreferences spf = getSharedPreferences("startUpData", Context.MODE_PRIVATE);
					String appDownloadLink = spf.getString("appDownloadLink", "");
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(appDownloadLink));
					startActivity(i);
				} catch (Exception e) {

				}
			}
		}
	};
	
	/**
	 * Copies the phone, password and plate fields into a request and adds this install's
	 * InstanceID and the app's versionName. Throws if the package lookup fails.
	 */
	private LoginObject.LoginRequestObject setupLoginDataModel() throws PackageManager.NameNotFoundException {
		LoginObject.LoginRequestObject mLoginRequest = new LoginObject.LoginRequestObject();
		mLoginRequest.setPhone(phone.getText().toString());
		mLoginRequest.setPassword(pw.getText().toString());
		mLoginRequest.setDeviceID(InstanceID.getInstance(this).getId());
		if(license.getText().toString().length() == 0) {
			mLoginRequest.setLicensePlate("");
		} else {
			mLoginRequest.setLicensePlate(license.getText().toString());
		}
		mLoginRequest.setAppVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		return mLoginRequest;
	}
	
	/**
	 * Sends the login request. When automatic network time is off, the mask is hidden, an alert is
	 * shown and the request is skipped.
	 */
	private void loginRequest(LoginObject.LoginRequestObject loginDataObject) {
		showLoadingMask();
		if(!UtilToolsManager.isTimeAutomatic(this)) {
			hideLoadingHUD();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.time_automatic_disable));
			builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
			return;
		}
		
		mRequestAPIManager.loginAPIRequest(loginDataObject, new APIDataResponseStringInterface() {

			@Override
			public void onResponse(String response, String responseCode) {
				hideLoadingHUD();
				
				Gson g = new Gson();
				final LoginObject loginResult = g.fromJson(response, LoginObject.class);
				// An account that needs verification goes to SMS verification with the typed phone
				// and type "loginAuth". Nothing from the response is saved on this path.
				if(loginResult.getData().getProfile().isNeedVerify()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("phone", phone.getText().toString());
					bundle.putString("type", "loginAuth");
					intent.setClass(LoginActivity.this, SMSAuthActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					SharedPreferences spf = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
					final SharedPreferences.Editor edit = spf.edit();

					// The processing order ID is written only when it is non-empty, so an earlier
					// saved value otherwise stays in place.
					if (loginResult.getData().getProfile().getProcessingOrderID() != null && loginResult.getData().getProfile().getProcessingOrderID().length() != 0) {
						edit.putString("processingOrderID", loginResult.getData().getProfile().getProcessingOrderID());
					}

					edit.putString("token", loginResult.getData().getAccessToken());
					edit.putString("phone", loginResult.getData().getProfile().getPhone());
					// The admin flag is stored as the string "true" or "false".
					edit.putString("isManager", loginResult.getData().getProfile().isAdmin() + "");
					// userPhoneForRef is written only while it is still empty, so it keeps the
					// first phone that ever logged in on this device.
					if(spf.getString("userPhoneForRef", "").length() == 0) {
						edit.putString("userPhoneForRef", loginResult.getData().getProfile().getPhone());
					}
					edit.putString("userLicensePlate", loginResult.getData().getProfile().getLicensePlate());
					// The typed password is saved here; loadSharedPreferences puts it back into
					// the field on the next launch.
					edit.putString("userPw", pw.getText().toString());
					edit.putString("taxiType", loginResult.getData().getProfile().getTaxiType());
					edit.putString("driverType", loginResult.getData().getProfile().getDriverType());
					edit.putBoolean("distanceRestriction", loginResult.getData().getProfile().isDistanceRestriction());
					// OnlyFullPayOrderEnabled mirrors isAcceptDiscount: it is true when the
					// profile accepts discounts and false otherwise.
					if (! loginResult.getData().getProfile().isAcceptDiscount()) {
						edit.putBoolean("OnlyFullPayOrderEnabled", false);
					} else {
						edit.putBoolean("OnlyFullPayOrderEnabled", true);
					}

					edit.putString("alipayVerifyStatus", loginResult.getData().getProfile().getPaymentMethodStatus().getAlipay().getStatus());
					// The Alipay token is written only when present and non-empty; the status is
					// always overwritten.
					if (loginResult.getData().getProfile().getPaymentMethodStatus().getAlipay().getToken() != null && loginResult.getData().getProfile().getPaymentMethodStatus().getAlipay().getToken().toString().length() != 0) {
						edit.putString("alipayToken", loginResult.getData().getProfile().getPaymentMethodStatus().getAlipay().getToken());
					}

					// Offset = server timestamp minus local clock, stored as text. For example, a
					// server value of 1,000,500 against a local 1,000,000 gives "500", positive
					// when the server is ahead.
					long diff = loginResult.getData().getServerts() - System.currentTimeMillis();
					edit.putString("servertsTimeOffset", diff + "");

					// Committed synchronously before any next screen starts, so that screen can
					// read these values.
					edit.commit();

					SharedPreferences spfGroupData = getSharedPreferences("GroupData", Context.MODE_PRIVATE);

					// A null default group is stored as the sentinel "nothing", so the key never
					// holds null.
					if(loginResult.getData().getProfile().getDefaultGroupID() == null) {
						SharedPreferences.Editor editGroupData = spfGroupData.edit();
						editGroupData.putString("myMainGroupID", "nothing");
						editGroupData.commit();
					} else {
						SharedPreferences.Editor editGroupData = spfGroupData.edit();
						editGroupData.putString("myMainGroupID", loginResult.getData().getProfile().getDefaultGroupID());
						editGroupData.commit();
					}

					// getAccountInfoStatus() must be non-null. An account waiting for an update
					// gets a dialog whose button opens ProfileSettingActivity without clearing the
					// task, and the method returns without reaching the home or order screens.
					if (loginResult.getData().getProfile().getAccountInfoStatus().equals("waitingForUpdate")) {
						DownloadAppAlertInterface downloadAppInterface = new DownloadAppAlertInterface() {
							@Override
							public void onOkClick() {
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this, ProfileSettingActivity.class);
								Bundle b = new Bundle();
								b.putString("type", "loginAuth");
								intent.putExtras(b);
								startActivity(intent);
							}

							@Override
							public void onCancelClick() {

							}
						};
						DialogManager.getInstance(LoginActivity.this, false).showOneButtonAlertDialogBuilder(getResources().getString(R.string.account_verification_is_needed), downloadAppInterface);
						return;
					} else if (loginResult.getData().getProfile().getProcessingOrderID() != null && ! loginResult.getData().getProfile().getProcessingOrderID().equals("")) {
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, TakeOrderSuccessActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onErrorResponse(String response, String responseCode) {
				hideLoadingHUD();
				// Codes 827 and 401 are handled as in getStartUpData. 823 shows the
				// thanks_for_login message with buttons that do nothing, and any other code shows
				// a toast.
				if(Integer.parseInt(responseCode) == 827) {
					DownloadAppAlertInterface downloadAppInterface = new DownloadAppAlertInterface() {

						@Override
						public void onOkClick() {
							Intent i = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.obnolix.royal_taxi.driver"));
							startActivity(i);
							System.exit(0);
						}
						
						@Override
						public void onCancelClick() {
							
						}
					};
					DialogManager.getInstance(LoginActivity.this, false).showOneButtonAlertDialogBuilder(response, downloadAppInterface);
					
				} else if(Integer.parseInt(responseCode) == 401) {
					DownloadAppAlertInterface downloadAppInterface = new DownloadAppAlertInterface() {
						@Override
						public void onOkClick() {
							Intent intent = new Intent();
							intent.setClass(LoginActivity.this, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
						}
						
						@Override
						public void onCancelClick() {
							
						}
					};
					DialogManager.getInstance(LoginActivity.this, false).showOneButtonAlertDialogBuilder(response, downloadAppInterface);
				
				} else if(Integer.parseInt(responseCode) == 823) {
					DownloadAppAlertInterface downloadAppInterface = new DownloadAppAlertInterface() {
						@Override
						public void onOkClick() {

						}

						@Override
						public void onCancelClick() {

						}
					};
					DialogManager.getInstance(LoginActivity.this, false).showOneButtonAlertDialogBuilder(getResources().getString(R.string.thanks_for_login), downloadAppInterface);

				} else {
					DialogManager.getInstance(LoginActivity.this, false).showToast(response);
				}
			}
		});
	}
	
	/**
	 * Fills the login fields from the last successful login. On a first run each key is missing,
	 * so every field is set to "".
	 */
	public void loadSharedPreferences() {
		SharedPreferences spf = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
		String saveTxtPhone = spf.getString("phone", "");
		String saveTxtPW = spf.getString("userPw", "");
		String saveTxtLicense = spf.getString("userLicensePlate", "");

		phone.setText(saveTxtPhone);
		pw.setText(saveTxtPW);
		license.setText(saveTxtLicense);
	}
	
	/**
	 * ProgressDialog.show already displays the dialog. Its content is then replaced with the
	 * custom progress layout. Any exception, for example from a window that is already gone, is
	 * swallowed and no mask is shown.
	 */
	private void showLoadingMask() {
		try {
			if (this.loadingDialog == null) {
				this.loadingDialog = ProgressDialog.show(this, "", ""); 

		        loadingDialog.setContentView(R.layout.progress_dialog);
		        loadingDialog.setIndeterminate(true);
				loadingDialog.show();
			} 
		} catch (Exception ex) {
			
		}
	}
	
	private void hideLoadingHUD() {
		try {
			if ((this.loadingDialog != null) && (! this.isFinishing() || this.isDestroyed()) 
					&& (this.loadingDialog.isShowing())) {
				// cancel() closes the dialog, and nulling the field lets the next showLoadingMask
				// create a new one.
				this.loadingDialog.cancel();
				this.loadingDialog = null;
			}
		} catch (Exception ex) {
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from both managers and then closes any open mask, so no dialog outlives the
		// window.
		mRequestAPIManager.unregister(this);
		mUtilToolsManager.unregister(this);
		hideLoadingHUD();
	}
	
	/**
	 * Shows a list of three taxi regions. The tapped position picks the hotline: 0 dials red, 1
	 * dials green and any other dials blue, so the order of listItems must stay matched to these
	 * branches. ACTION_CALL dials at once and needs the CALL_PHONE permission requested in
	 * checkAllPermission.
	 */
	private void ShowAlertDialogAndList(int flag){
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle(getBaseContext().getResources().getString(R.string.please_select));

		   DialogInterface.OnClickListener ListListener = new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {
					SharedPreferences spf = getSharedPreferences("startUpData", Context.MODE_PRIVATE);
					String redHotline = spf.getString("redRoyalTaxiDriverHotline", "");
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + redHotline));
					startActivity(intent);
				} else if(which == 1) {
					SharedPreferences spf = getSharedPreferences("startUpData", Context.MODE_PRIVATE);
					String greenHotline = spf.getString("greenRoyalTaxiDriverHotline", "");
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + greenHotline));
					startActivity(intent);
				} else {
					SharedPreferences spf = getSharedPreferences("startUpData", Context.MODE_PRIVATE);
					String blueHotline = spf.getString("blueRoyalTaxiDriverHotline", "");
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + blueHotline));
					startActivity(intent);
				}
			   }
		   };

		   DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				 
			   }
		   };

		   List<String> listItems = new ArrayList<String>();
		   listItems.add(getBaseContext().getResources().getString(R.string.urban_taxi));
		   listItems.add(getBaseContext().getResources().getString(R.string.new_territories_taxi));
		   listItems.add(getBaseContext().getResources().getString(R.string.lantau_island_taxi));

		   String[] array = listItems.toArray(new String[listItems.size()]);
		   builder.setItems(array, ListListener);

		   builder.setNeutralButton(getBaseContext().getResources().getString(R.string.cancel),neutralListener);
		   AlertDialog dialog = builder.show();
					
		   // Finds the platform dialog's title view through its internal "alertTitle" id, looked
		   // up by name, and centres the title text.
		   TextView title = (TextView)dialog.findViewById(getBaseContext().getResources().getIdentifier("alertTitle", "id", "android"));
		   title.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Loads a default ad request into the banner declared in the login layout.
	 */
	private void showGoogleBannerAdView() {
		mAdView = (AdView) findViewById(R.id.google_ad_login_page_adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}
}
