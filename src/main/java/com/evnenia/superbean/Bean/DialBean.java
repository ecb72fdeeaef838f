/*
 * Each list entry pairs an int position with a picture string and a worth string, and the same
 * shape is used for both replies. The setters and getters store and return these values unchanged.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of goodsWin/getActivityGoods2 (wheel slots) and miniGame/startLaohuji (spin result).
 */
public class DialBean {

    private String msg;
    private int status;
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * An int with no bounds check here; the class does not tie it to the size of data.
         */
        private int position;
        private String photo;
        /**
         * Kept as a String, so any arithmetic on it needs parsing first.
         */
        private String worth;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getWorth() {
            return worth;
        }

        public void setWorth(String worth) {
            this.worth = worth;
        }
    }
}
