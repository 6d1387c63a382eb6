/*
 * Mirrors the signed-in Firebase user into plain fields. getAuthStatus reads the current
 * FirebaseUser, picks a provider id, and chooses between the account's own name and photo and a
 * copy saved in the USERAUTH preferences file through Util. setLocalNamePhoto writes that copy and
 * can stamp it with the user's uid, and getAuthStatus uses the copy only when the stored uid
 * matches the current user. The constructor and isLogin both refresh the fields, and logout clears
 * them and signs out of Firebase and the Facebook LoginManager.
 */
package com.raldebex.homework.shared;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.iid.FirebaseInstanceId;

public class UserAuth {
    Context context;
    /*
        * 파이어베이스 관련 정보
        */
    String fb_uid;
    String fb_id;
    String provider_id;
    /*
    * 유저 정보
    * */
    String username;
    String useremail;
    String userphoto;
    FirebaseUser user;
    FirebaseAuth mFirebaseAuth;
    /**
     * Stays -1 until setmIsPremiumUser is called.
     */
    int mIsPremiumUser = -1;
    Boolean isLocalProfile = false;

    public UserAuth(Context context) {
        this.context = context;
        getAuthStatus();
    }

    /**
     * When getCurrentUser returns null nothing is assigned, so every field keeps its previous
     * value.
     */
    public void getAuthStatus() {
        mFirebaseAuth = FirebaseAuth.getInstance();
        user = mFirebaseAuth.getCurrentUser();
        if (user != null) {
            // Kept only when getProviderData yields no entries.
            provider_id = user.getProviderId();
            // The last linked provider wins
            for (UserInfo profile : user.getProviderData()) {
                provider_id = profile.getProviderId();
            }
            useremail = user.getEmail();
            // A locally saved name/photo overrides the account's only if it belongs to this Firebase user
            isLocalProfile = Util.getPrefBoolean(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_LOCALINFO);
            // Local copy of the uid saved by setLocalNamePhoto; it shadows the field, which is set
            // from the live user further down.
            String fb_uid = Util.getPrefString(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_FIREBASEUID);
            if (isLocalProfile && TextUtils.equals(fb_uid, user.getUid())) {
                username = Util.getPrefString(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_USERNAME);
                userphoto = Util.getPrefString(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_USERPHOTO);
            } else {
                username = user.getDisplayName();
                userphoto = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";
            }
            this.fb_uid = user.getUid();
            fb_id = FirebaseInstanceId.getInstance().getId();
        }
    }

    /**
     * Leaves isLocalProfile, mIsPremiumUser and the saved preferences in place, so a later sign-in
     * with the same uid reuses the local profile.
     */
    public void logout() {
        fb_id = null;
        fb_uid = null;
        provider_id = null;
        username = null;
        useremail = null;
        userphoto = null;
        user = null;
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();

    }

    /**
     * Photo "NO_CHANGE" keeps the stored photo, and only event "UPDATE" stamps the current uid,
     * which needs a signed-in user; with other events the stamp from an earlier call decides
     * whether getAuthStatus uses this profile.
     */
    public void setLocalNamePhoto(String name, String photo, String event) {
        if (!TextUtils.equals(photo, "NO_CHANGE")) {
            Util.setPref(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_USERPHOTO, photo);
        }
        Util.setPref(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_LOCALINFO, true);
        if (TextUtils.equals(event, "UPDATE")) {
            Util.setPref(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_FIREBASEUID, user.getUid());
        }
        Util.setPref(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_USERNAME, name);
        isLocalProfile = true;
        this.username = name;
        // Read back so the field matches storage even when "NO_CHANGE" skipped the write.
        this.userphoto = Util.getPrefString(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_USERPHOTO);
    }

    public void setLocalProfile(Boolean local) {
        isLocalProfile = local;
    }

    /**
     * With a user signed in this also overwrites values set through the setters below.
     */
    public boolean isLogin() {
        getAuthStatus();
        return (user != null);
    }

    public String getFb_uid() {
        return this.fb_uid;
    }

    public void setFb_uid(String uid) {
        this.fb_uid = uid;
    }

    public String getFb_id() {
        return this.fb_id;
    }

    public void setFb_id(String id) {
        this.fb_id = id;
    }

    public String getProvider_id() {
        return this.provider_id;
    }

    public void setProvider_id(String id) {
        this.provider_id = id;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String name) {
        this.username = name;
    }

    public String getUseremail() {
        return this.useremail;
    }

    public void setUseremail(String mail) {
        this.useremail = mail;
    }

    public String getUserphoto() {
        return this.userphoto;
    }

    public void setUserphoto(String photo) {
        this.userphoto = photo;
    }

    public int getmIsPremiumUser() {
        return this.mIsPremiumUser;
    }

    public void setmIsPremiumUser(int premium) {
        this.mIsPremiumUser = premium;
    }


}
