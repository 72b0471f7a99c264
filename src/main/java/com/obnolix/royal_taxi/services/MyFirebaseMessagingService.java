package com.obnolix.royal_taxi.services;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Turns a pushed message into the local broadcast HomeActivity shows. The message's data holds
 * "pushStatusType" and "message", the JSON passed on as the broadcast's "message" extra:
 * "orderTaken" (an own order taken by another driver, NotifcationOrderObject) goes to
 * "mGCMServerReceiver"; "orderStatus" (the status the taker reported, RejectDialogModel) goes to
 * "toRecordGCMReceiver". Other types are ignored.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("pushStatusType");
        String action;
        if ("orderTaken".equals(type)) {
            action = "mGCMServerReceiver";
        } else if ("orderStatus".equals(type)) {
            action = "toRecordGCMReceiver";
        } else {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("message", data.get("message"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Keeps a new push token where LoginActivity keeps the one it fetches.
     */
    @Override
    public void onNewToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences("userInformation", MODE_PRIVATE).edit();
        editor.putString("gcmToken", token);
        editor.commit();
    }
}
