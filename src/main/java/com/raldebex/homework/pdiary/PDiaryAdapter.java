/*
 * Binds a shared list of PDiaryItem diary entries to RecyclerView rows, each showing title,
 * contents, good and bad summaries, date parts, weather, mood, author and stamp and comment
 * counters. The constructor reads the signed-in user's identity and text metrics once and builds
 * three ImageArrayAdapter instances that every view holder installs on its stamp, mood and weather
 * spinners. onBindViewHolder picks a typeface and text size from the item's font name, shows edit
 * and delete controls only when the item's provider id and email match the signed-in user, and
 * wires handlers that open question dialogs, the share dialog or the comment screen. Stamp picks
 * and cancels go through setStampToggle, which calls the server and, on a SUCCESS result, adjusts
 * the counter text in place through calcTextView.
 */
package com.raldebex.homework.pdiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldebex.homework.R;
import com.raldebex.homework.entries.diary.DiaryInfoHelper;
import com.raldebex.homework.entries.diary.ImageArrayAdapter;
import com.raldebex.homework.entries.diary.ShareDialogPopupWindow;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.ColorTools;
import com.raldebex.homework.shared.EditMode;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.MyResponse;
import com.raldebex.homework.shared.ScreenHelper;
import com.raldebex.homework.shared.ShareToUtil;
import com.raldebex.homework.shared.StampTool;
import com.raldebex.homework.shared.ThemeManager;
import com.raldebex.homework.shared.TimeTools;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.UserAuth;
import com.raldebex.homework.shared.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;

import org.json.JSONObject;

/**
 * Click handlers cast the context to Activity and to PDiaryMainActivity, so the context given to
 * the constructor must be a PDiaryMainActivity for share, delete and edit taps to work; EditMode
 * support here is only a stored flag.
 */
public class PDiaryAdapter extends RecyclerView.Adapter<PDiaryAdapter.PDiaryViewHolder> implements EditMode {

    /**
     * Held by reference, not copied; getItems hands back this same list, so changes made through
     * it appear on the next bind once the adapter is notified.
     */
    private ArrayList<PDiaryItem> items;
    private Context context;
    /**
     * 24-hour hours and minutes, used for the time label of each row.
     */
    private DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    private String[] daysSimpleName;
    private TimeTools timeTools;
    /**
     * Identity captured once at construction and compared with each item to decide whether the
     * owner controls show; setStampToggle rereads the identity from auth at call time instead.
     */
    UserAuth auth;
    String provider_id, username, useremail;

    /**
     * Per-item text metrics from TypeFaceUtil, computed once in the constructor; TEXT_SIZE also
     * sizes the spinner adapters.
     */
    private int MAX_LINES;
    private float TEXT_SIZE;
    private int TEXT_SPACING;

    /**
     * font is the default; the other three are chosen in onBindViewHolder by matching the item's
     * font file name.
     */
    private Typeface font, font_gy, font_ms, font_db;

    private String fontname;
    /**
     * Refilled for the device language each time a view holder is created.
     */
    private String[] mStampText;

    /**
     * One adapter instance per kind, shared by every row's spinner;
     * stampArrayAdapter.getItem(index) yields the drawable resource shown in the row's stamp
     * image.
     */
    ImageArrayAdapter stampArrayAdapter;
    ImageArrayAdapter moodArrayAdapter;
    ImageArrayAdapter weatherArrayAdapter;
    private ThemeManager themeManager;


    private boolean isEditMode = false;
    /**
     * A single popup supplied by the caller and reused by every row; each share tap replaces its
     * message, progress and both button listeners.
     */
    ShareDialogPopupWindow shareDialog;

    public PDiaryAdapter(Context context, ArrayList<PDiaryItem> items, Typeface font,Typeface font_db, Typeface font_ms, Typeface font_gy, ShareDialogPopupWindow shareDialog) {
        this.context = context;
        this.items = items;
        this.font = font;
        this.font_db = font_db;
        this.font_gy = font_gy;
        this.font_ms = font_ms;
        this.shareDialog = shareDialog;


        // TimeTools is obtained with the application context and supplies the localized month and
        // short day names used in binding.
        this.timeTools = TimeTools.getInstance(context.getApplicationContext());

        auth = new UserAuth(context);
        provider_id = auth.getProvider_id();
        username = auth.getUsername();
        useremail = auth.getUseremail();

        MAX_LINES = TypeFaceUtil.getDIARY_MAX_LINES_WRITE(TypeFaceUtil.TEXTTYPE.PDIARY_ITEM);
        TEXT_SIZE = TypeFaceUtil.getDIARY_TEXT_SIZE(context, TypeFaceUtil.TEXTTYPE.PDIARY_ITEM);
        TEXT_SPACING = TypeFaceUtil.getDIARY_TEXT_SPACING(context, TypeFaceUtil.TEXTTYPE.PDIARY_ITEM);

        daysSimpleName = context.getResources().getStringArray(R.array.days_simple_name);
        // Spinner text sizes derive from TEXT_SIZE; for example, a TEXT_SIZE of 18 gives stamp
        // entries 10 and mood and weather entries 8.
        stampArrayAdapter = new ImageArrayAdapter(context, DiaryInfoHelper.getCommentStampArray(), DiaryInfoHelper.getCommentStampStringArray(context),TEXT_SIZE-8,23);
        moodArrayAdapter = new ImageArrayAdapter(context, DiaryInfoHelper.getMoodArray(), DiaryInfoHelper.getMoodStringArray(context),TEXT_SIZE-10);
        weatherArrayAdapter = new ImageArrayAdapter(context, DiaryInfoHelper.getWeatherArray(), DiaryInfoHelper.getWeatherStringArray(context),TEXT_SIZE-10);


    }

    /**
     * All rows use one layout regardless of viewType; the locale background and default font are
     * applied once here, when the view is created, not on each bind.
     */
    @Override
    public PDiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutType = R.layout.rv_pdiary_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutType, parent, false);

        mStampText = StampTool.getStampText(parent.getContext(),Util.getDeviceLang());

        setBackgroundByLocale(view);
        TypeFaceUtil.setFont(parent.getContext(), view, font);


        // The holder constructor looks up every child view and installs the shared spinner
        // adapters, so the adapter fields must already be built, which the constructor guarantees.
        return new PDiaryViewHolder(view, ColorTools.getColor(context, R.color.colorPencilDark));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Written on every bind and normalized to 0 or 1; the anonymous display below reads
     * getHideme() > 0 directly rather than this field.
     */
    private int hideme = 0;



    /**
     * One flag shared by all rows: set when a stamp spinner is touched or 100 ms after a faded
     * stamp is tapped, and consumed by the next onItemSelected that sees it set, whichever row
     * that is.
     */
    boolean is_ivPraise_touch = false;

    /**
     * Every listener is recreated on each bind and captures this position and holder; handlers
     * read items.get(position) when they fire, not when they are attached.
     */
    @Override
    public void onBindViewHolder(final PDiaryViewHolder holder, final int position) {
        Calendar c;
        hideme = items.get(position).getHideme();
        if(hideme != 1){
            hideme = 0;
        }
        fontname = items.get(position).getFontname();
        Typeface viewFont;
        // Defaults of 18 sp and 9 dp apply to the dabanzi font and to the fallback; Goyang uses 18
        // and 4, SDMiSaeng 20 and 7.
        float vPDIARY_ITEM_TEXT_SIZE = 18;
        int vPDIARY_ITEM_TEXT_SPACING = 9;

        // TextUtils.equals accepts null, so an item with no font name falls through to the default
        // branch.
        if(TextUtils.equals(fontname, "dabanzi.ttf")){
            viewFont = font_db;

        } else if(TextUtils.equals(fontname, "Goyang.ttf")) {
            viewFont = font_gy;
            vPDIARY_ITEM_TEXT_SIZE = 18;
            vPDIARY_ITEM_TEXT_SPACING = 4;

        } else if(TextUtils.equals(fontname, "SDMiSaeng.ttf")) {
            viewFont = font_ms;
            vPDIARY_ITEM_TEXT_SIZE = 20;
            vPDIARY_ITEM_TEXT_SPACING = 7;

        } else {
            viewFont = font;
            // The fallback also reapplies the default font to every view in the row through
            // TypeFaceUtil, not only the seven text views set below.
            TypeFaceUtil.setFont(context,holder.rootView, font);
        }


        // Owner controls need both provider id and email to match the signed-in user; otherwise
        // the whole edit bar is hidden.
        if(TextUtils.equals(provider_id,items.get(position).getProvider_id()) && TextUtils.equals(useremail,items.get(position).getUseremail())){
            holder.getLl_pdiary_edit().setVisibility(View.VISIBLE);
            holder.getIv_pdiary_del().setTag(items.get(position).getIdx());
            holder.getIv_pdiary_edit().setTag(items.get(position).getIdx());

            holder.getIv_pdiary_del().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete and edit open the same question dialog type, distinguished by the
                    // type constant passed in; both are shown under the fragment tag "pdiary_del".
                    PDiaryQuestionDialogFragment delDialog = PDiaryQuestionDialogFragment.newInstance(items.get(position).getIdx(), context.getString(R.string.pdiary_question_delete),PDiaryQuestionDialogFragment.TYPE_PDIARY_DELETE);

                    delDialog.show(((PDiaryMainActivity)context).getSupportFragmentManager(),"pdiary_del");


                }
            });

            holder.getIv_pdiary_edit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PDiaryQuestionDialogFragment delDialog = PDiaryQuestionDialogFragment.newInstance(items.get(position).getIdx(), context.getString(R.string.pdiary_question_edit),PDiaryQuestionDialogFragment.TYPE_PDIARY_EDIT);

                    delDialog.show(((PDiaryMainActivity)context).getSupportFragmentManager(),"pdiary_del");
                }
            });

        } else {
            holder.getLl_pdiary_edit().setVisibility(View.GONE);
        }

        // The OK button releases the popup and then captures the row's lv_contents view for
        // sharing; Cancel only releases it.
        holder.getIv_share_pdiary().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.setMessage(context.getString(R.string.process_dialog_sharelist_check));
                shareDialog.setProgress((Activity) context, 3000);
                shareDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.release();
                        onShareOkButton(holder.getLv_contents());

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareDialog.release();
                    }
                });
                shareDialog.showWarp();
            }
        });

        // A fresh Calendar set to the item's real date feeds every date label below.
        c = Calendar.getInstance();

        c.setTime(items.get(position).getRealdate());

        holder.getTVTitle().setTypeface(viewFont);
        holder.getTVContents().setTypeface(viewFont);
        holder.getDiary_Summary_Good().setTypeface(viewFont);
        holder.getDiary_Summary_Bad().setTypeface(viewFont);
        holder.getTV_diary_month().setTypeface(viewFont);
        holder.getTV_diary_date().setTypeface(viewFont);
        holder.getTV_diary_day().setTypeface(viewFont);

        holder.getTVTitle().setEnabled(false);
        holder.getDiary_Summary_Good().setEnabled(false);
        holder.getDiary_Summary_Bad().setEnabled(false);

        holder.getTVTitle().setTextSize(vPDIARY_ITEM_TEXT_SIZE);
        holder.getTVContents().setTextSize(vPDIARY_ITEM_TEXT_SIZE);
        // Summaries run 4 sp smaller than title and contents; with SDMiSaeng that is 20 sp for the
        // body and 16 sp for the summaries.
        holder.getDiary_Summary_Good().setTextSize(vPDIARY_ITEM_TEXT_SIZE - 4);
        holder.getDiary_Summary_Bad().setTextSize(vPDIARY_ITEM_TEXT_SIZE - 4);

        // Extra spacing is converted from dp to pixels and added to each line with a multiplier of
        // 1; for Goyang that is 4 dp between lines.
        holder.getTVContents().setLineSpacing(ScreenHelper.dpToPixel(context.getResources(),vPDIARY_ITEM_TEXT_SPACING), 1);

        holder.getTVDate().setText(String.valueOf(c.get(Calendar.DATE)));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
        // a seven-entry array that starts on Sunday.
        holder.getTVDay().setText(daysSimpleName[c.get(Calendar.DAY_OF_WEEK) - 1]);


        holder.getTVTime().setText(String.valueOf(dateFormat.format(c.getTime())));
        // Calendar.MONTH is zero-based, so January picks index 0 of the full-name array; the
        // literal suffix is removed from the name where it occurs.
        holder.getTV_diary_month().setText(timeTools.getMonthsFullName()[c.get(Calendar.MONTH)].replace("월", ""));
        holder.getTV_diary_date().setText(String.valueOf(c.get(Calendar.DATE)));

        if (TextUtils.equals(Util.getDeviceLang(), "zh")) {
            holder.getTV_diary_day().setText(timeTools.getDaysShortName()[c.get(Calendar.DAY_OF_WEEK) - 1].replace("요일", ""));
        } else {
            holder.getTV_diary_day().setText(timeTools.getDaysShortName()[c.get(Calendar.DAY_OF_WEEK) - 1].replace("요일", ""));
        }



        // Title, contents and summaries are set on every bind, overwriting whatever a recycled
        // holder showed before.
        holder.getTVTitle().setText(items.get(position).getDiary_title());

        String content;

        content = items.get(position).getDiary_contents();

        holder.getTVContents().setText(content);
        holder.getDiary_Summary_Good().setText(items.get(position).getDiary_good());
        holder.getDiary_Summary_Bad().setText(items.get(position).getDiary_bad());

        holder.getIVWeather().setImageResource(DiaryInfoHelper.getWeatherResourceId(items.get(position).getDiary_weather()));
        holder.getIVMood().setImageResource(DiaryInfoHelper.getMoodResourceId(items.get(position).getDiary_mood()));


        // The stored mood and weather values serve both as spinner positions and, through
        // DiaryInfoHelper, as icon lookups; the spinners are then disabled so the list shows them
        // read-only.
        holder.getSP_diary_mood().setSelection(items.get(position).getDiary_mood());
        holder.getSP_diary_weather().setSelection(items.get(position).getDiary_weather());

        holder.getSP_diary_mood().getSelectedView();
        holder.getSP_diary_mood().setEnabled(false);

        holder.getSP_diary_weather().getSelectedView();
        holder.getSP_diary_weather().setEnabled(false);

        // Counters are written as plain integers so calcTextView can parse them back and adjust
        // them after a stamp request.
        holder.getTvPraise().setText("" + items.get(position).getStamp_count());
        holder.getTvComment().setText("" + items.get(position).getComment_count());

        // Any hideme above zero shows the anonymous name and bundled image; otherwise the user
        // photo is brightened, grayscaled and circle-cropped, with the anonymous image as
        // placeholder.
        if(items.get(position).getHideme() > 0) {
            holder.getTvUserName().setText(R.string.profile_anonymous_name);
            Glide.with(context).load(R.drawable.profile_anonymous).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.profile_anonymous).bitmapTransform(new CropCircleTransformation(context)).into(holder.getIVProfile());
        } else {
            holder.getTvUserName().setText(items.get(position).getUsername());
                Glide.with(context).load(items.get(position).getUserphoto()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.profile_anonymous).bitmapTransform(new BrightnessFilterTransformation(context,0.1f),new GrayscaleTransformation(context),new CropCircleTransformation(context)).into(holder.getIVProfile());
        }

        final StampSpinner tempIvPraise = holder.getIvPraise();
        // A value of -1 or below means the current user has set no stamp; otherwise it indexes the
        // stamp adapter. Alpha 0.7 marks a set stamp and 0.3 an unset one, and the click handler
        // below reads that alpha to choose between cancel and pick.
        if(items.get(position).getIs_me_set_stamp() > -1){
            holder.getIvStamp().setAlpha(0.7f);
            holder.getIvStamp().setImageResource(stampArrayAdapter.getItem(items.get(position).getIs_me_set_stamp()));
        } else {
            holder.getIvStamp().setAlpha(0.3f);
            holder.getIvStamp().setImageResource(R.drawable.stamp_comment_0);
        }

        final TextView tvPraise = holder.getTvPraise();
        // A Spinner also reports selections made during layout or by setSelection, so only a
        // selection arriving while the touch flag is set sends a stamp; the image changes at once,
        // before the server answers, and the flag is then cleared.
        holder.getIvPraise().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int stamp_position, long id) {
                if(is_ivPraise_touch) {
                    int is_set_stamp = 1;
                    PDiaryAdapter.this.setStampToggle(items.get(position).getIdx(), stamp_position, is_set_stamp, tvPraise);
                    holder.getIvStamp().setImageResource(stampArrayAdapter.getItem(stamp_position));
                    holder.getIvStamp().setAlpha(0.7f);
                    is_ivPraise_touch = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                L.d("nothingselected", "");
            }
        });

        // Above 0.3 alpha the tap cancels: it sends stamp type -1 with isSet 0 and fades the image
        // immediately. Otherwise it opens the stamp spinner through performClick and arms the
        // touch flag 100 ms later on the main looper.
        holder.getIvStamp().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(holder.getIvStamp().getAlpha() > 0.3f){
                    int is_set_stamp = 0;
                    PDiaryAdapter.this.setStampToggle(items.get(position).getIdx(), -1, is_set_stamp, tvPraise);
                    holder.getIvStamp().setAlpha(0.3f);
                } else {
                    tempIvPraise.performClick();
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            is_ivPraise_touch = true;
                        }
                    }, 100);
                }
            }
        });

        // While the dropdown is open the stamp image is hidden and the spinner shown; closing
        // restores the image and hides the spinner again.
        StampSpinner.OnSpinnerEventsListener eventListener = new StampSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spinner) {
                L.d("SPINNER", "" + spinner.getId());
                holder.getIvStamp().setVisibility(View.GONE);
                tempIvPraise.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSpinnerClosed(Spinner spinner) {
                L.d("SPINNER", "" + spinner.getId());
                holder.getIvStamp().setVisibility(View.VISIBLE);
                tempIvPraise.setVisibility(View.GONE);
            }
        };
        holder.getIvPraise().setOnSpinnerEventsListener(eventListener);
        // Returning true consumes the touch, so the spinner's own touch handling is skipped and
        // this only arms the flag; the dropdown itself opens through ivStamp's performClick.
        holder.getIvPraise().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                is_ivPraise_touch = true;
                L.d("SPINNER", "onTOuch");
                return true;
            }
        });

        ImageView tempIvComment = holder.getIvComment();
        // A comment count above zero from the current user shows the comment icon at 0.7 alpha,
        // otherwise at 0.3.
        if(items.get(position).getIs_me_set_comment() > 0) {
            tempIvComment.setAlpha(0.7f);
        } else  {
            tempIvComment.setAlpha(0.3f);
        }



        // The contents area, the properties bar and the comment icon all open the comment screen
        // for this item's idx.
        holder.getLv_contents().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoComment(items.get(position).getIdx());
            }
        });
        holder.getLl_properties().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoComment(items.get(position).getIdx());
            }
        });

        holder.getIvComment().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoComment(items.get(position).getIdx());
            }
        });

    }

    /**
     * Passes the diary index under the "p_idx" extra and starts the comment activity from the
     * adapter's context.
     */
    private void gotoComment(int idx) {
        Intent intent = new Intent(context, PDiaryCommentActivity.class);
        intent.putExtra("p_idx", idx);
        context.startActivity(intent);
    }

    /**
     * Non-static so each holder can reach the adapter's shared spinner adapters; it resolves every
     * child view once, so binding does no lookups.
     */
    protected class PDiaryViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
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
        private ImageView IV_profile;
        private LinearLayout ll_properties;
        private LinearLayout lv_contents;

        private ImageView ivStamp;
        private StampSpinner ivPraise;
        private ImageView ivComment;
        private TextView tvPraise;
        private TextView tvComment;
        private TextView tvUserName;

        private TextView diary_Summary_Good;
        private TextView diary_Summary_Bad;
        private TextView TV_diary_month;
        private TextView TV_diary_date;
        private TextView TV_diary_day;

        private Spinner SP_diary_mood;
        private Spinner SP_diary_weather;

        private LinearLayout ll_pdiary_edit;
        private ImageView iv_pdiary_del;
        private ImageView iv_pdiary_edit;
        private ImageView iv_share_pdiary;

        protected PDiaryViewHolder(View view, @ColorInt int color) {
            super(view);
            this.rootView = view;

            this.TV_entries_item_header = (TextView) rootView.findViewById(R.id.TV_entries_item_header);
            this.TV_entries_item_header_mname = (TextView) rootView.findViewById(R.id.TV_entries_item_header_mname);
            this.TV_entries_item_date = (TextView) rootView.findViewById(R.id.TV_entries_item_date);
            this.TV_entries_item_day = (TextView) rootView.findViewById(R.id.TV_entries_item_day);
            this.TV_entries_item_time = (TextView) rootView.findViewById(R.id.TV_entries_item_time);
            this.TV_entries_item_title = (TextView) rootView.findViewById(R.id.TV_entries_item_title);
            this.LL_diary_item_content = (TextView) rootView.findViewById(R.id.LL_diary_item_content);
            this.IV_entries_item_weather = (ImageView) rootView.findViewById(R.id.IV_entries_item_weather);
            this.IV_entries_item_mood = (ImageView) rootView.findViewById(R.id.IV_entries_item_mood);
            this.IV_entries_item_bookmark = (ImageView) rootView.findViewById(R.id.IV_entries_item_bookmark);
            this.RL_entries_item_content = (RelativeLayout) rootView.findViewById(R.id.RL_entries_item_content);
            this.IV_profile = (ImageView) rootView.findViewById(R.id.ivProfile);
            this.ll_properties = (LinearLayout) rootView.findViewById(R.id.ll_properties);
            this.lv_contents = (LinearLayout) rootView.findViewById(R.id.lv_contents);
            this.ivStamp = (ImageView) rootView.findViewById(R.id.ivStamp);
            this.ivPraise = (StampSpinner) rootView.findViewById(R.id.ivPraise);
            this.ivComment = (ImageView) rootView.findViewById(R.id.ivComment);
            this.tvPraise = (TextView) rootView.findViewById(R.id.tvPraise);
            this.tvComment = (TextView) rootView.findViewById(R.id.tvComment);
            this.tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
            this.diary_Summary_Good = (TextView) rootView.findViewById(R.id.diary_Summary_Good);
            this.diary_Summary_Bad = (TextView) rootView.findViewById(R.id.diary_Summary_Bad);
            this.TV_diary_month = (TextView) rootView.findViewById(R.id.TV_diary_month);
            this.TV_diary_date = (TextView) rootView.findViewById(R.id.TV_diary_date);
            this.TV_diary_day = (TextView) rootView.findViewById(R.id.TV_diary_day);

            this.SP_diary_mood = (Spinner)rootView.findViewById(R.id.SP_diary_mood);
            // Both spinners are forced visible whatever the layout declares, because binding
            // relies on them showing mood and weather.
            this.SP_diary_mood.setVisibility(View.VISIBLE);
            this.SP_diary_weather = (Spinner)rootView.findViewById(R.id.SP_diary_weather);
            this.SP_diary_weather.setVisibility(View.VISIBLE);

            this.ll_pdiary_edit = (LinearLayout) rootView.findViewById(R.id.ll_pdiary_edit);
            this.iv_pdiary_del = (ImageView) rootView.findViewById(R.id.iv_pdiary_del);
            this.iv_pdiary_edit = (ImageView) rootView.findViewById(R.id.iv_pdiary_edit);
            this.iv_share_pdiary = (ImageView) rootView.findViewById(R.id.iv_share_pdiary);


            initStampSpinner(ivPraise);
            initMoodSpinner(SP_diary_mood);
            initWeatherSpinner(SP_diary_weather);
            initThemeColor(color);
        }

        private void initThemeColor(@ColorInt int color) {
        }

        private void initStampSpinner(Spinner ivPraise) {
            ivPraise.setAdapter(stampArrayAdapter);
        }

        private void initMoodSpinner(Spinner SP_diary_mood) {
            SP_diary_mood.setAdapter(moodArrayAdapter);
        }

        private void initWeatherSpinner(Spinner SP_diary_weather) {
            SP_diary_weather.setAdapter(weatherArrayAdapter);
        }


        public TextView getHeader() {return this.TV_entries_item_header;}

        public TextView getHeader_mname() {return this.TV_entries_item_header_mname;}

        public TextView getTVDate() {return this.TV_entries_item_date;}

        public TextView getTVDay() {return this.TV_entries_item_day;}

        public TextView getTVTime() {return this.TV_entries_item_time;}

        public TextView getTVTitle() {return this.TV_entries_item_title;}

        public TextView getTVContents() {return this.LL_diary_item_content;}

        public RelativeLayout getRLContent() {return this.RL_entries_item_content;}

        public ImageView getIVWeather() {return this.IV_entries_item_weather;}

        public ImageView getIVMood() {return this.IV_entries_item_mood;}

        public ImageView getIVBookmark() {return this.IV_entries_item_bookmark;}

        public ImageView getIVProfile() {return this.IV_profile;}

        public Spinner getSP_diary_weather() {return this.SP_diary_weather;}

        public Spinner getSP_diary_mood() {return this.SP_diary_mood;}

        public TextView getDiary_Summary_Good() {return this.diary_Summary_Good;}

        public TextView getDiary_Summary_Bad() {return this.diary_Summary_Bad;}

        public TextView getTV_diary_month() {return this.TV_diary_month;}

        public TextView getTV_diary_date() {return this.TV_diary_date;}

        public TextView getTV_diary_day() {return this.TV_diary_day;}

        public StampSpinner getIvPraise() {
            return ivPraise;
        }

        public ImageView getIvComment() {
            return ivComment;
        }

        public TextView getTvPraise() {
            return tvPraise;
        }

        public TextView getTvComment() {
            return tvComment;
        }

        public TextView getTvUserName() {
            return tvUserName;
        }

        public LinearLayout getLl_properties() {
            return ll_properties;
        }

        public LinearLayout getLl_pdiary_edit() {
            return ll_pdiary_edit;
        }

        public ImageView getIv_pdiary_edit() {
            return iv_pdiary_edit;
        }

        public ImageView getIv_pdiary_del() {
            return iv_pdiary_del;
        }

        public LinearLayout getLv_contents() {
            return lv_contents;
        }

        public ImageView getIv_share_pdiary() {
            return iv_share_pdiary;
        }

        public ImageView getIvStamp() {
            return ivStamp;
        }

    }
    /**
     * Sends a stamp set or cancel for diary p_idx with the identity read fresh from auth. On a
     * SUCCESS result, isSet 1 toasts the stamp name and adds 1 to the counter, while any other
     * isSet toasts a cancel and subtracts 1; any other resultMsg, including a missing one read as
     * an empty string, toasts an error and leaves the counter unchanged.
     */
    private void setStampToggle(int p_idx, final int stamp_type, final int isSet, final TextView view) {
        String lang = Util.getDeviceLang();
        String provider_id = auth.getProvider_id();
        String username = auth.getUsername();
        String useremail = auth.getUseremail();
        String userphoto = auth.getUserphoto();
        int useridx = 1;

        Api.setStamp(lang,useridx, username, provider_id, useremail, userphoto, p_idx, stamp_type, isSet, new MyResponse() {
                @Override
                public void onResponse(int resultCode, JSONObject response) {
                    if(TextUtils.equals(response.optString("resultMsg"), "SUCCESS")){
                        // success message change text in textview
                        L.d("APISUCCESS", "SUCCESS SETUP" + response.optInt("lastIdx"));
                        if(isSet == 1) {
                            String[] s_text = context.getResources().getStringArray(R.array.comment_stamp_list);
                            // stamp_type must be a valid index into comment_stamp_list, since the
                            // toast reads its name from that array.
                            new HAToast(context).makeShow(context, String.format(context.getResources().getString(R.string.pdiary_toast_stamp_send), s_text[stamp_type]), Toast.LENGTH_SHORT);
                            calcTextView(view, 1);

                        } else {
                            new HAToast(context).makeShow(context, context.getResources().getString(R.string.pdiary_toast_stamp_cancel), Toast.LENGTH_SHORT);
                            calcTextView(view, -1);
                        }
                    }  else {
                        new HAToast(context).makeShow(context, context.getResources().getString(R.string.pdiary_toast_stamp_error), Toast.LENGTH_SHORT);
                        L.d("APIERROR", "duplicated request try later");
                    }
                }
            });
    }

    /**
     * Parses the counter, adds num and clamps at zero, so "5" with +1 becomes "6" and "0" with -1
     * stays "0"; text that does not parse is left as it is and only logged.
     */
    private void calcTextView(TextView tv, int num) {
        if(tv != null) {
            try {
                int o = Integer.parseInt(tv.getText().toString());
                int n = o + num;
                if(n < 0) {
                    n = 0;
                }
                tv.setText(""+n);
            } catch(Exception e) {
                L.d("CASTEXCEPTION", "textview value is not numeric");
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<PDiaryItem> getItems() {
        return items;
    }

    @Override
    public boolean isEditMode() {
        return isEditMode;
    }

    @Override
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }
    /**
     * Waits 100 ms after the call before capturing the given view and handing it to ShareToUtil
     * for sharing.
     */
    public void onShareOkButton(final View view) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShareToUtil.ShareWithCaptureView(context, view, false);
            }
        }, 100);
    }

    /**
     * Chooses the row background by device language: ko, zh and ja get their own drawables and any
     * other code falls to the default. The language must not be null, since a switch on a null
     * String throws NullPointerException.
     */
    public void setBackgroundByLocale(View rootView) {

        RelativeLayout RL_diary_background = (RelativeLayout) rootView.findViewById(R.id.RL_Diary_background);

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
}
