/*
 * Holds a status, a message and an untyped data value. Because data is declared as Object, readers
 * must check or cast its runtime type before they use it.
 */
package com.evnenia.superbean.Bean;

/**
 * Reply of beanplay/prizelist.
 */
public class EverydayPrizeBean {

    private String msg;
    private int status;
    private Object data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
