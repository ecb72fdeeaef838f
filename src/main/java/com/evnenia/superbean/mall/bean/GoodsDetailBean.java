/*
 * Data holder for a single-object JSON reply. It has msg and status at the top and one DataBean
 * whose only field is goodsNumber, each reached through its own getter and setter.
 */
package com.evnenia.superbean.mall.bean;

/**
 * Reply of goodsRelated/goodsDetail: one goods item.
 */
public class GoodsDetailBean {

    private String msg;
    private int status;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Held as a String, so any numeric use is up to the caller, and it is null when absent.
         */
        private String goodsNumber;

        public String getGoodsNumber() {
            return goodsNumber;
        }

        public void setGoodsNumber(String goodsNumber) {
            this.goodsNumber = goodsNumber;
        }
    }
}
