/*
 * Holds the app's version tag and the absolute address of each server endpoint, each built as
 * host, then one of two path prefixes, then a route. ApiService takes full addresses like these
 * through @Url, which Retrofit uses in place of any base URL. All fields are compile-time
 * constants, so classes that read them get the values inlined and must be rebuilt when one
 * changes.
 */
package com.evnenia.superbean.http;

public class HttpUrl {
    // 版本号
    public static final String VER = "804";

    // host && public path
    public static final String API_ROOT_URL = "https://api.shop.example";
    /**
     * Prefix for the login, register, password, account-info, exchange, sign, invitation, version
     * and balance routes; LOGIN, for instance, is API_ROOT_URL + this + "/user/login".
     */
    public static final String FDQW_PATH_PREFIX = "/jingshu-api/fdqw";       // 用户
    /**
     * Prefix for all other routes; GET_TABLE_SCREEN sits under this prefix even though its own
     * route starts with a fdqw segment.
     */
    public static final String KS_PATH_PREFIX = "/cpyzj";                    // 业务

    /**
     * Separate host that no constant in this class builds on.
     */
    public static final String ROOT_URL = "http://web.shop.example";

    /**
     * Alias of API_ROOT_URL; only AMEND_PSD uses it, so that endpoint still lands on the same host
     * as the rest.
     */
    public static final String FDQW_ROOT_URL = API_ROOT_URL;

    /**
     * Every entry below is a plain concatenation; this one is API_ROOT_URL + KS_PATH_PREFIX +
     * "/dvn/getBannerList".
     */
    public static final String GET_MALL_MAIN_BANNER = API_ROOT_URL + KS_PATH_PREFIX + "/dvn/getBannerList";  // 获取商城首页_轮播图
    public static final String GET_TABLE_SCREEN = API_ROOT_URL + KS_PATH_PREFIX + "/fdqw/interstitialAdv/getInterstitialAdv";      // 获取赚豆插屏图片
    public static final String GET_MALL_GOODS_CATEGORY = API_ROOT_URL + KS_PATH_PREFIX + "/goodsRelated/allGoodsType";        // 商城首页_获取商品总分类导航
    public static final String GET_MALL_GOODS_LIST = API_ROOT_URL + KS_PATH_PREFIX + "/goodsRelated/allGoodByType";     // 商城首页_获取商品详细数据(单个分类)
    public static final String GET_MALL_CONVERSION_NOTICE = API_ROOT_URL + KS_PATH_PREFIX + "/changeDetail/broadcastData";    // 商城首页_首页获取兑换广播
    public static final String GET_HANDPICK_SUPERIOR_PRODUCTS = API_ROOT_URL + KS_PATH_PREFIX + "/goodsRelated/allGoodByLabel";  // 商城首页_商城首页-获取精选牛货
    public static final String GET_SHARE_CONTENT = API_ROOT_URL + KS_PATH_PREFIX + "/shareContent/getShareContent";      // 获取分享成功后文案（金币、熊猫币等）
    public static final String GET_KNAPSACK_PRO = API_ROOT_URL + KS_PATH_PREFIX + "/backpack/goodsList";       // 背包_获取背包中的用户商品列表数据
    /**
     * The beanplay prize and sign-receive routes use KS_PATH_PREFIX, separate from the sign routes
     * under FDQW_PATH_PREFIX further down.
     */
    public static final String GET_PRIZE_LIST = API_ROOT_URL + KS_PATH_PREFIX + "/beanplay/prizelist";                      // 首页列表
    public static final String GET_SIGNIN_PRIZE = API_ROOT_URL + KS_PATH_PREFIX + "/beanplay/signReceive";                   // 签到领奖

    /**
     * The three fragment routes share the syntheticDebris path under KS_PATH_PREFIX.
     */
    public static final String GET_DEBRIS_COMPLETE = API_ROOT_URL + KS_PATH_PREFIX + "/syntheticDebris/synthesisReceiving";  // 	领取碎片合成奖励
    public static final String GET_ALL_DEBRISLIST = API_ROOT_URL + KS_PATH_PREFIX + "/syntheticDebris/getALLDebrisList";      // 获取所有的碎片
    public static final String GET_HECHENG_DEBRIS = API_ROOT_URL + KS_PATH_PREFIX + "/syntheticDebris/syntheticDebris";      // 合成碎片
    public static final String GET_CONVERSION_DETAIL = API_ROOT_URL + KS_PATH_PREFIX + "/changeDetail/exchangeDetailRecord";   // 商城-兑换_兑换后生成的物流信息展示
    public static final String GET_CONVERSION_RESULT = API_ROOT_URL + KS_PATH_PREFIX + "/changeDetail/exchangeGoods";         // E卡兑换
        public static final String GET_GOODS_DETAIL = API_ROOT_URL + KS_PATH_PREFIX + "/goodsRelated/goodsDetail";              // 获取商品详情
    /**
     * The MODIFY_* profile routes use KS_PATH_PREFIX, while GET_USER_INFO and AMEND_USERINFO
     * further down use FDQW_PATH_PREFIX, so similar-sounding user routes do not share a prefix.
     */
    public static final String MODIFY_NICK_NAME = API_ROOT_URL + KS_PATH_PREFIX + "/user/updateNickName";                    // 修改昵称
    public static final String MODIFY_ADDRESS = API_ROOT_URL + KS_PATH_PREFIX + "/user/updateReceiveAddr";                  // 修改地址
    public static final String MODIFY_REAL_NAME = API_ROOT_URL + KS_PATH_PREFIX + "/user/updateRealName";
    public static final String LOGIN = API_ROOT_URL + FDQW_PATH_PREFIX + "/user/login";                                       // 登陆
    public static final String REGISTER = API_ROOT_URL + FDQW_PATH_PREFIX + "/user/register";                                 // 注册
    /**
     * Resolves to exactly the same address as LOGIN, so the two names are interchangeable for
     * routing.
     */
    public static final String CODE_LOGIN = API_ROOT_URL + FDQW_PATH_PREFIX + "/user/login";                                  // 登陆
    /**
     * Same address as GET_CODE_BINDMOBILE; both reach the one validCode route.
     */
    public static final String GET_CODE_LOGIN = API_ROOT_URL + KS_PATH_PREFIX + "/validCode/sendValidCode";                   // 发送验证码(登陆)
    public static final String EXIT_LOGIN = API_ROOT_URL + KS_PATH_PREFIX + "/user/logout";                                  // 退出登录
    public static final String CODE_FORGET_PASS = API_ROOT_URL + KS_PATH_PREFIX + "/user/getSmsForForgetPwd";                // 获取忘记密码短信
    /**
     * Equal to API_ROOT_URL + FDQW_PATH_PREFIX + "/user/updateLoginPwd", since FDQW_ROOT_URL is
     * API_ROOT_URL.
     */
    public static final String AMEND_PSD = FDQW_ROOT_URL + FDQW_PATH_PREFIX + "/user/updateLoginPwd";                                             // 已经登录后-修改密码
    public static final String MODIFY_PASS = API_ROOT_URL + FDQW_PATH_PREFIX + "/user/findLoginPwdBySms";                   // 找回密码
    public static final String GET_USER_IS_GET_WECHAT_PRIZE = API_ROOT_URL + KS_PATH_PREFIX + "/focusWeChat/receiveMark";     // 	获取用户是否已经领取过微信号
    public static final String GET_WECHAT_PRIZE = API_ROOT_URL + KS_PATH_PREFIX + "/focusWeChat/updateReceiveMark";          // 保存用户已领取标记
    public static final String GET_GUAGUALE_LIST = API_ROOT_URL + KS_PATH_PREFIX + "/guaguale/list";                          // 获取刮刮乐列表
    public static final String GET_GUAGUALE_PRIZE = API_ROOT_URL + KS_PATH_PREFIX + "/guaguale/doDraw";                      // 抽取刮刮乐奖品
    public static final String GET_GUAGUALE_WINLIST = API_ROOT_URL + KS_PATH_PREFIX + "/guaguale/winlist";                   // 刮刮乐我的奖品列表
    public static final String GAME_RESULT = API_ROOT_URL + KS_PATH_PREFIX + "/miniGame/playMiniGame";                   // 玩小游戏
    public static final String GET_GUAGUALE_PRIZE_LIST = API_ROOT_URL + KS_PATH_PREFIX + "/goodsWin/getActivityGoods";       // 获取活动商品中奖情况
    /**
     * From here on the prefix varies entry by entry, so check it before copying an entry for a new
     * route.
     */
    public static final String GET_USER_INFO = API_ROOT_URL + FDQW_PATH_PREFIX + "/user/getUserInfo";                        // 获取用戶信息
    public static final String AMEND_USERINFO = API_ROOT_URL + FDQW_PATH_PREFIX + "/user/changeUserInfo";                      // 用戶修改個人信息
    /**
     * Balance exchange routes use FDQW_PATH_PREFIX, unlike the E-card exchange at
     * GET_CONVERSION_RESULT under KS_PATH_PREFIX.
     */
    public static final String BALANCE_CONVERSION_BEAN = API_ROOT_URL + FDQW_PATH_PREFIX + "/exchange/exchangeBean";    // 余额兑换云豆
    public static final String GET_CASH_CONVERSION_PROPORTION = API_ROOT_URL + FDQW_PATH_PREFIX + "/exchange/exchangeProportion";    // 获取余额兑换比例
    public static final String GET_USER_RANKINFO = API_ROOT_URL + KS_PATH_PREFIX + "/miniGame/getUserRankInfo";              // 获取用户游戏排名信息
    public static final String GET_NEWHAND_ACTIVITY_LIST = API_ROOT_URL + KS_PATH_PREFIX + "/miniGame/getNewhandActivityInfo";
    public static final String GET_NEWHAND_PRIZE = API_ROOT_URL + KS_PATH_PREFIX + "/miniGame/getNewhandPrize";              // 获取新手福利奖品
    public static final String GET_SIGN_IN_LIST = API_ROOT_URL + FDQW_PATH_PREFIX + "/sign/signList";                      // 获取签到列表(大概)
    public static final String GET_SIGN_IN_PRIZE = API_ROOT_URL + FDQW_PATH_PREFIX + "/sign/signInfo";                   // 获取签到数据
    public static final String GET_WELCOME_ADVERT = API_ROOT_URL + KS_PATH_PREFIX + "/startpage/startPageData";                           // 获取欢迎页面广告
    public static final String GET_FORGE_ACCOUNT_LIST = API_ROOT_URL + FDQW_PATH_PREFIX + "/forgeAccount/getForgeAccountList";
    public static final String GET_BEAN_AWARD_RECORD = API_ROOT_URL + FDQW_PATH_PREFIX + "/youmiData/getYoumiIntegralDetails";
    public static final String GET_THIRD_BEAN_AMOUNT = API_ROOT_URL + FDQW_PATH_PREFIX + "/youmiData/getTotalIntegralByUser";
    public static final String GET_INVITE_DETAIL = API_ROOT_URL + FDQW_PATH_PREFIX + "/invitation/inviteesStatistics";             // 成功邀请好友的总数量（邀请统计-）
    public static final String GET_SHARE_DATA = API_ROOT_URL + FDQW_PATH_PREFIX + "/invitation/shareInfo";           // 	获取分享的总云豆和总金币
    public static final String GET_INVITE_RELEVANT = API_ROOT_URL + FDQW_PATH_PREFIX + "/invitation/inviteRelevantData";         // 获取邀请二维码/邀请码接口
    public static final String OPINION_FEEDBACK = API_ROOT_URL + KS_PATH_PREFIX + "/feedback/add";     //	意见反馈
    public static final String VERSION_UPDATE = API_ROOT_URL + FDQW_PATH_PREFIX + "/version/whetherExistNewVersion";  // 版本更新
    public static final String GET_BALANCE_DETAIL = API_ROOT_URL + FDQW_PATH_PREFIX + "/user/userCashDetail";     // 获取用户余额详情列表
    public static final String GET_BEAN_DETAIL = API_ROOT_URL + FDQW_PATH_PREFIX + "/user/userBeanDetail";     // 获取云豆 昨日总收入
    /**
     * The miniGame, homePage and goodsWin routes down to GET_CHANCE_DATA all use KS_PATH_PREFIX.
     */
    public static final String DIAL_WIN_URL = API_ROOT_URL + KS_PATH_PREFIX + "/miniGame/startLaohuji";     // 老虎机
    public static final String FIND_TICKET_NUMBER = API_ROOT_URL + KS_PATH_PREFIX + "/homePage/totalLotNumber";    // 获取奖券总数
    public static final String LUCKY_URL = API_ROOT_URL + KS_PATH_PREFIX + "/homePage/totalLuckyNumber";            // 获取福星数量
    public static final String DIAL_URL = API_ROOT_URL + KS_PATH_PREFIX + "/goodsWin/getActivityGoods2";           // 大轉盤奖品列表
    public static final String GET_CHANCE_DATA = API_ROOT_URL + KS_PATH_PREFIX + "/goodsWin/doDraw";               // 大轉盤奖品抽奖
    public static final String GET_CODE = API_ROOT_URL + KS_PATH_PREFIX + "/user/getSmsForRegist";                                  // 获取短信验证码
    /**
     * Identical in value to GET_CODE_LOGIN.
     */
    public static final String GET_CODE_BINDMOBILE = API_ROOT_URL + KS_PATH_PREFIX + "/validCode/sendValidCode";     // 绑定手机发送验证码

    /**
     * Both routes below use KS_PATH_PREFIX.
     */
    public static final String COMMON_UPLOAD_IMAGE = API_ROOT_URL + KS_PATH_PREFIX + "/common/upload/image";    // 用戶上傳更新頭像
    public static final String FIND_USER_INFO = API_ROOT_URL + KS_PATH_PREFIX + "/user/queryUserInfoByUserId";   // 查詢用戶更新的信息

}
