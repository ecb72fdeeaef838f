/*
 * Plain holders for a banner reply: status, msg and a list of image and link pairs, with getters
 * and setters only.
 */
package com.evnenia.superbean.mall.bean;

import java.util.List;

/**
 * Reply of dvn/getBannerList: the banners of one display location.
 */
public class MallMainBannerBean {

    private String msg;
    private int status;
    /**
     * Null until setData is called.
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

    public static class DataBean {

        private String imgUrl;
        /**
         * Stored as given. Nothing here checks that it is set or well formed.
         */
        private String linkUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }
}
