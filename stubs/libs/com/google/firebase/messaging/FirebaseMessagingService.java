// Stand-in for Firebase Cloud Messaging's service: pushes come from Google's servers, which can't
// be had here, so nothing calls it but the code that hands it a message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called with each pushed message.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called when the push token changes.
     */
    public void onNewToken(String token) {
    }
}
