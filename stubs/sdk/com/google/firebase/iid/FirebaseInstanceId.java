/*
 * Stand-in for Firebase Instance ID (needs FirebaseApp options and Play services; a push token
 * service). No token is issued: getToken() is null and getInstanceId() fails, unless a test's own
 * call (setTestToken) issued one, as FCM does on a device with Play services.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static volatile String testToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A test's own call: the token FCM issued to this installation (null: none, the default). */
    public static void setTestToken(String token) {
        testToken = token;
    }

    public String getToken() {
        return testToken;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = testToken;
        if (token == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return "installation";
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
