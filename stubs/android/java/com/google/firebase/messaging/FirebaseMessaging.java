// A plain stand-in for Firebase Cloud Messaging's token source, which needs Google's servers: no push token
// can be had, so getting one fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IllegalStateException("Push tokens need Google's servers"));
    }

    public Task<Void> deleteToken() {
        return Tasks.forResult(null);
    }
}
