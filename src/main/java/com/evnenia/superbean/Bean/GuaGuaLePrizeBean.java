/*
 * Plain holder for one reply: a status, a message and a list whose entries carry only a picture
 * string, all stored by the setters with no checks.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of goodsWin/getActivityGoods: the prize pool of a scratch card.
 */
public class GuaGuaLePrizeBean {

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
         * The only field of a pool entry, so an entry carries no name, count or odds in this
         * class.
         */
        private String photo;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }
}
