/*
 * Plain holder for one reply: a status, a message and a list of entries, each pairing an activity
 * id with a bean number. The setters store these values as given.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of guaguale/list: the scratch-card activities.
 */
public class GuaGuaListBean {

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

        /**
         * An int id with no uniqueness check, so duplicate ids in the list are kept as they are.
         */
        private int activityId;
        private int beanNumber;

        public int getActivityId() {
            return activityId;
        }

        public void setActivityId(int activityId) {
            this.activityId = activityId;
        }

        public int getBeanNumber() {
            return beanNumber;
        }

        public void setBeanNumber(int beanNumber) {
            this.beanNumber = beanNumber;
        }
    }
}
