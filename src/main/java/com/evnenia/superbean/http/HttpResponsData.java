/*
 * Decides success by the server's JSON envelope rather than by HTTP alone. onSuccess reads the
 * body, parses it as a JSON object and checks its status field: 0 hands the raw text to
 * correctResponsData, and anything else hands status and msg to errorResponsData. An unreadable
 * body or a transport failure reports -1, and unparseable JSON or a missing status reports -2,
 * each with a localized message.
 */
package com.evnenia.superbean.http;

import android.util.Log;

import com.evnenia.superbean.R;
import com.evnenia.superbean.application.MainApplication;
import com.evnenia.superbean.utils.LogUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpResponsData extends HttpResponsCallback<ResponseBody> {

    abstract void correctResponsData(String response);

    abstract void errorResponsData(int code, String msg);

    public void errorResponsDataTwo(int code, String msg) {
    }

    @Override
    void onSuccess(ResponseBody responseBody) {
        String jsonString = null;
        try {
            // string() consumes the body, so it can be read only once.
            jsonString = responseBody.string();
            LogUtils.e( "| jsonString ->" + jsonString + ";---12");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (jsonString == null) {
            errorResponsData(-1, MainApplication.getInstance().getResources().getString(R.string.network_request_failed));
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null) {
            errorResponsData(-2, MainApplication.getInstance().getResources().getString(R.string.service_error));
            return;
        }

        try {
            int status = jsonObject.getInt("status");
            if (status == 0) {
                correctResponsData(jsonString);
            } else {
                // For example, {"status":5} yields errorResponsData(5, "") since a missing msg
                // reads as empty.
                errorResponsData(jsonObject.optInt("status"), jsonObject.optString("msg"));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            errorResponsData(-2, MainApplication.getInstance().getResources().getString(R.string.service_error));
        }
    }

    public static void i(String tag, String msg){ //信息太长,分段打印
        // With tag "Net" each chunk is 1998 chars, so a 4000-char msg logs as 1998, 1998 and 4.
        int max_str_length = 2001 - tag.length();
        while (msg.length() > max_str_length) {
            Log.e(tag, msg.substring(0, max_str_length));
            msg = msg.substring(max_str_length);
        }
        //剩余部分
        Log.e(tag, msg);
    }

    @Override
    void onFail() {
        errorResponsData(-1, MainApplication.getInstance().getResources().getString(R.string.network_request_failed));
    }
}
