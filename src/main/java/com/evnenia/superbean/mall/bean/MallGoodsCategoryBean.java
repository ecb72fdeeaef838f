/*
 * Plain holders for the goods category list in a reply: status, msg and one entry per category
 * with name, int value and photo. They do no parsing or checks.
 */
package com.evnenia.superbean.mall.bean;

import java.util.List;

/**
 * Reply of goodsRelated/allGoodsType: the goods categories.
 */
public class MallGoodsCategoryBean {

    private String msg;
    private int status;
    /**
     * Null until setData is called, so it must be checked before looping.
     */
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

        private String typeName;
        /**
         * The int that identifies a category. The class does not check it for range or uniqueness.
         */
        private int typeValue;
        private String typePhoto;

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getTypeValue() {
            return typeValue;
        }

        public void setTypeValue(int typeValue) {
            this.typeValue = typeValue;
        }

        public String getTypePhoto() {
            return typePhoto;
        }

        public void setTypePhoto(String typePhoto) {
            this.typePhoto = typePhoto;
        }
    }
}
