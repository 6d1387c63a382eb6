/*
 * Lets the user write a teacher's stamp text and comment, preview them as a stamp image, and
 * submit them to the server together with the chosen weather and mood. On create it fills both
 * spinners with random picks and starts fetching a list of banned words into a shared static list.
 * Saving goes through a confirm dialog whose OK button calls onOkButton, which runs completeStamp.
 * That method repeats the preview's length checks, rejects text containing a banned word, and
 * posts the entry, with isSending blocking a second submit until the request ends.
 */
package com.raldebex.homework.beteacher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.homework.R;
import com.raldebex.homework.entries.diary.DiaryInfoHelper;
import com.raldebex.homework.entries.diary.ImageArrayAdapter;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.BaseActivity;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.MyResponse;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.StampTool;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.UserAuth;
import com.raldebex.homework.shared.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeTeacherActivity extends BaseActivity implements View.OnClickListener, BeTeacherConfirmDialogFragment.BeTeacherConfirmDialogCallback, BeTeacherDialogFragment.BeTeacherDialogCallback {

    private Context context;
    private Spinner SP_diary_mood, SP_diary_weather;
    /**
     * True from the start of completeStamp until validation fails or the server replies; while it
     * is set, the save button only shows a wait toast instead of opening the confirm dialog.
     */
    private boolean isSending = false;
    private StringBuilder license;
    /**
     * Static, so it outlives the activity and is shared by every instance; filled only by
     * getBadWord's response and read by completeStamp.
     */
    private static ArrayList<String> BAD_WORD = new ArrayList<>();

    UserAuth auth;

    @Override
    public void onSubmitSuccess() {
    }

    /**
     * Called by BeTeacherConfirmDialogFragment when its OK button is pressed.
     */
    @Override
    public void onOkButton() {
        completeStamp();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        auth = new UserAuth(context);
        new AnalyticsUtil(this).setScreen("선생님되기 화면");

        setContentView(R.layout.activity_beteacher);
        // The preview area stays hidden until doPreview passes both length checks.
        findViewById(R.id.LL_Preview).setVisibility(View.GONE);


        SP_diary_weather = (Spinner) findViewById(R.id.SP_diary_weather);
        SP_diary_weather.setVisibility(View.VISIBLE);

        SP_diary_mood = (Spinner) findViewById(R.id.SP_diary_mood);
        SP_diary_mood.setVisibility(View.VISIBLE);

        Button btn_diary_back = (Button)findViewById(R.id.btn_diary_back);
        btn_diary_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //font set
        TypeFaceUtil.setFont(this, this.getWindow().getDecorView());

        initMoodSpinner();
        initWeatherSpinner();

        // The request runs asynchronously, so right after launch BAD_WORD may still be empty, and
        // completeStamp then skips the word check.
        getBadWord();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_preview:
                doPreview();
                break;
            case R.id.IV_diary_save:
                if (!isSending) {
                    BeTeacherConfirmDialogFragment Cdia = BeTeacherConfirmDialogFragment.newInstance();
                    Cdia.show(getSupportFragmentManager(), "beTeacherDialogFragment");
                    // Text set just after show still reaches the dialog, because show commits its
                    // transaction asynchronously and the dialog reads its text in onViewCreated.
                    Cdia.setText(getResources().getString(R.string.be_teacher_submit_confirm));
                } else {
                    new HAToast(context).makeShow(context, "Wait...", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    private void doPreview() {
        new AnalyticsUtil(this).setEvent("선생님되기", "미리보기");
        ImageView ivStamp = (ImageView)findViewById(R.id.ivStamp);
        TextView tvTeacherComment = (TextView)findViewById(R.id.tvTeacherComment);
        EditText te_comment = ((EditText)findViewById(R.id.et_comment));
        EditText te_stamp = ((EditText)findViewById(R.id.et_stamp));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus moves to the comment field first so getCurrentFocus returns a view whose window
        // token can be used to close the keyboard.
        if(imm.isActive()) {
            te_comment.requestFocus();
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() ,0);
        }

        // Lengths are counted in bytes of the default charset (UTF-8 on Android), not in
        // characters: two Hangul syllables give 6 bytes and pass the 4-byte stamp minimum, while
        // three ASCII letters give 3 and fail. The comment needs 15 bytes, e.g. five Hangul
        // syllables.
        if (te_stamp.getText().toString().getBytes().length < 4) {
            new HAToast(context).makeShow(context, getResources().getString(R.string.be_teacher_short_stamp), Toast.LENGTH_SHORT);
        } else if (te_comment.getText().toString().getBytes().length < 15) {
            new HAToast(context).makeShow(context, getResources().getString(R.string.be_teacher_short_comment), Toast.LENGTH_SHORT);
        } else {
            tvTeacherComment.setText(te_comment.getText());
            String lang = Util.getDeviceLang();
            // Background and angle are drawn again on every preview, so previewing the same text
            // twice can give a different image.
            int randStampBG = StampTool.getRandomStampBGKey();
            int randStampAngle = StampTool.randomAngle();
            Drawable dra = StampTool.getStampImagePreview(context, StampTool.STAMP_BG[randStampBG], te_stamp.getText().toString(), randStampAngle, 99999L, 99999L);

            ivStamp.setImageDrawable(dra);

            findViewById(R.id.LL_Preview).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each successful response appends every word of its data array to BAD_WORD without clearing
     * it first, so the list grows with each call.
     */
    public static void getBadWord() {
        String lang = Util.getDeviceLang();
        Api.getBadWordList(new MyResponse() {
            @Override
            public void onResponse(int resultCode, JSONObject response) {
                if (TextUtils.equals(response.optString("resultMsg"), "SUCCESS")) {
                    JSONArray jsWords = response.optJSONArray("data");
                    for(int i=0;i<jsWords.length();i++) {
                        BAD_WORD.add(jsWords.optJSONObject(i).optString("word"));
                    }
                }
            }
        });
        // Runs when the request is issued, not when it answers, so it logs the size the list had
        // before this response.
        L.d("BADWORD",""+BAD_WORD.size());
    }

    private void completeStamp() {
        new AnalyticsUtil(this).setEvent("선생님되기", "전송완료");
        // Set before validation, so a second OK during the checks is blocked as well; every early
        // exit below resets it.
        isSending = true;
        final String lang = Util.getDeviceLang();
        final String deviceId = Util.getDeviceId(context);
        final EditText te_comment = ((EditText)findViewById(R.id.et_comment));
        final EditText te_stamp = ((EditText)findViewById(R.id.et_stamp));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isActive()) {
            te_comment.requestFocus();
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() ,0);
        }

        int weather = SP_diary_weather.getSelectedItemPosition();
        int mood = SP_diary_mood.getSelectedItemPosition();

        // The same limits as doPreview are applied again, so a submit does not depend on a preview
        // having been made.
        if (te_stamp.getText().toString().getBytes().length < 4) {
            new HAToast(context).makeShow(context, getResources().getString(R.string.be_teacher_short_stamp), Toast.LENGTH_SHORT);
            isSending = false;
        } else if (te_comment.getText().toString().getBytes().length < 15) {
            new HAToast(context).makeShow(context, getResources().getString(R.string.be_teacher_short_comment), Toast.LENGTH_SHORT);
            isSending = false;
        } else {
            try {
                // Plain case-sensitive substring match. For each word the stamp is tested before
                // the comment, and the first hit stops the submit with a toast.
                if(BAD_WORD.size()>0) {
                    for(int i=0;i<BAD_WORD.size();i++) {
                        if(te_stamp.getText().toString().contains(BAD_WORD.get(i))) {
                            new HAToast(context).makeShow(context, getResources().getString(R.string.be_teacher_bad_word), Toast.LENGTH_SHORT);
                            isSending = false;
                            return;
                        } else if(te_comment.getText().toString().contains(BAD_WORD.get(i))) {
                            new HAToast(context).makeShow(context, getResources().getString(R.string.be_teacher_bad_word), Toast.LENGTH_SHORT);
                            isSending = false;
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Api.submitStampComment(deviceId, lang, weather, mood, te_stamp.getText().toString(), te_comment.getText().toString(), auth.getUseremail(), auth.getProvider_id(), new MyResponse() {
                @Override
                public void onResponse(int resultCode, JSONObject response) {
                    // When the reply arrives after the activity has started finishing, nothing is
                    // updated, including isSending.
                    if (!isFinishing()) {
                        L.d("SQL", response.toString());
                        if (TextUtils.equals(response.optString("resultMsg"), "SUCCESS")) {
                            successRegister();
                            te_comment.setText(null);
                            te_stamp.setText(null);
                            Random rnd = new Random();
                            // After a success the fields are cleared and both spinners are
                            // randomized again. nextInt(count-1) yields 0 to count-2, so with 5
                            // items the positions are 0 to 3.
                            SP_diary_weather.setSelection(rnd.nextInt(SP_diary_weather.getCount()-1));
                            SP_diary_mood.setSelection(rnd.nextInt(SP_diary_mood.getCount()-1));
                        } else if (TextUtils.equals(response.optString("resultMsg"), "DUPLICATE")) {
                            BeTeacherDialogFragment beTeacherDialogFragment = BeTeacherDialogFragment.newInstance();
                            beTeacherDialogFragment.setText(getResources().getString(R.string.be_teacher_duplicated));
                            beTeacherDialogFragment.show(getSupportFragmentManager(), "beTeacherDialogFragment");
                        } else {
                            failRegister();
                        }
                        isSending = false;
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    isSending = false;
                    failRegister();
                }
            });
        }
    }

    private void successRegister() {
        // Adds PaperUtil.BETEACHER_VALUE through setMyPaper under the BETEACHER tag, and the same
        // value is formatted into the reward message below.
        PaperUtil.setMyPaper(context, PaperUtil.BETEACHER_VALUE, "BETEACHER");

        String strresult = String.format(getResources().getString(R.string.reward_ompleted),PaperUtil.BETEACHER_VALUE);
        BeTeacherDialogFragment beTeacherDialogFragment = BeTeacherDialogFragment.newInstance();

        beTeacherDialogFragment.show(getSupportFragmentManager(), "beTeacherDialogFragment");
        beTeacherDialogFragment.setText(getResources().getString(R.string.be_teacher_submit_success)+"\n"+strresult);

    }

    private void failRegister() {
        BeTeacherDialogFragment beTeacherDialogFragment = BeTeacherDialogFragment.newInstance();
        beTeacherDialogFragment.setText(getResources().getString(R.string.be_teacher_submit_fail));
        beTeacherDialogFragment.show(getSupportFragmentManager(), "beTeacherDialogFragment");
    }

    private void initWeatherSpinner() {
        ImageArrayAdapter weatherArrayAdapter = new ImageArrayAdapter(context, DiaryInfoHelper.getWeatherArray(), DiaryInfoHelper.getWeatherStringArray(context));
        SP_diary_weather.setAdapter(weatherArrayAdapter);

        Random rnd = new Random();
        // Random start position: nextInt(getCount()-1) gives 0 to count-2, e.g. 8 items give 0 to
        // 6; the adapter needs at least two items, because nextInt(0) throws.
        SP_diary_weather.setSelection(rnd.nextInt(weatherArrayAdapter.getCount()-1));
    }

    private void initMoodSpinner() {
        ImageArrayAdapter moodArrayAdapter = new ImageArrayAdapter(context, DiaryInfoHelper.getMoodArray(), DiaryInfoHelper.getMoodStringArray(context));

        SP_diary_mood.setAdapter(moodArrayAdapter);

        Random rnd = new Random();
        // Same random pick as the weather spinner, so the mood adapter also needs at least two
        // items.
        SP_diary_mood.setSelection(rnd.nextInt(moodArrayAdapter.getCount()-1));
    }

}
