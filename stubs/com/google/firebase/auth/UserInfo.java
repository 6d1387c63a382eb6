// Stand-in for Firebase Authentication: what an account's sign-in provider tells about it.
package com.google.firebase.auth;

public interface UserInfo {

    String getProviderId();
}
