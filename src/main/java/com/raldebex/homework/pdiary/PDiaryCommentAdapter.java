/*
 * RecyclerView adapter that shows diary comments, one row each with date, weekday, time, text,
 * author name and a round greyscale profile photo. The constructor reads the signed-in user's
 * identity once from UserAuth, and each bind compares a comment's author against it to decide
 * whether to show edit and delete buttons. Those buttons open a PDiaryQuestionDialogFragment that
 * carries the comment index, through the fragment manager of the hosting PDiaryCommentActivity. So
 * the adapter must be built with that activity as its context.
 */
package com.raldebex.homework.pdiary;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldebex.homework.R;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.ColorTools;
import com.raldebex.homework.shared.EditMode;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.MyResponse;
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

public class PDiaryCommentAdapter extends RecyclerView.Adapter<PDiaryCommentAdapter.PDiaryViewHolder> implements EditMode {

    private ArrayList<PDiaryCommentItem> items;
    private Context context;
    private Typeface font;
    private TimeTools timeTools;
    /**
     * One shared 24-hour hour:minute formatter for the time label of every row.
     */
    private DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Short weekday names indexed from Sunday, matched to Calendar.DAY_OF_WEEK minus one.
     */
    private String[] daysSimpleName;
    private boolean isEditMode = false;
    /**
     * The signed-in user's identity, copied from UserAuth once in the constructor; every later
     * bind compares against these cached values.
     */
    UserAuth auth;
    String provider_id;
    String username;
    String useremail;
    String userphoto;
    String lang;


    public PDiaryCommentAdapter(Context context, ArrayList<PDiaryCommentItem> items, Typeface font) {
        this.context = context;
        this.items = items;
        this.font = font;
        auth = new UserAuth(context);
        lang = Util.getDeviceLang();
        provider_id = auth.getProvider_id();
        username = auth.getUsername();
        useremail = auth.getUseremail();
        userphoto = auth.getUserphoto();
        timeTools = TimeTools.getInstance(context.getApplicationContext());

        daysSimpleName = context.getResources().getStringArray(R.array.days_simple_name);
    }

    @Override
    public PDiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; the
        // custom font is then applied across the new view tree once per holder, not once per bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_pdiary_comment_item, parent, false);
        TypeFaceUtil.setFont(parent.getContext(), view, font);
        return new PDiaryViewHolder(view, ColorTools.getColor(context, R.color.colorPencilDark));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PDiaryViewHolder holder, final int position) {
        // Calendar.setTime reads the item's parsed date, so every item reaching this point needs a
        // non-null realdate.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(items.get(position).getRealdate());

        holder.getTV_entries_item_date().setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday (4) reads entry 3;
        // the array needs seven entries in that order.
        holder.getTV_entries_item_day().setText(daysSimpleName[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        holder.getTV_entries_item_time().setText(String.valueOf(dateFormat.format(calendar.getTime())));


        String comment = items.get(position).getDiary_comment();
        holder.getTvComment().setText(comment);
        holder.getTvUserName().setText(items.get(position).getUsername());
        // The photo is cropped to fill and cached on disk, with a placeholder shown until it
        // loads; it is then brightened by 0.1, turned greyscale and cut to a circle, in that
        // order.
        Glide.with(context).load(items.get(position).getUserphoto())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.profile_anonymous)
                .bitmapTransform(
                        new BrightnessFilterTransformation(context, 0.1f),
                        new GrayscaleTransformation(context),
                        new CropCircleTransformation(context)
                ).into(holder.getIV_profile());

        // Only the author of a comment may edit or delete it
        if (TextUtils.equals(provider_id, items.get(position).getProvider_id())
                && TextUtils.equals(useremail, items.get(position).getUseremail())) {
            holder.getLl_comment_edit().setVisibility(View.VISIBLE);
            holder.getIv_comment_del().setTag(items.get(position).getIdx());
            holder.getIv_comment_edit().setTag(items.get(position).getIdx());
            // The listener captures the position at bind time and looks up the item only when
            // tapped, so the list must be rebound after items move or are removed. The cast
            // requires the context to be a PDiaryCommentActivity.
            holder.getIv_comment_del().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PDiaryQuestionDialogFragment delDialog = PDiaryQuestionDialogFragment.newInstance(items.get(position).getIdx(), context.getString(R.string.pdiary_question_delete), PDiaryQuestionDialogFragment.TYPE_PDIARY_COMMENT_DELETE);
                    delDialog.show(((PDiaryCommentActivity) context).getSupportFragmentManager(), "pdiary_del");
                }
            });
            holder.getIv_comment_edit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Editing uses the same dialog class as deleting; the two are told apart by
                    // the type constant and the question text, and both are shown under the same
                    // tag.
                    final PDiaryQuestionDialogFragment delDialog = PDiaryQuestionDialogFragment.newInstance(items.get(position).getIdx(), context.getString(R.string.pdiary_question_edit), PDiaryQuestionDialogFragment.TYPE_PDIARY_COMMENT_EDIT);
                    delDialog.show(((PDiaryCommentActivity) context).getSupportFragmentManager(), "pdiary_del");
                }
            });
        } else {
            // Rows are recycled, so hiding the buttons here stops a row that last showed the
            // user's own comment from keeping them for someone else's.
            holder.getLl_comment_edit().setVisibility(View.GONE);
        }
    }

    /**
     * Sends a stamp set/unset request for a post to the server.
     */
    private void setStampToggle(int p_idx, int stamp_type, final int isSet) {
        // useridx is sent as 1, together with the cached identity, the post index, the stamp type
        // and the set flag.
        int useridx = 1;
        Api.setStamp(lang, useridx, username, provider_id, useremail, userphoto,
                p_idx, stamp_type, isSet, new MyResponse() {
                    @Override
                    public void onResponse(int resultCode, JSONObject response) {
                        // optString returns an empty string when resultMsg is missing, so a
                        // malformed reply takes the error branch; in both branches the result is
                        // only logged.
                        if (TextUtils.equals(response.optString("resultMsg"), "SUCCESS")) {
                            L.d("APISUCCESS", "SUCCESS SETUP" + response.optInt("lastIdx"));
                        } else {
                            L.d("APIERROR", "duplicated request try later");
                        }
                    }
                });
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
     * Looks up each row view once when the holder is created, so binding only calls the getters.
     */
    protected class PDiaryViewHolder extends RecyclerView.ViewHolder {
        private TextView TV_entries_item_date, TV_entries_item_day, TV_entries_item_time;
        private TextView TV_entries_item_title;
        private TextView LL_diary_item_content;
        private TextView tvComment;
        private TextView tvUserName;
        private LinearLayout ll_properties;
        private LinearLayout ll_comment_edit;
        private ImageView IV_profile, iv_comment_del, iv_comment_edit;
        private ImageView ivPraise, ivComment;


        private View rootView;

        protected PDiaryViewHolder(View itemView, @ColorInt int mainColor) {
            super(itemView);
            rootView = itemView;
            TV_entries_item_date = (TextView) rootView.findViewById(R.id.TV_entries_item_date);
            TV_entries_item_day = (TextView) rootView.findViewById(R.id.TV_entries_item_day);
            TV_entries_item_time = (TextView) rootView.findViewById(R.id.TV_entries_item_time);
            TV_entries_item_title = (TextView) rootView.findViewById(R.id.TV_entries_item_title);
            LL_diary_item_content = (TextView) rootView.findViewById(R.id.LL_diary_item_content);
            IV_profile = (ImageView) rootView.findViewById(R.id.ivProfile);
            ll_properties = (LinearLayout) rootView.findViewById(R.id.ll_properties);
            tvComment = (TextView) rootView.findViewById(R.id.tvComment);
            tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
            ll_comment_edit = (LinearLayout) rootView.findViewById(R.id.ll_comment_edit);
            iv_comment_del = (ImageView) rootView.findViewById(R.id.iv_comment_del);
            iv_comment_edit = (ImageView) rootView.findViewById(R.id.iv_comment_edit);
        }

        public TextView getTV_entries_item_date() {
            return TV_entries_item_date;
        }

        public TextView getTV_entries_item_day() {
            return TV_entries_item_day;
        }

        public TextView getTV_entries_item_time() {
            return TV_entries_item_time;
        }

        public TextView getTvComment() {
            return tvComment;
        }

        public TextView getTV_entries_item_title() {
            return TV_entries_item_title;
        }

        public TextView getLL_diary_item_content() {
            return LL_diary_item_content;
        }

        public View getRootView() {
            return rootView;
        }

        public ImageView getIV_profile() {
            return IV_profile;
        }

        public ImageView getIvPraise() {
            return ivPraise;
        }

        public ImageView getIvComment() {
            return ivComment;
        }

        public TextView getTvUserName() {
            return tvUserName;
        }

        public LinearLayout getLl_properties() {
            return ll_properties;
        }

        public LinearLayout getLl_comment_edit() {
            return ll_comment_edit;
        }

        public ImageView getIv_comment_edit() {
            return iv_comment_edit;
        }

        public ImageView getIv_comment_del() {
            return iv_comment_del;
        }
    }
}
