package com.raldebex.homework.entries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.raldebex.homework.R;
import com.raldebex.homework.beteacher.BeTeacherActivity;
import com.raldebex.homework.pdiary.PDiaryMainActivity;
import com.raldebex.homework.premium.BuyPremiumActivity;
import com.raldebex.homework.setting.SettingsActivity;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.BaseActivity;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.UserAuth;
import com.raldebex.homework.signin.SignInActivity;

/**
 * Home of a diary topic: shows its title and leads to the public diary, be-a-teacher, settings
 * and premium screens. Opened from a push, it also shows the pushed title and message.
 */
public class DiaryActivity extends BaseActivity implements View.OnClickListener, DiaryQuitDialogFragment.QuitDialogCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);
        new AnalyticsUtil(this).setScreen();

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_diary_title)).setText(intent.getStringExtra("diaryTitle"));

        if (intent.getBooleanExtra("pushed", false)) {
            ((TextView) findViewById(R.id.tv_push_title)).setText(intent.getStringExtra("pushTit"));
            ((TextView) findViewById(R.id.tv_push_message)).setText(intent.getStringExtra("pushMsg"));
            findViewById(R.id.ll_push).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_pdiary).setOnClickListener(this);
        findViewById(R.id.btn_beteacher).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_premium).setOnClickListener(this);

        TypeFaceUtil.setFont(this, getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pdiary:
                startActivity(new Intent(this, PDiaryMainActivity.class));
                break;
            case R.id.btn_beteacher:
                // A teacher's stamp is sent with the user's e-mail and provider id.
                if (new UserAuth(this).isLogin()) {
                    startActivity(new Intent(this, BeTeacherActivity.class));
                } else {
                    new HAToast(this).makeShow(this, getString(R.string.need_login_msg), Toast.LENGTH_SHORT);
                    startActivity(new Intent(this, SignInActivity.class));
                }
                break;
            case R.id.btn_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.btn_premium:
                startActivity(new Intent(this, BuyPremiumActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DiaryQuitDialogFragment quitDialog = new DiaryQuitDialogFragment();
        quitDialog.setAdRequest(new AdRequest.Builder().build());
        quitDialog.show(getSupportFragmentManager(), "diaryQuitDialogFragment");
    }

    @Override
    public void onBack() {
        finish();
    }
}
