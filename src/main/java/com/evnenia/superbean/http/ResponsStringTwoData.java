/*
 * Passes the raw text of any reply that parses as a JSON object to success(String), whatever its
 * status; every error, including errorResponsDataTwo calls, reaches failure(code, msg).
 */
package com.evnenia.superbean.http;

public abstract class ResponsStringTwoData extends HttpResponsTwoData {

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
