/*
 * Forwards error reports to failure, exactly as ResponsStringData already does.
 */
package com.evnenia.superbean.http;

public abstract class KsResponsStringData extends ResponsStringData {

    @Override
    void errorResponsData(int code, String msg) {
        failure(code, msg);
    }
}
