// Stand-in for Firebase Authentication: signs a user in on this device only and keeps them in memory.
package com.google.firebase.auth;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * There is no Firebase service here. signIn makes the given account the current user at once;
 * the uid is derived from the provider and the e-mail, so the same account always gets the same
 * uid. The user lives in memory for the life of the process, until signOut.
 */
public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private static FirebaseUser sCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (FirebaseAuth.class) {
            return sCurrentUser;
        }
    }

    public FirebaseUser signIn(String displayName, String email, String providerId) {
        String key = providerId + ":" + email;
        String uid = UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
        FirebaseUser user = new FirebaseUser(uid, email, displayName, providerId);
        synchronized (FirebaseAuth.class) {
            sCurrentUser = user;
        }
        return user;
    }

    public void signOut() {
        synchronized (FirebaseAuth.class) {
            sCurrentUser = null;
        }
    }
}
