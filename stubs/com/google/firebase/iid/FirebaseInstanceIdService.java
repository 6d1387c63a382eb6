// Stand-in for Firebase Instance ID: the service told when the push token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing calls onTokenRefresh by itself here; whoever refreshes the token (see
 * FirebaseInstanceId.deleteInstanceId) calls it on the app's subclass.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
