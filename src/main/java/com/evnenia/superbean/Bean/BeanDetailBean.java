/*
 * Plain holder for one reply: a status, a message and a list of bean ledger entries, stored by the
 * setters exactly as given; data stays null until it is set.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of user/userBeanDetail: the bean ledger.
 */
public class BeanDetailBean {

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
         * An int here, while the cash ledger entry uses a double, so a bean amount has no
         * fractional part.
         */
        private int integralNum;
        /**
         * A String, not the long timestamp of the cash ledger entry, so the two lists need
         * different time handling.
         */
        private String createTime;

        public String getIntegralType() {
            return integralType;
        }

        public void setIntegralType(String integralType) {
            this.integralType = integralType;
        }

        public int getIntegralNum() {
            return integralNum;
        }

        public void setIntegralNum(int integralNum) {
            this.integralNum = integralNum;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
