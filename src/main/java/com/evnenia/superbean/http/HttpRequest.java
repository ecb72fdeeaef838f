/*
 * Keeps one lazily built Retrofit ApiService that all instances share. Each httpRequest overload
 * passes its url through resolve, sends a JSON body, a multipart form or no body, and enqueues the
 * caller's callback. The callback executor posts to the main looper, so callbacks may update views
 * directly.
 */
package com.evnenia.superbean.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * Sends HttpProxy's requests through ApiService and hands each reply to its callback on the main
 * thread. The system property "superbean.backend" (e.g. http://127.0.0.1:8088), when set, takes the
 * place of the app's remote hosts in every url.
 */
public class HttpRequest {

    /**
     * resolve checks these prefixes in order and uses the first match. The first entry also
     * becomes Retrofit's base url.
     */
    private static final String[] REMOTE_HOSTS = {"https://api.beanapp.example", "https://api.weixin.qq.com",
            "http://downloads.example", "http://web.prizehost.example", "http://web.dial.example",
            "http://web.sample-host.example", "http://static.example", "http://web.prize.example", "http://cdn.example",
            "http://cards.example", "http://web.example", "http://web.images.example", "http://web.mall.example",
            "http://images.example", "http://web.appserver.example", "http://media.example"};
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static ApiService apiService;

    /**
     * Synchronized so that two threads calling this at the same time for the first time still
     * build only one client.
     */
    private static synchronized ApiService getApiService() {
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new UserAgentInterceptor(System.getProperty("http.agent", "SuperBean")))
                    .build();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            apiService = new Retrofit.Builder()
                    .baseUrl(REMOTE_HOSTS[0] + "/")
                    .client(client)
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    public static String resolve(String url) {
        String backend = System.getProperty("superbean.backend");
        if (backend != null && !backend.isEmpty()) {
            for (String host : REMOTE_HOSTS) {
                if (url.startsWith(host)) {
                    return backend + url.substring(host.length());
                }
            }
        }
        return url;
    }

    public void httpRequest(String url, String json, HttpResponsCallback<ResponseBody> callback) {
        getApiService().httpRequest(resolve(url), RequestBody.create(JSON, json)).enqueue(callback);
    }

    public void httpRequest(String url, String json, File file, HttpResponsCallback<ResponseBody> callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", json)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        getApiService().httpRequest(resolve(url), body).enqueue(callback);
    }

    public void httpRequest(String url, HttpResponsCallback<ResponseBody> callback) {
        getApiService().httpRequest(resolve(url)).enqueue(callback);
    }
}
