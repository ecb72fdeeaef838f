/*
 * Plain holder for one reply: a status, a message and a list of entries. Each entry pairs a game
 * code with a current count and a needed count, stored by the setters as given.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of miniGame/getNewhandActivityInfo: mini-game progress of the user.
 */
public class NewHandActivityBean {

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

        private String miniGameCode;
        /**
         * currentPlayTimes and totalNeedTimes are independent ints here, and nothing stops the
         * current count from exceeding the needed one. Any progress ratio or done check belongs to
         * the reader; for example, 3 played of 5 needed gives 3/5.
         */
        private int currentPlayTimes;
        private int totalNeedTimes;

        public String getMiniGameCode() {
            return miniGameCode;
        }

        public void setMiniGameCode(String miniGameCode) {
            this.miniGameCode = miniGameCode;
        }

        public int getCurrentPlayTimes() {
            return currentPlayTimes;
        }

        public void setCurrentPlayTimes(int currentPlayTimes) {
            this.currentPlayTimes = currentPlayTimes;
        }

        public int getTotalNeedTimes() {
            return totalNeedTimes;
        }

        public void setTotalNeedTimes(int totalNeedTimes) {
            this.totalNeedTimes = totalNeedTimes;
        }
    }
}
