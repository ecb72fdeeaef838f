/*
 * Plain holder for one reply: a status, a message and a list of reward records, stored by the
 * setters exactly as given. Nothing here sorts the list, so its order is whatever the list already
 * had when it was set.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of youmiData/getYoumiIntegralDetails: offer-wall reward records, newest first.
 */
public class BeanAwardRecordBean {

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

        private String adName;
        /**
         * integral and totalIntegral are two separate ints; this class enforces no relation
         * between them, such as one never exceeding the other.
         */
        private int integral;
        private int totalIntegral;
        /**
         * Kept as a String, so any parsing or formatting of the time is left to whoever reads this
         * field.
         */
        private String createTime;

        public String getAdName() {
            return adName;
        }

        public void setAdName(String adName) {
            this.adName = adName;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public int getTotalIntegral() {
            return totalIntegral;
        }

        public void setTotalIntegral(int totalIntegral) {
            this.totalIntegral = totalIntegral;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
