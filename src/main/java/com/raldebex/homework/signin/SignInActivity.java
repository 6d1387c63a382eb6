/*
 * Signs a user in from a name and an e-mail and registers them with the app's server. Blank input
 * is refused with a toast before any call is made. signIn calls FirebaseAuth and passes the user's
 * uid, device id, language, instance id, push token and photo URL to Api.userRegisterLogin. A
 * SUCCESS reply closes the screen; any other reply signs the user out again and shows a failure
 * toast.
 */
package com.raldebex.homework.signin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.raldebex.homework.R;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.BaseActivity;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.MyResponse;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.Util;

import org.json.JSONObject;

/**
 * Signs the user in with a name and an e-mail, registers the user with the server and returns.
 */
public class SignInActivity extends BaseActivity {

    /**
     * The same provider id goes to both the sign-in call and the server registration.
     */
    private static final String PROVIDER_ID = "password";

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // Kept so the toasts in the response callback can use the activity as their context.
        context = this;

        findViewById(R.id.btn_diary_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // The font is applied over the whole decor view, so it runs after setContentView.
        TypeFaceUtil.setFont(this, getWindow().getDecorView());
    }

    private void signIn() {
        String name = ((EditText) findViewById(R.id.et_signin_name)).getText().toString().trim();
        String email = ((EditText) findViewById(R.id.et_signin_email)).getText().toString().trim();
        // Both fields are trimmed first, so input that is only whitespace counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(email)) {
            new HAToast(context).makeShow(context, getString(R.string.signin_need_name_email), Toast.LENGTH_SHORT);
            return;
        }

        final FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.signIn(name, email, PROVIDER_ID);
        // A user without a photo URL is sent as an empty string rather than null.
        String photo = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";

        Api.userRegisterLogin(name, email, Util.getDeviceId(context), Util.getDeviceLang(), PROVIDER_ID,
                user.getUid(), FirebaseInstanceId.getInstance().getId(), Util.getPushToken(context), photo,
                new MyResponse() {
                    @Override
                    public void onResponse(int resultCode, JSONObject response) {
                        // optString gives "" for a missing key, so a reply without resultMsg
                        // counts as a failure.
                        if (TextUtils.equals(response.optString("resultMsg"), "SUCCESS")) {
                            finish();
                        } else {
                            // Signing out keeps a failed registration from leaving a signed-in
                            // user while the screen stays open.
                            auth.signOut();
                            new HAToast(context).makeShow(context, getString(R.string.signin_fail), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }
}
