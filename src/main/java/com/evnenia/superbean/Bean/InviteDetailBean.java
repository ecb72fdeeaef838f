/*
 * Plain holder for one reply: a status, a message and a list of invited users. Each user has a
 * picture, a phone string, a creation time and a bean total. The getters and setters store and
 * return these values unchanged.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of invitation/inviteesStatistics: the users invited by the user.
 */
public class InviteDetailBean {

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

        private String userPhoto;
        /**
         * A String, so this class neither checks nor masks any phone format.
         */
        private String userTel;
        private String createTime;
        /**
         * The bean total for this one invitee, an int with no range check; a sum over all invitees
         * would have to be computed by the reader.
         */
        private int inviteTotalBean;

        public String getUserPhoto() {
            return userPhoto;
        }

        public void setUserPhoto(String userPhoto) {
            this.userPhoto = userPhoto;
        }

        public String getUserTel() {
            return userTel;
        }

        public void setUserTel(String userTel) {
            this.userTel = userTel;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getInviteTotalBean() {
            return inviteTotalBean;
        }

        public void setInviteTotalBean(int inviteTotalBean) {
            this.inviteTotalBean = inviteTotalBean;
        }
    }
}
