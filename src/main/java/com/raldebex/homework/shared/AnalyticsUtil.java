/*
 * Sends Google Analytics screen views and events. Each instance remembers the simple class name of
 * the context it was built with and uses it, after mapping through getScreenName, as the screen
 * name or event label. All instances share one Tracker kept in a static field. Whichever send
 * method runs first creates it, with advertising-id collection turned on.
 */
package com.raldebex.homework.shared;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsUtil {
    private String TAG = "AnalyticsUtil";
    private GoogleAnalytics analytics;
    private String className;
    private Context ctx;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    /**
     * Static, so every instance and every screen sends through the same tracker once it exists.
     * Each send method checks for null first.
     */
    private static Tracker mTracker;

    public AnalyticsUtil(Context ctx) {
        this.ctx = ctx;
        this.analytics = GoogleAnalytics.getInstance(ctx);
        try {
            // For an activity context this gives a name such as "SettingsActivity". If the lookup
            // throws, the message is logged and className stays null.
            this.className = ctx.getClass().getSimpleName().trim();
        } catch (Exception ex) {
            L.d(TAG, ex.getMessage());
        }

    }

    public void setScreen(String name) {
        if (mTracker == null) {
            mTracker = analytics.newTracker(PROPERTY_ID);
            mTracker.enableAdvertisingIdCollection(true);

        }
        // A null or empty name keeps the constructor's class name. Any other name replaces it for
        // this call and for later calls on this instance.
        if (!TextUtils.isEmpty(name)) {
            this.className = name;
        }
        mTracker.setScreenName(getScreenName(this.className));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    public void setScreen() {
        if (mTracker == null) {
            mTracker = analytics.newTracker(PROPERTY_ID);
            mTracker.enableAdvertisingIdCollection(true);

        }

        mTracker.setScreenName(getScreenName(this.className));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    public void setEvent(String category, String action) {
        if (mTracker == null) {
            mTracker = analytics.newTracker(PROPERTY_ID);
            mTracker.enableAdvertisingIdCollection(true);
        }
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setLabel(getScreenName(this.className))
                .setCategory(category)
                .setAction(action);

        mTracker.send(builder.build());

    }

    public void setEvent(String action) {
        if (mTracker == null) {
            mTracker = analytics.newTracker(PROPERTY_ID);
            mTracker.enableAdvertisingIdCollection(true);

        }
        // Unlike the two-argument form, the category here is the raw class name and only the label
        // is mapped.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setLabel(getScreenName(this.className))
                .setCategory(this.className)
                .setAction(action);

        mTracker.send(builder.build());

    }


    public static String getScreenName(String name) {
        // Keeps only the text after the last dot. With no dot, lastIndexOf returns -1 and the
        // whole string is kept, e.g. "a.b.SettingsActivity" becomes "SettingsActivity" and then
        // its mapped label.
        int pos = name.lastIndexOf(".");
        String r = name.substring(pos + 1);
        if (r.equals("DiaryActivity")) {
            r = "일기메인화면";
        } else if (r.equals("MainActivity2")) {
            r = "메인화면";
        } else if (r.equals("PDiaryMainActivity")) {
            r = "공개일기-메인화면";
        } else if (r.equals("PDiaryCommentActivity")) {
            r = "공개일기-글보기화면";
        } else if (r.equals("PDiaryWriteActivity")) {
            r = "공개일기-글쓰기화면";
        } else if (r.equals("InitActivity")) {
            r = "초기화면";
        } else if (r.equals("InfoActivity")) {
            r = "이용안내";
        } else if (r.equals("BuyPremiumActivity")) {
            r = "프리미엄업데이트 화면";
        } else if (r.equals("BirthdayEventActivity")) {
            r = "기념일";
        } else if (r.equals("DiaryWriteActivity")) {
            r = "일기쓰기화면";
        } else if (r.equals("BackupActivity")) {
            r = "백업";
        }else if (r.equals("SettingsActivity")) {
            r = "설정";
        }else if (r.equals("MyInfoActivity")) {
            r = "내 정보 변경";
        }else if (r.equals("SuggestActivity")) {
            r = "문의하기";
        }

        // Names with no mapping are returned unchanged.
        return r;
    }
}
