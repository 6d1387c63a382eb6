package com.raldebex.homework.entries;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.entries.diary.DiaryShareDialogFragment;
import com.raldebex.homework.entries.entries.EntriesEntity;
import com.raldebex.homework.shared.BaseActivity;
import com.raldebex.homework.shared.ShareToUtil;
import com.raldebex.homework.shared.StampTool;
import com.raldebex.homework.shared.TypeFaceUtil;

/**
 * Shows one diary entry (extra "diaryId") with the teacher's stamp and comment, and shares a
 * capture of it.
 */
public class DiaryViewerActivity extends BaseActivity implements DiaryShareDialogFragment.ShareDialogCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_viewer);

        DBManager dbManager = new DBManager(this);
        dbManager.opeDB();
        EntriesEntity entry = dbManager.selectDiaryEntry(getIntent().getLongExtra("diaryId", -1));
        dbManager.closeDB();

        if (entry != null) {
            ((TextView) findViewById(R.id.TV_diary_title)).setText(entry.getTitle());
            if (entry.isStampCheck()) {
                ((ImageView) findViewById(R.id.ivStamp)).setImageDrawable(StampTool.getStampImage(this,
                        StampTool.STAMP_BG[entry.getStampType()], entry.getStampText(), entry.getStampAngle(),
                        entry.getTopicId(), entry.getId()));
                ((TextView) findViewById(R.id.tvTeacherComment)).setText(entry.getTeacherComment());
            }
        }

        findViewById(R.id.btn_diary_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_share_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaryShareDialogFragment shareDialog = DiaryShareDialogFragment.newInstance();
                shareDialog.setAdRequest(new AdRequest.Builder().build());
                shareDialog.show(getSupportFragmentManager(), "diaryShareDialogFragment");
                shareDialog.setProgress(DiaryViewerActivity.this, 3000);
            }
        });

        TypeFaceUtil.setFont(this, getWindow().getDecorView());
    }

    @Override
    public void onShareOkButton() {
        ShareToUtil.ShareWithCaptureView(this, findViewById(R.id.RL_diary_content), false);
    }
}
