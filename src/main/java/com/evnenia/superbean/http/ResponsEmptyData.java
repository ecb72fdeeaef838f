/*
 * Serves calls whose payload is ignored: a zero status calls success() with no arguments, and
 * every error, including errorResponsDataTwo, calls failure with code and message.
 */
package com.evnenia.superbean.http;

public abstract class ResponsEmptyData extends HttpResponsData {

    public abstract void success();

    public abstract void failure(int code, String msg);

    @Override
    void correctResponsData(String response) {
        success();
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
