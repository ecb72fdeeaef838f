/*
 * Holds one user record as plain mutable state. The outer UserBean carries an int status, a text
 * message and a nested DataBean, and the nested DataBean carries the user's profile, counters,
 * flags and timestamps. Nothing here validates or computes anything: every getter returns the
 * field as last set, and any field never set keeps its Java default (null for String and for the
 * DataBean reference, 0 for int and long). The only logic beyond field access is toString, which
 * prints the three outer fields, and no order of calls is required.
 */
package com.evnenia.superbean.Bean;

/**
 * Each getter and setter pair maps one to one onto a field. Instances are mutable and have no
 * synchronization, so sharing one across threads needs coordination from outside.
 */
public class UserBean {

    private String msg;
    /**
     * Stays null until setData is called, and toString then prints data=null.
     */
    private DataBean data;
    /**
     * This is a primitive int, so a status that was never set reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    private int status;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "UserBean{" +
                "msg='" + msg + '\'' +
                ", data=" + data +
                ", status=" + status +
                '}';
    }

    /**
     * This class is static nested, so it can be created without a UserBean instance. It shares the
     * simple name DataBean with the nested class in UserInfoBean but is a separate type, so a
     * value of one cannot be assigned to the other.
     */
    public static class DataBean {

        private String cardNo;
        /**
         * createTime, lastSignTime, loginTime, vipStartTime and vipEndTime are long, so they can
         * hold values beyond the int range. Any that were never set read as 0.
         */
        private long createTime;
        /**
         * experienceState, isSigned, status, telFlag and vipStatus are Strings rather than
         * booleans or enums. Any text or null is accepted, so callers must compare them as text.
         */
        private String experienceState;
        private int forecastIntegral;
        /**
         * There is no getId or setId for this field. It is read and written only through getUserId
         * and setUserId.
         */
        private int id;
        private int integralSum;
        private String isSigned;
        private long lastSignTime;
        private int lastSignTms;
        private int levelId;
        /**
         * The limit, remain and see counters for hot, kill and luck are nine independent ints. No
         * setter keeps them consistent with each other, so a remain count can be stored above its
         * limit without complaint.
         */
        private int limitHotCnt;
        private int limitKillNumCnt;
        private int limitLuckCnt;
        private long loginTime;
        private int multiple;
        private String nickName;
        private String photoUrl;
        private String qrCodeUrl;
        private String realName;
        private String receiveAddr;
        private String receiveAddrDetail;
        private int remainHotCnt;
        private int remainKillNumCnt;
        private int remainLuckCnt;
        private int seeHotCnt;
        private int seeKillCnt;
        private int seeLuckCnt;
        private String status;
        private String telFlag;
        private String telephone;
        private String token;
        private String userCode;
        private long vipEndTime;
        private long vipStartTime;
        private String vipStatus;

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getExperienceState() {
            return experienceState;
        }

        public void setExperienceState(String experienceState) {
            this.experienceState = experienceState;
        }

        public int getForecastIntegral() {
            return forecastIntegral;
        }

        public void setForecastIntegral(int forecastIntegral) {
            this.forecastIntegral = forecastIntegral;
        }

        public int getIntegralSum() {
            return integralSum;
        }

        public void setIntegralSum(int integralSum) {
            this.integralSum = integralSum;
        }

        /**
         * Returns a String, not a boolean, even though the name reads like a yes/no check. A null
         * here means the field was never set.
         */
        public String getIsSigned() {
            return isSigned;
        }

        public void setIsSigned(String isSigned) {
            this.isSigned = isSigned;
        }

        public long getLastSignTime() {
            return lastSignTime;
        }

        public void setLastSignTime(long lastSignTime) {
            this.lastSignTime = lastSignTime;
        }

        public int getLastSignTms() {
            return lastSignTms;
        }

        public void setLastSignTms(int lastSignTms) {
            this.lastSignTms = lastSignTms;
        }

        public int getLevelId() {
            return levelId;
        }

        public void setLevelId(int levelId) {
            this.levelId = levelId;
        }

        public int getLimitHotCnt() {
            return limitHotCnt;
        }

        public void setLimitHotCnt(int limitHotCnt) {
            this.limitHotCnt = limitHotCnt;
        }

        public int getLimitKillNumCnt() {
            return limitKillNumCnt;
        }

        public void setLimitKillNumCnt(int limitKillNumCnt) {
            this.limitKillNumCnt = limitKillNumCnt;
        }

        public int getLimitLuckCnt() {
            return limitLuckCnt;
        }

        public void setLimitLuckCnt(int limitLuckCnt) {
            this.limitLuckCnt = limitLuckCnt;
        }

        public long getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(long loginTime) {
            this.loginTime = loginTime;
        }

        public int getMultiple() {
            return multiple;
        }

        public void setMultiple(int multiple) {
            this.multiple = multiple;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getQrCodeUrl() {
            return qrCodeUrl;
        }

        public void setQrCodeUrl(String qrCodeUrl) {
            this.qrCodeUrl = qrCodeUrl;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getReceiveAddr() {
            return receiveAddr;
        }

        public void setReceiveAddr(String receiveAddr) {
            this.receiveAddr = receiveAddr;
        }

        public String getReceiveAddrDetail() {
            return receiveAddrDetail;
        }

        public void setReceiveAddrDetail(String receiveAddrDetail) {
            this.receiveAddrDetail = receiveAddrDetail;
        }

        public int getRemainHotCnt() {
            return remainHotCnt;
        }

        public void setRemainHotCnt(int remainHotCnt) {
            this.remainHotCnt = remainHotCnt;
        }

        public int getRemainKillNumCnt() {
            return remainKillNumCnt;
        }

        public void setRemainKillNumCnt(int remainKillNumCnt) {
            this.remainKillNumCnt = remainKillNumCnt;
        }

        public int getRemainLuckCnt() {
            return remainLuckCnt;
        }

        public void setRemainLuckCnt(int remainLuckCnt) {
            this.remainLuckCnt = remainLuckCnt;
        }

        public int getSeeHotCnt() {
            return seeHotCnt;
        }

        public void setSeeHotCnt(int seeHotCnt) {
            this.seeHotCnt = seeHotCnt;
        }

        public int getSeeKillCnt() {
            return seeKillCnt;
        }

        public void setSeeKillCnt(int seeKillCnt) {
            this.seeKillCnt = seeKillCnt;
        }

        public int getSeeLuckCnt() {
            return seeLuckCnt;
        }

        public void setSeeLuckCnt(int seeLuckCnt) {
            this.seeLuckCnt = seeLuckCnt;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTelFlag() {
            return telFlag;
        }

        public void setTelFlag(String telFlag) {
            this.telFlag = telFlag;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        /**
         * Returns the id field. Because the accessor name differs from the field name, bean
         * introspection that derives property names from accessors reports a userId property, not
         * id.
         */
        public int getUserId() {
            return id;
        }

        /**
         * Writes the id field. This is the only path that changes it, so getUserId returns 0 until
         * this is called.
         */
        public void setUserId(int id) {
            this.id = id;
        }

        public long getVipEndTime() {
            return vipEndTime;
        }

        /**
         * No check ties this value to vipStartTime, so an end earlier than the start is stored
         * exactly as given.
         */
        public void setVipEndTime(long vipEndTime) {
            this.vipEndTime = vipEndTime;
        }

        public long getVipStartTime() {
            return vipStartTime;
        }

        public void setVipStartTime(long vipStartTime) {
            this.vipStartTime = vipStartTime;
        }

        public String getVipStatus() {
            return vipStatus;
        }

        public void setVipStatus(String vipStatus) {
            this.vipStatus = vipStatus;
        }


    }
}
