/*
 * Plain holder for one reply whose data is a single object, not a list: an activity picture, a
 * lastTime value and the list of pieces. Each piece carries a goods id, a name, a count and a
 * picture. The setters store values as given, so unset references stay null and unset numbers stay
 * 0.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * Reply of syntheticDebris/getALLDebrisList: the puzzle pieces of the user.
 */
public class DebrisBean {

    private String msg;
    private int status;
    /**
     * A single DataBean rather than a list, so one reply carries one activity's set of pieces.
     */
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

        private String activityPhoto;
        /**
         * A long; this class gives it no unit and does not compare it with any clock.
         */
        private long lastTime;
        private List<DebrisListBean> debrisList;

        public String getActivityPhoto() {
            return activityPhoto;
        }

        public void setActivityPhoto(String activityPhoto) {
            this.activityPhoto = activityPhoto;
        }

        public long getLastTime() {
            return lastTime;
        }

        public void setLastTime(long lastTime) {
            this.lastTime = lastTime;
        }

        public List<DebrisListBean> getDebrisList() {
            return debrisList;
        }

        public void setDebrisList(List<DebrisListBean> debrisList) {
            this.debrisList = debrisList;
        }

        public static class DebrisListBean {

            private int goodsId;
            private String goodsName;
            /**
             * The count for this piece, an int with no range check, so 0 or a negative value is
             * passed through unchanged.
             */
            private int num;
            private String photo;

            public int getGoodsId() {
                return goodsId;
            }

            public void setGoodsId(int goodsId) {
                this.goodsId = goodsId;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }
        }
    }
}
