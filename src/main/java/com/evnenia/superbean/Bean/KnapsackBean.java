/*
 * Plain holder for one reply: a status, a message and a list of backpack items. Each item has a
 * name, a count, a picture and a remark, all stored as given by the setters.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of backpack/goodsList: the items in the backpack.
 */
public class KnapsackBean {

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

        private String goodName;
        /**
         * An int count with no check, so an entry with a count of 0 is kept rather than dropped.
         */
        private int goodNumber;
        /**
         * A picture string; this class neither checks it nor loads it.
         */
        private String goodPhoto;
        /**
         * Free text that goes with the item; it is null until set, like every reference field
         * here.
         */
        private String goodRemark;

        public String getGoodName() {
            return goodName;
        }

        public void setGoodName(String goodName) {
            this.goodName = goodName;
        }

        public int getGoodNumber() {
            return goodNumber;
        }

        public void setGoodNumber(int goodNumber) {
            this.goodNumber = goodNumber;
        }

        public String getGoodPhoto() {
            return goodPhoto;
        }

        public void setGoodPhoto(String goodPhoto) {
            this.goodPhoto = goodPhoto;
        }

        public String getGoodRemark() {
            return goodRemark;
        }

        public void setGoodRemark(String goodRemark) {
            this.goodRemark = goodRemark;
        }
    }
}
