/*
 * Data holder for a JSON reply. It has a top-level msg and status and a list of DataBean rows, one
 * per exchanged goods item. Each row carries photo, name, time, count, status and courier number.
 * Every field has a getter and setter pair, so a mapper or a caller can fill it.
 */
package com.evnenia.superbean.mall.bean;

import java.util.List;

/**
 * Reply of changeDetail/exchangeDetailRecord: the goods exchanged by the user.
 */
public class ConversionDetailBean {

    private String msg;
    /**
     * Kept as an int, so a missing status keeps Java's default 0.
     */
    private int status;
    /**
     * Stays null when the reply has no data list; callers must check before iterating.
     */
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

    /**
     * A static nested class, so rows can be created without an outer ConversionDetailBean.
     */
    public static class DataBean {

        private String goodsPhoto;
        private String goodsName;
        private String exchangeTime;
        /**
         * An int like goodsStatus below, so a field left unset reads as 0 and not as null.
         */
        private int exchangeNumber;
        private int goodsStatus;
        /**
         * Kept as a String, so a missing value stays null.
         */
        private String courierNumber;

        public String getGoodsPhoto() {
            return goodsPhoto;
        }

        public void setGoodsPhoto(String goodsPhoto) {
            this.goodsPhoto = goodsPhoto;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getExchangeTime() {
            return exchangeTime;
        }

        public void setExchangeTime(String exchangeTime) {
            this.exchangeTime = exchangeTime;
        }

        public int getExchangeNumber() {
            return exchangeNumber;
        }

        public void setExchangeNumber(int exchangeNumber) {
            this.exchangeNumber = exchangeNumber;
        }

        public int getGoodsStatus() {
            return goodsStatus;
        }

        public void setGoodsStatus(int goodsStatus) {
            this.goodsStatus = goodsStatus;
        }

        public String getCourierNumber() {
            return courierNumber;
        }

        public void setCourierNumber(String courierNumber) {
            this.courierNumber = courierNumber;
        }
    }
}
