/*
 * Declares generic Retrofit calls that take a full address through @Url, which replaces any base
 * URL, and return the raw body for the callbacks in this package to parse.
 */
package com.evnenia.superbean.http;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Signed variant: the five values are sent as query parameters, and a request body is sent as
     * well.
     */
    @POST
    Call<ResponseBody> httpRequest(
            @Url String url,
            @Query("data") String data,
            @Query("timestamp") String timestamp,
            @Query("nonceStr") String nonceStr,
            @Query("product") String product,
            @Query("signature") String signature,
            @Body RequestBody name
    );

    @POST
    Call<ResponseBody> httpRequest(
            @Url String url,
            @Query("data") String data,
            @Query("timestamp") String timestamp,
            @Query("nonceStr") String nonceStr,
            @Query("product") String product,
            @Query("signature") String signature
    );

    @POST
    Call<ResponseBody> httpRequest(
            @Url String url,
            @Body RequestBody name
    );

    /**
     * Plain GET with no parameters beyond the address.
     */
    @GET
    Call<ResponseBody> httpRequest(@Url String url);
}
