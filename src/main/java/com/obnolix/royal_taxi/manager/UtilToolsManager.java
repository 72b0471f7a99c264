/*
 * Turns order bit flags and status codes into display text, checks device state (location mode,
 * connectivity, automatic time, contacts), and keeps small pieces of app state in
 * SharedPreferences files, such as the blacklist set, the toast text size, a saved order as JSON
 * and the terms-agreement flag. Instance methods run through one shared object from getInstance,
 * which holds the application context. unregister can clear that context, and the next getInstance
 * call then builds a fresh object. Static helpers need no instance and cover parsing, distance,
 * HMAC hex digests and the process-wide dialog-open flags. Dialog methods take an Activity or a
 * caller context because they show windows or start calls.
 */
package com.obnolix.royal_taxi.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnolix.royal_taxi.driver.R;
import com.obnolix.royal_taxi.model.BlackListModel;
import com.obnolix.royal_taxi.model.CheckOrderObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilToolsManager {

    /**
     * Application context set in the constructor. unregister may set it to null, and getInstance
     * then rebuilds the singleton.
     */
    private Context mContext;
    private static UtilToolsManager instance;
    /**
     * Process-wide flags with no tie to any instance. Callers set and read them through the static
     * accessors below to know whether the ad or news dialog is showing.
     */
    private static boolean controlADDialogOpen;
    private static boolean controlNewsDialogOpen;

    /**
     * Rejects a whole insertion when any character in it is a UTF-16 surrogate, which is how
     * characters outside the Basic Multilingual Plane, including most emoji, are stored. In that
     * case the fixed marker text replaces what was typed, so the field receives that literal.
     * Returning null keeps the insertion unchanged.
     */
    public static InputFilter EMOJI_FILTER = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {

                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE) {

                    return "is_string_contains_emoji";
                }
            }
            return null;
        }
    };

    /**
     * Same surrogate scan, but a hit replaces the insertion with an empty string, so the whole
     * typed or pasted chunk is dropped, not just the emoji.
     */
    public static InputFilter EMOJI_FILTER_RETURN_EMPTY = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {

                int type = Character.getType(source.charAt(index));

                if (type == Character.SURROGATE) {

                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Synchronized so that concurrent first calls build only one object. A new instance is created
     * when none exists or after unregister cleared its context. The application context is stored
     * so that the singleton does not hold an Activity.
     */
    public static synchronized UtilToolsManager getInstance(Context context) {
        if (instance == null || instance.mContext == null) {
            return instance = new UtilToolsManager(context.getApplicationContext());
        }
        return instance;
    }

    private UtilToolsManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Calendar days from one date to another in the device's time zone: 0 on the same day, 1 on
     * the next, 7 a week ahead. The booking labels read it for today, tomorrow or a later date.
     */
    public static long calendarDaysBetween(Date from, Date to) {
        // getTimezoneOffset gives minutes behind UTC, so each timestamp is shifted into local time
        // before whole days are counted. In UTC+8 the offset is -480, so 28,800,000 ms are added.
        // Local midnight then falls on a day boundary, so 23:00 and 01:00 the next local morning
        // give 1, not 0.
        return TimeUnit.MILLISECONDS.toDays(to.getTime() - to.getTimezoneOffset() * 60000L) - TimeUnit.MILLISECONDS.toDays(from.getTime() - from.getTimezoneOffset() * 60000L);
    }

    public static boolean getControlNewsDialogOpen() {
        return controlNewsDialogOpen;
    }

    public static void setControlNewsDialogOpen(boolean c) {
        controlNewsDialogOpen = c;
    }

    public static boolean getControlADDialogOpen() {
        return controlADDialogOpen;
    }

    public static void setControlADDialogOpen(boolean c) {
        controlADDialogOpen = c;
    }
    
    //provide string of order option
    public String provideOrderOptionMenu(int orderOption, String userGroup){
        // Price label: bit 0x4 wins over 0x1, and with neither set the company-price label is
        // used, so exactly one price label always starts the text.
        String orderOptionString = "";

        if((orderOption & 0x000004) != 0){
            orderOptionString += mContext.getResources().getString(R.string.one_ding)+" ";
        }else if ((orderOption & 0x000001) != 0){
            orderOptionString += mContext.getResources().getString(R.string.thousand_gold)+" ";
        }else{
                orderOptionString += mContext.getResources().getString(R.string.company_price)+" " ;
        }

        // Each further set bit appends its label with a trailing space, in the order of these
        // checks rather than in bit order. For 0x1005 the result is the 0x4 price label, then the
        // 0x1000 taxi label, each followed by a space. Bit 0x1 is ignored because 0x4 already
        // matched.
        if ((orderOption & 0x001000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.red_taxi)+" ";
        }

        if ((orderOption & 0x004000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.blue_taxi)+" ";
        }

        if ((orderOption & 0x002000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.green_taxi)+" ";
        }
        // Only for the hybrid user group is a wheelchair line always added: one text when
        // 0x40000000 is set and another when it is not. These two strings get no trailing space,
        // and a null userGroup throws here.
        if(userGroup.equals("hybrid")){
            if ((orderOption & 0x40000000) != 0){
                orderOptionString += mContext.getResources().getString(R.string.hybrid_taxi_need_wheelchair_addi_fee);
            }else{
                orderOptionString += mContext.getResources().getString(R.string.hybrid_taxi_no_need_wheelchair_desc);
            }
        }
        if ((orderOption & 0x000008) != 0){
            orderOptionString += mContext.getResources().getString(R.string.five_seats)+" ";
        }

        if ((orderOption & 0x2000000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.high_speed_line)+" ";
        }

        if ((orderOption & 0x000002) != 0){
            orderOptionString += mContext.getResources().getString(R.string.restricted_car)+" ";
        }

        if ((orderOption & 0x4000000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.need_fast_car)+" ";
        }

        if ((orderOption & 0x000080) != 0){
            orderOptionString += mContext.getResources().getString(R.string.have_a_pet)+" ";
        }

        if ((orderOption & 0x000100) != 0){
            orderOptionString += mContext.getResources().getString(R.string.wait_luggage)+" ";
        }

        if ((orderOption & 0x000010) != 0){
            orderOptionString += mContext.getResources().getString(R.string.battery_cable)+" ";
        }

        if ((orderOption & 0x000020) != 0){
            orderOptionString += mContext.getResources().getString(R.string.frequent_guest)+" ";
        }

        if ((orderOption & 0x000040) != 0){
            orderOptionString += mContext.getResources().getString(R.string.take_luggage_already)+" ";
        }

        if ((orderOption & 0x400000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.have_free_time)+" ";
        }

        if ((orderOption & 0x000800) != 0){
            orderOptionString += mContext.getResources().getString(R.string.car_to_treat)+" ";
        }

        if ((orderOption & 0x800000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.behalf_of_processing)+" ";
        }

        if ((orderOption & 0x008000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.east_tunnel)+" ";
        }

        if ((orderOption & 0x010000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.red_tunnel)+" ";
        }

        if ((orderOption & 0x020000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.west_tunnel)+" ";
        }

        if ((orderOption & 0x080000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.city_tunnel)+" ";
        }

        if ((orderOption & 0x200000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.lion_tunnel)+" ";
        }

        if ((orderOption & 0x040000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.tai_lam)+" ";
        }

        if ((orderOption & 0x1000000) != 0){
            orderOptionString += mContext.getResources().getString(R.string.round_trip_fee_income)+" ";
        }

        if ((orderOption & 0x000200) != 0){
            orderOptionString += mContext.getResources().getString(R.string.meal)+" ";
        }

        // These three labels are fixed literals rather than resources, so they are not localized.
        // They are appended without the separating space the others use; the first one carries a
        // leading space instead.
        if ((orderOption & 0x8000000) != 0){
            orderOptionString += (" 隧道任行");
        }

        if ((orderOption & 0x10000000) != 0){
            orderOptionString += ("停兩站");
        }

        if ((orderOption & 0x20000000) != 0){
            orderOptionString += ("停多站");
        }

        if ((orderOption & 0x000400) != 0){
            orderOptionString += mContext.getResources().getString(R.string.additional)+" ";
        }


        // Ends with a trailing space whenever the last appended label was one of the resource
        // labels other than the wheelchair texts.
        return orderOptionString;
    }

    public String changeOrderStatusToString(String orderStatus) {

        String orderStatusString;

        // Switching on a null status throws NullPointerException. COMPLAINT maps to an empty
        // string, and any unlisted status, including lowercase variants, falls to the handling
        // label.
        switch (orderStatus) {
            case "TIME_SELECT_0":
                orderStatusString = mContext.getResources().getString(R.string.history_status_0);
                break;
            case "TIME_SELECT_1":
                orderStatusString = mContext.getResources().getString(R.string.history_status_1);
                break;
            case "TIME_SELECT_2":
                orderStatusString = mContext.getResources().getString(R.string.history_status_2);
                break;
            case "TIME_SELECT_3":
                orderStatusString = mContext.getResources().getString(R.string.history_status_3);
                break;
            case "TIME_SELECT_4":
                orderStatusString = mContext.getResources().getString(R.string.history_status_4);
                break;
            case "UNABLE_TO_REACH":
                orderStatusString = mContext.getResources().getString(R.string.history_status_unable_reach);
                break;
            case "COMPLAINT":
                orderStatusString = "";
                break;
            case "CLIENT_MISSING":
                orderStatusString = mContext.getResources().getString(R.string.history_status_client_missing);
                break;
            case "SUCCESS":
                orderStatusString = mContext.getResources().getString(R.string.history_status_success);
                break;
            case "WRONG_PRESS":
                orderStatusString = mContext.getResources().getString(R.string.history_status_wrong_press);
                break;
            default:
                orderStatusString = mContext.getResources().getString(R.string.history_status_handling);
                break;
        }
        return orderStatusString;
    }

    //計算距離 單位m
    public static double remainDistance(double lat1, double lng1, double lat2,
                                        double lng2) {
        // Only the coordinates are set, so the empty provider names play no part. distanceTo
        // measures on the WGS84 ellipsoid and its float result is widened to double.
        Location prevLoc = new Location("");
        prevLoc.setLatitude(lat1);
        prevLoc.setLongitude(lng1);

        Location newLoc = new Location("");
        newLoc.setLatitude(lat2);
        newLoc.setLongitude(lng2);

        return prevLoc.distanceTo(newLoc);
    }

    public static boolean isJSONValid(String jsonInString ) {
        // Tries an object first and only then an array, so "{}" and "[]" both pass, while a bare
        // number such as "42" fails both parses and returns false.
        try {
            new JSONObject(jsonInString);
        } catch(JSONException ex) {
            try {
                new JSONArray(jsonInString);
            } catch(JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    public void directToGoogleMapWithAddress(String address){
        try {
            // The address is percent-encoded so that spaces and non-ASCII text survive in the
            // destination parameter. dir_action=navigate asks Maps to start turn-by-turn
            // navigation directly.
            String url = "https://www.google.com/maps/dir/?api=1&destination=" + Uri.encode(address) + "&travelmode=driving&dir_action=navigate";
            Uri gmmIntentUri = Uri.parse(url);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Pinning the package sends the intent only to the Google Maps app. If that app is
            // absent, startActivity throws and the catch shows the error toast instead.
            mapIntent.setPackage("com.google.android.apps.maps");
            // NEW_TASK is required because mContext is the application context, not an Activity.
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mapIntent);
        }catch (Exception e){
            DialogManager.getInstance(mContext,false).showToast(mContext.getResources().getString(R.string.google_map_error));
        }


    }

    //set blacklisted by object
    public void setBlackListedByData(List<BlackListModel.BlackListData> blackLists){
        try{
            // Replaces the whole stored set with the phone numbers from the given list. Duplicates
            // collapse and order is lost because the data are stored as a string set.
            List<String> blackListedByList = new ArrayList<>();
            for(int x=0;x<blackLists.size();x++){
                blackListedByList.add(blackLists.get(x).getPhoneNumber());
            }

            SharedPreferences sharePre = mContext.getSharedPreferences("blackListData",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePre.edit();

            Set<String> blackListedByListSet = new HashSet<>();
            blackListedByListSet.addAll(blackListedByList);
            editor.putStringSet("blacklistedByList",blackListedByListSet);
            // commit writes synchronously, so a following getBlackListedByData sees the new set.
            // Any exception, including one from a null list, is swallowed and nothing is written.
            editor.commit();

        }catch (Exception e){
        }
    }

    //add blacklisted by
    public void addBlackListedByData(String phoneNumber){
        try{
            // Reads the current set, appends the number and writes a new HashSet back, so adding a
            // number already present leaves the stored set unchanged. A null read means nothing is
            // stored yet, so an empty list is started.
            List<String> blackListedByList = getBlackListedByData();
            if (blackListedByList == null) {
                blackListedByList = new ArrayList<>();
            }
            blackListedByList.add(phoneNumber);

            SharedPreferences sharePre = mContext.getSharedPreferences("blackListData",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePre.edit();

            Set<String> blackListedByListSet = new HashSet<>();
            blackListedByListSet.addAll(blackListedByList);
            editor.putStringSet("blacklistedByList",blackListedByListSet);
            editor.commit();

        }catch (Exception e){
        }
    }

    //remove blacklisted by
    public void removeBlackListedByData(String phoneNumber){
        try{
            // The list comes from a stored set, so each number appears at most once. If nothing is
            // stored, the read returns null, the loop throws, and the catch leaves storage
            // untouched.
            List<String> blackListedByList = getBlackListedByData();

            for(int x=0;x<blackListedByList.size();x++){
                // Matching is exact string equality, unlike the loose PhoneNumberUtils comparison
                // used for contacts. A spaced or prefixed form of a number does not remove the
                // bare digits.
                if(blackListedByList.get(x).toString().equals(phoneNumber)){
                    blackListedByList.remove(x);
                }
            }


            SharedPreferences sharePre = mContext.getSharedPreferences("blackListData",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePre.edit();

            Set<String> blackListedByListSet = new HashSet<>();
            blackListedByListSet.addAll(blackListedByList);
            editor.putStringSet("blacklistedByList",blackListedByListSet);
            editor.commit();

        }catch (Exception e){
        }
    }

    public List<String> getBlackListedByData(){
        try{
            SharedPreferences sharePre = mContext.getSharedPreferences("blackListData",Context.MODE_PRIVATE);
            // Returns the set as a new list in set iteration order. When the key is missing, the
            // null set makes the ArrayList constructor throw and the method returns null, so
            // callers must handle null.
            Set<String> blackListedByList = sharePre.getStringSet("blacklistedByList",null);
            return new ArrayList<>(blackListedByList);
        }catch (Exception e){
            return null;
        }

    }

    public static String chineseWordToNumber(String subjectString){
        // Replaces each digit character one by one, formal forms first and then everyday forms,
        // without reading place value. "壹零五" becomes "105", but "二十" becomes "2十" because the tens
        // character is not mapped.
        subjectString = subjectString.replace('壹', '1');
        subjectString = subjectString.replace('貳', '2');
        subjectString = subjectString.replace('叁', '3');
        subjectString = subjectString.replace('肆', '4');
        subjectString = subjectString.replace('伍', '5');
        subjectString = subjectString.replace('陸', '6');
        subjectString = subjectString.replace('柒', '7');
        subjectString = subjectString.replace('捌', '8');
        subjectString = subjectString.replace('玖', '9');

        subjectString = subjectString.replace('一', '1');
        subjectString = subjectString.replace('二', '2');
        subjectString = subjectString.replace('三', '3');
        subjectString = subjectString.replace('四', '4');
        subjectString = subjectString.replace('五', '5');
        subjectString = subjectString.replace('六', '6');
        subjectString = subjectString.replace('七', '7');
        subjectString = subjectString.replace('八', '8');
        subjectString = subjectString.replace('九', '9');
        subjectString = subjectString.replace('零', '0');

        return subjectString;
    }

    public static boolean canBeConvertedToNumber(String s){
        boolean flag = true;
        try {
            // Accepts only what parseInt takes: an optional sign and decimal digits within int
            // range. "2147483648", "1.5", " 12" and null all yield false.
            Integer.parseInt(s);
        }
        catch(NumberFormatException nfe) {
            flag = false;
        }
        return flag;
    }

    public static boolean isEightDigitNumber(String subjectString){
        // Checks the length alone and does not examine the content, so "abcdefgh" returns true.
        if(subjectString!=null && subjectString.length()==8){
            return true;
        }

        return false;
    }

    public boolean isDeviceGPSEnabled(){
        int gpsStatus;
        try {
            // Only the OFF mode counts as disabled. A setting that cannot be read makes the method
            // report location as on.
            gpsStatus = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
            if (gpsStatus == Settings.Secure.LOCATION_MODE_OFF) {
                return false;
            }
        }catch (Exception e){
            return true;
        }
        return true;
    }

    public int getGPSLocationMode(){
        try {
            return Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        }catch (Exception e){
            // An unreadable setting is treated as the most accurate mode.
            return Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        }
    }

    public void playBeepSound(){
        // MediaPlayer.create loads the raw resource and prepares the player, so start can follow
        // at once.
        final MediaPlayer mp = MediaPlayer.create(mContext, R.raw.beep2);
        mp.start();
        // The Handler binds to the calling thread's looper, so this must run on a thread that has
        // one, such as the main thread. After 2000 ms the player is stopped and released whether
        // or not the sound has finished.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mp.stop();
                mp.release();
            }
        }, 2000);
    }

    public void showAllowLocationAlert(final Activity activityContext){
        // Needs an Activity because the dialog window must attach to one. The only button opens
        // the system location settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setMessage("請打開GPS定位方可使用我們的服務");
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityContext.startActivity(intent);
                    }
                });
        builder.show();
    }

    public void showChangeLocationModeAlert(final Activity activityContext){
        // Differs from showAllowLocationAlert only in its message, which asks for higher accuracy.
        // Both lead to the same location settings screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setMessage("請提高GPS精準度，方可使用我們的服務");
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityContext.startActivity(intent);
                    }
                });
        builder.show();
    }

    public boolean checkContentList(String phoneNumber){
        ContentResolver cr = mContext.getContentResolver();
        // Queries every phone row in the contacts provider, which requires the contacts read
        // permission, and scans linearly until a match.
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null);
        while (phones.moveToNext())
        {
            String number=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // PhoneNumberUtils.compare tolerates formatting differences, so spaced or prefixed
            // forms of the same number match. The cursor is closed on both the match path and the
            // exhausted path.
            if(PhoneNumberUtils.compare(number,phoneNumber)){
                phones.close();
                return true;
            }
        }
        phones.close();


        return false;
    }

    public String phoneToContentListName(String phoneNumber){
        ContentResolver cr = mContext.getContentResolver();
        // Same full scan as checkContentList, but it also reads each row's display name and
        // returns the one for the first loosely matching number, or an empty string when none
        // match.
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null);
        while (phones.moveToNext())
        {
            String number=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String name=phones.getString(phones.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            if(PhoneNumberUtils.compare(number,phoneNumber)){
                phones.close();
                return name;
            }
        }
        phones.close();


        return "";
    }

    public void showAdminPhoneListDialog(final Context context,String user){

        // Only "godTaxi" and "royalTaxi" show a dialog; any other value shows nothing, and null
        // throws. The two branches differ only in the hotline keys they read.
        if(user.equals("godTaxi")){
            AlertDialog.Builder colorPickerBuilder = new AlertDialog.Builder(context);
            colorPickerBuilder.setTitle(context.getResources().getString(R.string.please_select));
            // List positions 0, 1 and 2 match the urban, New Territories and Lantau labels below,
            // and they dial the red, green and blue hotlines read from startUpData. ACTION_CALL
            // places the call directly and needs the call permission.
            DialogInterface.OnClickListener colorSelectedListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which==0){
                        SharedPreferences sharePref = context.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sharePref.getString("redGodTaxiDriverHotline","")));
                        context.startActivity(callIntent);
                    }else if(which == 1){
                        SharedPreferences sharePref = context.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sharePref.getString("greenGodTaxiDriverHotline","")));
                        context.startActivity(callIntent);
                    }else{
                        SharedPreferences sharePref = context.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sharePref.getString("blueGodTaxiDriverHotline","")));
                        context.startActivity(callIntent);
                    }
                }

            };
            // The cancel button only closes the list; its listener does nothing more.
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            };

            String[] colorNames = {
                    context.getResources().getString(R.string.urban_taxi)
                    ,context.getResources().getString(R.string.new_territories_taxi)
                    ,context.getResources().getString(R.string.lantau_island_taxi)
            };
            colorPickerBuilder.setItems(colorNames, colorSelectedListener);
            colorPickerBuilder.setNeutralButton(context.getResources().getString(R.string.cancel), cancelListener);
            AlertDialog colorPicker = colorPickerBuilder.show();

            // After show, the platform dialog's alertTitle view is looked up by name so that the
            // title can be centered. This relies on the platform layout having that id.
            int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView titleText = (TextView) colorPicker.findViewById(titleId);
            titleText.setGravity(Gravity.CENTER);
        }else if(user.equals("royalTaxi")){
            AlertDialog.Builder colorPickerBuilder = new AlertDialog.Builder(context);
            colorPickerBuilder.setTitle(context.getResources().getString(R.string.please_select));
            // Same item mapping as the godTaxi branch, but it reads the royalTaxi hotline keys
            // instead.
            DialogInterface.OnClickListener colorSelectedListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which==0){
                        SharedPreferences sharePref = context.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sharePref.getString("redRoyalTaxiDriverHotline","")));
                        context.startActivity(callIntent);
                    }else if(which == 1){
                        SharedPreferences sharePref = context.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sharePref.getString("greenRoyalTaxiDriverHotline","")));
                        context.startActivity(callIntent);
                    }else{
                        SharedPreferences sharePref = context.getSharedPreferences("startUpData", Context.MODE_PRIVATE);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sharePref.getString("blueRoyalTaxiDriverHotline","")));
                        context.startActivity(callIntent);
                    }
                }

            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            };

            String[] colorNames = {
                    context.getResources().getString(R.string.urban_taxi)
                    ,context.getResources().getString(R.string.new_territories_taxi)
                    ,context.getResources().getString(R.string.lantau_island_taxi)
            };
            colorPickerBuilder.setItems(colorNames, colorSelectedListener);
            colorPickerBuilder.setNeutralButton(context.getResources().getString(R.string.cancel), cancelListener);
            AlertDialog colorPicker = colorPickerBuilder.show();

            int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
            TextView titleText = (TextView) colorPicker.findViewById(titleId);
            titleText.setGravity(Gravity.CENTER);
        }

    }

    public void setToastSize(int textSize){
        // Stored with commit, so the value is on disk before the method returns. getToastSize
        // reads the same file and key.
        SharedPreferences sharePref = mContext.getSharedPreferences("toastSize",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();

        editor.putInt("textSize",textSize);
        editor.commit();
    }

    public int getToastSize(){
        try{
            SharedPreferences sharePref = mContext.getSharedPreferences("toastSize",Context.MODE_PRIVATE);
            // 19 is returned both when no size has been saved and when reading fails.
            return sharePref.getInt("textSize",19);
        }catch (Exception e){
            return 19;
        }

    }

    public void setReActiveOrder(CheckOrderObject.OrderDataObject selectedListingData,int ownStatus){
        // Sets the ownership status on the caller's object before serializing, so the passed
        // object itself is changed too. The JSON then replaces any previously saved order under a
        // single key.
        selectedListingData.setCheckOwn(ownStatus);
        String jsonString = new Gson().toJson(selectedListingData);
        SharedPreferences sharedPref = mContext.getSharedPreferences("objectForReactive", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("orderJsonString",jsonString);
        editor.commit();
    }

    public CheckOrderObject.OrderDataObject getReActiveOrder() {
        try{
            SharedPreferences sharedPref = mContext.getSharedPreferences("objectForReactive", Context.MODE_PRIVATE);
            String orderJsonString = sharedPref.getString("orderJsonString","");

            // With nothing saved, the empty default makes Gson return null. A parse failure also
            // returns null.
            return new Gson().fromJson(orderJsonString,CheckOrderObject.OrderDataObject.class);
        }catch (Exception e){
            return null;
        }
    }

    public void clearReActiveOrder(){
        SharedPreferences sharedPref = mContext.getSharedPreferences("objectForReactive", Context.MODE_PRIVATE);
        // Removes only the order key, so the next getReActiveOrder returns null.
        sharedPref.edit().remove("orderJsonString").commit();
    }

    public static boolean isNumeric(String str){
        // "-3.5" and "42" match; "+1", ".5", "3." and "1e5" do not; a null string throws.
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    public boolean isDriverAllowedToAvoidDistanceRestriction(){
        SharedPreferences sharedPref = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        // A missing driverType reads as an empty string. admin gives true; normal, privilege and
        // superPrivilege give false; any other value, including the empty default, gives true.
        // superPrivilegeNoDist is not in the false list, so it may skip the distance check.
        if(sharedPref.getString("driverType","").equals("admin")){
            return true;
        }else if(sharedPref.getString("driverType","").equals("normal") || sharedPref.getString("driverType","").equals("privilege") || sharedPref.getString("driverType","").equals("superPrivilege")){
            return false;
        }

        return true;
    }

    public boolean isDriverAllowedToAvoidPaymentRestriction(){
        SharedPreferences sharedPref = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        // Same rule, but superPrivilegeNoDist is also in the false list, so it is held to the
        // payment restriction.
        if(sharedPref.getString("driverType","").equals("admin")){
            return true;
        }else if(sharedPref.getString("driverType","").equals("normal") || sharedPref.getString("driverType","").equals("privilege") || sharedPref.getString("driverType","").equals("superPrivilege") || sharedPref.getString("driverType","").equals("superPrivilegeNoDist")){
            return false;
        }

        return true;
    }

    public boolean isAllowedToDisplayAdminOption(){
        SharedPreferences sharedPref = mContext.getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        // Same outcome table as isDriverAllowedToAvoidPaymentRestriction, applied to whether the
        // admin options are shown.
        if(sharedPref.getString("driverType","").equals("admin")){
            return true;
        }else if(sharedPref.getString("driverType","").equals("normal") || sharedPref.getString("driverType","").equals("privilege") || sharedPref.getString("driverType","").equals("superPrivilege") || sharedPref.getString("driverType","").equals("superPrivilegeNoDist")){
            return false;
        }

        return true;
    }

    public static String hmacSha256(String key, String data) {
        // Wrapper that fixes the algorithm name, which is used both for the key spec and for the
        // Mac lookup.
        return hmacSha(key, data, "HmacSHA256");
    }

    private static String hmacSha(String KEY, String VALUE, String SHA_TYPE) {
        try{

            // Key and message are both encoded as UTF-8, so the same strings give the same digest
            // on any device.
            SecretKeySpec secret_key = new SecretKeySpec(KEY.getBytes("UTF-8"), SHA_TYPE); //algorithm
            Mac mac = Mac.getInstance(SHA_TYPE);
            mac.init(secret_key);

            final byte[] digest = mac.doFinal(VALUE.getBytes("UTF-8"));
            byte[] hexArray = {
                    (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5',
                    (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'a', (byte)'b',
                    (byte)'c', (byte)'d', (byte)'e', (byte)'f'
            };
            // Each digest byte becomes two lowercase hex characters, high nibble first: 0xAF gives
            // 'a' then 'f'. A 32-byte SHA-256 digest therefore yields 64 characters.
            byte[] hexChars = new byte[digest.length * 2];
            for ( int j = 0; j < digest.length; j++ ) {
                int v = digest[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);

        } catch (Exception ex){
            // Checked failures, such as an unknown algorithm or an unusable key, are rethrown
            // unchecked, so callers get no fallback value.
            throw new RuntimeException(ex);
        }
    }

    public static boolean isTimeAutomatic(Context c) {
        // Reads the global auto-time flag. A missing setting counts as 0, so the method returns
        // false.
        return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    public void unregister(Context context) {
        // Clears the context only when given the very object stored, which is the application
        // context from getInstance. Passing an Activity leaves the context set.
        if(mContext == context){
            mContext = null;
        }
    }

    public String getVersionCode(Context context){
        PackageManager m = context.getPackageManager();
        String versionCode = "";
        try {
            // versionCode is appended to the empty string to form decimal text. If the package
            // cannot be found, the stack trace is printed and the empty string is returned.
            versionCode += m.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // Returns true as soon as any listed network reports CONNECTED. It does not test
            // whether any server can be reached.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if(null != info) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean getIsAgreedTnC() {
        SharedPreferences sharedPref = mContext.getSharedPreferences("tncCondition", Context.MODE_PRIVATE);
        // Defaults to false until setIsAgreedTnC stores a value.
        return sharedPref.getBoolean("agreedTNC", false);
    }

    public void setIsAgreedTnC(boolean value) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("tncCondition", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("agreedTNC", value);
        // apply writes to disk asynchronously, unlike the commit calls elsewhere in this class.
        // The in-memory preferences update at once, so getIsAgreedTnC in the same process sees the
        // new value.
        editor.apply();
    }
}
