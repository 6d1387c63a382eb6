/*
 * Reacts to Firebase instance ID token refreshes by registering the new push token with the server
 * and storing it locally. onTokenRefresh fetches the token and passes it on.
 * sendRegistrationToServer compares the current token with the one saved through Util and calls
 * Api.pushRegister only when the two differ.
 */
package com.raldebex.homework.shared;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        String memtoken = Util.getPushToken(this);
        String deviceId = Util.getDeviceId(this);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // TextUtils.equals treats two nulls as equal, so nothing is sent when both the saved and
        // the current token are null.
        if(!TextUtils.equals(memtoken, refreshedToken)) {
            Api.pushRegister(refreshedToken, deviceId, new MyResponse() {
                @Override
                public void onResponse(int resultCode, JSONObject response) {

                    L.d(TAG, "pushRegister() : " + resultCode);

                }
            });
        }

        // Runs right after the request is enqueued, without waiting for the reply, so the saved
        // token does not depend on whether registration succeeded.
        Util.setPushToken(getApplicationContext(), token);
    }
}
