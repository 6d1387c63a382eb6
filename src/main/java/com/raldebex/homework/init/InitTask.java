/*
 * Background start-up work run as an AsyncTask. On first run it creates the default diary topic
 * and writes default font, preference and alarm values. On every run it may re-enable the release
 * note by checking the stored version code, stores banner visibility settings from
 * Api.checkBanner, and calls StampTool.getFromServer. The showReleaseNote field is set in the
 * constructor, may be raised by saveCurrentVersionCode, and is returned from doInBackground.
 * onPostExecute then passes it to InitCallBack on the main thread. Any exception in the background
 * steps is printed and the flag computed so far is still delivered.
 */
package com.raldebex.homework.init;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.raldebex.homework.R;
import com.raldebex.homework.db.DBManager;
import com.raldebex.homework.main.topic.ITopic;
import com.raldebex.homework.shared.Api;
import com.raldebex.homework.shared.MyResponse;
import com.raldebex.homework.shared.SPFManager;
import com.raldebex.homework.shared.StampTool;
import com.raldebex.homework.shared.Util;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitTask extends AsyncTask<Long, Void, Boolean> {
    private Context mContext;
    /**
     * Receives the final release-note flag in onPostExecute.
     */
    private InitCallBack callBack;
    boolean showReleaseNote;
    public InitTask(Context context, InitCallBack callBack) {
        mContext = context;
        this.callBack = callBack;
        // Shown unless the user closed it; saveCurrentVersionCode may force it to true.
        showReleaseNote = !SPFManager.getReleaseNoteClose(mContext);
    }

    @Override
    protected Boolean doInBackground(Long... params) {
        try {
            Boolean isFirstRun = SPFManager.getFirstRun(mContext);

            if (isFirstRun) {
                DBManager dbManager = new DBManager(mContext);
                dbManager.opeDB();
                loadDefaultData(dbManager);
                dbManager.closeDB();
                //디폴트 폰트 설정
                Util.setPref( mContext, "DEFAULT", "PREF_FONT_NAME",
                        mContext.getResources().getStringArray(R.array.pref_array_fontname_value)[0].toString());
                // Settings parse these before anything else writes them
                PreferenceManager.setDefaultValues(mContext, R.xml.pref_raldebex, false);
                // The default alarm value is the alarm header text followed by " 21:0", meaning
                // hour 21 and minute 0 with no zero padding.
                Util.setPref(mContext, "DEFAULT", "PREF_ALARM_TIME_VALUE",
                        mContext.getString(R.string.pref_alarm_time_header) + " 21:0");
            }
            // Runs on every launch, not only the first, so an update can re-enable the release
            // note.
            saveCurrentVersionCode();

            checkBannerStatus();
            StampTool.getFromServer(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The catch above does not touch showReleaseNote, so a failure in any step still returns
        // the value reached before it.
        return showReleaseNote;
    }

    @Override
    protected void onPostExecute(Boolean showReleaseNote) {
        super.onPostExecute(showReleaseNote);
        callBack.onInitCompiled(showReleaseNote);
    }

    /**
     * 기본 토픽(일기장)을 등록한다.
     */
    private void loadDefaultData(DBManager dbManager) throws Exception {
        // The topic is created as TYPE_DIARY in black, and its returned row id is then given order
        // 2.
        long topicOnDiarySampleId = dbManager.insertTopic( "일기장", ITopic.TYPE_DIARY, Color.BLACK);
        dbManager.insertTopicOrder(topicOnDiarySampleId, 2);

    }

    /** 저장된 버전 코드가 16 미만이면 릴리즈 노트를 다시 보이도록 하고 현재 버전 코드를 저장한다. */
    private void saveCurrentVersionCode() {
        //각각의 버전 업데이트시 업데이트 된 정보를 다시 보여주려면 버전 업데이트시의 처리를 적절히 해야 한다.
        if( SPFManager.getVersionCode( mContext ) < 16 ) {
            // When the stored code is below 16, for example 15, the close flag is reset and
            // showReleaseNote becomes true before setVersionCode runs. With 16 or more, nothing
            // changes and the constructor's value stands.
            SPFManager.setReleaseNoteClose( mContext, false );
            showReleaseNote = true;

            SPFManager.setVersionCode( mContext );
        }
    }

    private void checkBannerStatus() {
        Api.checkBanner(new MyResponse() {
            @Override
            public void onResponse(int statusCode, JSONObject response) {
                String resultMsg = response.optString("resultMsg");
                // Only a SUCCESS resultMsg stores anything, and each data element is stored in
                // turn. Any other response, or a missing or empty data array, leaves the banner
                // preferences unchanged.
                if (TextUtils.equals(resultMsg, "SUCCESS")) {
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length();i++) {
                            JSONObject jsonObject = data.optJSONObject(i);
                            setBannerPref(jsonObject);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call call, IOException e) {
                // When the request fails, a fixed response listing five ADMOB ad types, each with
                // is_view "Y", is parsed the same way, so every one of those types is stored as
                // visible. The extra tabs and spaces are whitespace that JSON parsing ignores.
                String json = "";
                json = json + "{\t\t\t\t\t\t\t\t\t\t\t";
                json = json + "  \"resultCode\": \"0000\",                ";
                json = json + "  \"resultMsg\": \"SUCCESS\",              ";
                json = json + "  \"data\": [                              ";
                json = json + "    {                                      ";
                json = json + "      \"vendor\": \"ADMOB\",               ";
                json = json + "      \"ad_type\": \"BANNER_BOTTOM\",      ";
                json = json + "      \"is_view\": \"Y\"                   ";
                json = json + "    },                                     ";
                json = json + "    {                                      ";
                json = json + "      \"vendor\": \"ADMOB\",               ";
                json = json + "      \"ad_type\": \"SQUARE_DIALOG\",      ";
                json = json + "      \"is_view\": \"Y\"                   ";
                json = json + "    },                                     ";
                json = json + "    {                                      ";
                json = json + "      \"vendor\": \"ADMOB\",               ";
                json = json + "      \"ad_type\": \"FULL_QUIT\",          ";
                json = json + "      \"is_view\": \"Y\"                   ";
                json = json + "    },                                     ";
                json = json + "    {                                      ";
                json = json + "      \"vendor\": \"ADMOB\",               ";
                json = json + "      \"ad_type\": \"SQUARE_TEACHER\",     ";
                json = json + "      \"is_view\": \"Y\"                   ";
                json = json + "    },                                     ";
                json = json + "    {                                      ";
                json = json + "      \"vendor\": \"ADMOB\",               ";
                json = json + "      \"ad_type\": \"SQUARE_SHARE\",       ";
                json = json + "      \"is_view\": \"Y\"                   ";
                json = json + "    }                                      ";
                json = json + "  ],                                       ";
                json = json + "  \"apiType\": \"check_banner\"            ";
                json = json + "}                                          ";
                try {
                    JSONArray data = new JSONObject(json).optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length();i++) {
                            JSONObject jsonObject = data.optJSONObject(i);
                            setBannerPref(jsonObject);
                        }
                    }
                } catch (Exception e1) {
                    e.printStackTrace();
                }
                // After the defaults are stored, MyResponse's own failure handling still runs.
                super.onFailure(call, e);
            }
        });
    }

    private void setBannerPref(JSONObject jsonObject) {
        // The preference file name is FILE_KEY plus the vendor, the key is the ad type and the
        // value is is_view. For example, vendor ADMOB with BANNER_BOTTOM and "Y" stores "Y" under
        // BANNER_BOTTOM in file FILE_KEY + "ADMOB". A missing field gives optString's empty
        // string.
        Util.setPref( mContext, Util.PREF_BANNER.FILE_KEY + jsonObject.optString("vendor"),  jsonObject.optString("ad_type"), jsonObject.optString("is_view"));
    }

    public interface InitCallBack {
        /**
         * Called on the main thread with true when the release note should be shown.
         */
        void onInitCompiled(boolean showRelaeseNote);
    }
}
