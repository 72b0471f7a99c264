// Stand-in for Firebase Cloud Messaging: tokens come from Google's servers, which can't be had
// here, so the token is made up once per process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * A task that has already succeeded with this process's token.
     */
    public Task<String> getToken() {
        return new Task<>(TOKEN, null);
    }
}
