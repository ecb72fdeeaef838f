/*
 * Plain holder for one reply whose data is a single object. It holds a consecutive count, a sign
 * time, a cash total and a list of per-day rows, each row being a day number and a currency
 * string. The setters store values as given.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of sign/signList: the 7-day sign-in table and the state of the user.
 */
public class SignInBean {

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
         * An int count with no upper bound here; the class does not compare it with the size of
         * signList.
         */
        private int consecutiveNumber;
        private long signTime;
        /**
         * A float, so a total such as 0.1 is held only approximately; format it for display rather
         * than compare it exactly.
         */
        private float totalCash;
        private List<SignListBean> signList;

        public int getConsecutiveNumber() {
            return consecutiveNumber;
        }

        public void setConsecutiveNumber(int consecutiveNumber) {
            this.consecutiveNumber = consecutiveNumber;
        }

        public long getSignTime() {
            return signTime;
        }

        public void setSignTime(long signTime) {
            this.signTime = signTime;
        }

        public float getTotalCash() {
            return totalCash;
        }

        public void setTotalCash(float totalCash) {
            this.totalCash = totalCash;
        }

        public List<SignListBean> getSignList() {
            return signList;
        }

        public void setSignList(List<SignListBean> signList) {
            this.signList = signList;
        }

        public static class SignListBean {

            private int dayNum;
            /**
             * A String for each day, so the reward for a dayNum is text and needs parsing for any
             * arithmetic.
             */
            private String virtualCurrency;

            public int getDayNum() {
                return dayNum;
            }

            public void setDayNum(int dayNum) {
                this.dayNum = dayNum;
            }

            public String getVirtualCurrency() {
                return virtualCurrency;
            }

            public void setVirtualCurrency(String virtualCurrency) {
                this.virtualCurrency = virtualCurrency;
            }
        }
    }
}
