/*
 * Runs the screen where a user writes a new shared diary entry or edits one already on the server,
 * then submits it through Api. onCreate binds the views and sets up the ads. In edit mode it also
 * fetches the existing entry, and the response fills the form. The first onResume builds the
 * spinners, the item helper and the progress dialog. Tapping save checks the paper balance, title
 * and text, then opens DiaryWritePDiaryDialogFragment. Its submit callback shows the check popup
 * and sends the entry. Either popup button then locks the form and finishes with result 9888.
 */
package com.raldebex.homework.pdiary;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.entries.DiaryViewerActivity;
import com.raldebex.homework.entries.diary.CheckDialogPopupWindow;
import com.raldebex.homework.entries.diary.ClearDialogFragment;
import com.raldebex.homework.entries.diary.DiaryInfoHelper;
import com.raldebex.homework.entries.diary.ImageArrayAdapter;
import com.raldebex.homework.entries.diary.item.DiaryItemHelper;
import com.raldebex.homework.entries.diary.item.DiaryText;
import com.raldebex.homework.entries.diary.item.IDairyRow;
import com.raldebex.homework.entries.diary.picker.TimePickerFragment;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.FileManager;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.MyResponse;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.SPFManager;
import com.raldebex.homework.shared.ShareToUtil;
import com.raldebex.homework.shared.StampTool;
import com.raldebex.homework.shared.TimeTools;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.UserAuth;
import com.raldebex.homework.shared.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, date and time listener, clear-dialog callback and submit
 * callback. The pickers, ClearDialogFragment and DiaryWritePDiaryDialogFragment report back into
 * the methods below rather than through separate listener objects.
 */
public class PDiaryWriteActivity extends AppCompatActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        ClearDialogFragment.ClearDialogCallback, DiaryWritePDiaryDialogFragment.SubmitCallBack {

    /**
     * Log tag used when the server answers a write or update with DUPLICATED.
     */
    private String TAG = PDiaryWriteActivity.class.getSimpleName();

    private Context context;

    /**
     * The view captured as an image by both share paths, btn_share_to and callViewToSNS.
     */
    private LinearLayout RL_diary_content; // 캡쳐 영역

    private ScrollView ScrollView_diary_content; // 일기 영역
    private ImageView IV_diary_location; // 위치
    private ImageView IV_diary_photo; // 사진
    private ImageView IV_diary_delete; // 일기 아이템 삭제
    private ImageView IV_diary_clear; // 페이지 전체 삭제
    private ImageView IV_diary_save; // 다이어리 저장
    private ImageView ivStamp; // 스탬프
    private TextView tvTeacherComment; // 선생님 한마디

    private LinearLayout RL_diary_edit_bar;
    private ImageView IV_diary_modify; // 수정
    private ImageView IV_diary_modify_cancel; // 수정취소

    private LinearLayout RL_diary_info; // 일기 날짜 및 기본 정보 영역
    private LinearLayout LL_diary_time_information; // 날짜 시간 영역
    private TextView TV_diary_month; // 월
    private TextView TV_diary_date; // 일
    private TextView TV_diary_day; // 요일
    private TextView TV_diary_time; // 시간
    private Spinner SP_diary_weather; // 날씨 스피너
    private Spinner SP_diary_mood; // 기분 스피너

    private EditText EDT_diary_title; // 일기 제목
    private TextView TV_diary_item_content_hint; // 일기 내용 안내
    /**
     * Holds one child view per diaryItemHelper item, at the same index. A photo delete therefore
     * removes from both at one position so they stay aligned.
     */
    private LinearLayout LL_diary_item_content; // 일기 내용 영역

    //한줄 리뷰
    private EditText EDT_diary_summary_good;
    private EditText EDT_diary_summary_bad;

    private DiaryItemHelper diaryItemHelper; // 일기 내용 조작

    private FileManager diaryTempFileManager; // 일기 임시 파일 manager

    /**
     * Shared by the date and time pickers and setCurrentTime. updateRecyclerView uses its own
     * local Calendar and leaves this one unchanged.
     */
    private Calendar calendar;
    private TimeTools timeTools;

    /**
     * 24-hour clock, so 2:05 pm shows as 14:05.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

    /**
     * Local diary id passed to the stamp update in loadingStamp and to DiaryViewerActivity. It
     * starts at -1.
     */
    private long diaryId = -1;
    private ProgressDialog progressDialog;

    private boolean firstAllowLocationPermission = false; // 최초 위치 접근 허용
    private boolean firstAllowCameraPermission = false; // 최초 카메라 접근 허용

    private String noLocation;

    //CheckDialog
    CheckDialogPopupWindow checkDialog;

    private int PLACE_PICKER_REQUEST = 1;
    private boolean isLocation = false;

    private boolean isFromCalendar; // 달력으로 부터 뷰가 시작 되었는지.

    private static final int GPS_TIMEOUT = 20000;
    private String teacherCommentGen;
    /**
     * Set by setToSNS. Decides whether the confirm button in loadingStamp shares a capture or
     * opens the viewer.
     */
    private boolean isSNS = false;

    AdView mAdView;
    AdRequest mAdRequest;

    /**
     * Read from SPFManager in onCreate. The bottom banner and the popup banner are built only
     * while this is below zero.
     */
    private int mIsPremiumUser = -1;
    /**
     * Server index of the entry being edited, from the "idx" extra, or -1 when absent. It is sent
     * to updatePDiary and used for the fetch.
     */
    int mIdx;
    Typeface mFont;
    /**
     * From the "editmode" extra. When true, saving calls updatePDiary, skips the paper check and
     * skips the WRITE_PDIARY paper change.
     */
    boolean editmode = false;

    /**
     * Holds the last entry parsed from the fetch response, which then fills the form.
     */
    PDiaryItem getDiaryItem;
    ArrayList<PDiaryCommentItem> getCommentItems;
    ArrayList<PDiaryStampItem> getStampItems;
    long totalCount;

    UserAuth auth;
    private PDiaryCommentAdapter pDiaryCommentAdapter;

    /**
     * Mirrors the hide-me checkbox and becomes hideme 1 or 0 in saveDiary.
     */
    boolean mHideMe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdiary_write);
        new AnalyticsUtil(this).setScreen();

        // A missing extra gives -1 and false, which means a new diary. The fetch below runs only
        // when both say edit.
        mIdx = getIntent().getIntExtra("idx", -1);
        editmode = getIntent().getBooleanExtra("editmode", false);

        context = this;

        // Must be read before initializeAdmob, because requestAd checks it to decide whether to
        // show the banner.
        mIsPremiumUser = SPFManager.getPremiumUser(context);
        initializeAdmob();

        auth = new UserAuth(context);

        calendar = Calendar.getInstance();
        // Supplies the localized month and weekday name arrays that setCurrentTime and setDateTime
        // index with Calendar fields.
        timeTools = TimeTools.getInstance(getApplicationContext());

        noLocation = getString(R.string.diary_no_location);

        ScrollView_diary_content = (ScrollView) findViewById(R.id.ScrollView_diary_content);

        RL_diary_edit_bar = (LinearLayout) findViewById(R.id.RL_diary_edit_bar);

        LL_diary_time_information = (LinearLayout) findViewById(R.id.LL_diary_time_information);
        LL_diary_time_information.setOnClickListener(this);

        TV_diary_month = (TextView) findViewById(R.id.TV_diary_month);
        TV_diary_date = (TextView) findViewById(R.id.TV_diary_date);
        TV_diary_day = (TextView) findViewById(R.id.TV_diary_day);
        TV_diary_time = (TextView) findViewById(R.id.TV_diary_time);

        SP_diary_weather = (Spinner) findViewById(R.id.SP_diary_weather);
        SP_diary_weather.setVisibility(View.VISIBLE);
        SP_diary_mood = (Spinner) findViewById(R.id.SP_diary_mood);
        SP_diary_mood.setVisibility(View.VISIBLE);
        EDT_diary_title = (EditText) findViewById(R.id.EDT_diary_title);
        EDT_diary_summary_good = (EditText) findViewById(R.id.diary_Summary_Good);
        EDT_diary_summary_bad = (EditText) findViewById(R.id.diary_Summary_Bad);
        TV_diary_item_content_hint = (TextView) findViewById(R.id.TV_diary_item_content_hint);
        LL_diary_item_content = (LinearLayout) findViewById(R.id.LL_diary_item_content);
        LL_diary_item_content.setOnClickListener(this);

        IV_diary_location = (ImageView) findViewById(R.id.IV_diary_location);
        IV_diary_location.setOnClickListener(this);
        IV_diary_photo = (ImageView) findViewById(R.id.IV_diary_photo);
        IV_diary_photo.setOnClickListener(this);
        IV_diary_delete = (ImageView) findViewById(R.id.IV_diary_delete);
        // The item-delete and modify icons are hidden and get no listener on this screen.
        IV_diary_delete.setVisibility(View.GONE);
        IV_diary_clear = (ImageView) findViewById(R.id.IV_diary_clear);
        IV_diary_clear.setOnClickListener(this);
        IV_diary_save = (ImageView) findViewById(R.id.IV_diary_save);
        IV_diary_save.setOnClickListener(this);

        IV_diary_modify = (ImageView) findViewById(R.id.IV_diary_modify);
        IV_diary_modify.setVisibility(View.GONE);
        IV_diary_modify_cancel = (ImageView) findViewById(R.id.IV_diary_modify_cancel);
        IV_diary_modify_cancel.setVisibility(View.GONE);

        RL_diary_content = (LinearLayout) findViewById(R.id.RL_diary_content);

        tvTeacherComment = (TextView) findViewById(R.id.tvTeacherComment);
        Button btnSubmit = (Button) findViewById(R.id.btn_submit_homework);
        btnSubmit.setOnClickListener(this);

        btn_share_to = (ImageView) findViewById(R.id.btn_share_to);
        btn_share_to.setOnClickListener(this);
        // Stays hidden until onProgressCompleted shows it once the entry is submitted.
        btn_share_to.setVisibility(View.GONE);

        Button btnBack = (Button) findViewById(R.id.btn_diary_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivStamp = (ImageView) findViewById(R.id.ivStamp);
        tvTeacherComment.setText("");
        ivStamp.setImageDrawable(null);
        mFont = TypeFaceUtil.getFont(this);
        // Applies the chosen font to every view under the window's decor view, so it runs after
        // all the lookups above.
        TypeFaceUtil.setFont(this, getWindow().getDecorView(), mFont);
        // Replaces the request built inside initializeAdmob. initAdDialog below hands this newer
        // one to the popup.
        mAdRequest = new AdRequest.Builder().build();

        // Starts the network fetch. The form is filled later, in the response callback, not here.
        if (editmode && mIdx > -1) {
            getCommentsAndPDiary();
        }
        CheckBox chkHideme = (CheckBox) findViewById(R.id.isHideMe);
        // Also fires when updateRecyclerView checks the box in code, so an entry loaded as hidden
        // keeps hideme 1 on resave.
        chkHideme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mHideMe = isChecked;
            }
        });
        // Must run during onCreate, because completeWrite and loadingStamp use checkDialog without
        // checking it for null.
        initAdDialog();
    }

    /**
     * Builds the check popup shared by completeWrite and loadingStamp. A banner is attached only
     * when the SQUARE_TEACHER flag is "Y" and the premium value is below zero. For example,
     * premium -1 with flag "Y" gets a banner; premium 0 gets none. The local mIsPremiumUser
     * re-reads the preference and hides the field.
     */
    private void initAdDialog() {
        checkDialog = new CheckDialogPopupWindow(context, true);
        checkDialog.setAdRequest(mAdRequest);
        int mIsPremiumUser = SPFManager.getPremiumUser(context);
        if(TextUtils.equals(Util.getPrefString(context, Util.PREF_BANNER.FILE_KEY+"ADMOB", "SQUARE_TEACHER"), "Y") && mIsPremiumUser<0){
            checkDialog.createBanner(getResources().getString(R.string.banner_Teacher_ad_unit_id));
            checkDialog.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    L.d("ADMOB","Ad Loaded 광고를 받으면 호출됩니다.");

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    L.d("ADMOB", String.format("Ad failed to load with error code %d.", errorCode));
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                    L.d("ADMOB","Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");

                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user has done ad clicking and is ready to return to the app.
                    L.d("ADMOB","Ad closed. 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    L.d("ADMOB","Ad left application. 광고가 앱에서 벗어나면 호출");
                }

                private void showToast(String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

            });
        }
    }

    /**
     * Shows the teacher-check popup, then writes a random stamp and teacher comment into the local
     * database for diaryId and adjusts the paper count. The DB write happens right away, not when
     * the popup's button is pressed. The first button releases the popup and either shares a
     * capture (isSNS) or opens the viewer; the second only releases it.
     */
    private void loadingStamp() {

        checkDialog.setMessage(getString(R.string.process_dialog_teacher_check));
        checkDialog.setProgress(this, 3000);
        checkDialog.showWarp();
        checkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.release();

                if (isSNS) {
                    onProgressCompleted();
                    callViewToSNS();
                } else {
                    callViewActivity();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.release();
            }
        });

        String lang = Util.getDeviceLang();
        int randStampBG = StampTool.getRandomStampBGKey();
        int randStampAngle = StampTool.randomAngle();
        int randStampTxt = 0;
        String stamp_text = "";
        // With a stored version code above 8, the stamp text is picked from the mood and weather
        // positions and randStampTxt stays 0. Otherwise a random key indexes the stamp-text array
        // and is stored as well.
        if(SPFManager.getVersionCode(context)>8) {
            stamp_text = StampTool.getRandomStampComment(SP_diary_mood.getSelectedItemPosition(), SP_diary_weather.getSelectedItemPosition(), context, Util.getDeviceLang());
        }else{
            randStampTxt = StampTool.getRandomSampTextKey(context, lang);
                stamp_text = StampTool.getStampText(context, Util.getDeviceLang())[randStampTxt];
        }
        String tc = StampTool.getRandomTeacherComment(SP_diary_mood.getSelectedItemPosition(), SP_diary_weather.getSelectedItemPosition(), context, Util.getDeviceLang());

        DBManager db = new DBManager(context);
        db.opeDB();
        // Opens the database before the update and closes it after; updateDiaryStamp runs between
        // these two calls.
        db.updateDiaryStamp(diaryId, randStampBG, randStampTxt, randStampAngle, tc, stamp_text);
        db.closeDB();

        // If today's paper count is above zero, one is taken with the WRITE_DIARY_PAPER tag.
        // Otherwise it records 0 with the WRITE_DIARY_DAY1 tag.
        if (PaperUtil.getMyPaperToday(context) > 0) {
            PaperUtil.setMyPaper(context, -1, "WRITE_DIARY_PAPER");
        } else {
            PaperUtil.setMyPaper(context, 0, "WRITE_DIARY_DAY1");
        }
    }

    /**
     * 언어에 따른 다른 배경 리소스를 사용한다.
     */
    public void setBackgroundByLocale() {
        // Chosen from Util.getDeviceLang every onResume. Any code other than ko, zh or ja falls to
        // the default background.
        RelativeLayout RL_diary_background = (RelativeLayout) findViewById(R.id.RL_Diary_background);

        String lang = Util.getDeviceLang();
        switch (lang) {
            case "ko":
                RL_diary_background.setBackgroundResource(R.drawable.diary_background_nc);
                break;
            case "zh":
                RL_diary_background.setBackgroundResource(R.drawable.diary_background_zh_nc);
                break;
            case "ja":
                RL_diary_background.setBackgroundResource(R.drawable.diary_background_jp_nc);
                break;
            default: /* English */
                RL_diary_background.setBackgroundResource(R.drawable.diary_background_en_nc);
                break;
        }
    }

    /**
     * Opens the viewer read-only for diaryId, flagged as coming from the write screen, then resets
     * the shown date and time to now.
     */
    private void callViewActivity() {
        Intent intent = new Intent(this.context, DiaryViewerActivity.class);
        intent.putExtra("diaryId", this.diaryId);
        intent.putExtra("isEditMode", false);
        intent.putExtra("isFromWrite", true);
        startActivity(intent);
        diaryComplete();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume creates the handler, spinner adapters and progress dialog, sets
        // the date to now and calls clearDiaryPage, so a diary being written or edited is kept
        // when the screen comes back. diaryItemHelper exists only from here on, and every method
        // that touches it assumes onResume has run.
        if (diaryItemHelper == null) {
            diaryHandler = new DiaryHandler(this);
            initWeatherSpinner();
            initMoodSpinner();
            setCurrentTime(true);
            initProgressDialog();

            diaryItemHelper = new DiaryItemHelper(LL_diary_item_content);
            clearDiaryPage();
        }

        AnalyticsUtil analyticsUtil = new AnalyticsUtil(context);
        analyticsUtil.setScreen("일기쓰기화면");
        setBackgroundByLocale();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both the handler and the progress dialog are created in the first onResume. Clearing the
        // handler drops any pending messages tied to this activity.
        diaryHandler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With true, the calendar is first set to the current time. With false, it shows whatever the
     * pickers last set.
     */
    private void setCurrentTime(boolean updateCurrentTime) {
        if (updateCurrentTime) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        // Calendar.MONTH is 0-based, so March is 2 and picks element 2 of the month names. A
        // trailing 월 is stripped so only the number or name remains.
        TV_diary_month.setText(timeTools.getMonthsFullName()[(calendar.get(Calendar.MONTH))].replace("월",""));
        TV_diary_date.setText(String.valueOf(calendar.get(Calendar.DATE)).replace("일",""));
        if (TextUtils.equals(Util.getDeviceLang(),"zh")) {
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives indexes 0
            // to 6. Wednesday, which is 4, reads short name 3. Both language branches use the
            // short names.
            TV_diary_day.setText(timeTools.getDaysShortName()[(calendar.get(Calendar.DAY_OF_WEEK) - 1)].replace("요일",""));
        } else {
            TV_diary_day.setText(timeTools.getDaysShortName()[(calendar.get(Calendar.DAY_OF_WEEK) - 1)].replace("요일",""));
        }
        TV_diary_time.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Same display as setCurrentTime(false) after taking the given millis, except the weekday uses
     * the full-name array.
     */
    public void setDateTime(long timeMillis) {
        calendar.setTimeInMillis(timeMillis);

        String lang = Util.getDeviceLang();

        TV_diary_month.setText(timeTools.getMonthsFullName()[(calendar.get(Calendar.MONTH))].replace("월",""));
        TV_diary_date.setText(String.valueOf(calendar.get(Calendar.DATE)).replace("일",""));
        if (TextUtils.equals(lang,"zh")) {
            TV_diary_day.setText(timeTools.getDaysFullName()[(calendar.get(Calendar.DAY_OF_WEEK) - 1)].replace("요일",""));
        } else {
            TV_diary_day.setText(timeTools.getDaysFullName()[(calendar.get(Calendar.DAY_OF_WEEK) - 1)].replace("요일",""));
        }
        TV_diary_time.setText(sdf.format(calendar.getTime()));
    }

    public void setIsFromCalendar(boolean ok) {
        this.isFromCalendar = ok;
    }

    public boolean getIsFromCalendar() {
        return this.isFromCalendar;
    }

    /**
     * Puts the screen back into a blank writing state and marks it for sharing. It shows clear and
     * save again, hides the stamp, comment and share button, and resets the same fields
     * clearDiaryPage does. It needs diaryItemHelper, so it can only run after the first onResume.
     */
    public void setToSNS(boolean isSNS) {
        this.isSNS = isSNS;
        ivStamp.setVisibility(View.GONE); // 스탬프
        tvTeacherComment.setVisibility(View.GONE); // 선생님 한마디
        IV_diary_clear.setVisibility(View.VISIBLE);
        IV_diary_save.setVisibility(View.VISIBLE);
        btn_share_to.setVisibility(View.GONE);

        this.isLocation = false;
        initLocationIcon();
        SP_diary_mood.setSelection(0);
        SP_diary_weather.setSelection(0);
        EDT_diary_title.setText(null);
        diaryItemHelper.initDiary();
        findViewById(R.id.tvTeacherComment).setVisibility(View.GONE);
        findViewById(R.id.ivStamp).setVisibility(View.GONE);
        EDT_diary_summary_good.setText(null);
        EDT_diary_summary_bad.setText(null);
        L.d("ISRESUME", "isSNS=>"+ isSNS);
    }

    private void initLocationManager() {

    }

    private void initLocationIcon() {
    }

    /**
     * Not cancelable by the back key. The fetch response hides it and onStop dismisses it.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.process_dialog_loading));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar);
    }

    /**
     * The selected position itself is what saveDiary sends as diary_weather. Position 0 is the
     * value that clearing resets to.
     */
    private void initWeatherSpinner() {
        final ImageArrayAdapter weatherArrayAdapter = new ImageArrayAdapter(context,
                DiaryInfoHelper.getWeatherArray(), DiaryInfoHelper.getWeatherStringArray(context));
        SP_diary_weather.setAdapter(weatherArrayAdapter);
    }

    /**
     * Same scheme as the weather spinner: the position is sent as diary_mood and 0 is the reset
     * value.
     */
    private void initMoodSpinner() {
        final ImageArrayAdapter moodArrayAdapter = new ImageArrayAdapter(context, DiaryInfoHelper.getMoodArray(),
                DiaryInfoHelper.getMoodStringArray(context));
        SP_diary_mood.setAdapter(moodArrayAdapter);
    }

    /**
     * Resets the spinners, title, text items and summaries. It leaves the date, time and hide-me
     * checkbox as they are. It is used on the first onResume and when ClearDialogFragment calls
     * onClear.
     */
    private void clearDiaryPage() {
        this.isLocation = false;
        initLocationIcon();
        SP_diary_mood.setSelection(0);
        SP_diary_weather.setSelection(0);
        EDT_diary_title.setText(null);
        diaryItemHelper.initDiary();
        findViewById(R.id.tvTeacherComment).setVisibility(View.GONE);
        findViewById(R.id.ivStamp).setVisibility(View.GONE);
        EDT_diary_summary_good.setText(null);
        EDT_diary_summary_bad.setText(null);
    }

    private void clearDiaryTemp() {
        diaryTempFileManager.clearDir();
    }

    /**
     * 기분, 날씨 아이콘 선택
     */
    private void setIcon(int mood, int weather) {
        SP_diary_mood.setSelection(mood);
        SP_diary_weather.setSelection(weather);
    }

    /**
     * 일기 저장
     */
    private void saveDiary() {

        // 콘텐츠 작성
        String lang = Util.getDeviceLang();

        // The signed-in user's identity from UserAuth goes with every write or update request.
        String provider_id = auth.getProvider_id();
        String username = auth.getUsername();
        String useremail = auth.getUseremail();
        String userphoto = auth.getUserphoto();

        Util.getDeviceId(this);

        // A fixed user index of 1 is sent. getCommentsAndPDiary sends the same value.
        int useridx = 1;

        int diary_mood = SP_diary_mood.getSelectedItemPosition(); // 기분
        int diary_weather = SP_diary_weather.getSelectedItemPosition(); // 날씨
        String diary_title = EDT_diary_title.getText().toString(); // 일기 제목
        String diary_good = EDT_diary_summary_good.getText().toString();
        String diary_bad = EDT_diary_summary_bad.getText().toString();
        String diary_contents = ""; // 일기 내용
        // Each text item overwrites diary_contents, so only the last text item is sent. With no
        // text item an empty string goes out.
        for (int i = 0; i < diaryItemHelper.getItemSize(); i++) {
            if (diaryItemHelper.get(i).getType() == IDairyRow.TYPE_TEXT) {
                diary_contents =  diaryItemHelper.get(i).getContent();
            }
        }
        // Falls back to dabanzi.ttf when no font name is stored in the DEFAULT preferences.
        String fontname = Util.getPrefString(context, "DEFAULT", "PREF_FONT_NAME");
        if (TextUtils.isEmpty(fontname)) {
            fontname = "dabanzi.ttf";
        }

        int hideme = 0; // 숨김 여부
        if (mHideMe) {
            hideme = 1;
        }


        // Editing sends mIdx so the server updates that entry. A new entry goes to writePDiary
        // without an index.
        if (editmode) {
            Api.updatePDiary(lang, mIdx, useridx, username, provider_id, useremail, userphoto, diary_mood, diary_weather, diary_title, diary_contents, diary_good, diary_bad, fontname, hideme, new MyResponse() {
                @Override
                public void onResponse(int resultCode, JSONObject response) {
                    // On SUCCESS the server's lastIdx is kept in mServerDiaryIdx. optString yields
                    // an empty string when resultMsg is missing, so such a reply, like any other
                    // message, changes nothing.
                    if (TextUtils.equals(response.optString("resultMsg"), "SUCCESS")) {
                        mServerDiaryIdx = response.optInt("lastIdx");
                    }else if(TextUtils.equals(response.optString("resultMsg"), "DUPLICATED")){
                        L.d(TAG, "duplicated request try later");
                    }
                }
            });
        } else {
            Api.writePDiary(lang, useridx, username, provider_id, useremail, userphoto, diary_mood, diary_weather, diary_title, diary_contents, diary_good, diary_bad, fontname, hideme, new MyResponse() {
                @Override
                public void onResponse(int resultCode, JSONObject response) {
                    if (TextUtils.equals(response.optString("resultMsg"), "SUCCESS")) {
                        mServerDiaryIdx = response.optInt("lastIdx");
                    }else if(TextUtils.equals(response.optString("resultMsg"), "DUPLICATED")){
                        L.d(TAG, "duplicated request try later");
                    }
                }
            });
        }
    }

    /**
     * completeWrite shows the popup first, then saveDiary starts the request. Nothing waits for
     * the reply, because the popup buttons finish the activity whatever the server answers.
     */
    @Override
    public void onSubmitHomework() {
        completeWrite();

        saveDiary();
    }

    @Override
    public void onCancelHomework() {
    }

    private void startGetLocation() {

    }

    private void openGooglePlacePicker() {

    }

    /**
     * The 100 ms delay runs the capture after the current click handling returns, so it sees the
     * view state set just before.
     */
    private void callViewToSNS() {
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                ShareToUtil.ShareWithCaptureView(context, RL_diary_content, true);
            }
        }, 100);
    }

    /**
     * Locks the submitted entry for display and closes the screen. It shows the stamp, makes text
     * items non-editable, swaps clear and save for share, and disables the spinners and text
     * fields. Then it finishes with result 9888 after 300 ms. Both completeWrite buttons and the
     * SNS branch of loadingStamp call it.
     */
    public void onProgressCompleted() {
        ivStamp.setVisibility(View.VISIBLE);

        for (int i = 0; i < diaryItemHelper.getItemSize(); i++) {
            if (diaryItemHelper.get(i).getType() == IDairyRow.TYPE_TEXT) {
                diaryItemHelper.get(i).setEditMode(false);
            }
        }

        IV_diary_clear.setVisibility(View.GONE);
        IV_diary_save.setVisibility(View.GONE);
        btn_share_to.setVisibility(View.VISIBLE);

        SP_diary_mood.setFocusable(false);
        SP_diary_mood.setClickable(false);
        
        SP_diary_weather.setFocusable(false);
        SP_diary_weather.setClickable(false);

        SP_diary_mood.setEnabled(false);
        SP_diary_weather.setEnabled(false);

        EDT_diary_title.setFocusable(false);
        EDT_diary_title.setClickable(false);
        EDT_diary_summary_good.setFocusable(false);
        EDT_diary_summary_good.setClickable(false);
        EDT_diary_summary_bad.setFocusable(false);
        EDT_diary_summary_bad.setClickable(false);

        // Only a new entry calls setMyPaper with -1 and the WRITE_PDIARY tag; edits leave the
        // paper count alone.
        if(!editmode) {
            PaperUtil.setMyPaper(context, -1, "WRITE_PDIARY");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int RESULT_SUCCESS_WRITE = 9888;
                setResult(RESULT_SUCCESS_WRITE);
                finish();
            }
        }, 300);
    }

    /**
     * Clears focus from the text fields, then sets up the popup with a 3000 ms progress in diary
     * mode. Either button releases it and calls onProgressCompleted, in opposite order, so both
     * paths end in finish.
     */
    private void completeWrite() {
        EDT_diary_title.clearFocus();
        EDT_diary_summary_bad.clearFocus();
        EDT_diary_summary_good.clearFocus();
        checkDialog.setMessage(getString(R.string.process_dialog_pdiary_check));
        checkDialog.setProgress(this, 3000);
        checkDialog.setPDiary(true);

        checkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDialog.release();
                onProgressCompleted();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProgressCompleted();
                checkDialog.release();
            }
        });
        checkDialog.showWarp();
    }

    /**
     * Resets the shown date and time to now after the viewer has been opened.
     */
    public void diaryComplete() {
        setCurrentTime(true);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Picker callbacks can arrive when the dialog isn't on screen. Only a visible picker
        // changes the calendar.
        if (view.isShown()) {
            calendar.set(year, monthOfYear, dayOfMonth);
            setCurrentTime(false);

            // Chains the time picker right after the date, seeded with the newly chosen day, so
            // one tap sets both.
            TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(calendar.getTimeInMillis());
            timePickerFragment.setOnTimeSetListener(this);
            timePickerFragment.show(getSupportFragmentManager(), "timePickerFragment");
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change; the date from onDateSet is kept and the display refreshes
        // without reading the clock.
        if (view.isShown()) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            setCurrentTime(false);
        }
    }

    @Override
    public void onClear() {
        clearDiaryPage();
    }

    /**
     * Holds the activity only weakly, so a pending message can't keep a finished activity in
     * memory. onStop removes its messages.
     */
    private static class DiaryHandler extends Handler {

        private WeakReference<PDiaryWriteActivity> mActivity;

        DiaryHandler(PDiaryWriteActivity activity) {
            mActivity = new WeakReference<PDiaryWriteActivity>(activity);
        }
    }

    private DiaryHandler diaryHandler;

    private TextView TV_diary_location;

    private ImageView btn_share_to;
    /**
     * Server index returned as lastIdx by a successful write or update. It stays -1 until then.
     */
    int mServerDiaryIdx = -1;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.IV_diary_save: // 일기 저장
            {
                // A total at or below PaperUtil.UNLIMIT_BASE on a new entry counts as paying with
                // paper. With a total of 0 the toast shows and nothing is saved. Edit mode always
                // takes the unlimited branch and is never blocked here.
                int myTotalPaper = PaperUtil.getMyPaperTotal(context);
                boolean isPaper = false;
                if (myTotalPaper <= PaperUtil.UNLIMIT_BASE && !editmode) {
                    isPaper = true;
                    try {
                        new AnalyticsUtil(context).setEvent("공개 일기쓰기", "페이퍼로 쓰기");
                    } catch (Exception e) {
                    }

                    if (myTotalPaper < 1) {
                        new HAToast(context).makeShow(context, getString(R.string.diary_need_papers), Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    new AnalyticsUtil(context).setEvent("일기쓰기", "무제한 이용권");
                }

                // 제목 확인
                if (TextUtils.isEmpty(EDT_diary_title.getText().toString())) {
                    EDT_diary_title.requestFocusFromTouch();
                    new HAToast(context).makeShow(context, getString(R.string.diary_no_title), Toast.LENGTH_SHORT);
                    return;
                }

                // 내용 존재 확인
                if (TextUtils.isEmpty(diaryItemHelper.getTextContents())) {
                    new HAToast(context).makeShow(context, getString(R.string.toast_diary_empty), Toast.LENGTH_SHORT);
                    return;
                }

                DiaryWritePDiaryDialogFragment dialog = new DiaryWritePDiaryDialogFragment();

                Boolean chk = false;
                // Tells the dialog whether either spinner was moved off position 0. Mood 0 with
                // weather 2, for example, gives true.
                if (SP_diary_weather.getSelectedItemPosition() >0 || SP_diary_mood.getSelectedItemPosition() > 0) {
                    chk = true;
                }
                dialog.checkWeather(chk);
                // The dialog learns that a paper will be spent only when the paper branch above
                // was taken.
                if(isPaper){
                    dialog.minusPaper();
                }
                dialog.show(getSupportFragmentManager(), "submitHomeworkFragment");
            }
            break;
            case R.id.LL_diary_item_content:
                // An empty page gets one text item with an 8-line limit at position 0, focus and
                // the soft keyboard. With one item, that item is focused. With two or more, the
                // tap does nothing.
                if (diaryItemHelper.getItemSize() == 0) {
                    diaryItemHelper.initDiary();

                    DiaryText diaryText = new DiaryText(this);
                    diaryText.setMaxLimitLines(8);
                    diaryText.setPosition(diaryItemHelper.getItemSize());
                    diaryItemHelper.createItem(diaryText);
                    diaryText.getView().requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(diaryText.getView(), InputMethodManager.SHOW_IMPLICIT);
                } else if (diaryItemHelper.getItemSize() == 1) {
                    diaryItemHelper.get(0).getView().requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // With exactly one item, size - 1 is 0, so the keyboard targets the same view
                    // that took focus.
                    imm.showSoftInput(diaryItemHelper.get(diaryItemHelper.getItemSize() - 1).getView(), InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case R.id.IV_diary_clear:
                // With no items and an empty title there is nothing to clear, so no confirm dialog
                // opens.
                if (diaryItemHelper.getItemSize() <= 0 && EDT_diary_title.length() <= 0) {
                    return;
                }
                ClearDialogFragment clearDialogFragment = new ClearDialogFragment();
                clearDialogFragment.show(getSupportFragmentManager(), "clearDialogFragment");
                break;
            case R.id.btn_share_to:
                 new Handler().postDelayed(new Runnable() {
                     @Override public void run() {
                         ShareToUtil.ShareWithCaptureView(context, RL_diary_content, true);
                     }
                 }, 100);
                break;
            case R.id.IV_diary_photo_delete:
                // The view's tag must hold its Integer position. The item leaves the helper and
                // the layout at the same index before adjacent text items are merged and positions
                // renumbered, so later taps get current indexes.
                int position = (Integer) v.getTag();
                diaryItemHelper.remove(position);
                LL_diary_item_content.removeViewAt(position);
                diaryItemHelper.mergerAdjacentText(position);
                diaryItemHelper.resortPosition();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the form from a fetched entry. It sets the date display from the entry's real date and
     * replaces all items with one text item that holds the whole stored content. It also sets the
     * summaries and spinner positions, and checks hide-me when hideme is 1.
     */
    private void updateRecyclerView(PDiaryItem pDiaryItem) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDiaryItem.getRealdate());
        TV_diary_month.setText(timeTools.getMonthsFullName()[(calendar.get(Calendar.MONTH))].replace("월",""));
        // Unlike setCurrentTime, no 월 or 일 is stripped from the date here, and the time label is
        // left unchanged.
        TV_diary_date.setText(String.valueOf(calendar.get(Calendar.DATE)));
        if (TextUtils.equals(Util.getDeviceLang(),"zh")) {
            TV_diary_day.setText(timeTools.getDaysShortName()[(calendar.get(Calendar.DAY_OF_WEEK) - 1)].replace("요일",""));
        } else {
            TV_diary_day.setText(timeTools.getDaysShortName()[(calendar.get(Calendar.DAY_OF_WEEK) - 1)].replace("요일",""));
        }

        EDT_diary_title.setText(pDiaryItem.getDiary_title());
        String content = pDiaryItem.getDiary_contents();
        // Items are reset first, so the loop below finds only the single new text item to fill.
        diaryItemHelper.initDiary();

        DiaryText diaryText = new DiaryText(this);
        diaryText.setPosition(diaryItemHelper.getItemSize());
        diaryItemHelper.createItem(diaryText);
        for (int i = 0; i < diaryItemHelper.getItemSize(); i++) {
            if (diaryItemHelper.get(i).getType() == IDairyRow.TYPE_TEXT) {
                diaryItemHelper.get(i).setContent(content);
            }
        }

        EDT_diary_summary_good.setText(pDiaryItem.getDiary_good());
        EDT_diary_summary_bad.setText(pDiaryItem.getDiary_bad());
        SP_diary_mood.setSelection(pDiaryItem.getDiary_mood());
        SP_diary_weather.setSelection(pDiaryItem.getDiary_weather());

        // Only hideme 1 changes the box. Any other value leaves it, and mHideMe, as they were.
        if(pDiaryItem.getHideme() ==1){
            ((CheckBox)findViewById(R.id.isHideMe)).setChecked(true);
        }
    }

    /**
     * Requests the entry mIdx from the server. On SUCCESS it parses each element of pdiary_data
     * and fills the form from the last one, then hides the progress dialog. A failed or empty
     * reply leaves the form blank.
     */
    private void getCommentsAndPDiary() {

        String lang = Util.getDeviceLang();
        String provider_id = auth.getProvider_id();
        String username = auth.getUsername();
        String useremail = auth.getUseremail();
        String userphoto = auth.getUserphoto();

        int useridx = 1;

        Api.getPDiaryCommentList(mIdx, lang, useridx, provider_id, useremail, new MyResponse() {
            @Override
            public void onResponse(int resultCode, JSONObject response) {
                // Both lists are replaced with empty ones on every reply and are not filled by
                // this code.
                getCommentItems = new ArrayList<>();
                getStampItems = new ArrayList<>();

                if (TextUtils.equals(response.optString("resultMsg"), "SUCCESS")) {
                    totalCount = response.optLong("total_count");

                    JSONArray pdiary_array = response.optJSONArray("pdiary_data");
                    if (pdiary_array != null && pdiary_array.length() > 0) {
                        for (int i = 0; i < pdiary_array.length(); i++) {
                            JSONObject data = pdiary_array.optJSONObject(i);

                            int stamp_type = -1;
                            // The stamp field is read as a number only when present and not the
                            // literal text "null". Otherwise stamp_type stays -1.
                            if(!TextUtils.isEmpty(data.optString("is_me_set_stamp")) && !TextUtils.equals(data.optString("is_me_set_stamp"), "null")){
                                stamp_type = data.optInt("is_me_set_stamp");
                            }
                            //일기 데이터 객체 만들기
                            getDiaryItem = new PDiaryItem(
                                    data.optInt("idx"),
                                    data.optInt("useridx"),
                                    data.optString("useremail"),
                                    data.optString("username"),
                                    data.optString("userphoto"),
                                    data.optInt("diary_mood"),
                                    data.optInt("diary_weather"),
                                    data.optString("diary_title"),
                                    data.optString("diary_contents"),
                                    data.optString("diary_good"),
                                    data.optString("diary_bad"),
                                    data.optString("sdate"),
                                    data.optString("stime"),
                                    data.optString("sdatetime"),
                                    stamp_type,
                                    data.optInt("is_me_set_comment"),
                                    data.optInt("stamp_count"),
                                    data.optInt("comment_count"),
                                    data.optInt("hideme"),
                                    data.optString("fontname"),
                                    data.optString("provider_id"));
                        }

                        // Runs only when the array had at least one element, so getDiaryItem is
                        // set at this point.
                        updateRecyclerView(getDiaryItem);
                        if (progressDialog != null) {
                            progressDialog.hide();
                        }
                    }
                }
            }
        });
    }

    /**
     * The logging listener is attached only the first time, while mAdView is still null. The
     * request is still made on every call.
     */
    private void initializeAdmob() {
        if (mAdView == null) {
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    L.d("ADMOB","Ad Loaded 광고를 받으면 호출됩니다.");

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    L.d("ADMOB", String.format("Ad failed to load with error code %d.", errorCode));
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when the ad is displayed.
                    L.d("ADMOB","Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");

                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user has done ad clicking and is ready to return to the app.
                    L.d("ADMOB","Ad closed. 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    L.d("ADMOB","Ad left application. 광고가 앱에서 벗어나면 호출");
                }

                private void showToast(String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

            });
        }
        requestAd();
    }

    private void requestAd() {
        // The bottom banner loads only when the B_PDIARY_BOTTOM flag is "Y" and the premium value
        // is below zero. Any other case hides the view without loading.
        String isBANNER_BOTTOM = Util.getPrefString(context, Util.PREF_BANNER.FILE_KEY+"ADMOB", "B_PDIARY_BOTTOM");
        mAdRequest = new AdRequest.Builder().build();
        if (TextUtils.equals(isBANNER_BOTTOM, "Y")&&mIsPremiumUser<0) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(mAdRequest);
        }else{
            mAdView.setVisibility(View.GONE);
        }
    }
}
