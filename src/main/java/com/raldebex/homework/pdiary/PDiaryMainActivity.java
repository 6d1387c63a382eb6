/*
 * Shows a server-backed list of public diary entries in a RecyclerView, with endless scrolling,
 * swipe-to-refresh and a toggle between all entries and the user's own. getLists sends the page
 * request, and its callback turns each JSON entry into a PDiaryItem and passes the batch to
 * updateRecyclerView. That method builds a new adapter while the page counter is below 1, and
 * otherwise appends to the shared list; it then clears the scroll listener's loading flag and
 * advances the counter. Any reload from the top goes through refreshLists: swipe, filter toggle,
 * result code 9888 from the writer, and a successful delete. Choices confirmed in
 * PDiaryQuestionDialogFragment come back through onPDiaryOk, and AdMob banners appear only when a
 * stored flag is "Y" and the premium value is negative.
 */
package com.raldebex.homework.pdiary;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.homework.R;
import com.raldebex.homework.entries.diary.ShareDialogPopupWindow;
import com.raldebex.homework.shared.AnalyticsUtil;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.HAToast;
import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.MyResponse;
import com.raldebex.homework.shared.SPFManager;
import com.raldebex.homework.shared.TypeFaceUtil;
import com.raldebex.homework.shared.UserAuth;
import com.raldebex.homework.shared.Util;
import com.raldebex.homework.shared.gui.raldeBexButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

// 공개일기
public class PDiaryMainActivity extends FragmentActivity implements View.OnClickListener, PDiaryQuestionDialogFragment.OkCallback {

    // 임시 인덱스
    private int GET_LIST_CURRENT_PAGE = 0;

    // 리스트 가져오는 데이터 수 (임시)
    private int GET_LIST_NUMBERS = 5;
    private int MESSAGE_COMPLETE_GETLIST = 998;
    private long totalCount = 0L;

    private Context context;

    private TextView TV_entries_count;

    private ImageView IV_entries_edit;
    private TextView TV_entries_edit_msg;
    private RelativeLayout RL_entries_edit_bar;
    private ImageView IV_entries_photo;

    private Typeface font_db, font_ms, font_gy;

    private RecyclerView recycler_pdiary;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private PDiaryAdapter pDiaryAdapter;

    Handler messageHandler;
    private PDiaryItem pDiaryEntity;

    ArrayList<PDiaryItem> getItems;
    /**
     * The list object the current adapter holds; page 0 replaces it with the fresh batch, and
     * later pages addAll into it so the adapter sees the new rows without being rebuilt.
     */
    ArrayList<PDiaryItem> allItems;
    ArrayList<PDiaryItem> new_items;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    UserAuth auth;

    ImageView IV_diary_my;

    private ShareDialogPopupWindow shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdiary_main);
        new AnalyticsUtil(this).setScreen();
        context = this;
        auth=new UserAuth(context);
        // Read before initializeAdmob runs at the end of setup, because requestAd checks this
        // value to decide whether the bottom banner is shown.
        mIsPremiumUser=SPFManager.getPremiumUser(this);
        findViewById(R.id.lv_no_contents).setVisibility(View.GONE);
        // Cancelable spinner-only dialog; getLists dismisses it once a page containing at least
        // one entry arrives.
        progressDialog = new Dialog(this, R.style.ProgressCenter);
        progressDialog.setCancelable(true);
        progressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        font_db = Typeface.createFromAsset(context.getAssets(), "dabanzi.ttf");
        font_ms = Typeface.createFromAsset(context.getAssets(), "SDMiSaeng.ttf");
        font_gy = Typeface.createFromAsset(context.getAssets(), "Goyang.ttf");
        IV_entries_edit = (ImageView) findViewById(R.id.IV_entries_edit);
        IV_entries_photo = (ImageView) findViewById(R.id.IV_entries_photo);

        TV_entries_edit_msg = (TextView) findViewById(R.id.TV_entries_edit_msg);

        recycler_pdiary=(RecyclerView) findViewById(R.id.recycler_pdiary);
        TV_entries_count = (TextView) findViewById(R.id.TV_entries_count);


        Button But_back = (Button) findViewById(R.id.btn_diary_back);
        But_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ImageView IV_diary_write = (ImageView) findViewById(R.id.IV_diary_save);
        IV_diary_write.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PDiaryMainActivity.this, PDiaryWriteActivity.class);
                // Request code 0 is not checked on return; onActivityResult looks only at the
                // result code.
                startActivityForResult(intent, 0);
            }
        });
        raldeBexButton But_first_write = (raldeBexButton) findViewById(R.id.But_first_write);
        But_first_write.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(PDiaryMainActivity.this, PDiaryWriteActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.LL_body_lists);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLists();
            }
        });
        // Runs before the first getLists so that shareDialog and mFont (set just below) exist by
        // the time the first page's response builds the adapter with them.
        initializeAdmob();

        mFont = TypeFaceUtil.getFont(this);
        TypeFaceUtil.setFont(this, getWindow().getDecorView(), mFont);

        layoutManager = new LinearLayoutManager(context);
        recycler_pdiary.setLayoutManager(layoutManager);
        recycler_pdiary.setHasFixedSize(true);

        // Initial load: page 0 with GET_LIST_NUMBERS entries, which makes updateRecyclerView
        // create the adapter.
        getLists(GET_LIST_CURRENT_PAGE, GET_LIST_NUMBERS);

        // Each further page is requested with the page number supplied by the listener, not with
        // GET_LIST_CURRENT_PAGE.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public int getFooterViewType(int defaultNoFooterViewType) {
                return 0;
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                getLists(page, GET_LIST_NUMBERS);
            }
        };
        IV_diary_my = (ImageView) findViewById(R.id.IV_diary_my);
        final TextView tv_title_pdiary = (TextView) findViewById(R.id.tv_title_pdiary);
        IV_diary_my.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When true, only the user's own entries are listed; each tap flips the icon,
                // title and flag, then reloads from the top so the new filter is sent to
                // Api.getPDiaryList.
                if(mFilterMyList) {
                    new AnalyticsUtil(context).setEvent("공개일기 목록 보기", "내일기 보기");
                    IV_diary_my.setImageResource(R.drawable.pdiary_my);
                    tv_title_pdiary.setText(R.string.pdiary_title);
                    mFilterMyList=false;
                    refreshLists();
                } else {
                    new AnalyticsUtil(context).setEvent("공개일기 목록 보기", "전체 보기");
                    IV_diary_my.setImageResource(R.drawable.pdiary_all);
                    tv_title_pdiary.setText(R.string.pdiary_title_my);
                    mFilterMyList=true;
                    refreshLists();
                }
            }
        });

        recycler_pdiary.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code returned by the writer: 9888 reloads the list, and any other
        // code leaves it as is.
        switch (resultCode) {
            case 9888:
                refreshLists();
            break;
        }
    }

    /**
     * Resetting the counter to 0 makes the next updateRecyclerView build a fresh adapter instead
     * of appending. The old scroll listener is removed and a new one added so its paging state
     * starts over. The refresh spinner is stopped as soon as the request is sent, not when the
     * response arrives.
     */
    private void refreshLists() {
        GET_LIST_CURRENT_PAGE = 0;
        recycler_pdiary.removeOnScrollListener(scrollListener);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public int getFooterViewType(int defaultNoFooterViewType) {
                return 0;
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                getLists(page, GET_LIST_NUMBERS);
            }
        };

        recycler_pdiary.addOnScrollListener(scrollListener);
        getLists(GET_LIST_CURRENT_PAGE, GET_LIST_NUMBERS);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 리스트 가져오는 API
     */
    private void getLists(int pageNo, int count) {
        String langcode=Util.getDeviceLang();
        String provider_id=auth.getProvider_id();
        String username=auth.getUsername();
        String useremail=auth.getUseremail();
        String userphoto=auth.getUserphoto();

        String useridx="1";

            Api.getPDiaryList(pageNo, count, langcode, Integer.parseInt(useridx), provider_id, useremail, mFilterMyList, new MyResponse() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure, shows a dialog with idx 9888, TYPE 9999 and no cancel
                    // button; its OK press calls onPDiaryOk(9999, 9888), which finishes the
                    // activity.
                    PDiaryQuestionDialogFragment checkdialog=PDiaryQuestionDialogFragment.newInstance(9888, context.getString(R.string.pdiary_network_error), 9999, false);
                    checkdialog.show(getSupportFragmentManager(), "networkerror");
                }

                @Override
                public void onResponse(int resultCode, JSONObject response) {
                    getItems = new ArrayList<>();

                    // Only a resultMsg of "SUCCESS" updates the list; any other response is
                    // dropped here without touching the adapter.
                    if (TextUtils.equals(response.optString("resultMsg"),"SUCCESS")) {
                        totalCount = response.optLong("total_count");
                        JSONArray datas = response.optJSONArray("data");
                        // A missing or empty data array skips parsing but still reaches
                        // updateRecyclerView with an empty list, which on page 0 shows the
                        // no-contents view.
                        if(datas != null && datas.length() > 0) {
                            for(int i = 0; i < datas.length(); i++) {
                                JSONObject data = datas.optJSONObject(i);
                                int stamp_type = -1;

                                // stamp_type stays -1 when the field is empty or is the text
                                // "null", which optString yields for a JSON null; otherwise it is
                                // read with optInt.
                                if (!TextUtils.isEmpty(data.optString("is_me_set_stamp"))
                                        && !TextUtils.equals(data.optString("is_me_set_stamp"), "null")) {
                                    stamp_type = data.optInt("is_me_set_stamp");
                                }

                                // Arguments are positional and must match PDiaryItem's constructor
                                // order; absent fields fall back to 0 or an empty string through
                                // the opt getters.
                                PDiaryItem item = new PDiaryItem(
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
                                getItems.add(item);
                            }
                            progressDialog.dismiss();
                            L.d(TAG, "PAGE:" + pageNo + " count:" + count + " ITEMSIZE:" + getItems.size());
                        }
                        updateRecyclerView(getItems);
                    }
                }});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Example: with the counter at 0 and a batch of 5, a new adapter is set and the counter
     * becomes 1. A second batch of 5 gives curSize 5, notifyItemRangeInserted(5, 5) and a counter
     * of 2. The no-contents view is shown only for an empty batch at counter 0.
     */
    private void updateRecyclerView(final ArrayList<PDiaryItem> items) {
        if (GET_LIST_CURRENT_PAGE < 1 && items.size() < 1) {
            findViewById(R.id.lv_no_contents).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lv_no_contents).setVisibility(View.GONE);
        }

        new_items = new ArrayList<>();

        if (GET_LIST_CURRENT_PAGE < 1) {
            allItems = items;
            // A new adapter is created per first page, so the fonts and the share dialog are
            // passed in again each time.
            pDiaryAdapter = new PDiaryAdapter(context, allItems, mFont, font_db, font_ms, font_gy, shareDialog);
            recycler_pdiary.setAdapter(pDiaryAdapter);
            pDiaryAdapter.notifyDataSetChanged();

            L.d(TAG, "list initialized");
        } else {
            // The size is taken before addAll so the inserted range starts at the old end of the
            // list.
            int curSize=pDiaryAdapter.getItemCount();
            allItems.addAll(items);
            pDiaryAdapter.notifyItemRangeInserted(curSize, items.size());

            L.d(TAG, "list refreshed:" + GET_LIST_CURRENT_PAGE);
        }
        // Clears the loading flag so that the next scroll to the end can trigger onLoadMore again.
        scrollListener.isOnLoading(false);
        GET_LIST_CURRENT_PAGE++;
    }


    /**
     * TYPE 9999 finishes the activity, but the method then continues through the checks below,
     * none of which match 9999. TYPE_PDIARY_DELETE and TYPE_PDIARY_COMMENT_DELETE call the server
     * with idx. TYPE_PDIARY_EDIT opens the writer, and TYPE_PDIARY_COMMENT_EDIT only logs.
     */
    @Override
    public void onPDiaryOk(int TYPE, int idx) {
        if(TYPE==9999) {
            finish();
        }

        String langcode=Util.getDeviceLang();
        String provider_id=auth.getProvider_id();
        String username=auth.getUsername();
        String useremail=auth.getUseremail();
        String userphoto=auth.getUserphoto();
        String useridx="1";

        if (TYPE == PDiaryQuestionDialogFragment.TYPE_PDIARY_DELETE) {
            L.d(TAG, "index: "+idx);

            Api.pdiary_delete(langcode, Integer.parseInt(useridx), username, provider_id, useremail, userphoto, idx, new MyResponse() {
                @Override
                public void onResponse(int resultCode, JSONObject response) {
                    if (TextUtils.equals(response.optString("resultMsg"),"SUCCESS")) {
                        L.d("APISUCCESS","SUCCESS delete"+response.optInt("lastIdx"));
                        new HAToast(context).makeShow(context, context.getResources().getString(R.string.pdiary_result_delete), Toast.LENGTH_SHORT);
                        // A successful delete reloads from page 0, so the removed entry disappears
                        // and the remaining pages are fetched again.
                        refreshLists();

                    } else {
                        // The failure toast reuses the stamp-error string for the delete path.
                        new HAToast(context).makeShow(context, context.getResources().getString(R.string.pdiary_toast_stamp_error), Toast.LENGTH_SHORT);
                        L.d("APIERROR","error");
                    }
                }});
        } else if (TYPE == PDiaryQuestionDialogFragment.TYPE_PDIARY_EDIT) {
            L.d(TAG, "index: "+idx);
            Intent intent = new Intent(PDiaryMainActivity.this, PDiaryWriteActivity.class);
            // The writer receives editmode and the entry index; its 9888 result then triggers the
            // same reload as a new entry.
            intent.putExtra("editmode", true);
            intent.putExtra("idx", idx);
            startActivityForResult(intent, 0);
        } else if(TYPE==PDiaryQuestionDialogFragment.TYPE_PDIARY_COMMENT_DELETE) {
            L.d(TAG, "index: "+idx);

            Api.pdiary_delete_comment(langcode, Integer.parseInt(useridx), username, provider_id, useremail, userphoto, idx, new MyResponse() {
                @Override
                public void onResponse(int resultCode, JSONObject response) {
                    if (TextUtils.equals(response.optString("resultMsg"),"SUCCESS")) {
                        L.d("APISUCCESS","SUCCESS delete"+response.optInt("lastIdx"));
                        new HAToast(context).makeShow(context, context.getResources().getString(R.string.pdiary_result_delete), Toast.LENGTH_SHORT);
                        refreshLists();

                    } else {
                        new HAToast(context).makeShow(context, context.getResources().getString(R.string.pdiary_toast_stamp_error), Toast.LENGTH_SHORT);
                        L.d("APIERROR","error");
                    }
                }});
        } else if(TYPE==PDiaryQuestionDialogFragment.TYPE_PDIARY_COMMENT_EDIT) {
            L.d(TAG, "index: " + idx);
        }
    }

    AdView mAdView;
    /**
     * -1 until onCreate reads the stored value; both ad paths show banners only while this is
     * negative.
     */
    int mIsPremiumUser = -1;
    private Typeface mFont;
    AdRequest mAdRequest;
    Dialog progressDialog;
    /**
     * Sent to the list API on every page request; false lists all entries and true lists only the
     * user's own.
     */
    private boolean mFilterMyList=false;
    String TAG="PDiaryMainActivity";

    /**
     * The AdListener is attached only once, guarded by the null check, but every call builds a new
     * ad request and share dialog; onCreate is the only caller here.
     */
    private void initializeAdmob() {
        if(mAdView==null) {
            mAdView=(AdView)findViewById(R.id.adView);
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
                    L.d("ADMOB", String.format("Ad failed to load with error code %d.", errorCode));
                }

                @Override
                public void onAdOpened() {
                    L.d("ADMOB","Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
                }

                @Override
                public void onAdClosed() {
                    L.d("ADMOB", "Ad closed. 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
                }

                @Override
                public void onAdLeftApplication() {
                    L.d("ADMOB","Ad left application. 광고가 앱에서 벗어나면 호출");
                }
            });
        }

        requestAd();
        initAdDialog();
    }

    private void requestAd() {
        // The stored flag under key B_PDIARY_BOTTOM must be exactly "Y", and the user must not be
        // premium (value below 0), for the banner to be shown and loaded; otherwise it is hidden.
        String isBANNER_BOTTOM=Util.getPrefString(context, Util.PREF_BANNER.FILE_KEY+"ADMOB", "B_PDIARY_BOTTOM");
        // Built even when the banner is hidden, because initAdDialog hands the same request to the
        // share dialog.
        mAdRequest = new AdRequest.Builder().build();
        if (TextUtils.equals(isBANNER_BOTTOM, "Y") && mIsPremiumUser<0) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadAd(mAdRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    private void initAdDialog() {
        // Must follow requestAd so that mAdRequest is already set when passed on; the dialog
        // created here is the one handed to each new PDiaryAdapter.
        shareDialog=new ShareDialogPopupWindow(context, true);
        shareDialog.setAdRequest(mAdRequest);
        // This local variable shadows the field and re-reads the stored premium value.
        int mIsPremiumUser=SPFManager.getPremiumUser(this);
        String isSQSHAREBANNER=Util.getPrefString(context, Util.PREF_BANNER.FILE_KEY+"ADMOB", "SQUARE_SHARE");
        // The square share banner is created only when the SQUARE_SHARE flag is "Y" and the user
        // is not premium.
        if(TextUtils.equals(isSQSHAREBANNER, "Y") && mIsPremiumUser<0) {
            shareDialog.createBanner(getResources().getString(R.string.banner_share_ad_unit_id));
            shareDialog.setAdListener(new AdListener() {
                private void showToast(String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAdLoaded() {
                    L.d("ADMOB", "Ad Loaded 광고를 받으면 호출됩니다.");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    L.d("ADMOB", String.format("Ad failed to load with error code %d.", errorCode));
                }

                @Override
                public void onAdOpened() {
                    L.d("ADMOB", "Ad opened. 광고에서 화면을 채우는 오버레이가 열리면 호출");
                }

                @Override
                public void onAdClosed() {
                    L.d("ADMOB", "Ad closed. 사용자가 광고를 클릭한 후 앱으로 돌아가려고 하면 호출");
                }

                @Override
                public void onAdLeftApplication() {
                    L.d("ADMOB", "Ad left application. 광고가 앱에서 벗어나면 호출");
                }
            });

        }
    }
}
