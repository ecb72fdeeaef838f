/*
 * Plain holder for one reply: a status code, a message and a list of cash ledger entries. The
 * getters and setters store and return values as given, with no checks. Until they are set, data
 * and msg are null and status is 0.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of user/userCashDetail: the balance (cash) ledger.
 */
public class AccountDetailBean {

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

        private String integralType;
        /**
         * A double, unlike the int amount of the bean ledger entry, so a fractional cash value
         * fits; this class does no sign or rounding handling.
         */
        private double integralNum;
        private long createTime;

        public String getIntegralType() {
            return integralType;
        }

        public void setIntegralType(String integralType) {
            this.integralType = integralType;
        }

        public double getIntegralNum() {
            return integralNum;
        }

        public void setIntegralNum(double integralNum) {
            this.integralNum = integralNum;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }
}
