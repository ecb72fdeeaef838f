/*
 * Plain holders for one reply carrying a page of goods: an int status, a msg text and a list of
 * goods entries. They have no logic or checks. Each field is only read and written through its
 * getter and setter.
 */
package com.evnenia.superbean.mall.bean;

import java.util.List;

/**
 * Reply of goodsRelated/allGoodByType and goodsRelated/allGoodByLabel: a page of goods.
 */
public class GoodsListBean {

    private String msg;
    private int status;
    /**
     * Starts null and stays so until setData is called, so a caller must check it before
     * iterating.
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
     * One goods entry with id, name, bean price, money price, count, photo and two extra texts.
     * The class only stores them and does no validation.
     */
    public static class DataBean {

        private int goodsId;
        private String goodsName;
        private int beanNumber;
        /**
         * Kept as text rather than a number, so any sum or comparison needs the caller to parse it
         * and cope with bad or empty text.
         */
        private String moneyRMB;
        /**
         * Also text. A caller needing a count must parse it.
         */
        private String goodsNumber;
        private String goodsPhoto;
        private String extendGeneral;
        private String goodsQuality;

        public int getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public int getBeanNumber() {
            return beanNumber;
        }

        public void setBeanNumber(int beanNumber) {
            this.beanNumber = beanNumber;
        }

        public String getMoneyRMB() {
            return moneyRMB;
        }

        public void setMoneyRMB(String moneyRMB) {
            this.moneyRMB = moneyRMB;
        }

        public String getGoodsNumber() {
            return goodsNumber;
        }

        public void setGoodsNumber(String goodsNumber) {
            this.goodsNumber = goodsNumber;
        }

        public String getGoodsPhoto() {
            return goodsPhoto;
        }

        public void setGoodsPhoto(String goodsPhoto) {
            this.goodsPhoto = goodsPhoto;
        }

        public String getExtendGeneral() {
            return extendGeneral;
        }

        public void setExtendGeneral(String extendGeneral) {
            this.extendGeneral = extendGeneral;
        }

        public String getGoodsQuality() {
            return goodsQuality;
        }

        public void setGoodsQuality(String goodsQuality) {
            this.goodsQuality = goodsQuality;
        }
    }
}
