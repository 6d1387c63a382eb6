/*
 * Adapts OkHttp's background callbacks into one main-thread callback, onResponse(result, json),
 * which subclasses implement. A network failure delivers code 0 with an empty JSONObject. A reply
 * has its body parsed as JSON and its result field used as the code; if the body is empty, a JSON
 * object is built from the HTTP status. Both paths post to a Handler on the main looper, which
 * then sends a Message whose what and obj become the two arguments.
 */
package com.raldebex.homework.shared;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class MyResponse implements Callback {
    private static final String TAG = MyResponse.class.getSimpleName();
    /**
     * Bound to the main looper, so handleMessage, and with it the subclass's onResponse, always
     * runs on the UI thread, whichever thread OkHttp used.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onResponse(msg.what, (JSONObject)msg.obj);
        }
    };

    public abstract void onResponse(int result, JSONObject jResponse);

    @Override
    public void onFailure(final Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                // A failed call is reported as result 0 with an empty JSON object, the same pair a
                // reply without a result field produces.
                JSONObject obj = new JSONObject();
                handler.sendMessage(handler.obtainMessage(0, obj));

                L.d(TAG, call.request().url().toString() + "\n => onFailure() : "
                        + e.getMessage());

                e.printStackTrace();
            }
        });
    }

    private String resStr = "{}";
    @Override
    public void onResponse(Call call, Response response) throws IOException {

        String responseUrl = response.request().url().toString();
        L.d(TAG, "onResponse : " + responseUrl);

        // Reset to null so that a failed body read falls through to the fallback below.
        resStr = null;
        try {
            resStr = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty or unreadable body becomes JSON built from the HTTP status. E.g. a 404 with
        // message Not Found gives {"result":404,"info":"Not Found"}, and the subclass receives
        // 404.
        if (TextUtils.isEmpty(resStr))
            resStr = "{ \"result\":" + response.code() + ", \"info\" : \"" + response.message() + "\"}";

        L.d(TAG, responseUrl + "\n => " + resStr);

        handler.post(new Runnable() {
            @Override
            public void run() {

                JSONObject obj = new JSONObject();
                // If resStr is not valid JSON, the exception is printed and obj stays empty, so
                // the code below becomes 0.
                try {
                    if (resStr != null)
                        obj = new JSONObject(resStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // optInt returns 0 when result is missing or cannot be read as a number.
                int resultCode = obj.optInt("result");

                handler.sendMessage(handler.obtainMessage(resultCode, obj));
            }
        });
    }

}
