/*
 * Plain holder for one reply: a status, a message and a list of entries, each with a nickname, an
 * amount and a picture. Nothing here limits the list to ten entries or orders it; both depend on
 * the list that was set.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of forgeAccount/getForgeAccountList: the top-ten earners.
 */
public class EarnMoneyTopTenBean {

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

        private String nickName;
        /**
         * The amount is a String, so it is shown as given and must be parsed before any sum or
         * comparison.
         */
        private String amount;
        private String photo;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }
}
