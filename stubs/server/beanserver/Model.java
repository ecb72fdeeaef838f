package beanserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory records of the backend stand-in (see BackendServer): the catalogue as read from
 * catalogue.json, the users with their balances and ledgers, and the issued SMS codes.
 */
final class Model {

    private Model() {
    }

    /** One user account. Beans are an int, the cash balance is kept in cents. */
    static final class User {
        final int id;
        final String userCode;
        final long createTime;
        String telephone;
        String password;
        String nickName = "";
        String photoUrl = "";
        String sex = "";
        String realName = "";
        String receiverName = "";
        String cardNo = "";
        String receiveAddr = "";
        String receiveAddrDetail = "";
        String parentUserCode = "";
        String loginSource = "";
        /** Bound social accounts: "qq:" + access_token, "weixin:" + openIdWx. */
        String qqKey;
        String wxKey;
        int beans;
        long cashCents;
        // sign-in
        long signTime;
        int streak;
        int signSum;
        long signCashCents;
        // games
        int luckyChances;
        int directionTickets;
        int challengeTickets;
        int surprise;
        final Map<Long, Integer> fateTickets = new HashMap<>();
        final Map<Integer, Integer> debris = new HashMap<>();
        final Map<String, Integer> plays = new HashMap<>();
        final Map<String, Double> bestScores = new HashMap<>();
        final Set<String> newHandClaimed = new HashSet<>();
        String dailyPrizeDay = "";
        // invitations, WeChat, offer wall
        int inviteUserSum;
        int inviteRewardSum;
        int earnedForInviter;
        boolean wechatRewarded;
        int youmiTotal;
        // ledgers and records, newest first, each already in the shape the app reads
        final List<Map<String, Object>> beanLog = new ArrayList<>();
        final List<Map<String, Object>> cashLog = new ArrayList<>();
        final List<Map<String, Object>> youmiLog = new ArrayList<>();
        final List<Map<String, Object>> scratchWins = new ArrayList<>();
        final List<Map<String, Object>> exchanges = new ArrayList<>();
        final List<Map<String, Object>> knapsack = new ArrayList<>();

        User(int id, String userCode, String telephone, String password, long createTime) {
            this.id = id;
            this.userCode = userCode;
            this.telephone = telephone;
            this.password = password;
            this.createTime = createTime;
        }
    }

    /** An issued SMS code. purpose is "register", "valid" (code login, phone binding) or "forget". */
    static final class Sms {
        final String phone;
        final String code;
        final String purpose;
        final long expires;
        boolean used;

        Sms(String phone, String code, String purpose, long expires) {
            this.phone = phone;
            this.code = code;
            this.purpose = purpose;
            this.expires = expires;
        }
    }

    /** catalogue.json, bound by Gson. */
    static final class Catalogue {
        int exchangeProportion;
        int newUserBeans;
        int wheelCost;
        Version version;
        Map<String, List<Banner>> banners;
        List<GoodsType> goodsTypes;
        List<Goods> goods;
        List<String> broadcast;
        Wheel wheel;
        List<PrizePool> fateCards;
        List<PrizePool> scratchCards;
        Debris debris;
        Map<String, Integer> miniGames;
        List<NewHand> newHand;
        DailyPrize dailyPrize;
        List<SignDay> signIn;
        Invite invite;
        JsonObject shareContent;
        Wechat wechat;
        JsonObject welcomeAdvert;
        JsonObject interstitialAdvert;
        List<Forge> forgeTopTen;
    }

    static final class Version {
        int versionCode;
        String versionName;
        int versionUpgrade;
        String downUrl;
        String versionDesc;
    }

    static final class Banner {
        String imgUrl;
        String linkUrl;
    }

    static final class GoodsType {
        String typeName;
        int typeValue;
        String typePhoto;
    }

    static final class Goods {
        int goodsId;
        int goodsType;
        String goodsName;
        int beanNumber;
        String moneyRMB;
        int goodsNumber;
        String goodsPhoto;
        String extendGeneral;
        String goodsQuality;
    }

    static final class Wheel {
        long activityId;
        List<Slot> slots;
    }

    static final class Slot {
        int position;
        String goodsName;
        String photo;
        String worth;
        int beans;
        int weight;
    }

    /** A scratch-card activity (activityId, beanNumber cost) or a fate-card activity. */
    static final class PrizePool {
        long activityId;
        int beanNumber;
        List<Prize> prizes;
    }

    /** type: scratch 0 = nothing, 1 = beans, 2 = item for the knapsack; fate 1 = beans, 9 = lottery. */
    static final class Prize {
        String name;
        String photo;
        int type;
        int beans;
        int weight;
        String remark;
    }

    static final class Debris {
        int activityId;
        String activityPhoto;
        String endDate;
        Prize prize;
        List<Piece> pieces;
    }

    static final class Piece {
        int goodsId;
        String goodsName;
        String photo;
    }

    static final class NewHand {
        String miniGameCode;
        String name;
        int totalNeedTimes;
        int rewardBeans;
    }

    static final class DailyPrize {
        long activityId;
        List<DailyItem> prizes;
    }

    static final class DailyItem {
        long goodId;
        String name;
        String photo;
        int beans;
    }

    static final class SignDay {
        int dayNum;
        String virtualCurrency;
    }

    static final class Invite {
        int beanAmountForInvited;
        int percent;
        String inviteTargetUrl;
        String shareBigImg;
    }

    static final class Wechat {
        int rewardBeans;
        List<String> codes;
    }

    static final class Forge {
        String nickName;
        String amount;
        String photo;
    }
}
