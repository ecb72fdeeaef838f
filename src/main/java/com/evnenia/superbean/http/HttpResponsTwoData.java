/*
 * Handles the body the same way as HttpResponsData up to JSON parsing, but with no status check:
 * any body that parses as a JSON object goes to correctResponsData as raw text. An unreadable body
 * or a transport failure gives -1. Text that isn't a JSON object, an array included, gives -2, and
 * so does any exception thrown by correctResponsData itself.
 */
package com.evnenia.superbean.http;

import android.util.Log;

import com.evnenia.superbean.R;
import com.evnenia.superbean.application.MainApplication;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpResponsTwoData extends HttpResponsCallback<ResponseBody> {

    abstract void correctResponsData(String response);

    abstract void errorResponsData(int code, String msg);

    public void errorResponsDataTwo(int code, String msg) {
    }

    @Override
    void onSuccess(ResponseBody responseBody) {
        String jsonString = null;
        try {
            jsonString = responseBody.string();
            Log.e("HttpResponsData", "| jsonString ->" + jsonString + ";---12");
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
            // The broad catch means a failure inside the subclass's success handling is reported
            // as a -2 service error.
            correctResponsData(jsonString);
        } catch (Exception e1) {
            e1.printStackTrace();
            errorResponsData(-2, MainApplication.getInstance().getResources().getString(R.string.service_error));
        }
    }

    @Override
    void onFail() {
        errorResponsData(-1, MainApplication.getInstance().getResources().getString(R.string.network_request_failed));
    }
}
