/*
 * Maps a zero-status reply onto T with Gson; the whole body, envelope included, is parsed, so T
 * must mirror it.
 */
package com.evnenia.superbean.http;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

public abstract class ResponsJsonObjectData<T> extends HttpResponsData {

    public abstract void success(T data);

    public abstract void failure(int code, String msg);

    @Override
    void correctResponsData(String response) {
        success(new Gson().fromJson(response, getTClass()));
    }

    @Override
    void errorResponsData(int code, String msg) {
        failure(code, msg);
    }

    @Override
    public void errorResponsDataTwo(int code, String msg) {
        super.errorResponsDataTwo(code, msg);
        failure(code, msg);
    }

    @SuppressWarnings("unchecked")
    public Class<T> getTClass() {
        Class<T> tClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return tClass;
    }
}
