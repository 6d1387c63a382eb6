/*
 * Shows one shared diary entry together with the stamps and comments other users left on it, and
 * lets the viewer add a stamp, take it back, write a comment, share a capture of the entry, or
 * delete or edit their own entry. onCreate binds the views, builds the spinner adapters and fonts,
 * then calls getCommentsAndPDiary, which fetches the entry named by the "p_idx" intent extra and
 * hands the parsed items to updateRecyclerView to fill the screen. Every server action (stamp,
 * comment, comment delete) ends by calling refreshContents, which clears the stamp row and runs
 * the same fetch-and-render path again. Deleting or editing goes through
 * PDiaryQuestionDialogFragment, whose confirmation returns to onPDiaryOk. Bottom, share and check
 * banners load only when their preference flag is "Y" and the premium value read from SPFManager
 * is below zero.
 */
package com.raldebex.homework.pdiary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldebex.homework.R;
import com.raldebex.homework.entries.diary.CheckDialogPopupWindow;
import com.raldebex.homework.entries.diary.DiaryInfoHelper;
import com.raldebex.homework.entries.diary.ImageArrayAdapter;
import com.raldebex.homework.entries.diary.ShareDialogPopupWindow;
import com.raldebex.homework.entries.diary.item.DiaryItemHelper;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.MyResponse;
import com.raldebex.homework.shared.PaperUtil;
import com.raldebex.homework.shared.SPFManager;
import com.raldebex.homework.shared.ScreenHelper;
import com.raldebex.homework.shared.ShareToUtil;
import com.raldebex.homework.shared.TimeTools;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.UserAuth;
import com.raldebex.homework.shared.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PDiaryQuestionDialogFragment.OkCallback, so the confirmation dialogs opened from the
 * edit and delete icons report back through onPDiaryOk.
 */
public class PDiaryCommentActivity extends FragmentActivity implements View.OnClickListener , PDiaryQuestionDialogFragment.OkCallback{
    private String TAG = "PDiaryCommentActivity";
    private DiaryItemHelper diaryItemHelper;
    private Context context;
    private DiaryHandler diaryHandler;
    private TextView TV_diary_month;
    private TextView TV_diary_date;
    private TextView TV_diary_day;
    private TextView TV_entries_item_header;
    private TextView TV_entries_item_header_mname;
    private TextView TV_entries_item_date;
    private TextView TV_entries_item_day;
    private TextView TV_entries_item_time;
    private TextView TV_entries_item_title;
    private TextView LL_diary_item_content;
    private ImageView IV_entries_item_weather;
    private ImageView IV_entries_item_mood;

    private ImageView IV_entries_item_bookmark;
    private RelativeLayout RL_entries_item_content;

    private TextView diary_Summary_Good;
    private TextView diary_Summary_Bad;
    private ImageView IV_profile;
    private LinearLayout ll_properties;
    /**
     * Filled from TypeFaceUtil for the PDIARY_ITEM text type in onCreate. TEXT_SIZE also sizes the
     * text of the stamp, mood and weather adapters.
     */
    private int MAX_LINES;
    private float TEXT_SIZE;
    private int TEXT_SPACING;
    /**
     * Set from the loaded entry and reduced to 0 or 1 in updateRecyclerView.
     */
    private int hideme = 0;
    private String fontname;
    private TextView tvPraise;
    private TextView tvComment;
    private TextView tvUserName;
    private Spinner SP_diary_mood;
    private Spinner SP_diary_weather;
    private StampSpinner ivPraiseBottom;
    private ImageView ivStampBottom;
    private ImageView ivComment;

    private ImageView iv_share_pdiary;
    private ImageView iv_pdiary_del,iv_pdiary_edit;
    private LinearLayout ll_pdiary_edit;
    private LinearLayout lv_contents;

    private ImageView IV_comment_save;
    private EditText etComment;
    private LinearLayout lv_user_stamps;

    private RecyclerView recycler_comments;
    /**
     * The server's total_count from the last successful fetch; updateRecyclerView scrolls to the
     * activity area only when it is above zero.
     */
    long totalCount;

    private PDiaryCommentAdapter pDiaryCommentAdapter;
    private MyLinearLayoutManager layoutManager;

    /**
     * The entry currently shown; each fetch overwrites it with the last element of pdiary_data.
     */
    PDiaryItem getDiaryItem;
    ArrayList<PDiaryCommentItem> getCommentItems;
    ArrayList<PDiaryStampItem> getStampItems;

    ImageArrayAdapter stampArrayAdapter;
    ImageArrayAdapter moodArrayAdapter;
    ImageArrayAdapter weatherArrayAdapter;
    /**
     * Formats the entry time as 24-hour hours and minutes, e.g. 14:05, for TV_entries_item_time.
     */
    private DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private String[] daysSimpleName;
    private Calendar calendar;
    private TimeTools timeTools;
    private Typeface mFont;
    private Typeface font_db;
    private Typeface font_ms;
    private Typeface font_gy;
    private ProgressDialog progressDialog;

    /**
     * Words a comment may not contain; saveComment skips the check when the list is empty.
     */
    private static ArrayList<String> BAD_WORD = new ArrayList<>();
    /**
     * Starts at -1 and is replaced in onCreate from SPFManager; requestAd shows the bottom banner
     * only while this is below zero.
     */
    private int mIsPremiumUser = -1;

    AdView mAdView;
    AdRequest mAdRequest;

    ShareDialogPopupWindow shareDialog;
    CheckDialogPopupWindow checkDialog;

    String username,useremail,provider_id;
    UserAuth auth;

    /**
     * Receives lastIdx from a successful comment write.
     */
    int mServerDiaryIdx = -1;
    /**
     * Index of the diary entry to show, from the "p_idx" extra; -1 means the extra was absent, and
     * the activity then calls finish().
     */
    int mIdx = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdiary_comment);
        context = this ;
        auth = new UserAuth(context);
        AnalyticsUtil analyticsUtil = new AnalyticsUtil(this);
        analyticsUtil.setScreen();
        provider_id = auth.getProvider_id();
        username = auth.getUsername();
        useremail = auth.getUseremail();
        font_db = Typeface.createFromAsset(context.getAssets(), "dabanzi.ttf");
        font_ms = Typeface.createFromAsset(context.getAssets(), "SDMiSaeng.ttf");
        font_gy = Typeface.createFromAsset(context.getAssets(), "Goyang.ttf");

        mIdx = getIntent().getIntExtra("p_idx",-1);
        if(mIdx<0){
            L.d(TAG,"No comment idx error: finish activity");
            finish();
        }

        // Must be read before initializeAdmob, because requestAd checks this field to decide
        // whether the bottom banner loads.
        mIsPremiumUser = SPFManager.getPremiumUser(context);
        initializeAdmob();

        TV_entries_item_header = (TextView)findViewById(R.id.TV_entries_item_header);
        TV_entries_item_header_mname = (TextView)findViewById(R.id.TV_entries_item_header_mname);
        TV_entries_item_date = (TextView)findViewById(R.id.TV_entries_item_date);
        TV_entries_item_day = (TextView)findViewById(R.id.TV_entries_item_day);
        TV_entries_item_time = (TextView)findViewById(R.id.TV_entries_item_time);
        TV_entries_item_title = (TextView)findViewById(R.id.TV_entries_item_title);
        LL_diary_item_content = (TextView) findViewById(R.id.LL_diary_item_content);
        IV_entries_item_weather = (ImageView)findViewById(R.id.IV_entries_item_weather);
        IV_entries_item_mood = (ImageView)findViewById(R.id.IV_entries_item_mood);
        IV_entries_item_bookmark = (ImageView)findViewById(R.id.IV_entries_item_bookmark);
        RL_entries_item_content = (RelativeLayout)findViewById(R.id.RL_entries_item_content);
        IV_profile = (ImageView)findViewById(R.id.ivProfile);
        ll_properties = (LinearLayout)findViewById(R.id.ll_properties);
        lv_user_stamps = (LinearLayout)findViewById(R.id.lv_user_stamps);
        ivStampBottom = (ImageView)findViewById(R.id.ivStampBottom);
        ivPraiseBottom= (StampSpinner) findViewById(R.id.ivPraiseBottom);
        ivComment = (ImageView)findViewById(R.id.ivComment);

        IV_comment_save = (ImageView)findViewById(R.id.IV_comment_save);
        etComment = (EditText)findViewById(R.id.etComment);

        recycler_comments = (RecyclerView)findViewById(R.id.recycler_comments);

        tvPraise = (TextView)findViewById(R.id.tvPraise);
        tvComment = (TextView)findViewById(R.id.tvComment);
        tvUserName = (TextView)findViewById(R.id.tvUserName);
        diary_Summary_Good = (TextView)findViewById(R.id.diary_Summary_Good);
        diary_Summary_Bad = (TextView)findViewById(R.id.diary_Summary_Bad);
        TV_diary_month = (TextView)findViewById(R.id.TV_diary_month);
        TV_diary_date= (TextView)findViewById(R.id.TV_diary_date);
        TV_diary_day= (TextView)findViewById(R.id.TV_diary_day);

        SP_diary_mood= (Spinner) findViewById(R.id.SP_diary_mood);
        SP_diary_mood.setVisibility(View.VISIBLE);
        SP_diary_weather= (Spinner) findViewById(R.id.SP_diary_weather);
        SP_diary_weather.setVisibility(View.VISIBLE);

        ll_pdiary_edit = (LinearLayout)findViewById(R.id.ll_pdiary_edit);
        iv_pdiary_del= (ImageView)findViewById(R.id.iv_pdiary_del);
        iv_pdiary_edit= (ImageView)findViewById(R.id.iv_pdiary_edit);

        iv_share_pdiary= (ImageView)findViewById(R.id.iv_share_pdiary);

        lv_contents = (LinearLayout)findViewById(R.id.lv_contents);

        Button btn_diary_back = (Button)findViewById(R.id.btn_diary_back);
        btn_diary_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout sep_last_line = (LinearLayout)findViewById(R.id.sep_last_line);
        sep_last_line.setVisibility(View.GONE);

        IV_comment_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveComment();
            }
        });

        // Text metrics for the PDIARY_ITEM text type; only TEXT_SIZE is used further in this
        // class, to size the adapter text.
        MAX_LINES = TypeFaceUtil.getDIARY_MAX_LINES_WRITE(TypeFaceUtil.TEXTTYPE.PDIARY_ITEM);

        TEXT_SIZE = TypeFaceUtil.getDIARY_TEXT_SIZE(context, TypeFaceUtil.TEXTTYPE.PDIARY_ITEM);

        TEXT_SPACING = TypeFaceUtil.getDIARY_TEXT_SPACING(context, TypeFaceUtil.TEXTTYPE.PDIARY_ITEM);
        daysSimpleName = context.getResources().getStringArray(R.array.days_simple_name);

        // The stamp picker uses text 6 units smaller than TEXT_SIZE, e.g. 18 becomes 12; its
        // positions are the stamp types sent to setStampToggle.
        stampArrayAdapter = new ImageArrayAdapter(context,DiaryInfoHelper.getCommentStampArray(),DiaryInfoHelper.getCommentStampStringArray(PDiaryCommentActivity.this), (TEXT_SIZE - 6),30);
        ivPraiseBottom.setAdapter(stampArrayAdapter);

        // Both adapters must exist before initMoodSpinner and initWeatherSpinner attach them, and
        // their positions must match the mood and weather codes, because updateRecyclerView
        // selects by those codes.
        moodArrayAdapter = new ImageArrayAdapter(context,DiaryInfoHelper.getMoodArray(),DiaryInfoHelper.getMoodStringArray(PDiaryCommentActivity.this), (TEXT_SIZE - 10));
        weatherArrayAdapter = new ImageArrayAdapter(context, DiaryInfoHelper.getWeatherArray(),DiaryInfoHelper.getWeatherStringArray(PDiaryCommentActivity.this), (TEXT_SIZE - 10));

        initMoodSpinner(SP_diary_mood);
        initWeatherSpinner(SP_diary_weather);

        // calendar and timeTools are set up here; updateRecyclerView uses timeTools for the month
        // and day names.
        calendar = Calendar.getInstance();
        timeTools = TimeTools.getInstance(getApplicationContext());

        mFont = TypeFaceUtil.getFont(this);
        TypeFaceUtil.setFont(this,getWindow().getDecorView(),mFont);

        // The layout manager is created once here but attached in updateRecyclerView, right after
        // each new adapter is set. Nested scrolling is off so the comment list moves with the
        // enclosing ScrollView instead of scrolling on its own.
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler_comments.setNestedScrollingEnabled(false);
        recycler_comments.setHasFixedSize(false);

        // The dialog stays up until the first successful fetch hides it; onStop dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        getCommentsAndPDiary();

        // This replaces the request built by requestAd; initAdDialog hands this new request to
        // both popups, so it has to be built first.
        mAdRequest = new AdRequest.Builder().build();
        initAdDialog();
    }
    /**
     * updateRecyclerView appends one view per stamp to lv_user_stamps, so the row is emptied
     * before each reload; without this every refresh would duplicate the stamps.
     */
    private void refreshContents(){
        lv_user_stamps.removeAllViews();
        getCommentsAndPDiary();
    }

    /**
     * Fetches the entry, its comments and its stamps in one call and renders them. Only a SUCCESS
     * result with a non-empty pdiary_data array leads to updateRecyclerView and hides the progress
     * dialog; any other reply leaves the current views as they are.
     */
    private void getCommentsAndPDiary() {

        final String lang = Util.getDeviceLang();
        final String provider_id = auth.getProvider_id();
        final String username = auth.getUsername();
        final String useremail = auth.getUseremail();
        final String userphoto = auth.getUserphoto();
        int useridx = 1;

        Api.getPDiaryCommentList(mIdx,lang,useridx,provider_id,useremail, new MyResponse() {
            @Override
            public void onResponse(int resultCode, JSONObject response) {
                // Both lists are replaced on every reply, even one that turns out not to be
                // SUCCESS.
                getCommentItems = new ArrayList<>();
                getStampItems = new ArrayList<>();
                String resultMsg = response.optString("resultMsg");
                if(TextUtils.equals(resultMsg,"SUCCESS")){
                    // total_count is read as a long and later cast to int for updateRecyclerView.
                    totalCount = response.optLong("total_count");

                    JSONArray pdiary_array = response.optJSONArray("pdiary_data");
                    JSONArray comment_array = response.optJSONArray("data");
                    JSONArray stamp_array = response.optJSONArray("data_stamp");

                    // Comment and stamp parsing sits inside this check, so when pdiary_data is
                    // missing or empty neither list is filled and the screen is not updated.
                    if(pdiary_array != null && pdiary_array.length() > 0){
                        // Each element overwrites getDiaryItem, so if the array holds more than
                        // one entry, only the last one is shown.
                        for(int i=0;i<pdiary_array.length();i++) {
                            JSONObject data = pdiary_array.optJSONObject(i);
                            int stamp_type = -1;

                            // org.json returns the text "null" from optString for a JSON null, so
                            // an empty value or "null" both leave stamp_type at -1, meaning the
                            // viewer has not stamped this entry; otherwise the stored stamp type
                            // is used.
                            if (!(TextUtils.isEmpty(data.optString("is_me_set_stamp")) || TextUtils.equals(data.optString("is_me_set_stamp"), "null"))) {
                                stamp_type = data.optInt("is_me_set_stamp");
                            }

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
                                    data.optString("provider_id")
                            );
                        }
                        // Each comment object becomes one PDiaryCommentItem in server order; a
                        // missing or empty array leaves the list empty and the adapter shows no
                        // rows.
                        if(comment_array != null && comment_array.length() > 0){
                            for(int i=0;i<comment_array.length();i++) {
                                JSONObject data = comment_array.optJSONObject(i);

                                PDiaryCommentItem item = new PDiaryCommentItem(
                                        data.optInt("idx"),
                                        data.optInt("useridx"),
                                        data.optString("useremail"),
                                        data.optString("username"),
                                        data.optString("userphoto"),
                                        data.optString("provider_id"),
                                        data.optString("diary_comment"),
                                        data.optString("sdate"),
                                        data.optString("stime"),
                                        data.optString("sdatetime")
                                );
                                getCommentItems.add(item);
                            }

                        }
                        // Each stamp object becomes one PDiaryStampItem; its stamp_type later
                        // indexes the stamp label array and picks the stamp icon.
                        if(stamp_array != null && stamp_array.length() > 0){
                            for(int i=0;i<stamp_array.length();i++) {
                                JSONObject data = stamp_array.optJSONObject(i);

                                PDiaryStampItem item = new PDiaryStampItem(
                                        data.optInt("idx"),
                                        data.optInt("useridx"),
                                        data.optString("useremail"),
                                        data.optString("username"),
                                        data.optString("userphoto"),
                                        data.optString("provider_id"),
                                        data.optInt("stamp_type"),
                                        data.optString("sdate"),
                                        data.optString("stime"),
                                        data.optString("sdatetime")
                                );

                                getStampItems.add(item);
                            }
                        }
                        // Renders only after all three arrays are parsed, so the adapter and the
                        // stamp row see the same reply.
                        updateRecyclerView(getDiaryItem, getCommentItems, getStampItems, (int)totalCount);
                        if(progressDialog != null) progressDialog.hide();
                    }
                }
            }
        });
    }
    /**
     * Builds the whole screen from one fetch: the comment list, the row of stamps, the entry text
     * with its font and size, date labels, mood and weather, author, counters, and the stamp,
     * share and owner controls. It runs again on each refresh, so every listener here is set again
     * each time, each one capturing the newest pDiaryItem.
     */
    private void updateRecyclerView(final PDiaryItem pDiaryItem, ArrayList<PDiaryCommentItem>pDiaryCommentItems, final ArrayList<PDiaryStampItem>pDiaryStampItems, int totalCount) {

        // A new adapter is made per refresh instead of updating the old one, so the list always
        // reflects exactly the latest reply.
        pDiaryCommentAdapter = new PDiaryCommentAdapter(context, pDiaryCommentItems, mFont);
        recycler_comments.setAdapter(pDiaryCommentAdapter);
        recycler_comments.setLayoutManager(layoutManager);

        if(pDiaryStampItems != null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Labels are looked up by stamp type, so every stamp_type from the server must be a
            // valid index into comment_stamp_list, or the lookup below throws.
            String[] stampString = context.getResources().getStringArray(R.array.comment_stamp_list);

            for(int i=0;i<pDiaryStampItems.size();i++){

                View view = inflater.inflate(R.layout.rv_pdiary_user_stamp,null);
                ImageView ivProfile = (ImageView)view.findViewById(R.id.ivProfile);
                ImageView ivStamp = (ImageView)view.findViewById(R.id.ivStamp);
                TextView tvPraiseStr = (TextView)view.findViewById(R.id.tvPraiseStr);
                TypeFaceUtil.setFont(PDiaryCommentActivity.this,view,mFont);
                tvPraiseStr.setText(stampString[pDiaryStampItems.get(i).getStamp_type()]);


                // The stamper's photo is brightened slightly, turned grayscale and cropped to a
                // circle; the anonymous profile drawable shows while it loads.
                Glide.with(context)
                        .load(pDiaryStampItems.get(i).getUserphoto())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.profile_anonymous)
                        .bitmapTransform(
                                new BrightnessFilterTransformation(context, 0.1f),
                                new GrayscaleTransformation(context),
                                new CropCircleTransformation(context)
                        )
                        .into(ivProfile);


                // The stamp icon comes from the same stamp type, drawn grayscale in a circle with
                // stamp_0 as placeholder.
                int STAMP_RSC = DiaryInfoHelper.getCommentStampResourceId(pDiaryStampItems.get(i).getStamp_type());
                Glide.with(context)
                        .load(STAMP_RSC)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.stamp_0)
                        .bitmapTransform(new GrayscaleTransformation(context),new CropCircleTransformation(context))
                        .into(ivStamp);

                // Inserting at position i keeps the server's order; the row was emptied by
                // refreshContents before a reload.
                lv_user_stamps.addView(view,i,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        Typeface FONT = null;

        // Any value other than 1 becomes 0, e.g. 2 gives 0; the anonymous check further down reads
        // getHideme() directly and tests for above zero, so 2 still shows the entry as anonymous.
        hideme = pDiaryItem.getHideme();
        hideme = hideme == 1 ? 1 : 0;
        fontname = pDiaryItem.getFontname();

        float vPDIARY_ITEM_TEXT_SIZE;
        int vPDIARY_ITEM_TEXT_SPACING;

        // Defaults are size 18 and spacing 9. dabanzi.ttf keeps them, Goyang.ttf uses 18 and 4,
        // SDMiSaeng.ttf uses 20 and 7, and any other font name falls back to mFont with the
        // defaults.
        vPDIARY_ITEM_TEXT_SIZE= 18f;
        vPDIARY_ITEM_TEXT_SPACING= 9;
        if(TextUtils.equals(fontname,"dabanzi.ttf")){
            FONT = font_db;

        }else if(TextUtils.equals(fontname,"Goyang.ttf")){
            FONT = font_gy;

            vPDIARY_ITEM_TEXT_SIZE= 18f;
            vPDIARY_ITEM_TEXT_SPACING= 4;

        }else if(TextUtils.equals(fontname,"SDMiSaeng.ttf")){
            FONT = font_ms;
            vPDIARY_ITEM_TEXT_SIZE= 20f;
            vPDIARY_ITEM_TEXT_SPACING= 7;
        }else{
            FONT = mFont;
        }

        // provider_id and useremail here are the fields read in onCreate. Only when both equal the
        // entry's values does the viewer see the delete and edit icons, which carry the entry
        // index as their tag.
        if(TextUtils.equals(provider_id,pDiaryItem.getProvider_id()) && TextUtils.equals(useremail,pDiaryItem.getUseremail())){
            ll_pdiary_edit.setVisibility(View.VISIBLE);
            iv_pdiary_del.setTag(pDiaryItem.getIdx());
            iv_pdiary_edit.setTag(pDiaryItem.getIdx());

            iv_pdiary_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog carries the entry index and TYPE_PDIARY_DELETE; a confirmation
                    // reaches onPDiaryOk, which deletes the entry on the server.
                    PDiaryQuestionDialogFragment delDialog = PDiaryQuestionDialogFragment.newInstance(pDiaryItem.getIdx(),context.getString(R.string.pdiary_question_delete), PDiaryQuestionDialogFragment.TYPE_PDIARY_DELETE);
                    delDialog.show(getSupportFragmentManager(), "pdiary_del");
                }
            });
            iv_pdiary_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uses the same fragment tag as the delete dialog but sends TYPE_PDIARY_EDIT,
                    // which onPDiaryOk only logs.
                    PDiaryQuestionDialogFragment delDialog = PDiaryQuestionDialogFragment.newInstance(pDiaryItem.getIdx(),context.getString(R.string.pdiary_question_edit), PDiaryQuestionDialogFragment.TYPE_PDIARY_EDIT);
                    delDialog.show(getSupportFragmentManager(), "pdiary_del");
                }
            });
        }else{
            ll_pdiary_edit.setVisibility(View.GONE);
        }


        // A local Calendar set to the entry's own date; it shadows the field of the same name.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(pDiaryItem.getRealdate());

        TV_entries_item_title.setTypeface(FONT);
        LL_diary_item_content.setTypeface(FONT);
        diary_Summary_Good.setTypeface(FONT);
        diary_Summary_Bad.setTypeface(FONT);

        TV_diary_month.setTypeface(FONT);
        TV_diary_date.setTypeface(FONT);
        TV_diary_day.setTypeface(FONT);


        TV_entries_item_title.setTextSize(vPDIARY_ITEM_TEXT_SIZE);
        LL_diary_item_content.setTextSize(vPDIARY_ITEM_TEXT_SIZE);
        // Good and bad summaries are 4 units smaller than the body, e.g. 18 gives 14 and 20 gives
        // 16.
        diary_Summary_Good.setTextSize(vPDIARY_ITEM_TEXT_SIZE-4);
        diary_Summary_Bad.setTextSize(vPDIARY_ITEM_TEXT_SIZE-4);

        // Spacing is converted from dp to pixels and added to each line, with a multiplier of 1,
        // e.g. spacing 9 adds nine dp of extra space.
        LL_diary_item_content.setLineSpacing(ScreenHelper.dpToPixel(context.getResources(), vPDIARY_ITEM_TEXT_SPACING), 1f);

        TV_entries_item_date.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives a
        // zero-based index, e.g. Wednesday is 4 and reads index 3; the days_simple_name array
        // needs seven entries.
        TV_entries_item_day.setText(daysSimpleName[calendar.get(Calendar.DAY_OF_WEEK)-1]);
        TV_entries_item_time.setText(String.valueOf(dateFormat.format(calendar.getTime())));

        // MONTH is zero-based (January is 0), so it indexes the month name array directly; the
        // character 월 is then removed from the name.
        TV_diary_month.setText(timeTools.getMonthsFullName()[calendar.get(Calendar.MONTH)].replace("월",""));
        TV_diary_date.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

        String lang = Util.getDeviceLang();
        if(TextUtils.equals(lang,"zh")) {
            TV_diary_day.setText(timeTools.getDaysShortName()[calendar.get(Calendar.DAY_OF_WEEK)-1].replace("요일",""));

        }else{
            TV_diary_day.setText(timeTools.getDaysShortName()[calendar.get(Calendar.DAY_OF_WEEK)-1].replace("요일",""));
        }

        // Title, body and the good and bad summaries come straight from the entry; the font and
        // size set above already apply to them.
        TV_entries_item_title.setText(pDiaryItem.getDiary_title());
        String content = pDiaryItem.getDiary_contents();
        LL_diary_item_content.setText(content);
        diary_Summary_Good.setText(pDiaryItem.getDiary_good());
        diary_Summary_Bad.setText(pDiaryItem.getDiary_bad());

        // The icons and spinner selections use the same mood and weather codes, so those codes
        // must be valid positions in the mood and weather arrays.
        IV_entries_item_weather.setImageResource(DiaryInfoHelper.getWeatherResourceId(pDiaryItem.getDiary_weather()));
        IV_entries_item_mood.setImageResource(DiaryInfoHelper.getMoodResourceId(pDiaryItem.getDiary_mood()));

        SP_diary_mood.setSelection(pDiaryItem.getDiary_mood());
        SP_diary_weather.setSelection(pDiaryItem.getDiary_weather());


        // The spinners only show the stored values; disabling them keeps the viewer from changing
        // mood or weather here.
        SP_diary_mood.getSelectedView();
        SP_diary_mood.setEnabled(false);

        SP_diary_weather.getSelectedView();
        SP_diary_weather.setEnabled(false);

        // Counts come from the entry row, not from the sizes of the parsed comment and stamp
        // lists.
        tvPraise.setText(""+pDiaryItem.getStamp_count());
        tvComment.setText(""+pDiaryItem.getComment_count());

        // An entry marked hidden shows the anonymous name and drawable instead of the author's;
        // otherwise the author's photo is circle-cropped and turned grayscale.
        if(pDiaryItem.getHideme()>0){
            tvUserName.setText(R.string.profile_anonymous_name);
            Glide.with(context)
                    .load(R.drawable.profile_anonymous)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.profile_anonymous)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(IV_profile);
        } else{
            tvUserName.setText(pDiaryItem.getUsername());
            Glide.with(context)
                    .load(pDiaryItem.getUserphoto())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.profile_anonymous)
                    .bitmapTransform(new CropCircleTransformation(context),new GrayscaleTransformation(context))
                    .into(IV_profile);
        }
        //내가 코멘트에 스탬프를 날린다
        if(pDiaryItem.getIs_me_set_stamp()>-1){

            // Alpha doubles as state: 0.7 means the viewer has stamped this entry, 0.3 means not,
            // and the click listener on ivStampBottom reads it back to choose between cancelling
            // and picking.
            ivStampBottom.setAlpha(0.7f);
            ivStampBottom.setImageResource(stampArrayAdapter.getItem(pDiaryItem.getIs_me_set_stamp()));
        }else{
            ivStampBottom.setAlpha(0.3f);
        }
        // The spinner reports a selection on its own, e.g. after the adapter is set, so a stamp is
        // only sent when is_ivPraise_touch was set by a real touch or an armed click; the flag is
        // cleared right after so one pick sends one stamp.
        ivPraiseBottom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int stamp_position, long id) {
                if(is_ivPraise_touch) {
                    // 1 means send a stamp; stamp_position is the picked stamp type.
                    int is_set_stamp = 1;

                    setStampToggle(pDiaryItem.getIdx(), stamp_position, is_set_stamp);
                    ivStampBottom.setImageResource(stampArrayAdapter.getItem(stamp_position));
                    ivStampBottom.setAlpha(0.7f);

                    is_ivPraise_touch = false;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A set stamp (alpha above 0.3) is cancelled with type -1 and flag 0. Otherwise the picker
        // opens, and is_ivPraise_touch is armed 100 ms later, so the selection made in the open
        // picker is the one that sends a stamp.
        ivStampBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ivStampBottom.getAlpha()>0.3f){
                    int stamp_type = -1;
                    int is_set_stamp = 0;

                    setStampToggle(pDiaryItem.getIdx(), stamp_type, is_set_stamp);
                    ivStampBottom.setAlpha(0.3f);

                }else{
                    ivPraiseBottom.performClick();
                    final Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            is_ivPraise_touch = true;
                        }
                    },100); // 0.1 초후에


                }
            }
        });
        // While the picker is open the spinner replaces the stamp image, and when it closes the
        // image comes back, so only one of the two is visible at a time.
        StampSpinner.OnSpinnerEventsListener eventListener = new StampSpinner.OnSpinnerEventsListener() {

            @Override
            public void onSpinnerOpened(Spinner spinner) {
                L.d("SPINNER", spinner.getId()+"");
                ivStampBottom.setVisibility(View.GONE);
                ivPraiseBottom.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                L.d("SPINNER", spinner.getId()+"");
                ivStampBottom.setVisibility(View.VISIBLE);
                ivPraiseBottom.setVisibility(View.GONE);
            }
        };
        ivPraiseBottom.setOnSpinnerEventsListener(eventListener);

        // Arms the selection gate on touch. Returning true consumes the event.
        ivPraiseBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                is_ivPraise_touch = true;
                L.d("SPINNER", "onTOuch");
                return true;
            }
        });

        // These three views from the layout are always hidden here.
        ivComment.setVisibility(View.GONE);
        Spinner ivPraise = (Spinner)findViewById(R.id.ivPraise);
        ivPraise.setVisibility(View.GONE);
        ImageView ivStamp = (ImageView)findViewById(R.id.ivStamp);
        ivStamp.setVisibility(View.GONE);

        // Refreshes the list and redraws after the views above are filled.
        pDiaryCommentAdapter.notifyDataSetChanged();
        recycler_comments.invalidate();

         // Scrolls to the activity area only when there are comments; the first load scrolls after
         // a delay, later refreshes jump at once, see isLoaded below.
         if(totalCount > 0)
        scrollToView(findViewById(R.id.lv_user_activities),(ScrollView)findViewById(R.id.ScrollView_diary_content));

        // The popup opens with a progress step given 3000 as its value; OK releases it and shares
        // a capture of lv_contents, cancel only releases it.
        iv_share_pdiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.setMessage(context.getString(R.string.process_dialog_sharelist_check));
                shareDialog.setProgress((Activity)context,3000);
                shareDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.release();
                        onShareOkButton(lv_contents);
                    }
                },new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.release();
                    }
                });
                shareDialog.showWarp();
            }
        });
        // Set after scrollToView has already run, so during the first load scrollToView still sees
        // false and uses the delayed smooth scroll, while every later refresh scrolls directly.
        isLoaded = true ;
    }

    /**
     * The capture runs 100 ms later on the main thread, after the click handler that released the
     * share popup has returned.
     */
    public void onShareOkButton(View view){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShareToUtil.ShareWithCaptureView(context,view,false);
            }
        },100);
    }

    /**
     * Starts the offset sum at zero.
     */
    private void scrollToView(View view, ScrollView scrollView){
        scrollToView(view, scrollView, 0);
    }

    /**
     * Adds each view's top offset while walking up the parents until the ScrollView is reached,
     * giving the view's position inside the scrolled content. For example, a view 120 px from the
     * top of a parent that sits 300 px down inside the ScrollView scrolls to 420. Before the first
     * load completes the scroll is smooth and delayed by 500 ms; afterwards it is immediate.
     */
    private void scrollToView(View view, ScrollView scrollView, int count){
        if (view!=null && view!=scrollView){
            scrollToView((View) view.getParent(), scrollView, count + view.getTop());
        } else if (scrollView!=null){

            if(isLoaded){
                scrollView.scrollTo(0, count);
            }else{
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, count);
                            }
                        }, 500
                );
            }
        }
    }
    /**
     * Sends or cancels the viewer's stamp on entry p_idx. Every reply shows a toast and reloads
     * the screen, so the alpha and counters afterwards come from the server. With isSet 1,
     * stamp_type indexes the stamp labels and must be a valid position; a cancel passes -1, which
     * is never used as an index.
     */
    private void setStampToggle(int p_idx, int stamp_type, int isSet) {

        final String lang = Util.getDeviceLang();
        final String provider_id = auth.getProvider_id();
        final String username = auth.getUsername();
        final String useremail = auth.getUseremail();
        final String userphoto = auth.getUserphoto();
        int useridx = 1;

        Api.setStamp(lang,useridx, username, provider_id , useremail , userphoto , p_idx ,stamp_type,isSet, new MyResponse() {
            @Override
            public void onResponse(int resultCode, JSONObject response) {
                String resultMsg = response.optString("resultMsg");
                if(TextUtils.equals(resultMsg,"SUCCESS")){
                    L.d("APISUCCESS","SUCCESS SETUP"+response.optInt("lastIdx"));
                    if(isSet==1){
                        final String[] s_text = context.getResources().getStringArray(R.array.comment_stamp_list);
                        new HAToast(context).makeShow(context,String.format(context.getResources().getString(R.string.pdiary_toast_stamp_send),s_text[stamp_type]),Toast.LENGTH_SHORT);
                        refreshContents();

                    }else{
                        new HAToast(context).makeShow(context,context.getResources().getString(R.string.pdiary_toast_stamp_cancel),Toast.LENGTH_SHORT);
                        refreshContents();
                    }
                }else {
                    new HAToast(context).makeShow(context,context.getResources().getString(R.string.pdiary_toast_stamp_error),Toast.LENGTH_SHORT);
                    refreshContents();
                    L.d("APIERROR","duplicated request try later");
                }
            }
        });
    }

    /**
     * Hides the keyboard, rejects short or banned text, then posts the comment for entry mIdx; the
     * reply decides whether the text comes back, as the comments below describe.
     */
    private void saveComment() {

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            etComment.requestFocus();
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

           int weather_position = SP_diary_weather.getSelectedItemPosition();
           int mood_position = SP_diary_mood.getSelectedItemPosition();

            // Length is counted in bytes of the platform default charset (UTF-8 on Android), so
            // "abc" with 3 bytes is rejected while two Hangul syllables at 6 bytes pass.
            if(etComment.getText().toString().getBytes().length<4){

                new HAToast(context).makeShow(context,getResources().getString(R.string.pdiary_short_comment),Toast.LENGTH_SHORT);
                return;
            }
            // Any match shows the bad-word toast and stops before the text is cleared or sent. An
            // exception thrown while checking is printed and the comment is still sent.
            try {
                if (BAD_WORD.size() > 0) {
                    for (int i = 0; i < BAD_WORD.size(); i++) {
                        if (etComment.getText().toString().contains(BAD_WORD.get(i))) {
                            new HAToast(context).makeShow(context, getResources().getString(R.string.be_teacher_bad_word), Toast.LENGTH_SHORT);

                            return;
                        }

                        if (etComment.getText().toString().contains(BAD_WORD.get(i))) {
                            new HAToast(context).makeShow(context, getResources().getString(R.string.be_teacher_bad_word), Toast.LENGTH_SHORT);

                            return;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
                final String lang = Util.getDeviceLang();
                final String provider_id = auth.getProvider_id();
                final String username = auth.getUsername();
                final String useremail = auth.getUseremail();
                final String userphoto = auth.getUserphoto();
                int useridx = 1;

                // The text is captured and the field cleared before the request. Any answer but
                // SUCCESS or DUPLICATED puts it back.
                final String diary_comment = etComment.getText().toString();
                // Clearing before the request keeps a second tap from sending the same text again
                // while the first is pending.
                etComment.setText("");

                // The comment is attached to the entry from the intent, mIdx, not to any comment
                // index.
                Api.writePDiaryComment(lang,useridx, username, provider_id, useremail, userphoto, mIdx, diary_comment, new MyResponse() {
                    @Override
                    public void onResponse(int resultCode, JSONObject response) {
                        String resultMsg = response.optString("resultMsg");
                        if(TextUtils.equals(resultMsg,"SUCCESS")){
                            // On SUCCESS the comment earns the BETEACHER reward, and the toast
                            // shows the amount. A DUPLICATED result only shows the error toast and
                            // reloads. Other results show the error toast and restore the text.
                            mServerDiaryIdx  = response.optInt("lastIdx");
                            PaperUtil.setMyPaper(context,PaperUtil.BETEACHER_VALUE,"BETEACHER");
                            String strresult = String.format(getResources().getString(R.string.reward_ompleted), PaperUtil.BETEACHER_VALUE);
                            new HAToast(context).makeShow(context,context.getResources().getString(R.string.pdiary_toast_comment_send)+"\n\n"+strresult,Toast.LENGTH_SHORT);
                            refreshContents();

                        } else if(TextUtils.equals(resultMsg,"DUPLICATED")){
                            new HAToast(context).makeShow(context, context.getResources().getString(R.string.pdiary_toast_stamp_error), Toast.LENGTH_SHORT);
                            refreshContents();
                            L.d(TAG, "duplicated request try later");
                        } else {
                            etComment.setText(diary_comment);
                            new HAToast(context).makeShow(context, context.getResources().getString(R.string.pdiary_toast_stamp_error), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Builds the share and check popups with the shared request from onCreate. Each gets a banner
     * only when its own preference flag ("SQUARE_SHARE" or "SQUARE_TEACHER") is "Y" and the
     * premium value is below zero; the listeners only log.
     */
    private void initAdDialog() {

        // A local copy read again from SPFManager; it shadows the field for the checks in this
        // method.
        final int mIsPremiumUser = SPFManager.getPremiumUser(context);
        shareDialog = new ShareDialogPopupWindow(context, true);
        shareDialog.setAdRequest(mAdRequest);

        String isBANNER_SQUARE_SHARE = Util.getPrefString(context, Util.PREF_BANNER.FILE_KEY+"ADMOB", "SQUARE_SHARE");

        if(TextUtils.equals(isBANNER_SQUARE_SHARE,"Y") && mIsPremiumUser<0) {
            shareDialog.createBanner(getResources().getString(R.string.banner_share_ad_unit_id));
            shareDialog.setAdListener(new AdListener() {

                private void showToast(String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onAdLoaded() {
                    L.d("ADMOB","Ad Loaded 광고를 받으면 호출됩니다.");
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    L.d("ADMOB",String.format("Ad failed to load with error code %d.", errorCode));
                }
                @Override
                public void onAdOpened() {
                    L.d("ADMOB","Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
                }
                @Override
                public void onAdClosed() {
                    L.d("ADMOB","Ad closed. 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
                }
                @Override
                public void onAdLeftApplication() {
                    L.d("ADMOB","Ad left application. 광고가 앱에서 벗어나면 호출");
                }
            });
        }

        // Same pattern as the share popup, with its own flag and ad unit.
        checkDialog = new CheckDialogPopupWindow(context, true);
        checkDialog.setAdRequest(mAdRequest);

        String isBANNER_SQUARE_TEACHER = Util.getPrefString(context, Util.PREF_BANNER.FILE_KEY+"ADMOB", "SQUARE_TEACHER");

        if(TextUtils.equals(isBANNER_SQUARE_TEACHER,"Y") && mIsPremiumUser<0) {
            checkDialog.createBanner(getResources().getString(R.string.banner_Teacher_ad_unit_id));
            checkDialog.setAdListener(new AdListener() {

                private void showToast(String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdLoaded() {
                    L.d("ADMOB","Ad Loaded 광고를 받으면 호출됩니다.");
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    L.d("ADMOB",String.format("Ad failed to load with error code %d.", errorCode));
                }
                @Override
                public void onAdOpened() {
                    L.d("ADMOB","Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
                }
                @Override
                public void onAdClosed() {
                    L.d("ADMOB","Ad closed. 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
                }
                @Override
                public void onAdLeftApplication() {
                    L.d("ADMOB","Ad left application. 광고가 앱에서 벗어나면 호출");
                }
            });
        }
    }

    /**
     * Picks the background drawable for RL_Diary_background inside the given view by device
     * language: ko, zh and ja have their own drawables, and every other language gets the English
     * one.
     */
    public void setBackgroundByLocale(View view) {

        RelativeLayout RL_diary_background = (RelativeLayout)view.findViewById(R.id.RL_Diary_background);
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
            default:
                RL_diary_background.setBackgroundResource(R.drawable.diary_background_en_nc);
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The dialog shown in onCreate is dismissed whenever the activity stops, whether or not the
     * first load has finished.
     */
    @Override
    public void onStop() {
        super.onStop();
        progressDialog.dismiss();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void callViewToSNS() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Holds the activity only through a WeakReference, so the handler itself does not keep a
     * finished activity reachable.
     */
    private static class DiaryHandler extends Handler {

        private WeakReference<PDiaryCommentActivity> mActivity;

        DiaryHandler(PDiaryCommentActivity activity) {
            mActivity = new WeakReference<>(activity);
        }


    }

    /**
     * Gate between the stamp spinner's own selection events and real user picks; set by a touch or
     * 100 ms after an armed click, cleared once a stamp is sent.
     */
    boolean is_ivPraise_touch = false;
    /**
     * False until updateRecyclerView finishes for the first time; scrollToView uses it to choose
     * between a delayed smooth scroll and an immediate one.
     */
    private boolean isLoaded = false;

    /**
     * Confirmations come from PDiaryQuestionDialogFragment. Only the two delete types call the
     * server. The edit types only log the index. On success a deleted diary closes the screen and
     * a deleted comment reloads it; otherwise the shared error toast shows.
     */
    @Override
    public void onPDiaryOk(int TYPE, int idx) {

        final String lang = Util.getDeviceLang();
        final String provider_id = auth.getProvider_id();
        final String username = auth.getUsername();
        final String useremail = auth.getUseremail();
        final String userphoto = auth.getUserphoto();
        int useridx = 1;

        // idx is the entry index stored in the dialog by the delete icon's listener.
        if(TYPE == PDiaryQuestionDialogFragment.TYPE_PDIARY_DELETE){
            L.d(TAG, "index: "+ idx);
            Api.pdiary_delete(lang, useridx, username, provider_id, useremail, userphoto, idx, new MyResponse() {
                @Override
                public void onResponse(int resultCode, JSONObject response) {
                    String msg = response.optString("resultMsg");

                    if(TextUtils.equals(msg,"SUCCESS")){

                        L.d("APISUCCESS","SUCCESS delete"+response.optInt("lastIdx"));

                        new HAToast(context).makeShow(context,context.getResources().getString(R.string.pdiary_result_delete),Toast.LENGTH_SHORT);
                        // The deleted diary has nothing left to show, so the screen closes.
                        finish();
                    }else{
                        new HAToast(context).makeShow(context,context.getResources().getString(R.string.pdiary_toast_stamp_error),Toast.LENGTH_SHORT);
                        L.d("APIERROR","error");
                    }
                }
            });

        }else if(TYPE == PDiaryQuestionDialogFragment.TYPE_PDIARY_EDIT) {
            L.d(TAG, "index: " + idx);

        }else if(TYPE == PDiaryQuestionDialogFragment.TYPE_PDIARY_COMMENT_DELETE){
            L.d(TAG, "index: "+ idx);
            // Same request shape as the entry delete, but idx names a comment; a success reloads
            // the screen so the list loses that comment.
            Api.pdiary_delete_comment(lang, useridx, username, provider_id, useremail, userphoto, idx, new MyResponse() {
                @Override
                public void onResponse(int resultCode, JSONObject response) {
                    String msg = response.optString("resultMsg");

                    if(TextUtils.equals(msg,"SUCCESS")){

                        L.d("APISUCCESS","SUCCESS delete"+response.optInt("lastIdx"));

                        new HAToast(context).makeShow(context,context.getResources().getString(R.string.pdiary_result_delete),Toast.LENGTH_SHORT);
                        refreshContents();
                    }else{
                        new HAToast(context).makeShow(context,context.getResources().getString(R.string.pdiary_toast_stamp_error),Toast.LENGTH_SHORT);
                        L.d("APIERROR","error");
                    }
                }
            });

        }else if(TYPE == PDiaryQuestionDialogFragment.TYPE_PDIARY_COMMENT_EDIT) {
            L.d(TAG, "index: " + idx);

        }
    }
    /**
     * The AdView is looked up and given its logging listener only once; requestAd runs on every
     * call.
     */
    private void initializeAdmob(){
        if (mAdView == null) {
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener() {

                private void showToast(String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdLoaded() {
                    L.d("ADMOB","Ad Loaded 광고를 받으면 호출됩니다.");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    L.d("ADMOB",String.format("Ad failed to load with error code %d.", errorCode));
                }

                @Override
                public void onAdOpened() {
                    L.d("ADMOB","Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
                }

                @Override
                public void onAdClosed() {
                    L.d("ADMOB","Ad closed. 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
                }

                @Override
                public void onAdLeftApplication() {
                    L.d("ADMOB","Ad left application. 광고가 앱에서 벗어나면 호출");
                }
            });
        }

        requestAd();
    }
    /**
     * Builds a fresh request and loads the bottom banner only when the "B_PDIARY_BOTTOM" flag is
     * "Y" and mIsPremiumUser is below zero; e.g. flag "Y" with a premium value of 1 hides the
     * banner.
     */
    private void requestAd() {

        String isBANNER_BOTTOM = Util.getPrefString(context, Util.PREF_BANNER.FILE_KEY+"ADMOB", "B_PDIARY_BOTTOM");
        mAdRequest = new AdRequest.Builder()
                .build();

        if(TextUtils.equals(isBANNER_BOTTOM,"Y") && mIsPremiumUser<0) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(mAdRequest);
        }else{
            mAdView.setVisibility(View.GONE);
        }
    }


    /**
     * Attaches the mood adapter built in onCreate; positions match the mood codes passed to
     * setSelection later.
     */
    private void initMoodSpinner(Spinner SP_mood) {
        SP_mood.setAdapter(moodArrayAdapter);
    }

    /**
     * Attaches the weather adapter; positions match the weather codes selected in
     * updateRecyclerView.
     */
    private void initWeatherSpinner(Spinner _weather) {
        _weather.setAdapter(weatherArrayAdapter);
    }
}
