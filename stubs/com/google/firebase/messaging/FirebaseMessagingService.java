// Stand-in for Firebase Cloud Messaging: the service that is handed incoming push messages.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * There is no push connection here; whoever delivers a message (built with RemoteMessage.Builder)
 * calls onMessageReceived on the app's subclass.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
