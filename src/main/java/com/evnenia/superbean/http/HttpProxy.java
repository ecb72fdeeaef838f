/*
 * Builds one JSON request body per server call and hands it, with the caller's callback, to a
 * single shared HttpRequest instance. Every method that sends a body follows the same steps:
 * create a JSONObject, add a token and a millisecond timestamp string, add the call's own fields,
 * serialize it with toString, and pass it with a fixed endpoint to httpRequest. The token is
 * either the literal "noget" or the value saved under the preference key "token". A saved token
 * that is null or empty falls back to "noget". If a JSONException is thrown while the body is
 * being filled, it is only printed: no request goes out and the callback is never reached. Two
 * methods instead forward a URL chosen by the caller, with no body at all.
 */
package com.evnenia.superbean.http;

import android.text.TextUtils;

import com.evnenia.superbean.Bean.AccountDetailBean;
import com.evnenia.superbean.Bean.BeanAwardRecordBean;
import com.evnenia.superbean.Bean.BeanDetailBean;
import com.evnenia.superbean.Bean.DebrisBean;
import com.evnenia.superbean.Bean.DialBean;
import com.evnenia.superbean.Bean.EarnMoneyTopTenBean;
import com.evnenia.superbean.Bean.EverydayPrizeBean;
import com.evnenia.superbean.Bean.GuaGuaLePrizeBean;
import com.evnenia.superbean.Bean.GuaGuaLeWinListBean;
import com.evnenia.superbean.Bean.GuaGuaListBean;
import com.evnenia.superbean.Bean.InviteDetailBean;
import com.evnenia.superbean.Bean.KnapsackBean;
import com.evnenia.superbean.Bean.NewHandActivityBean;
import com.evnenia.superbean.Bean.RankBean;
import com.evnenia.superbean.Bean.ShareDataBean;
import com.evnenia.superbean.Bean.SignInBean;
import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.Bean.UserInfoBean;
import com.evnenia.superbean.mall.bean.ConversionDetailBean;
import com.evnenia.superbean.mall.bean.GoodsDetailBean;
import com.evnenia.superbean.mall.bean.GoodsListBean;
import com.evnenia.superbean.mall.bean.MallGoodsCategoryBean;
import com.evnenia.superbean.mall.bean.MallMainBannerBean;
import com.evnenia.superbean.utils.PreferenceHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state apart from the HttpRequest, so one instance can serve any sequence of
 * calls in any order. Nothing in this class checks that a token is saved before a call that reads
 * one.
 */
public class HttpProxy {

    /**
     * Shared by every method and created together with the proxy. It is never reassigned, so all
     * requests made through one HttpProxy go through this same object.
     */
    private HttpRequest httpRequest = new HttpRequest();


    /**
     * Password login. It sends telephone, password and registerWay "telephone" and always uses the
     * "noget" token, ignoring any saved one. wechatLogin, qqLogin and codeLogin post to the same
     * login endpoint and differ only in the keys they put in the body.
     */
    public void login(String phone, String pass, ResponsJsonObjectData<UserBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("telephone", phone);
            jsonObject.put("password", pass);
            // The timestamp is the current epoch time in milliseconds, put as a decimal string
            // rather than a JSON number. Every body in this class carries it in this same form.
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("token", "noget");
            jsonObject.put("registerWay", "telephone");
            // This line is reached only if every put above succeeded. The body is serialized once,
            // here, so any key added after this call would not be sent.
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/login", jsonObject.toString(), result);
        } catch (JSONException e) {
            // The exception is printed and swallowed, not rethrown. The callback is never invoked,
            // so a caller waiting on it cannot tell a failed body build from a request that is
            // still pending.
            e.printStackTrace();
        }
    }

    /**
     * Login with an access token and openIdWx, marked source "weixin" and sent with a fixed
     * loginSource string; no telephone or password is sent. With org.json, a null argument removes
     * its key from the body instead of writing a JSON null.
     */
    public void wechatLogin(String access_token, String openIdWx, ResponsJsonObjectData<UserBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", access_token);
            jsonObject.put("openIdWx", openIdWx);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("token", "noget");
            jsonObject.put("source", "weixin");
            jsonObject.put("loginSource", "fuduobao");
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/login", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as wechatLogin, but with source "qq" and no open id key, so access_token is the
     * only account credential in this body.
     */
    public void qqLogin(String access_token, ResponsJsonObjectData<UserBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("access_token", access_token);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("token", "noget");
            jsonObject.put("source", "qq");
            jsonObject.put("loginSource", "fuduobao");
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/login", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Phone registration. The password, number, the msgId/msgCode pair and reqIpParam are passed
     * through unchanged; this class does not check that any of them is present or well formed.
     */
    public void register(String pass, String nuumber, String msgId, String msgCode, String reqIpParam,String inviteCode, ResponsJsonObjectData<UserBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", pass);
            jsonObject.put("telephone", nuumber);
            jsonObject.put("msgId", msgId);
            jsonObject.put("msgCode", msgCode);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("token", "noget");
            jsonObject.put("registerWay", "telephone");
            jsonObject.put("reqIpParam", reqIpParam);
            // "userCode" is added only when inviteCode is not the empty string. With org.json, putting
            // a null value adds no entry, so a null inviteCode also leaves the field out.
            if (!"".equals(inviteCode)) {
                jsonObject.put("userCode", inviteCode);
            }
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/register", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the same register endpoint as register. Instead of registerWay it sends source
     * "weixin" along with access_token, openIdWx and the fixed loginSource, and it never sends
     * userCode, so no invite code can go with this form of registration.
     */
    public void wechatLoginRegister(String pass, String nuumber, String msgId, String msgCode,
                                    String reqIpParam, String access_token, String openIdWx, ResponsJsonObjectData<UserBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", pass);
            jsonObject.put("telephone", nuumber);
            jsonObject.put("msgId", msgId);
            jsonObject.put("msgCode", msgCode);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("token", "noget");
            jsonObject.put("source", "weixin");
            jsonObject.put("reqIpParam", reqIpParam);
            jsonObject.put("access_token", access_token);
            jsonObject.put("openIdWx", openIdWx);
            jsonObject.put("loginSource","fuduobao");
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/register", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of wechatLoginRegister with source "qq". Its only difference is that openIdWx is
     * left out; every other key is the same.
     */
    public void qqLoginRegister(String pass, String nuumber, String msgId, String msgCode, String reqIpParam,
                                String access_token, ResponsJsonObjectData<UserBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("password", pass);
            jsonObject.put("telephone", nuumber);
            jsonObject.put("msgId", msgId);
            jsonObject.put("msgCode", msgCode);
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("token", "noget");
            jsonObject.put("source", "qq");
            jsonObject.put("reqIpParam", reqIpParam);
            jsonObject.put("access_token", access_token);
            jsonObject.put("loginSource","fuduobao");
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/register", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 注册获取验证码
    public void getCode(String number, ResponsStringData result) {
        // Always sends the "noget" token, whatever is saved, along with the telephone. The
        // callback is a ResponsStringData rather than a typed bean, so the caller handles whatever
        // comes back.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("telephone", number);
            httpRequest.httpRequest("https://api.beanapp.example/core/user/getSmsForRegist", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 绑定手机号码获取验证码
    public void getBindMobileCode(String number, ResponsStringData result) {
        // Posts to the same sendValidCode endpoint as getCodeLogin with the same keys in the same
        // order, and isExist is fixed to false. It therefore builds the same body as
        // getCodeLogin(number, false, result).
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("telephone", number);
            // isExist is put as a JSON boolean, so it serializes as false, not as the string
            // "false".
            jsonObject.put("isExist",false);
            httpRequest.httpRequest("https://api.beanapp.example/core/validCode/sendValidCode", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 验证码登录获取验证和忘记密码
    public void getCodeLogin(String number, boolean isExist, ResponsStringData result) {
        // The caller chooses isExist, so one method covers both uses in its comment. The flag is
        // sent exactly as given and is not interpreted here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("telephone", number);
            jsonObject.put("isExist", isExist);
            httpRequest.httpRequest("https://api.beanapp.example/core/validCode/sendValidCode", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 验证码登录
    public void codeLogin(String telephone, String msgId, String msgCode, String reqIpParam, ResponsJsonObjectData<UserBean> result) {
        // SMS-code login on the shared login endpoint. It sends msgCode and msgId instead of a
        // password, plus reqIpParam and the same registerWay "telephone" that login uses.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("telephone", telephone);
            jsonObject.put("msgCode", msgCode);
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("msgId", msgId);
            jsonObject.put("reqIpParam", reqIpParam);
            jsonObject.put("registerWay", "telephone");
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/login", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a code from the separate getSmsForForgetPwd endpoint and sends only telephone.
     * getCodeLogin, by contrast, posts to sendValidCode with an isExist flag.
     */
    public void getCodeForgetPass(String telephone, ResponsStringData result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("telephone", telephone);
            httpRequest.httpRequest("https://api.beanapp.example/core/user/getSmsForForgetPwd", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改昵称
     */
    public void modifyNiackName(String nickname, ResponsEmptyData result) {
        // Sends only nickName besides the common fields, to the updateNickName endpoint.
        // amendUserInfo1 and amendUserInfo can also change nickName, but they go through
        // changeUserInfo instead.
        JSONObject jsonObject = new JSONObject();
        try {
            // The saved token is read from PreferenceHelper on every call, not cached, so a token
            // saved after login is picked up by the next request. TextUtils.isEmpty treats null
            // and "" alike, and either one yields "noget".
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("nickName", nickname);
            httpRequest.httpRequest("https://api.beanapp.example/core/user/updateNickName", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the password using the SMS pair and the telephone, always with the "noget" token. The
     * parameter order here is (msgCode, msgId, pass, number), while register takes (pass, nuumber,
     * msgId, msgCode), so arguments must be matched by name, not by position.
     */
    public void forgetPassReset(String msgCode, String msgId, String pass, String number, ResponsEmptyData result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("msgCode", msgCode);
            jsonObject.put("msgId", msgId);
            jsonObject.put("password", pass);
            jsonObject.put("telephone", number);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/findLoginPwdBySms", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the current user with only token and timestamp in the body. When nothing is saved,
     * the body carries "noget" and no other field that identifies the user.
     */
    public void findUserInfo(ResponsJsonObjectData<UserBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/user/queryUserInfoByUserId", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户信息
     */
    public void getUserInfo(ResponsJsonObjectData<UserInfoBean> result) {
        // Builds the same two-field body as findUserInfo but posts to a different endpoint and
        // delivers UserInfoBean instead of UserBean. The two cannot be swapped without changing
        // the caller's callback type.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/getUserInfo", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 修改真实姓名
    public void modifyRealName(String realName, ResponsStringData result) {
        // Sends realName with the saved token. A null realName drops the key, leaving a body with
        // only token and timestamp.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("realName", realName);
            httpRequest.httpRequest("https://api.beanapp.example/core/user/updateRealName", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 修改地址
    public void modifyAddress(String address,String addressEtail,int type,ResponsStringData result){
        // The type argument decides which address keys are sent. Values other than 0, 1 and 2
        // still post the request, but with only token and timestamp.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token",
                    TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            // type 0 sends both keys, 1 sends only receiveAddr, 2 sends only receiveAddrDetail.
            // For example, modifyAddress("A", "B", 2, cb) ignores "A" and sends receiveAddrDetail
            // "B".
            if (type == 0) {
                jsonObject.put("receiveAddr", address);
                jsonObject.put("receiveAddrDetail", addressEtail);
            } else if (type == 1) {
                jsonObject.put("receiveAddr", address);
            } else if (type == 2) {
                jsonObject.put("receiveAddrDetail", addressEtail);
            }
            httpRequest.httpRequest("https://api.beanapp.example/core/user/updateReceiveAddr", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 退出
    public void exitLogin(ResponsStringData result) {
        // Sends the saved token with the same fixed loginSource that the third-party logins use.
        // Nothing here clears the saved token, so calls made afterwards still send whatever token
        // remains stored.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("loginSource","fuduobao");
            httpRequest.httpRequest("https://api.beanapp.example/core/user/logout", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 首页大转盘数据
    public void getDialData(long activityId, ResponsJsonObjectData<DialBean> result) {
        // activityId is a long and is written as a JSON number. The result is delivered as
        // DialBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("activityId", activityId);
            httpRequest.httpRequest("https://api.beanapp.example/core/goodsWin/getActivityGoods2", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
   // 首页大转盘中奖
    public void getDialWinData(long activityId, ResponsJsonObjectData<DialBean> result) {
        // Returns the same DialBean type as getDialData but posts to startLaohuji with the fixed
        // gameCode "start_laohuji", so callers receive both the item list and this result through
        // one bean type.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("activityId", activityId);
            jsonObject.put("gameCode","start_laohuji");
            httpRequest.httpRequest("https://api.beanapp.example/core/miniGame/startLaohuji", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取次数：
    public void tiketNumber(ResponsStringData result) {
        // Takes no arguments; the body is just token and timestamp. The result comes through a
        // ResponsStringData callback, not a typed bean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/homePage/totalLotNumber", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取额度
    public void lucky(ResponsStringData result) {
        // Same two-field body as tiketNumber, sent to the totalLuckyNumber endpoint.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/homePage/totalLuckyNumber", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 提交游戏结果
    public void commitGameResult(String gameCode, int result, double score, ResponsEmptyData data) {
        // The callback is named data because result is already taken by the int outcome. score is
        // a double, and org.json rejects NaN and infinite doubles with a JSONException, so such a
        // score sends no request and data is never called.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("gameCode",gameCode);
            jsonObject.put("result",result);
            jsonObject.put("score",score);
            httpRequest.httpRequest("https://api.beanapp.example/core/miniGame/playMiniGame", jsonObject.toString(), data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 碎片列表接口
    public void getAllDebrislist(ResponsJsonObjectData<DebrisBean> result) {
        // Two-field body with the saved token; the result is delivered as DebrisBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/syntheticDebris/getALLDebrisList", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 合成
    public void getHechengComposeData(int shuju,int shuju1,ResponsStringData result){
        // shuju is sent as debrisOneId and shuju1 as debrisTwoId, so swapping the arguments swaps
        // the ids in the body. Both are sent as JSON ints, with no check that they differ.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("debrisOneId",shuju);
            jsonObject.put("debrisTwoId",shuju1);
            httpRequest.httpRequest("https://api.beanapp.example/core/syntheticDebris/syntheticDebris", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 合成
    public void getDebrisCompleteResult(ResponsStringData result) {
        // Posts to synthesisReceiving with no ids, so the token is the only user-specific field.
        // This class does not chain this call to getHechengComposeData; the caller decides when to
        // make each one.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/syntheticDebris/synthesisReceiving", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 夺宝次数增加
    public void getChanceData(long activityId,boolean needChance,ResponsStringData result) {
        // Posts to the goodsWin doDraw endpoint with activityId as a JSON number and needChance as
        // a JSON boolean. The flag changes only that one value in the body, nothing else in this
        // method.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("activityId",activityId);
            jsonObject.put("needChance",needChance);
            httpRequest.httpRequest("https://api.beanapp.example/core/goodsWin/doDraw", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 新手活动页面
    public void getNewHandActivityList(ResponsJsonObjectData<NewHandActivityBean> result){
        // Two-field body with the saved token; the result is delivered as NewHandActivityBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/miniGame/getNewhandActivityInfo", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //新手领取
    public void getNewhandPrize(int type,String code,int k,ResponsStringData data){
        // gameCode is always sent. type decides which key k goes under; any type other than 1 or 2
        // sends neither key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("gameCode", code);
            // type 1 sends k as playCount and type 2 sends it as levelNo. For example,
            // getNewhandPrize(2, code, 5, cb) sends levelNo 5 and no playCount.
            if(type==1){
                jsonObject.put("playCount", k);
            }else if(type==2){
                jsonObject.put("levelNo", k);
            }
            httpRequest.httpRequest("https://api.beanapp.example/core/miniGame/getNewhandPrize", jsonObject.toString(), data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 排行榜
    public void getUserRankInfo(String code,ResponsJsonObjectData<RankBean> data){
        // Sends gameCode with the saved token; a null code drops the key. The result is delivered
        // as RankBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("gameCode", code);
            httpRequest.httpRequest("https://api.beanapp.example/core/miniGame/getUserRankInfo", jsonObject.toString(), data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 每日一抽
    public void getPrizeList(ResponsJsonObjectData<EverydayPrizeBean> result) {
        // Two-field body with the saved token; the result is delivered as EverydayPrizeBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/beanplay/prizelist", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 签到领取
    public void getSignInPrize(long goodId,long activityId,ResponsStringData result) {
        // Sends goodId and activityId as JSON numbers with the saved token. The signReceive
        // endpoint used here differs from the sign path used by getSignInList and
        // getNewSignInPrize.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("goodId", goodId);
            jsonObject.put("activityId", activityId);
            httpRequest.httpRequest("https://api.beanapp.example/core/beanplay/signReceive", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 刮刮乐
    public void getGuaGuaLeList(ResponsJsonObjectData<GuaGuaListBean> result) {
        // Always sends "noget", even when a token is saved. The other guaguale calls below read
        // the saved token.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/guaguale/list", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 刮刮乐奖品列表
    public void getGuaGuaLePrizeList(int activityId,ResponsJsonObjectData<GuaGuaLePrizeBean> result) {
        // Takes an int activityId, where getDialData takes a long, and posts to getActivityGoods
        // instead of getActivityGoods2. The result is delivered as GuaGuaLePrizeBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("activityId", activityId);
            httpRequest.httpRequest("https://api.beanapp.example/core/goodsWin/getActivityGoods", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 刮刮乐玩一次
    public void getGuaGuaLePrize(int activityId,ResponsStringData result) {
        // Posts to the guaguale doDraw endpoint, which is separate from the goodsWin doDraw used
        // by getChanceData. Only activityId is added to the common fields.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("activityId", activityId);
            httpRequest.httpRequest("https://api.beanapp.example/core/guaguale/doDraw", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 刮刮乐中奖名单
    public void getGuaGuaLeWinList(int pageNo,int pageSize,ResponsJsonObjectData<GuaGuaLeWinListBean> result) {
        // Paged list. pageNo and pageSize are sent exactly as given with no range check, so the
        // caller must use whatever numbering the server expects, for example a first page of 1 or
        // of 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            httpRequest.httpRequest("https://api.beanapp.example/core/guaguale/winlist", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 金币明细
    public void getBeanDetail(int pageNo, int pageSize, ResponsJsonObjectData<BeanDetailBean> result) {
        // Same paged body as getGuaGuaLeWinList, sent to userBeanDetail and delivered as
        // BeanDetailBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/userBeanDetail", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 余额
    public void getBalanceDetail(int pageNo, int pageSize, ResponsJsonObjectData<AccountDetailBean> result) {
        // Same paged body as getBeanDetail, sent to userCashDetail and delivered as
        // AccountDetailBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/userCashDetail", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 修改密码无验证码
    public void amendPsdNoCode1(String oldPassword,String newPassword, ResponsStringData result) {
        // Posts to the same updateLoginPwd endpoint as amendPsdNoCode but under other keys: the
        // old password goes in password, and the new one in both newPassword and confirmPassword.
        // The two methods send different key sets.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("password", oldPassword);
            jsonObject.put("newPassword", newPassword);
            jsonObject.put("confirmPassword",newPassword);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/updateLoginPwd", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 修改密码无验证码
    public void amendPsdNoCode(String oldPassword,String newPassword, ResponsStringData result) {
        // The old password goes in oldPassword, and the new one fills both password and
        // confirmPassword. Because the confirmation always equals the new password, this method
        // can never send two values that disagree.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("oldPassword", oldPassword);
            jsonObject.put("password", newPassword);
            jsonObject.put("confirmPassword",newPassword);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/updateLoginPwd", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * type 0 sends photoUrl only, 1 sends photoUrl and nickName, 2 sends nickName only; any other
     * value posts just token and timestamp. Its numbering differs from amendUserInfo, where 1
     * means photo and 2 means nickname.
     */
    public void amendUserInfo1(String photoUrl,String nickName,int type, ResponsStringData result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            if (type == 0) {
                jsonObject.put("photoUrl", photoUrl);
            } else if (type == 1) {
                jsonObject.put("photoUrl", photoUrl);
                jsonObject.put("nickName", nickName);
            } else if (type == 2) {
                jsonObject.put("nickName", nickName);
            }
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/changeUserInfo", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 修改用户信息
    public void amendUserInfo(int type,String photoUrl, String nickName,String sex, ResponsStringData result) {
        // Sends one field per call: type 1 sends photoUrl, 2 sends nickName, 3 sends sex. The
        // other arguments are ignored, so amendUserInfo(3, null, null, "1", cb) sends only sex
        // "1".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            if (type == 1) {
                jsonObject.put("photoUrl", photoUrl);
            } else if (type == 2) {
                jsonObject.put("nickName", nickName);
            } else if (type == 3) {
                jsonObject.put("sex", sex);
            }
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/changeUserInfo", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 修改收货地址
    public void amendReceiveInfo(String receiverName, String cardNo,String receiveAddr, String receiveAddrDetail, ResponsStringData result){
        // Sends all four receiver fields on every call, to the same changeUserInfo endpoint used
        // by both amendUserInfo methods. A null value drops its key rather than clearing it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("receiverName", receiverName);
            jsonObject.put("cardNo", cardNo);
            jsonObject.put("receiveAddr", receiveAddr);
            jsonObject.put("receiveAddrDetail", receiveAddrDetail);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/user/changeUserInfo", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 图片接口
    public void commonUploadImage(boolean isMultipart,File file,String url,ResponsStringData result){
        // The url parameter is sent in the body as fileGroup; it is not the request address, which
        // is fixed here. The file goes through the four-argument httpRequest overload together
        // with the JSON body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            // isMultipart is only a boolean in the body. This method passes the file the same way
            // whatever its value.
            jsonObject.put("isMultipart",isMultipart);
            jsonObject.put("fileGroup",url);
            httpRequest.httpRequest("https://api.beanapp.example/core/common/upload/image", jsonObject.toString(),file ,result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 升级功能
    public void versionUpdate(String proCode,int versionCode,ResponsStringData result){
        // Always sends "noget", along with proCode and the integer versionCode. This class does
        // not compare versions itself.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("proCode",proCode);
            jsonObject.put("versionCode",versionCode);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/version/whetherExistNewVersion", jsonObject.toString() ,result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 分享
    public void getShareContent(long activityId,int channel, ResponsJsonObjectData<ShareDataBean> result){
        // The channel argument is sent under the key channelId, and activityId as a JSON number.
        // The result is delivered as ShareDataBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("activityId",activityId);
            jsonObject.put("channelId",channel);
            httpRequest.httpRequest("https://api.beanapp.example/core/shareContent/getShareContent", jsonObject.toString() ,result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Two-field body with the saved token; the result is delivered as KnapsackBean.
     */
    public void getKnapsackPro(ResponsJsonObjectData<KnapsackBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/backpack/goodsList", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取商城首页轮播图
    public void getMallMainBanner(int type, int displayLocation, ResponsJsonObjectData<MallMainBannerBean> result) {
        // Always sends "noget". type and displayLocation are sent as JSON ints without validation.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("type", type);
            jsonObject.put("displayLocation", displayLocation);
            httpRequest.httpRequest("https://api.beanapp.example/core/dvn/getBannerList", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 商城兑换记录滚动
    public void getMallConversionNotice(ResponsStringData result) {
        // Posts to the same broadcastData endpoint as getMoneyTopTen, but always with "noget",
        // while getMoneyTopTen sends the saved token.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/changeDetail/broadcastData", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 商城商品类别(左侧一级目录和右侧分组目录)
    public void getMallGoodsCategory(ResponsJsonObjectData<MallGoodsCategoryBean> result) {
        // Two-field body with "noget"; the result is delivered as MallGoodsCategoryBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/goodsRelated/allGoodsType", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 根据右侧分组目录获取对应的商品列表
    public void getMallGoodsList(int type, int pageNo, int pageSize, ResponsJsonObjectData<GoodsListBean> result) {
        // The type argument is sent as goodsType together with the page pair. Unlike the banner
        // and category calls, this one uses the saved token.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("goodsType", type);
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            httpRequest.httpRequest("https://api.beanapp.example/core/goodsRelated/allGoodByType", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 兑换操作
    public void getConversionResult(int goodsId, int goodsNumber, ResponsStringData result) {
        // goodsId and goodsNumber are sent as JSON ints. Neither is checked here for zero or
        // negative values.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("goodsId", goodsId);
            jsonObject.put("goodsNumber", goodsNumber);
            httpRequest.httpRequest("https://api.beanapp.example/core/changeDetail/exchangeGoods", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 商城兑换明细
    public void getConversionDetail(int pageNo,int pageSize, ResponsJsonObjectData<ConversionDetailBean> result){
        // Paged history with the same pageNo/pageSize pattern as the other list calls; the result
        // is delivered as ConversionDetailBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            httpRequest.httpRequest("https://api.beanapp.example/core/changeDetail/exchangeDetailRecord", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivers the same GoodsListBean as getMallGoodsList but sends no goodsType and always uses
     * "noget", posting to allGoodByLabel instead.
     */
    public void getHandpickSuperiorProducts(int pageNo, int pageSize, ResponsJsonObjectData<GoodsListBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            httpRequest.httpRequest("https://api.beanapp.example/core/goodsRelated/allGoodByLabel", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends goodsId with the saved token; the result is delivered as GoodsDetailBean.
     */
    public void getGoodsDetail(int goodsId, ResponsJsonObjectData<GoodsDetailBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("goodsId", goodsId);
            httpRequest.httpRequest("https://api.beanapp.example/core/goodsRelated/goodsDetail", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 有米积分详情
    public void getBeanAwardRecord(int pageNo,int pageSize,ResponsJsonObjectData<BeanAwardRecordBean> result){
        // Paged record list with the saved token; the result is delivered as BeanAwardRecordBean.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageSize", pageSize);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/youmiData/getYoumiIntegralDetails", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 有米金币
    public void getThirdBeanAmount(ResponsStringData result) {
        // Two-field body with the saved token; the total arrives through a ResponsStringData
        // callback.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/youmiData/getTotalIntegralByUser", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 是否获得公众号奖励
    public void getUserIsGetWechatPrize(ResponsStringData result) {
        // Two-field body sent to the receiveMark endpoint. getWechatPrize posts to
        // updateReceiveMark under the same path.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/focusWeChat/receiveMark", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends "noget", plus terIds as the string "1" rather than a JSON number.
     */
    public void getWelcomeAdvert(ResponsStringData result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("terIds", "1");
            httpRequest.httpRequest("https://api.beanapp.example/core/startpage/startPageData", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-field body that always uses "noget".
     */
    public void getTableScreen(ResponsStringData result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/fdqw/interstitialAdv/getInterstitialAdv", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 意见反馈
    public void opinionFeedback(String phone, String title, String message,String imageFirst,int type,ResponsStringData result){
        // Always sends "noget" with the phone, title, message and a fixed proCode. The image URL
        // is added only when type is 1, so opinionFeedback(p, t, m, url, 0, cb) sends no
        // feedbackPhotoUrl even though url is set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("userPhone",phone);
            jsonObject.put("feedbackTitle", title);
            jsonObject.put("feedbackContext",message);
            jsonObject.put("proCode","fdqw");
            if(type==1){
                jsonObject.put("feedbackPhotoUrl",imageFirst);
            }
            httpRequest.httpRequest("https://api.beanapp.example/core/feedback/add",jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-field body with the saved token; the result is delivered as SignInBean.
     */
    public void getSignInList(ResponsJsonObjectData<SignInBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/sign/signList", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-field body sent to signInfo. Unlike getSignInPrize, it carries no goods or activity id.
     */
    public void getNewSignInPrize(ResponsStringData result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/sign/signInfo", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends "noget"; the result is delivered as EarnMoneyTopTenBean.
     */
    public void getForgeAccountList(ResponsJsonObjectData<EarnMoneyTopTenBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", "noget");
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/forgeAccount/getForgeAccountList", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-field body with the saved token, sent to exchangeProportion.
     */
    public void getCashConversionProportion(ResponsStringData result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/exchange/exchangeProportion", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * number is sent under the key beanNumber as a JSON int, with no check for zero or negative
     * values.
     */
    public void getBalanceConversionBean(int number,ResponsStringData result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("beanNumber", number);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/exchange/exchangeBean", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-field body with the saved token, sent to inviteRelevantData.
     */
    public void getInviteRelevant(ResponsStringData result){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/invitation/inviteRelevantData", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged list with the saved token, using the same pageNo/pageSize keys as the other list
     * calls; the result is delivered as InviteDetailBean.
     */
    public void getInviteDetail(int pageNo,int pageSize,ResponsJsonObjectData<InviteDetailBean> result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("pageNo",pageNo);
            jsonObject.put("pageSize",pageSize);
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/invitation/inviteesStatistics", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-field body with the saved token, sent to shareInfo.
     */
    public void getShareData(ResponsStringData result){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/main-api/fdqw/invitation/shareInfo", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument ma is sent under the key valiCode, with the saved token.
     */
    public void getWechatPrize(String ma, ResponsStringData result){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("valiCode", ma);
            httpRequest.httpRequest("https://api.beanapp.example/core/focusWeChat/updateReceiveMark", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Two-field body with the saved token, sent to the same broadcastData endpoint that
     * getMallConversionNotice reaches with "noget".
     */
    public void getMoneyTopTen(ResponsStringData result){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TextUtils.isEmpty(PreferenceHelper.getStringParam("token")) ? "noget" : PreferenceHelper.getStringParam("token"));
            jsonObject.put("timestamp", String.valueOf(System.currentTimeMillis()));
            httpRequest.httpRequest("https://api.beanapp.example/core/changeDetail/broadcastData", jsonObject.toString(), result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a full URL built by the caller to the two-argument httpRequest overload, so no JSON
     * body, token or timestamp is added. Any Exception, not only JSONException, is caught and
     * printed.
     */
    public void getWechatOauth(String url,ResponsStringTwoData result){
        try {
            httpRequest.httpRequest(url,  result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as getWechatOauth: the two differ only in name, and the URL the caller passes
     * decides what is requested.
     */
    public void getWechatUserData(String url,ResponsStringTwoData result){
        try {
            httpRequest.httpRequest(url,  result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
