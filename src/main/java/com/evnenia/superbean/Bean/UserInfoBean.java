/*
 * Holds a second, wider user record in the same shape as UserBean: an int status, a text message
 * and a nested DataBean. Here the DataBean carries profile, address, invite, sign-in, cash and
 * social nickname fields. Every method is a plain getter or setter with no validation, and unset
 * fields keep their Java defaults (null for references, 0 for int and long, 0.0 for double).
 * Unlike UserBean it does not override toString, so printing an instance shows only Object's
 * default class-name-and-hash form.
 */
package com.evnenia.superbean.Bean;

/**
 * Has the same three outer fields as UserBean, declared in a different order. Declaration order
 * has no effect on the getters and setters.
 */
public class UserInfoBean {

    private DataBean data;
    private String msg;
    /**
     * This is a primitive int, so an unset status reads as 0, the same as an explicit 0.
     */
    private int status;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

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

    /**
     * A separate type from UserBean.DataBean despite sharing the simple name. Moving data between
     * the two means copying field by field. The fields both have are cardNo, createTime,
     * experienceState, id, integralSum, nickName, photoUrl, qrCodeUrl, realName, receiveAddr,
     * receiveAddrDetail, status, telFlag, telephone and userCode.
     */
    public static class DataBean {

        private String address;
        /**
         * Held as a String rather than a date type, so no format or range is checked when it is
         * set.
         */
        private String birthday;
        private String cardNo;
        /**
         * A double stores a decimal amount as the nearest binary floating-point value. For
         * example, 0.1 is not held exactly, so sums of such amounts can differ slightly from the
         * decimal result.
         */
        private double cashAmount;
        private int channelId;
        private String createBy;
        /**
         * A long, so it can hold values beyond the int range. It reads 0 when never set.
         */
        private long createTime;
        private String currentWhere;
        private String experienceState;
        /**
         * Here id is reached through getId and setId, unlike UserBean.DataBean, which uses
         * getUserId and setUserId for its own id.
         */
        private int id;
        private int integralSum;
        /**
         * inviteRewardSum and inviteUserSum are independent ints. Neither setter derives one from
         * the other or checks that they agree.
         */
        private int inviteRewardSum;
        private int inviteUserSum;
        private String loginSource;
        /**
         * nickName, qqNickname and wxNickname are three separate fields. Setting one never changes
         * the others, so each must be set on its own.
         */
        private String nickName;
        private String parentUserCode;
        private String personSign;
        private String photoUrl;
        private String qqNickname;
        private String qrCodeUrl;
        private String realName;
        private String receiveAddr;
        private String receiveAddrDetail;
        private String receiverName;
        /**
         * A primitive int, so an unset register type reads as 0.
         */
        private int registerType;
        private String sex;
        private int shareContentId;
        /**
         * Set only through setSignSum and never incremented here. Any counting has to happen
         * before the value is passed in.
         */
        private int signSum;
        /**
         * status and telFlag are Strings, not booleans or enums, so any text or null is accepted
         * as is.
         */
        private String status;
        private String telFlag;
        private String telephone;
        private String userCode;
        private String wxNickname;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public double getCashAmount() {
            return cashAmount;
        }

        public void setCashAmount(double cashAmount) {
            this.cashAmount = cashAmount;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public String getCreateBy() {
            return createBy;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getCurrentWhere() {
            return currentWhere;
        }

        public void setCurrentWhere(String currentWhere) {
            this.currentWhere = currentWhere;
        }

        public String getExperienceState() {
            return experienceState;
        }

        public void setExperienceState(String experienceState) {
            this.experienceState = experienceState;
        }

        /**
         * Returns the id field as last set, or 0 if setId was never called.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIntegralSum() {
            return integralSum;
        }

        public void setIntegralSum(int integralSum) {
            this.integralSum = integralSum;
        }

        public int getInviteRewardSum() {
            return inviteRewardSum;
        }

        public void setInviteRewardSum(int inviteRewardSum) {
            this.inviteRewardSum = inviteRewardSum;
        }

        public int getInviteUserSum() {
            return inviteUserSum;
        }

        public void setInviteUserSum(int inviteUserSum) {
            this.inviteUserSum = inviteUserSum;
        }

        public String getLoginSource() {
            return loginSource;
        }

        public void setLoginSource(String loginSource) {
            this.loginSource = loginSource;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getParentUserCode() {
            return parentUserCode;
        }

        public void setParentUserCode(String parentUserCode) {
            this.parentUserCode = parentUserCode;
        }

        public String getPersonSign() {
            return personSign;
        }

        public void setPersonSign(String personSign) {
            this.personSign = personSign;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }

        public String getQqNickname() {
            return qqNickname;
        }

        public void setQqNickname(String qqNickname) {
            this.qqNickname = qqNickname;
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

        public String getReceiverName() {
            return receiverName;
        }

        public void setReceiverName(String receiverName) {
            this.receiverName = receiverName;
        }

        public int getRegisterType() {
            return registerType;
        }

        public void setRegisterType(int registerType) {
            this.registerType = registerType;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getShareContentId() {
            return shareContentId;
        }

        public void setShareContentId(int shareContentId) {
            this.shareContentId = shareContentId;
        }

        public int getSignSum() {
            return signSum;
        }

        public void setSignSum(int signSum) {
            this.signSum = signSum;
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

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public String getWxNickname() {
            return wxNickname;
        }

        public void setWxNickname(String wxNickname) {
            this.wxNickname = wxNickname;
        }
    }
}
