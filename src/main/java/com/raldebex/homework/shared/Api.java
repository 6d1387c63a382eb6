/*
 * Builds and sends requests to one server endpoint. Each public method packs its arguments into a
 * string map, using the field names the server expects, and hands it with an apiType name to
 * makeCall. The profile update, which may carry a photo, goes to makeCallUpload instead. Both
 * helpers append apiType and a fixed osType, POST the body to the one base URL and enqueue it on a
 * shared OkHttp client. None of the methods returns a result or blocks the caller; replies arrive
 * later through the MyResponse passed in.
 */
package com.raldebex.homework.shared;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class Api {

    /**
     * Sent as the osType field on every request built by both helpers.
     */
    private static final String OSTYPE = "D002";
    // The system property "api.url" points the app at another server, e.g. the stand-in in stubs/backend.
    private static final String mBaseUrl = System.getProperty("api.url", "https://backend.example/api/request.php");

    private static final String TAG = Api.class.getSimpleName();

    /**
     * Created lazily by getClient and then reused, so all later requests share its connection pool
     * and timeouts.
     */
    private static OkHttpClient client;
    /**
     * Builds the client on first use. It does not retry automatically when a connection fails,
     * allows 3 seconds to connect and 5 seconds each to read and write. A timeout ends the call as
     * an IOException, which OkHttp reports to the callback's onFailure.
     */
    private static OkHttpClient getClient() {

        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.retryOnConnectionFailure(false);
            builder.connectTimeout(3, TimeUnit.SECONDS);
            builder.readTimeout(5, TimeUnit.SECONDS);
            builder.writeTimeout(5, TimeUnit.SECONDS);
            client = builder.build();
        }

        return client;
    }

    /**
     * Sends params as a form-urlencoded POST. The map's entries come first, in HashMap iteration
     * order, followed by apiType and osType. The builder appends rather than replaces, so a map
     * that also held either key would send that field twice. paramList only mirrors the fields as
     * key:value text for the debug log.
     */
    private static void makeCall(String apiType, Map<String, String> params, MyResponse listener) {

        ArrayList<String> paramList = new ArrayList<>();
        FormBody.Builder body = new FormBody.Builder();

        for (Map.Entry<String, String> entry: params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
            paramList.add(entry.getKey() + ":" + entry.getValue());
        }
        body.add("apiType", apiType);
        body.add("osType", OSTYPE);

        Request.Builder requestBuilder = new Request.Builder();
        // Every apiType shares this one URL; only the apiType field in the body tells one request
        // from another.
        requestBuilder.url(mBaseUrl).post(body.build());

        // enqueue returns at once. OkHttp runs the request on its own thread and then calls the
        // listener's onFailure or onResponse, which MyResponse moves onto the main thread.
        getClient().newCall(requestBuilder.build()).enqueue(listener);

        L.d(TAG, apiType + " => " + paramList.toString());
    }

    /**
     * Same flow as makeCall, but the body is multipart so a binary file can travel with the text
     * fields.
     */
    private static void makeCallUpload(String apiType, File file, Map<String, String> params, MyResponse listener) {

        ArrayList<String> paramList = new ArrayList<>();
        MultipartBody.Builder body = new MultipartBody.Builder();

        for (Map.Entry<String, String> entry: params.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
            paramList.add(entry.getKey() + ":" + entry.getValue());
        }
        body.addFormDataPart("apiType", apiType);
        body.addFormDataPart("osType", OSTYPE);

        // A null file sends only the text fields. Otherwise the file goes in a part named photo,
        // with file name photo.jpg and type image/jpeg, whatever the file's real name is.
        if (file != null) {
            body.addFormDataPart("photo", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), file));
        }

        Request.Builder requestBuilder = new Request.Builder();
        // FORM makes the body multipart/form-data; without setType the builder would default to
        // multipart/mixed.
        requestBuilder.url(mBaseUrl).post(body.setType(MultipartBody.FORM).build());

        getClient().newCall(requestBuilder.build()).enqueue(listener);

        L.d(TAG, apiType + " => " + paramList.toString());
    }

    /**
     *	 최신버전 확인
     */
    public static void appVersionCheck(MyResponse listener) {

        Map<String,String> map = new HashMap<>();

        // The version value is a literal in the code, not read from the installed package.
        map.put("version", "1.7.0");

        makeCall("app_version_check", map, listener);
    }

    /**
     *	 게시판관리-공지사항 리스트
     */
    public static void boardNotice(MyResponse listener) {

        Map<String,String> map = new HashMap<>();

        // Always asks for pageNo 0; there is no parameter for requesting a later page.
        map.put("pageNo","0");

        makeCall("board_notice", map, listener);
    }

    /**
     *	 배너 체크
     */
    public static void checkBanner(MyResponse listener) {

        Map<String,String> map = new HashMap<>();

        // The map is empty, so the body holds only apiType and osType.
        makeCall("check_banner", map, listener);
    }

    /**
     *	 날씨/기분/스탬프/한마디 목록 조회
     */
    public static void getStampComment(String lang, MyResponse listener) {

        Map<String,String> map = new HashMap<>();

        map.put("lang",lang);

        makeCall("check_comment_v2", map, listener);
    }

    /**
     *	 비속어 목록 체크
     */
    public static void getBadWordList(MyResponse listener) {

        Map<String,String> map = new HashMap<>();

        // Empty map, as in checkBanner: only apiType and osType are sent.
        makeCall("bad_word_list", map, listener);
    }

    /**
     *	 날씨,기분,스탬프,한마디 저장
     */
    public static void submitStampComment(String deviceId, String lang, int weather, int mood, String stamp, String comment, String user_email, String provider_id, MyResponse listener) {

        Map<String,String> map = new HashMap<>();

        map.put("deviceId",deviceId);
        map.put("lang",lang);
        // weather and mood are int codes sent as decimal text, e.g. 3 is sent as "3".
        map.put("weather",""+weather);
        map.put("mood",""+mood);
        map.put("stamp",stamp);
        map.put("comment",comment);
        map.put("user_email",user_email);
        map.put("provider_id",provider_id);

        makeCall("comment_register_v4", map, listener);
    }

    /**
     *	 FCM push 기기 정보/push key 등록
     */
    public static void pushRegister(String pushKey, String device, MyResponse listener) {
        // Any exception thrown while building or enqueueing the request is caught and passed only
        // to L.d, which discards it. In that case the listener gets no callback at all.
        try
        {
            Map<String, String> map = new HashMap<>();

            map.put("device", device);
            map.put("pushKey", pushKey);

            makeCall("push_register", map, listener);
        }
        catch(Exception e)
        {
            L.d("API", e.getMessage());
        }
    }

    public static void userRegisterLogin(String user_name, String user_email, String device, String lang, String provider_id, String fb_uid, String fb_id, String pushKey, String photo, MyResponse listener) {
        // Same catch as pushRegister: a failure before enqueue is swallowed and the listener never
        // hears back.
        try
        {
            Map<String,String> map = new HashMap<>();

            map.put("user_name",user_name);
            map.put("user_email",user_email);
            map.put("device",device);
            map.put("lang",lang);
            map.put("provider_id",provider_id);
            map.put("fb_uid",fb_uid);
            map.put("fb_id",fb_id);
            map.put("pushKey",pushKey);
            map.put("photo",photo);

            makeCall("user_register_login", map, listener);
        }
        catch(Exception e)
        {
            L.d("API", e.getMessage());
        }
    }

    public static void suggestRegister(String mem, String type, String contents, MyResponse listener) {
        // Same catch as pushRegister, so an exception before enqueue leaves the listener without a
        // callback.
        try
        {
            Map<String,String> map = new HashMap<>();

            map.put("mem",mem);
            map.put("type",type);
            map.put("contents",contents);

            makeCall("suggest_register", map, listener);
        }
        catch(Exception e)
        {
            L.d("API", e.getMessage());
        }
    }

    /**
     * 공개 일기장 목록 수신.
     */
    public static void getPDiaryList(int pageNo, int limitCount, String lang, int useridx, String provider_id, String useremail, Boolean filterMyList, MyResponse listener) {
        Map<String,String> map = new HashMap<>();

        // Every value passes through ""+ except lang. Ints become decimal text, and a null
        // provider_id or useremail is sent as the text null rather than being left out.
        map.put("pageNo",""+pageNo);
        map.put("limitCount",""+limitCount);
        map.put("lang",lang);
        map.put("useridx",""+useridx);
        map.put("provider_id",""+provider_id);
        map.put("useremail",""+useremail);

        // filterMyList is a Boolean object and the if unboxes it, so a null argument throws
        // NullPointerException before any request is made. Otherwise the words true or false are
        // sent.
        if (filterMyList)
            map.put("filterMyList","true");
        else
            map.put("filterMyList","false");

        makeCall("pdiary_get_list", map, listener);
    }

    /**
     * 새 일기 등록
     */
    public static void writePDiary(String lang,
                                   int useridx,
                                   String username,
                                   String provider_id,
                                   String useremail,
                                   String userphoto,
                                   int diary_mood,
                                   int diary_weather,
                                   String diary_title,
                                   String diary_contents,
                                   String diary_good,
                                   String diary_bad,
                                   String fontname,
                                   int hideme,
                                   MyResponse listener) {
        Map<String,String> map = new HashMap<>();

        // Every field goes through ""+, so null strings arrive as the text null and ints as
        // decimal text. hideme is sent as an int, e.g. "1", not as true or false.
        map.put("lang",""+lang);
        map.put("useridx",""+useridx);
        map.put("username",""+username);
        map.put("provider_id",""+provider_id);
        map.put("useremail",""+useremail);
        map.put("userphoto",""+userphoto);
        map.put("diary_mood", ""+diary_mood);
        map.put("diary_weather", ""+diary_weather);
        map.put("diary_title",""+diary_title);
        map.put("diary_contents",""+diary_contents);
        map.put("diary_good",""+diary_good);
        map.put("diary_bad",""+diary_bad);
        map.put("fontname",""+fontname);
        map.put("hideme",""+hideme);

        makeCall("pdiary_write", map, listener);
    }

    /**
     * 일기 수정
     */
    public static void updatePDiary(String lang,
                                    int idx,
                                    int useridx,
                                    String username,
                                    String provider_id,
                                    String useremail,
                                    String userphoto,
                                    int diary_mood,
                                    int diary_weather,
                                    String diary_title,
                                    String diary_contents,
                                    String diary_good,
                                    String diary_bad,
                                    String fontname,
                                    int hideme,
                                    MyResponse listener) {
        Map<String,String> map = new HashMap<>();

        map.put("lang",""+lang);
        // Apart from this extra idx field and the apiType pdiary_update, the request is identical
        // to writePDiary's.
        map.put("idx",""+idx);
        map.put("useridx",""+useridx);
        map.put("username",""+username);
        map.put("provider_id",""+provider_id);
        map.put("useremail",""+useremail);
        map.put("userphoto",""+userphoto);
        map.put("diary_mood", ""+diary_mood);
        map.put("diary_weather", ""+diary_weather);
        map.put("diary_title",""+diary_title);
        map.put("diary_contents",""+diary_contents);
        map.put("diary_good",""+diary_good);
        map.put("diary_bad",""+diary_bad);
        map.put("fontname",""+fontname);
        map.put("hideme",""+hideme);

        makeCall("pdiary_update", map, listener);
    }

    /**
     * 공개일기 스탬프 등록 혹은 취소
     *
     */
    public static void setStamp(String lang,
                                int useridx,
                                String username,
                                String provider_id,
                                String useremail,
                                String userphoto,
                                int p_idx,
                                int stamp_type,
                                int isSetStamp,
                                MyResponse listener) {

        Map<String,String> map = new HashMap<>();

        map.put("lang",""+lang);
        map.put("useridx",""+useridx);
        map.put("username",""+username);
        map.put("provider_id",""+provider_id);
        map.put("useremail",""+useremail);
        map.put("userphoto",""+userphoto);
        map.put("p_idx",""+p_idx);
        map.put("stamp_type",""+stamp_type);
        // isSetStamp is sent under the key is_set. Per the method's doc, it chooses between
        // setting and cancelling the stamp on diary p_idx.
        map.put("is_set",""+isSetStamp);

        makeCall("pdiary_set_stamp_v2", map, listener);
    }

    /**
     * 공개일기 상세 페이지 (댓글)
     *
     */
    public static void getPDiaryCommentList(int p_idx,
                                            String lang,
                                            int useridx,
                                            String provider_id,
                                            String useremail,
                                            MyResponse listener) {
        Map<String,String> map = new HashMap<>();

        map.put("p_idx",""+p_idx);
        map.put("lang",lang);
        map.put("useridx",""+useridx);
        map.put("provider_id",""+provider_id);
        map.put("useremail",""+useremail);

        makeCall("pdiary_view_comment_v2", map, listener);
    }

    /**
     * 공개일기 상세 페이지 (댓글) 등록
     *
     */
    public static void writePDiaryComment(String lang,
                                          int useridx,
                                          String username,
                                          String provider_id,
                                          String useremail,
                                          String userphoto,
                                          int p_idx,
                                          String comment,
                                          MyResponse listener) {
        Map<String,String> map = new HashMap<>();

        map.put("lang",""+lang);
        map.put("useridx",""+useridx);
        map.put("username",""+username);
        map.put("provider_id",""+provider_id);
        map.put("useremail",""+useremail);
        map.put("userphoto",""+userphoto);
        map.put("p_idx",""+p_idx);
        map.put("comment",""+comment);

        makeCall("pdiary_write_comment_v2", map, listener);
    }

    /**
     * 일기 삭제
     */
    public static void pdiary_delete(String lang,
                                     int useridx,
                                     String username,
                                     String provider_id,
                                     String useremail,
                                     String userphoto,
                                     int idx,
                                     MyResponse listener) {
        Map<String,String> map = new HashMap<>();

        map.put("lang",""+lang);
        map.put("useridx",""+useridx);
        map.put("username",""+username);
        map.put("provider_id",""+provider_id);
        map.put("useremail",""+useremail);
        map.put("userphoto",""+userphoto);
        map.put("idx",""+idx);

        makeCall("pdiary_delete_one", map, listener);
    }

    /**
     * 댓글 삭제
     */
    public static void pdiary_delete_comment(String lang,
                                     int useridx,
                                     String username,
                                     String provider_id,
                                     String useremail,
                                     String userphoto,
                                     int idx,
                                     MyResponse listener) {
        // Sends exactly the same fields as pdiary_delete; only the apiType differs.
        Map<String,String> map = new HashMap<>();

        map.put("lang",""+lang);
        map.put("useridx",""+useridx);
        map.put("username",""+username);
        map.put("provider_id",""+provider_id);
        map.put("useremail",""+useremail);
        map.put("userphoto",""+userphoto);
        map.put("idx",""+idx);

        makeCall("pdiary_delete_comment", map, listener);
    }

    /**
     * 프로필 수정 (사진이 있으면 함께 업로드)
     */
    public static void submitMyProfile(String lang,
                                       int useridx,
                                       String username,
                                       String provider_id,
                                       String useremail,
                                       File photo,
                                       MyResponse responseListener){

        Map<String,String> map = new HashMap<>();

        // The keys here are user_name and user_email, unlike username and useremail in the diary
        // calls. lang and useremail are put without ""+, so a null for either is not turned into
        // the text null.
        map.put("lang",lang);
        map.put("useridx",""+useridx);
        map.put("user_name",""+username);
        map.put("provider_id",""+provider_id);
        map.put("user_email",useremail);

        // Uses the multipart helper, so a non-null photo is attached as a file part. With a null
        // photo, only the five text fields are sent.
        makeCallUpload("user_update_profile", photo, map, responseListener);
    }
}
