/*
 * Plain holder for one reply: a status, a message and a list of wins. Each win has a goods name
 * and a creation time, kept exactly as the setters receive them.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of guaguale/winlist: the scratch-card wins of the user.
 */
public class GuaGuaLeWinListBean {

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
         * A long, while some sibling replies keep times as Strings, so readers format this one
         * themselves; the class gives it no unit.
         */
        private long createTime;

        public String getGoodName() {
            return goodName;
        }

        public void setGoodName(String goodName) {
            this.goodName = goodName;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
