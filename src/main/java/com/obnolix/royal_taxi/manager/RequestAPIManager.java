/*
 * Sends the driver app's HTTP requests and turns each reply into a callback on the caller's
 * APIDataResponseStringInterface. Each request method builds a fresh ApiRequestController, or an
 * UploadFileAPIController when bitmaps must go as files. It sets the host, the path, a header
 * value (usually the token saved in the userInformation preferences) and any form fields, then
 * attaches a listener and starts the request. The listener forwards the raw body with code "1" on
 * success; otherwise it sends a message with a code such as "2", "3", "4", a server status or
 * "10001". The singleton instance, its stored application context and a static Gson are the state
 * shared by all calls.
 */
package com.obnolix.royal_taxi.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.obnolix.royal_taxi.application.connector.APIDataResponeInterface;
import com.obnolix.royal_taxi.application.connector.APIDataResponseStringInterface;
import com.obnolix.royal_taxi.application.connector.UploadFileAPIDataResponeInterface;
import com.obnolix.royal_taxi.application.controller.ApiRequestController;
import com.obnolix.royal_taxi.application.controller.UploadFileAPIController;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.model.BaseReponse;
import com.obnolix.royal_taxi.model.LoginHashObject;
import com.obnolix.royal_taxi.model.LoginObject;
import com.obnolix.royal_taxi.model.UploadErrorResponseObject;
import com.obnolix.royal_taxi.model.YedMeAPIObject;

import java.util.HashMap;

/**
 * Holds no per-request state: every request method builds its own controller, parameter map and
 * listener, so requests can overlap without sharing anything but mContext and gson. The private
 * constructor leaves getInstance as the way to obtain the manager.
 */
public class RequestAPIManager {
    /**
     * The one shared manager; getInstance replaces it whenever it is null or unregister has
     * cleared its context.
     */
    private static RequestAPIManager instance;
    /**
     * When set, this is an application context, because getInstance passes
     * context.getApplicationContext(). Request methods read preferences, string resources and the
     * instance ID through it, so it must be non-null while they run; a fresh getInstance call
     * guarantees that until unregister clears it again.
     */
    private Context mContext;
    /**
     * Static and shared by every listener of every instance, and reassigned only when getInstance
     * builds a new manager. Gson instances are thread-safe, so replies arriving together can all
     * parse with this one object.
     */
    private static Gson gson;

    /**
     * Synchronized so two threads cannot both see a missing manager and build two. A manager whose
     * mContext was cleared counts as missing: after unregister, the next getInstance(activity)
     * builds a new manager on activity.getApplicationContext() with a new Gson. Callers still
     * holding the old reference keep an object whose context is null.
     */
    public static synchronized RequestAPIManager getInstance(Context context) {
        if (instance == null || instance.mContext == null) {
            instance = new RequestAPIManager(context.getApplicationContext());
            gson = new Gson();
        }
        return instance;
    }

    private RequestAPIManager(Context context) {
        this.mContext = context;
    }

    /**
     * Clears the stored context only when target is the very same object, since this is a
     * reference comparison. The stored value is the application context, so passing an Activity
     * leaves it untouched. Passing activity.getApplicationContext() clears it and makes the next
     * getInstance rebuild the manager.
     */
    public void unregister(Context target) {
        if (mContext == target) {
            mContext = null;
        }
    }

    /**
     * Maps local error codes to localized messages from the string resources reached through
     * mContext. Most fallbacks in this class pass 10001 here. A code with no case falls to the
     * default, which appends the number to the generic text: 500, for example, yields the
     * unknown_network_error_message string followed by "500".
     */
    private String networkErrorCodeToString(int errorCode) {
        switch (errorCode) {
            case 827:
                return mContext.getResources().getString(R.string.force_update_message);
            case 823:
                return mContext.getResources().getString(R.string.registration_success_n_waiting_for_approve);
            case 401:
                return mContext.getResources().getString(R.string.force_logout_message);
            case 10001:
                return mContext.getResources().getString(R.string.no_network_connection_error);
            default:
                return mContext.getResources().getString(R.string.unknown_network_error_message) + errorCode;
        }
    }

    /**
     * Fetches startup data with the stored token and no form fields. The caller receives the raw
     * JSON body with code "1" only when errorCode is 1. A reply with any other errorCode produces
     * no callback at all, so callers cannot rely on hearing back for every request.
     */
    public void getStartUpDataAPI(final APIDataResponseStringInterface mAPIDataResponeInterface) {
        // A new controller per call, so nothing configured for one request carries over into the
        // next.
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("startup");
        // The session token lives in the userInformation preferences under the key token. With no
        // stored token, getString returns the empty default and the request still goes out, with
        // an empty header value.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                // Only getErrorCode is read from the parsed object. The untouched response string
                // is what gets forwarded, so callers parse the body again for their own fields.
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley leaves networkResponse null when no HTTP reply arrived, for example after
                // a lost connection or a timeout; dereferencing it then throws and lands in the
                // catch. When a reply did arrive, its body is read as JSON carrying msg and
                // status, and status is forwarded as decimal text: status 401 gives code "401".
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    // Any failure in the try ends here, including a missing reply, a non-JSON body
                    // or a null parse result. The caller gets the no_network_connection_error text
                    // with code "10001".
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        // Starts the request once host, path, header and listener are all set on the controller.
        mAPIController.getAPIData(1);
    }

    /**
     * Same request shape as getStartUpDataAPI, against activeDriverCount. The difference is that a
     * reply whose errorCode is not 1 is still reported: onErrorResponse receives the number as
     * text with code "2", so errorCode 0 arrives as ("0", "2").
     */
    public void getActiveDriverCount(final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("activeDriverCount");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    // The server's own message is not used on this path; the caller sees only the
                    // numeric code rendered as text.
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Sends the driver's position as two string form fields, longitude and latitude, exactly as
     * the caller formatted them; no range check or rounding happens here. Passes 2 to getAPIData
     * and, like the startup call, gives no callback when errorCode is not 1.
     */
    public void reportCurrentLocationAPIRequest(String longitude, String latitude, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("reportLocation");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        // A fresh map per call means two overlapping location reports never share fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Asks the server to start verification of phone for this installation, sending phone,
     * deviceId and the stored token. A non-1 errorCode is surfaced as its number with code "2".
     * That lets the caller tell a refused request from a transport failure, which carries the
     * server status or "10001".
     */
    public void requestVerify(String phone, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        //params device info
        String deviceId = InstanceID.getInstance(mContext).getId();

        // deviceId comes from InstanceID, the same source getVerifyStatus and
        // userCancelOrderAPIRequest use, so these requests all report the same identifier for this
        // app installation.
        params.put("phone", phone);
        params.put("deviceId", deviceId);
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("requestVerify");
        mAPIController.setParams(params);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Reads the verification state for phone and deviceId. Unlike requestVerify, it sends an empty
     * header value instead of the stored token, so its request does not depend on a token having
     * been saved. Non-1 errorCodes come back as their number with "2".
     */
    public void getVerifyStatus(String phone, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        //params device info
        String deviceId = InstanceID.getInstance(mContext).getId();

        params.put("phone", phone);
        params.put("deviceId", deviceId);
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("getVerifyStatus");
        mAPIController.setParams(params);
        mAPIController.setHeader("", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Registers a new driver in one multipart upload: text fields go in a string map, and the
     * three bitmaps become file parts. Every text value is sent as given, including password and
     * passwordConfirm, which this method does not compare. On success the caller gets the body
     * with "1"; a reply whose errorCode is not 1 produces no callback.
     */
    public void registerAPIRequest(String nickName, String phone, String password, String passwordConfirm, String licensePlate, String taxiDriverRegistrationNumber, String taxiType, Bitmap licensePlatePic, Bitmap taxiDriverRegistrationPic, Bitmap driversLicensePic, String driverShift, String taxiCategory, String pushToken, String chineseName, String englishName, String otherPhone, String callSign, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        UploadFileAPIController mAPIController = new UploadFileAPIController();
        HashMap<String, String> params = new HashMap<>();

        params.put("nickName", nickName);
        params.put("phone", phone);
        params.put("password", password);
        params.put("passwordConfirm", passwordConfirm);
        params.put("licensePlate", licensePlate);
        params.put("taxiDriverRegistrationNumber", taxiDriverRegistrationNumber);
        params.put("taxiType", taxiType);
        // Each bitmap goes through converBitmpatToFile with its own tag (bp, bp2, bp3) and is
        // added as a named file part before the text map. Nothing here filters out a null bitmap,
        // unlike the guarded pictures in updateDetailProfileAPI.
        mAPIController.addParam("licensePlatePic", mAPIController.converBitmpatToFile(mContext, licensePlatePic, "bp"));
        mAPIController.addParam("taxiDriverRegistrationPic", mAPIController.converBitmpatToFile(mContext, taxiDriverRegistrationPic, "bp2"));
        mAPIController.addParam("driversLicensePic", mAPIController.converBitmpatToFile(mContext, driversLicensePic, "bp3"));
        params.put("driverShift", driverShift);
        params.put("taxiCategory", taxiCategory);
        params.put("pushToken", pushToken);
        params.put("chineseName", chineseName);
        params.put("englishName", englishName);
        params.put("otherPhone", otherPhone);
        params.put("callSign", callSign);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        // The upload controller's setHeader takes only the token, without the boolean that
        // ApiRequestController.setHeader receives elsewhere.
        mAPIController.setHeader(oldToken != null ? oldToken : "");
        mAPIController.setAPIURL("register");
        mAPIController.addParam(params);

        mAPIController.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                // Parsed only for errorCode; the full response string is what the caller receives.
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(String response) {
                // Upload errors arrive as response text rather than a VolleyError. The text is
                // parsed as BaseReponse and forwarded as msg with errorCode as the code, so
                // errorCode 3 with msg "phone used" gives ("phone used", "3"). Null text makes
                // Gson return null, and the getMsg call then throws into the catch; non-JSON text
                // throws directly.
                try {
                    BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getErrorCode() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        // Starts the multipart upload; the method string "POST" is passed straight to the
        // controller.
        mAPIController.upload(mContext, "POST");
    }

    /**
     * Changes the password of the driver identified by the stored token. Both new values go out as
     * given, with no local comparison. getAPIData receives 3, the same value used by
     * updateProfileElement and driverCreateOrUpdateEpaymentInfoAPI.
     */
    public void updateDriverPasswordAPI(String newPassword, String newPasswordConfirm, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        params.put("newPassword", newPassword);
        params.put("newPasswordConfirm", newPasswordConfirm);

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("changePassword");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(3);
    }

    /**
     * Logs in with the fields of request plus a signature. The field e holds a value computed over
     * a JSON object of phone, password and a millisecond timestamp, and ts carries that same
     * timestamp. The push token saved under gcmToken is attached as pushToken, and the stored
     * token, if any, still goes in the header.
     */
    public void loginAPIRequest(LoginObject.LoginRequestObject request, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", request.getPhone());
        params.put("password", request.getPassword());
        params.put("appversion", request.getAppVersion());
        params.put("licensePlate", request.getLicensePlate());
        params.put("deviceId", request.getDeviceID());

        // Read once and reused for both the signed JSON and ts, so the two always agree. Reading
        // the clock a second time could make them differ by a millisecond or more.
        long currentTimeStmp = System.currentTimeMillis();
        LoginHashObject object = new LoginHashObject();
        object.setPassword(request.getPassword());
        object.setPhone(request.getPhone());
        object.setCurrentTimeStmp(currentTimeStmp + "");
        // The signed text is Gson's serialization of LoginHashObject. Renaming, adding or
        // reordering its fields changes this JSON, and therefore e, even for the same phone and
        // password.
        String input = gson.toJson(object);
        // UtilToolsManager.hmacSha256 receives the key string first and the JSON text second; its
        // result is sent unchanged as e.
        String hmacSHA256 = UtilToolsManager.getInstance(mContext).hmacSha256("YOUR_HMAC_KEY", input);
        params.put("e", hmacSHA256);
        params.put("ts", currentTimeStmp + "");

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("auth");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        // Reads the same preferences file again. A missing gcmToken is sent as an empty pushToken
        // rather than being left out of the form.
        String gcmToken = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE).getString("gcmToken", "");
        params.put("pushToken", gcmToken);
        // Logs only the method name; no credential or form value is written to the log here.
        Log.d("RequestAPIManager", "loginAPIRequest");

        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                // Login is the one success handler in this class that guards the parse. An
                // unparsable body becomes the unknown_verify_error text with code "3" instead of
                // an exception escaping the listener. A parsed reply whose errorCode is not 1
                // still yields no callback.
                try {
                    BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                    if (baseReponse.getErrorCode() == 1) {
                        mAPIDataResponeInterface.onResponse(response, "1");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(mContext.getResources().getString(R.string.unknown_verify_error), "3");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);

    }

    /**
     * Reads the driver profile with the stored token. Its transport fallback differs from most
     * methods here: it forwards error.getMessage(), which can be null, instead of the localized
     * no-connection text, still with code "10001".
     */
    public void getProfileAPI(final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("profile");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(error.getMessage(), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Updates the profile by a multipart PUT to profile. Names and the licence picture go only
     * when status is "waitingForUpdate"; each of the other two pictures goes only when its bitmap
     * exists and its flag is true. Success is split: errorCode 1 gives "1", errorCode 2 gives "4",
     * both through onResponse; other codes give no callback. Example: status "approved",
     * taxiDriverProfilePic set with its flag true and licensePlatePic null yields exactly one file
     * part, named licensePlatePic.
     */
    public void updateDetailProfileAPI(Boolean tempTaxiDriverProfilePic, Boolean tempLicensePlatePic, String status, String licensePlate, String taxiDriverRegistrationNumber, Bitmap taxiDriverProfilePic, Bitmap licensePlatePic, Bitmap driverLicensePic, String driverShift, String taxiCategory, String chineseName, String englishName, String otherPhone, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        UploadFileAPIController mAPIController = new UploadFileAPIController();
        HashMap<String, String> params = new HashMap<>();
        // equals is called on status, so status must not be null.
        if (status.equals("waitingForUpdate")) {
            params.put("chineseName", chineseName);
            params.put("englishName", englishName);
            // Inside this branch a null driverLicensePic simply omits that part. chineseName and
            // englishName are put into the map even when they are null.
            if (driverLicensePic != null) {
                mAPIController.addParam("driversLicensePic", mAPIController.converBitmpatToFile(mContext, driverLicensePic, "bp3"));
            }
        }
        params.put("licensePlate", licensePlate);
        params.put("taxiDriverRegistrationNumber", taxiDriverRegistrationNumber);
        // The bitmap is tested first, so the Boolean flag is unboxed only when a picture exists; a
        // null flag with a non-null picture throws NullPointerException. taxiDriverProfilePic is
        // sent under the part name licensePlatePic with tag bp.
        if (taxiDriverProfilePic != null && tempTaxiDriverProfilePic) {
            mAPIController.addParam("licensePlatePic", mAPIController.converBitmpatToFile(mContext, taxiDriverProfilePic, "bp"));
        }

        // licensePlatePic is sent under the part name taxiDriverRegistrationPic with tag bp2, and
        // only when tempLicensePlatePic is true. The same null-flag rule applies.
        if (licensePlatePic != null && tempLicensePlatePic) {
            mAPIController.addParam("taxiDriverRegistrationPic", mAPIController.converBitmpatToFile(mContext, licensePlatePic, "bp2"));
        }

        params.put("driverShift", driverShift);
        params.put("taxiCategory", taxiCategory);
        params.put("otherPhone", otherPhone);

        // Host, header and path are set after the parts and map are assembled. The text map is
        // handed over last, through addParam.
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "");
        mAPIController.setAPIURL("profile");
        mAPIController.addParam(params);

        mAPIController.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");

                } else if (baseReponse.getErrorCode() == 2) {
                    // errorCode 2 is also delivered through onResponse, so callers must check the
                    // code argument, "4" versus "1", not just which callback fired.
                    mAPIDataResponeInterface.onResponse(response, "4");
                }
            }

            @Override
            public void onErrorResponse(String response) {
                // The raw error text is forwarded unparsed with code "3"; null text produces no
                // callback.
                if (response != null) {
                    mAPIDataResponeInterface.onErrorResponse(response, "3");
                }
            }
        });
        // PUT to the same profile path that getProfileAPI reads.
        mAPIController.upload(mContext, "PUT");
    }

    /**
     * Saves the driver's e-payment details: five text fields sent exactly as given, with the
     * stored token. Whether a record is created or replaced is not decided in this method. Only
     * errorCode 1 reaches the caller.
     */
    public void driverCreateOrUpdateEpaymentInfoAPI(String ePaymentPlatform, String bankName, String bankAccountChineseName, String bankAccountEnglishName, String bankAccountNumber, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();

        params.put("ePaymentPlatform", ePaymentPlatform);
        params.put("bankName", bankName);
        params.put("bankAccountChineseName", bankAccountChineseName);
        params.put("bankAccountEnglishName", bankAccountEnglishName);
        params.put("bankAccountNumber", bankAccountNumber);

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("ePayment");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(3);
    }

    /**
     * Older form of the profile update. It always sends licensePlate, the registration number and
     * both pictures, with no status check and no flags, and no null check guards the two bitmaps.
     * Parameters map to parts as in updateDetailProfileAPI: taxiDriverProfilePic as
     * licensePlatePic, licensePlatePic as taxiDriverRegistrationPic. Only errorCode 1 counts as
     * success; errorCode 2 gives no callback here.
     */
    public void updateProfileAPIForOldDriver(String licensePlate, String taxiDriverRegistrationNumber, Bitmap taxiDriverProfilePic, Bitmap licensePlatePic, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        UploadFileAPIController mAPIController = new UploadFileAPIController();
        HashMap<String, String> params = new HashMap<>();
        params.put("licensePlate", licensePlate);
        params.put("taxiDriverRegistrationNumber", taxiDriverRegistrationNumber);
        mAPIController.addParam("licensePlatePic", mAPIController.converBitmpatToFile(mContext, taxiDriverProfilePic, "bp"));
        mAPIController.addParam("taxiDriverRegistrationPic", mAPIController.converBitmpatToFile(mContext, licensePlatePic, "bp2"));

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "");
        mAPIController.setAPIURL("profile");
        mAPIController.addParam(params);

        mAPIController.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(String response) {
                // As in updateDetailProfileAPI, error text goes out raw with "3", and null text is
                // dropped.
                if (response != null) {
                    mAPIDataResponeInterface.onErrorResponse(response, "3");
                }
            }
        });
        mAPIController.upload(mContext, "PUT");
    }

    /**
     * Sends three settings as the strings "true" or "false". acceptDiscount follows the argument,
     * while clientOrdersOnly and withinRangeOrdersOnly are "false" on every call, whatever the
     * caller intends for them.
     */
    public void updateProfileElement(boolean acceptDiscount, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        // Example: updateProfileElement(true, cb) sends acceptDiscount=true,
        // clientOrdersOnly=false and withinRangeOrdersOnly=false.
        if (acceptDiscount) {
            params.put("acceptDiscount", "true"); }else {
            params.put("acceptDiscount", "false");
        }
        params.put("clientOrdersOnly", "false");
        params.put("withinRangeOrdersOnly", "false");

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("updateProfileElement");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(3);
    }

    /**
     * Asks to hold order orderId for this driver, sending it as the single field oID to holdOrder.
     * releaseOrderAPIRequest sends the same field to its own path. A non-1 reply gives no
     * callback.
     */
    public void occupyOrderAPIRequest(String orderId, final APIDataResponseStringInterface mAPIDataResponeInterface){
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        params.put("oID", orderId);

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("holdOrder");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Counterpart of occupyOrderAPIRequest, with the same oID field and the same getAPIData(2);
     * only the path, releaseOrder, differs.
     */
    public void releaseOrderAPIRequest(String orderId, final APIDataResponseStringInterface mAPIDataResponeInterface){
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        params.put("oID", orderId);

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("releaseOrder");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Creates an order from the driver side. clientPhone, startPoint and endPoint are always
     * added; secondEndPoint, gID and timeNeeded are added only when non-null; tips defaults to
     * "0"; taxiCategory is sent only for "hybrid". Example: tips "", groupId null and taxiCategory
     * "normal" give tips=0, no gID and no taxiCategory.
     */
    public void createOrderAPIRequest(String flags, String clientPhone, String startPoint, String endPoint, String secondEndPoint, String groupId, String timeNeeded, String tips, String taxiCategory, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        // flags is already a String; appending "" only turns a null into the text "null" instead
        // of a null value.
        params.put("flags", flags + "");
        params.put("clientPhone", clientPhone);
        params.put("startPoint", startPoint);
        params.put("endPoint", endPoint);
        // An empty or null tip becomes "0". Any other text, including non-numeric text, is passed
        // through unchanged.
        if (tips == null || tips.length() == 0) {
            params.put("tips", "0");
        } else {
            params.put("tips", tips);
        }
        // A null value omits the key, but an empty string is still sent as an empty value.
        if (secondEndPoint != null)
            params.put("secondEndPoint", secondEndPoint);
        if (groupId != null)
            params.put("gID", groupId);
        if (timeNeeded != null)
            params.put("timeNeeded", timeNeeded);
        // Any other category, null included, leaves taxiCategory out of the request.
        if (taxiCategory != null && taxiCategory.equals("hybrid")) {
            params.put("taxiCategory", "hybrid");
        }

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("createOrder");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Takes order orderId, sending oID and arriveTime as the caller's strings. Only errorCode 1 is
     * forwarded.
     */
    public void takeOrderAPIRequest(String orderId, String arriveTime,final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        params.put("oID", orderId);
        params.put("arriveTime", arriveTime);
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("takeOrder");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    //call API to check taxi take badge situation
    public void getRecordBadgeNumberAPI(final APIDataResponseStringInterface mAPIDataResponeInterface){
        // Reads the badge data with only the token and no form fields. getAPIData receives 1, and
        // a reply with errorCode other than 1 is not passed on.
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("badge");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    //call API to reset order badge number
    public void resetReviveOrderBadge(int orderId, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        // The int orderId is appended to the path, so 42 gives handleOrder/42; no form fields are
        // sent. Non-1 codes come back as their number with "2".
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("handleOrder/" + orderId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * A start of "-10" requests one large page: it becomes start=0&limit=100. Any other value is
     * inserted verbatim with limit 10, so "20" gives group?start=20&limit=10. equals is called on
     * start, so start must not be null.
     */
    public void getAllGroupAPIRequest(String start, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");

        if (start.equals("-10")) {
            mAPIController.setAPIURL("group" + "?start=" + "0" + "&limit=" + "100");

        } else {
            mAPIController.setAPIURL("group" + "?start=" + start + "&limit=" + "10");
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Reads one group by id with explicit paging: groupId "7", start 0 and limit 20 build
     * group/7?start=0&limit=20. Non-1 codes are reported with "2".
     */
    public void getGroupAPIRequest(String groupId, int start, int limit, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("group/" + groupId + "?start=" + start + "&limit=" + limit);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Creates a group by a multipart POST to group, with name, description and the taxiType saved
     * in preferences. The picture is optional: a null gPic leaves out the groupPic part. Errors
     * come back as raw text with code "3".
     */
    public void createGroupAPIRequest(String name, String description, Bitmap gPic, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        UploadFileAPIController mAPIController = new UploadFileAPIController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("description", description);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        // taxiType comes from the stored preferences, not from the caller; it is empty when
        // nothing is saved under that key.
        params.put("taxiType", sharedPreferences.getString("taxiType", ""));

        if (gPic != null) {
            mAPIController.addParam("groupPic", mAPIController.converBitmpatToFile(mContext, gPic, "bp"));
        }

        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setHeader(oldToken != null ? oldToken : "");
        mAPIController.setAPIURL("group");
        mAPIController.addParam(params);

        mAPIController.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(String response) {
                if (response != null) {
                    mAPIDataResponeInterface.onErrorResponse(response, "3");
                }
            }
        });
        mAPIController.upload(mContext, "POST");
    }

    /**
     * Edits group idGroup by a multipart PUT to group/{idGroup}, with name, description and an
     * optional new picture. Unlike createGroupAPIRequest, it sends no taxiType.
     */
    public void updateGroupDetailAPIRequest(String idGroup, String name, String description, Bitmap gPic, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        UploadFileAPIController mAPIController = new UploadFileAPIController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("description", description);

        if (gPic != null) {
            mAPIController.addParam("groupPic", mAPIController.converBitmpatToFile(mContext, gPic, "bp"));
        }

        mAPIController.addParam(params);
        mAPIController.setAPIURL("group/" + idGroup);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");

        mAPIController.setHeader(oldToken != null ? oldToken : "");
        mAPIController.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(String response) {
                if (response != null) {
                    mAPIDataResponeInterface.onErrorResponse(response, "3");
                }
            }
        });
        mAPIController.upload(mContext, "PUT");
    }

    /**
     * Leaves group idGroup. The id goes only into the path quitGroup/{idGroup}, and no form fields
     * are sent.
     */
    public void quitGroupAPIRequest(String idGroup, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("quitGroup" + "/" + idGroup);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    //API for Check Owned Order
    public void checkOwnOrderAPIRequest(String start, final APIDataResponseStringInterface mAPIDataResponeInterface){
        // Pages the owned records ten at a time. start is inserted as given, so "0", "10" and "20"
        // request consecutive pages.
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("driverGetRecord/owned" + "?start=" + start + "&limit=10");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    //API for Check Taken Order
    public void checkTakeOrderAPIRequest(String start, final APIDataResponseStringInterface mAPIDataResponeInterface){
        // Same paging as checkOwnOrderAPIRequest; only the path segment, taken, differs.
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("driverGetRecord/taken" + "?start=" + start + "&limit=10");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override

            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    //API for Check Admin Record
    public void adminGetAllRecordsAPIRequest(String start, final APIDataResponseStringInterface mAPIDataResponeInterface){
        // Pages adminRecord with the same fixed limit of 10 and a caller-supplied start.
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("adminRecord" + "?start=" + start + "&limit=10");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Reads one order: isOwnOrder true uses order/{id} and false uses currentOrder/{id}, so ("15",
     * false) gives currentOrder/15. The preferences are fetched first, but only the token is read
     * from them.
     */
    public void fetchOrderDetailAPIRequest(String orderId, boolean isOwnOrder, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);

        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        if (isOwnOrder) {
            // String concatenation turns a null orderId into the text "null" in the path.
            mAPIController.setAPIURL("order" + "/" + orderId);
        } else {
            mAPIController.setAPIURL("currentOrder" + "/" + orderId);
        }
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Reads order/takeOrderLocation/{orderId} with the token; only errorCode 1 is forwarded.
     */
    public void getTakeOrderAddressAPIRequest(String orderId, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("order/takeOrderLocation" + "/" + orderId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Sends status to order/{orderId} with getAPIData(2). userCancelOrderAPIRequest targets the
     * same path with the value 4 and a deviceId field instead of status.
     */
    public void setOrderStatusAPIRequest(String orderId, String status, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        mAPIController.setParams(params);

        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("order" + "/" + orderId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Re-creates an order as a client, with orderId in the path reviveOrderAsClient/{orderId}.
     * tips, secondEndPoint, timeNeeded and taxiCategory follow createOrderAPIRequest's rules. Two
     * things differ: remarks is always added, even when null, and no group id is sent.
     */
    public void createOldOrderAPIRequest(String flags, String clientPhone, String startPoint, String endPoint, String secondEndPoint, String orderId, String timeNeeded, String tips,String remarks, String taxiCategory, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("reviveOrderAsClient" + "/" + orderId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        HashMap<String, String> params = new HashMap<>();
        params.put("flags", flags + "");
        params.put("clientPhone", clientPhone);
        params.put("startPoint", startPoint);
        params.put("endPoint", endPoint);
        params.put("remarks", remarks);
        if (tips == null || tips.length() == 0) {
            params.put("tips", "0");
        } else {
            params.put("tips", tips);
        }
        if (secondEndPoint != null)
            params.put("secondEndPoint", secondEndPoint);
        if (timeNeeded != null)
            params.put("timeNeeded", timeNeeded);
        if (taxiCategory != null && taxiCategory.equals("hybrid")) {
            params.put("taxiCategory", "hybrid");
        }

        mAPIController.setParams(params);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Cancels order orderId at order/{orderId}, sending this installation's deviceId. getAPIData
     * receives 4, the same value driverUnBlacklistDriverAPI uses.
     */
    public void userCancelOrderAPIRequest(String orderId, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("order/" + orderId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        HashMap<String, String> params = new HashMap<>();
        String deviceId = InstanceID.getInstance(mContext).getId();
        params.put("deviceId", deviceId);
        mAPIController.setParams(params);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(4);
    }

    /**
     * Applies to join group gId; the id appears only in the path, so "12" gives joinGroup/12.
     */
    public void joinGroupAPIRequest(String gId, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("joinGroup" + "/" + gId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Lists the driver's groups. onlyActiveStatus adds approvedOnly=true to the query; otherwise
     * the plain myGroup path is used. Non-1 codes are reported with "2".
     */
    public void getMyGroupAPIRequest(boolean onlyActiveStatus, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        if (onlyActiveStatus) {
            mAPIController.setAPIURL("myGroup?approvedOnly=true");
        } else {
            mAPIController.setAPIURL("myGroup");
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Reads ownedGroup with the token and no form fields; only errorCode 1 is forwarded.
     */
    public void getDriverOwnedGroupAPI(final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("ownedGroup");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Sends groupOrder verbatim as the single field to groupOrderFlow; whatever format it needs
     * must be produced by the caller.
     */
    public void setDriverOwnedGroupAPI(String groupOrder, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("groupOrderFlow");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        HashMap<String, String> params = new HashMap<>();
        params.put("groupOrder", groupOrder);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Acts on a member's request in group groupId: memberPhone names the member, and approve is
     * passed as the caller's string, not converted from a boolean.
     */
    public void approveUserAPIRequest(String groupId, String memberPhone, String approve, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("approveUser/" + groupId);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberPhone", memberPhone);
        params.put("approve", approve);
        mAPIController.setParams(params);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Removes memberPhone from group groupId through kickUser/{groupId}, with memberPhone as the
     * only form field.
     */
    public void kickUserAPIRequest(String groupId, String memberPhone, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("kickUser/" + groupId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        HashMap<String, String> params = new HashMap<>();
        params.put("memberPhone", memberPhone);
        mAPIController.setParams(params);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Pages pending members: groupId "7", start 10 and limit 10 build
     * group/pendingMember/7?start=10&limit=10. Non-1 codes come back with "2".
     */
    public void getPendingGroupMemberAPIRequest(String groupId, int start, int limit, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("group/pendingMember" + "/" + groupId + "?start=" + start + "&limit=" + limit);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }


            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Withdraws the request to join groupId through cancelGroupRequest/{groupId}; non-1 codes are
     * reported with "2".
     */
    public void cancelGroupApplyAPI(String groupId, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("cancelGroupRequest" + "/" + groupId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Marks groupId through defaultGroup/{groupId}; non-1 codes are reported with "2".
     */
    public void setDefaultGroupApplyAPI(String groupId, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("defaultGroup" + "/" + groupId);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Clears the default group. No group id is sent, so the token is the only identifying data in
     * the request.
     */
    public void removeDefaultGroupApplyAPI(final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("deleteDefaultGroup");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        HashMap<String, String> params = new HashMap<>();
        params.put("", "");
        mAPIController.setParams(params);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Reads news with the token; non-1 codes are reported with "2".
     */
    public void getAllNoticeAPIRequest(final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("news");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(Integer.toString(baseReponse.getErrorCode()), "2");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Blacklists targetNumber by placing it in the path blackList/{targetNumber}.
     * driverUnBlacklistDriverAPI uses the same path, header and empty form with getAPIData(4)
     * instead of 2, so that value alone tells the two requests apart.
     */
    public void driverBlacklistDriverAPI(String targetNumber, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("blackList/" + targetNumber);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Reverses driverBlacklistDriverAPI for the same targetNumber. Only errorCode 1 is passed on.
     */
    public void driverUnBlacklistDriverAPI(String targetNumber, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("blackList/" + targetNumber);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(4);
    }

    /**
     * Reads blackList with no form fields; a reply with errorCode other than 1 is not passed on.
     */
    public void driverGetBlacklistAPI(final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("blackList");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Reads blockedBy with the token and passes 1 to getAPIData; only errorCode 1 reaches the
     * caller.
     */
    public void driverGetBlacklistByAPI(final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("blockedBy");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Queries an external payment host rather than the driver API. The header value is
     * yedAuthToken with the flag true instead of the stored token, and the reply is read as
     * YedMeAPIObject. Success is decided by isSuccess(), not errorCode; a false result gives the
     * unknown_verify_error text with "2".
     */
    public void getMeYedAPI(String yedAuthToken, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://api.yedpay.com/v1/");
        mAPIController.setAPIURL("me?include=stores");
        mAPIController.setHeader(yedAuthToken, true);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                YedMeAPIObject responseObject = gson.fromJson(response, YedMeAPIObject.class);
                if (responseObject.isSuccess()) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    // The external host's own error text is not passed on; the caller always sees
                    // the generic unknown_verify_error string on this path.
                    mAPIDataResponeInterface.onErrorResponse(mContext.getResources().getString(R.string.unknown_verify_error), "2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Creates a payment transaction on the same external host under transactions/{appTranId}. The
     * reply is judged as in getMeYedAPI, through YedMeAPIObject.isSuccess().
     */
    public void createYedTransactionAPI(String yedAuthToken, String appTranId, String totalAmount, String token, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://api.yedpay.com/v1/");
        mAPIController.setAPIURL("transactions/" + appTranId);
        mAPIController.setHeader(yedAuthToken, true);
        HashMap<String, String> params = new HashMap<>();
        // gateway_id and currency are constants; only amount and token vary per call, and both are
        // sent as the caller's strings.
        params.put("gateway_id", "1");
        params.put("amount", totalAmount);
        params.put("currency", "hkd");
        params.put("token", token);
        mAPIController.setParams(params);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                YedMeAPIObject responseObject = gson.fromJson(response, YedMeAPIObject.class);
                if (responseObject.isSuccess()) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(mContext.getResources().getString(R.string.unknown_verify_error), "2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(2);
    }

    /**
     * Logs an ad view to a separate analytics host. adPath and deviceId are joined into the path
     * and query without encoding, so adPath "banner/3" and deviceId "abc" give
     * banner/3?deviceId=abc. Any reply Volley delivers as a success is forwarded unparsed with
     * "1".
     */
    public void postADViewEventAPI(String adPath, String deviceId, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://analytics.adlog.example/logging/v1/en/log/view/godTaxi/");
        mAPIController.setAPIURL(adPath + "?deviceId=" + deviceId);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                mAPIDataResponeInterface.onResponse(response, "1");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Same as postADViewEventAPI, but on the click-logging host path.
     */
    public void postADClickEventAPI(String adPath, String deviceId, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://analytics.adlog.example/logging/v1/en/log/click/godTaxi/");
        mAPIController.setAPIURL(adPath + "?deviceId=" + deviceId);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);

        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                mAPIDataResponeInterface.onResponse(response, "1");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

    /**
     * Requests a caller-supplied path with no token header and no form fields, and forwards any
     * successful reply unparsed with "1". On failure it first logs the address for a
     * NoConnectionError, then follows the usual parse-or-fallback. The fallback also records the
     * error text in Crashlytics.
     */
    public void reportStatisticsAction(String path, final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController api = new ApiRequestController();
        // With an empty domain, path is the only address text given to the controller.
        api.setDomain("");
        api.setAPIURL(path);
        api.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                mAPIDataResponeInterface.onResponse(response, "1");
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // This branch only logs; execution continues into the parse. Such errors carry
                    // no networkResponse, so the parse throws and the request still ends in the
                    // 10001 fallback.
                    if (error instanceof NoConnectionError) {
                        Log.d("ReqAPIManager", "onErrorResponse: " + api.getAPIURL());
                    }

                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    // The log entry is a fixed label followed by error.getMessage(); a null
                    // message appears as the text "null".
                    FirebaseCrashlytics.getInstance().log((new Throwable("postADViewEventAPI onErrorResponse" + error.getMessage()).toString()));
                    mAPIDataResponeInterface.onErrorResponse(networkErrorCodeToString(10001), "10001");
                }
            }
        });
        api.getAPIData(1);
    }

    /**
     * Reads trafficAudio with the token. As in getProfileAPI, the transport fallback forwards
     * error.getMessage() instead of the localized no-connection text, with code "10001".
     */
    public void getTrafficAudioAPI(final APIDataResponseStringInterface mAPIDataResponeInterface) {
        ApiRequestController mAPIController = new ApiRequestController();
        mAPIController.setDomain("https://app-api.ridehail.example/driver/v1/en/");
        mAPIController.setAPIURL("trafficAudio");
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String oldToken = sharedPreferences.getString("token", "");
        mAPIController.setHeader(oldToken != null ? oldToken : "", false);
        mAPIController.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                BaseReponse baseReponse = gson.fromJson(response, BaseReponse.class);
                if (baseReponse.getErrorCode() == 1) {
                    mAPIDataResponeInterface.onResponse(response, "1");
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    UploadErrorResponseObject baseReponse = gson.fromJson(new String(error.networkResponse.data), UploadErrorResponseObject.class);
                    mAPIDataResponeInterface.onErrorResponse(baseReponse.getMsg(), baseReponse.getStatus() + "");
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(error.getMessage(), "10001");
                }
            }
        });
        mAPIController.getAPIData(1);
    }

}
