/*
 * Passes the raw body of a zero-status reply to success(String); every error, including calls to
 * errorResponsDataTwo, reaches failure(code, msg).
 */
package com.evnenia.superbean.http;

public abstract class ResponsStringData extends HttpResponsData {

    public abstract void success(String data);

    public abstract void failure(int code, String msg);

    @Override
    void correctResponsData(String response) {
        success(response);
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
}
