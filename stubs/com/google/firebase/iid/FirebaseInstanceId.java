// Stand-in for Firebase Instance ID: a random instance id and push token, kept in memory on this device.
package com.google.firebase.iid;

import java.security.SecureRandom;

/**
 * The id and the token are made up the first time they are asked for and stay the same until
 * deleteInstanceId, after which both are made up again on the next call. That is how a token
 * refresh happens here: delete, then tell the FirebaseInstanceIdService (onTokenRefresh).
 */
public class FirebaseInstanceId {

    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final SecureRandom random = new SecureRandom();
    private String id;
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getId() {
        if (id == null) {
            id = randomString(11);
        }
        return id;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = getId() + ":" + randomString(140);
        }
        return token;
    }

    public synchronized void deleteInstanceId() {
        id = null;
        token = null;
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
