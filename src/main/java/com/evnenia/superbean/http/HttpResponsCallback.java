/*
 * Reduces Retrofit's two callbacks to onSuccess and onFail, which subclasses must implement in
 * this package since both are package-private.
 */
package com.evnenia.superbean.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpResponsCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response == null) {
            onFail();
        } else {
            // Only exactly 200 counts; other 2xx codes such as 204 go to onFail.
            if (response.code() == 200) {
                onSuccess(response.body());
            } else {
                onFail();
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFail();
    }

    abstract void onSuccess(T t);

    abstract void onFail();
}
