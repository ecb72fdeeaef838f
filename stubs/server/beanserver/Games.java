package beanserver;

import static beanserver.BackendServer.fail;
import static beanserver.BackendServer.obj;

import beanserver.BackendServer.Req;
import beanserver.Model.NewHand;
import beanserver.Model.Piece;
import beanserver.Model.Prize;
import beanserver.Model.PrizePool;
import beanserver.Model.SignDay;
import beanserver.Model.Slot;
import beanserver.Model.User;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Sign-in, lucky wheel, fate cards, scratch cards, debris puzzle, mini-games, new-hand activity,
 * daily prize and ranks of the backend stand-in (see BackendServer).
 *
 * Wheel: a spin uses a lucky chance when the user has one, else costs catalogue wheelCost beans.
 * The landed position acts as the app shows it: 1/5/8 credit the slot's beans, 0/9 a random debris
 * piece, 2 one step of surprise beans, 3 a direction-game play, 4/7 a fate-card draw for activity
 * worth, 6 a ten-second-challenge play, 10 a lucky chance. Fate draws and the two mini-games need
 * such a play won on the wheel.
 */
final class Games {

    static final String TEN_SECOND = "play_10_second";
    static final String DIRECTION = "play_fangxiangdaren";
    static final String SURPRISE = "play_jingxifudou";

    private final BackendServer s;

    Games(BackendServer s) {
        this.s = s;
    }

    // ---------------------------------------------------------------- sign-in (cash red packets)

    Object signList(Req r) {
        User u = r.user;
        boolean alive = u.signTime > 0 && !BackendServer.day(u.signTime).plusDays(1).isBefore(s.today());
        return obj("signList", s.cat.signIn, "consecutiveNumber", alive ? u.streak : 0, "signTime", u.signTime,
                "totalCash", u.signCashCents / 100.0);
    }

    Object signIn(Req r) {
        User u = r.user;
        LocalDate today = s.today();
        LocalDate last = u.signTime > 0 ? BackendServer.day(u.signTime) : null;
        if (today.equals(last)) {
            throw fail(1003, "You have already signed in today");
        }
        u.streak = last != null && last.plusDays(1).equals(today) && u.streak < 7 ? u.streak + 1 : 1;
        SignDay day = s.cat.signIn.get(0);
        for (SignDay d : s.cat.signIn) {
            if (d.dayNum == u.streak) {
                day = d;
            }
        }
        long cents = Math.round(Double.parseDouble(day.virtualCurrency) * 100);
        s.moveCash(u, cents, "Sign-in day " + u.streak);
        u.signCashCents += cents;
        u.signTime = s.now();
        u.signSum++;
        return obj("dayNum", u.streak, "virtualCurrency", day.virtualCurrency, "consecutiveNumber", u.streak,
                "signTime", u.signTime, "totalCash", u.signCashCents / 100.0);
    }

    // ---------------------------------------------------------------- lucky wheel, fate cards

    private void checkWheel(Req r) {
        if (r.l("activityId", s.cat.wheel.activityId) != s.cat.wheel.activityId) {
            throw fail(1004, "No such wheel");
        }
    }

    private static Map<String, Object> slotJson(Slot slot) {
        return obj("position", slot.position, "photo", slot.photo, "worth", slot.worth, "goodsName", slot.goodsName);
    }

    Object wheelLayout(Req r) {
        checkWheel(r);
        List<Object> list = new ArrayList<>();
        for (Slot slot : s.cat.wheel.slots) {
            list.add(slotJson(slot));
        }
        return list;
    }

    Object wheelSpin(Req r) {
        checkWheel(r);
        User u = r.user;
        if (u.luckyChances > 0) {
            u.luckyChances--;
        } else {
            s.spend(u, s.cat.wheelCost, "Lucky wheel spin");
        }
        Slot slot = null;
        for (Slot x : s.cat.wheel.slots) {
            if (s.forcedWheel != null && x.position == s.forcedWheel) {
                slot = x;
            }
        }
        s.forcedWheel = null;
        if (slot == null) {
            slot = s.pick(s.cat.wheel.slots, x -> x.weight);
        }
        s.earn(u, slot.beans, "Lucky wheel: " + slot.goodsName);
        switch (slot.position) {
            case 0:
            case 9:
                Piece p = s.cat.debris.pieces.get(s.rnd.nextInt(s.cat.debris.pieces.size()));
                u.debris.merge(p.goodsId, 1, Integer::sum);
                break;
            case 2:
                surpriseStep(u);
                break;
            case 3:
                u.directionTickets++;
                break;
            case 4:
            case 7:
                u.fateTickets.merge(Long.parseLong(slot.worth), 1, Integer::sum);
                break;
            case 6:
                u.challengeTickets++;
                break;
            case 10:
                u.luckyChances++;
                break;
            default:
                break;
        }
        List<Object> list = new ArrayList<>();
        list.add(slotJson(slot));
        return list;
    }

    private void surpriseStep(User u) {
        NewHand nh = newHand(SURPRISE);
        u.surprise++;
        if (nh != null && u.surprise >= nh.totalNeedTimes) {
            u.surprise = 0;
            s.earn(u, nh.rewardBeans, "Surprise beans");
        }
    }

    Object lotNumber(Req r) {
        int n = 0;
        for (int v : r.user.fateTickets.values()) {
            n += v;
        }
        return n;
    }

    Object fateDraw(Req r) {
        long id = r.l("activityId", -1);
        PrizePool pool = pool(s.cat.fateCards, id);
        User u = r.user;
        int tickets = u.fateTickets.getOrDefault(id, 0);
        if (tickets <= 0) {
            throw fail(1003, "No draw left for these cards, spin the wheel first");
        }
        u.fateTickets.put(id, tickets - 1);
        Prize p = s.pick(pool.prizes, x -> x.weight);
        s.earn(u, p.beans, "Fate cards: " + p.name);
        return obj("photo", p.photo, "type", p.type, "name", p.name, "beans", p.beans);
    }

    private static PrizePool pool(List<PrizePool> pools, long id) {
        for (PrizePool p : pools) {
            if (p.activityId == id) {
                return p;
            }
        }
        throw fail(1004, "No such activity");
    }

    // ---------------------------------------------------------------- scratch cards

    Object scratchList(Req r) {
        List<Object> list = new ArrayList<>();
        for (PrizePool p : s.cat.scratchCards) {
            list.add(obj("activityId", (int) p.activityId, "beanNumber", p.beanNumber));
        }
        return list;
    }

    Object scratchPrizes(Req r) {
        List<Object> list = new ArrayList<>();
        for (Prize p : pool(s.cat.scratchCards, r.l("activityId", -1)).prizes) {
            list.add(obj("photo", p.photo, "name", p.name, "type", p.type));
        }
        return list;
    }

    Object scratchDraw(Req r) {
        PrizePool pool = pool(s.cat.scratchCards, r.l("activityId", -1));
        User u = r.user;
        s.spend(u, pool.beanNumber, "Scratch card");
        Prize p = s.pick(pool.prizes, x -> x.weight);
        if (p.type == 1) {
            s.earn(u, p.beans, "Scratch card prize: " + p.name);
        } else if (p.type == 2) {
            s.addItem(u, p.name, p.photo, p.remark);
        }
        if (p.type != 0) {
            u.scratchWins.add(0, obj("goodName", p.name, "createTime", s.now()));
        }
        return obj("photo", p.photo, "name", p.name, "type", p.type);
    }

    // ---------------------------------------------------------------- debris puzzle

    private Piece piece(int goodsId) {
        for (Piece p : s.cat.debris.pieces) {
            if (p.goodsId == goodsId) {
                return p;
            }
        }
        throw fail(1004, "No such piece");
    }

    Object debrisList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Piece p : s.cat.debris.pieces) {
            list.add(obj("goodsId", p.goodsId, "goodsName", p.goodsName, "num", r.user.debris.getOrDefault(p.goodsId, 0),
                    "photo", p.photo));
        }
        long end = LocalDate.parse(s.cat.debris.endDate).plusDays(1).atStartOfDay(ZoneId.systemDefault())
                .toInstant().toEpochMilli();
        return obj("activityId", s.cat.debris.activityId, "activityPhoto", s.cat.debris.activityPhoto,
                "lastTime", Math.max(0, (end - s.now()) / 1000), "debrisList", list);
    }

    /** Two pieces (the same one twice if the user has two) make one piece, a missing one if possible. */
    Object compose(Req r) {
        User u = r.user;
        Piece one = piece(r.i("debrisOneId", -1));
        Piece two = piece(r.i("debrisTwoId", -1));
        int needOne = one == two ? 2 : 1;
        if (u.debris.getOrDefault(one.goodsId, 0) < needOne || u.debris.getOrDefault(two.goodsId, 0) < 1) {
            throw fail(1003, "You do not have these pieces");
        }
        u.debris.merge(one.goodsId, -1, Integer::sum);
        u.debris.merge(two.goodsId, -1, Integer::sum);
        List<Piece> missing = new ArrayList<>();
        for (Piece p : s.cat.debris.pieces) {
            if (u.debris.getOrDefault(p.goodsId, 0) <= 0) {
                missing.add(p);
            }
        }
        List<Piece> from = missing.isEmpty() ? s.cat.debris.pieces : missing;
        Piece made = from.get(s.rnd.nextInt(from.size()));
        u.debris.merge(made.goodsId, 1, Integer::sum);
        return obj("goodsId", made.goodsId, "goodsName", made.goodsName, "photo", made.photo);
    }

    /** A full set (one of each of the 9 pieces) is exchanged for the activity prize, put in the knapsack. */
    Object claimPuzzle(Req r) {
        User u = r.user;
        for (Piece p : s.cat.debris.pieces) {
            if (u.debris.getOrDefault(p.goodsId, 0) <= 0) {
                throw fail(1003, "Collect all " + s.cat.debris.pieces.size() + " pieces first");
            }
        }
        for (Piece p : s.cat.debris.pieces) {
            u.debris.merge(p.goodsId, -1, Integer::sum);
        }
        Prize prize = s.cat.debris.prize;
        s.addItem(u, prize.name, prize.photo, prize.remark);
        return obj("goodName", prize.name, "photo", prize.photo, "winStatus", 12);
    }

    // ---------------------------------------------------------------- mini-games, new-hand, ranks

    /** Ten-second challenge (result 1 needs a score of 10.00..10.10) and direction game (result 1 needs level 30). */
    Object playMiniGame(Req r) {
        User u = r.user;
        String code = r.need("gameCode");
        Integer winBeans = s.cat.miniGames.get(code);
        if (winBeans == null) {
            throw fail(1004, "No such game");
        }
        double score = r.d("score", 0);
        boolean won = r.i("result", 0) == 1;
        if (code.equals(TEN_SECOND)) {
            if (u.challengeTickets <= 0) {
                throw fail(1003, "No play left, spin the wheel first");
            }
            u.challengeTickets--;
            won = won && score >= 10.0 && score <= 10.1 + 1e-9;
            Double best = u.bestScores.get(code);
            if (best == null || Math.abs(score - 10) < Math.abs(best - 10)) {
                u.bestScores.put(code, score);
            }
        } else {
            if (u.directionTickets <= 0) {
                throw fail(1003, "No play left, spin the wheel first");
            }
            u.directionTickets--;
            won = won && score >= 30;
            u.bestScores.merge(code, score, Math::max);
        }
        u.plays.merge(code, 1, Integer::sum);
        if (won) {
            s.earn(u, winBeans, code.equals(TEN_SECOND) ? "Ten-second challenge" : "Direction game");
        }
        return obj("gameCode", code, "result", won ? 1 : 0, "beans", won ? winBeans : 0);
    }

    private NewHand newHand(String code) {
        for (NewHand nh : s.cat.newHand) {
            if (nh.miniGameCode.equals(code)) {
                return nh;
            }
        }
        return null;
    }

    Object newHandInfo(Req r) {
        User u = r.user;
        List<Object> list = new ArrayList<>();
        for (NewHand nh : s.cat.newHand) {
            int current = nh.miniGameCode.equals(SURPRISE) ? u.surprise
                    : Math.min(nh.totalNeedTimes, u.plays.getOrDefault(nh.miniGameCode, 0));
            list.add(obj("miniGameCode", nh.miniGameCode, "name", nh.name, "currentPlayTimes", current,
                    "totalNeedTimes", nh.totalNeedTimes, "rewardBeans", nh.rewardBeans,
                    "received", u.newHandClaimed.contains(nh.miniGameCode)));
        }
        return list;
    }

    Object newHandPrize(Req r) {
        User u = r.user;
        NewHand nh = newHand(r.need("gameCode"));
        if (nh == null) {
            throw fail(1004, "No such new-hand activity");
        }
        if (nh.miniGameCode.equals(SURPRISE)) {
            throw fail(1003, "Surprise beans are credited by the wheel");
        }
        if (u.newHandClaimed.contains(nh.miniGameCode)) {
            throw fail(1003, "Already received");
        }
        int plays = u.plays.getOrDefault(nh.miniGameCode, 0);
        if (plays < nh.totalNeedTimes) {
            throw fail(1003, "Play " + (nh.totalNeedTimes - plays) + " more times first");
        }
        u.newHandClaimed.add(nh.miniGameCode);
        s.earn(u, nh.rewardBeans, "New-hand reward");
        return obj("gameCode", nh.miniGameCode, "beans", nh.rewardBeans);
    }

    /** Best score per user; the ten-second challenge ranks by closeness to 10 s, the direction game by level. */
    Object rank(Req r) {
        String code = r.need("gameCode");
        if (!s.cat.miniGames.containsKey(code)) {
            throw fail(1004, "No such game");
        }
        List<User> ranked = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u.bestScores.containsKey(code)) {
                ranked.add(u);
            }
        }
        Comparator<User> by = code.equals(TEN_SECOND)
                ? Comparator.comparingDouble(u -> Math.abs(u.bestScores.get(code) - 10))
                : Comparator.comparingDouble(u -> -u.bestScores.get(code));
        ranked.sort(by);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < ranked.size() && i < 10; i++) {
            User u = ranked.get(i);
            list.add(obj("rank", i + 1, "nickName", u.nickName, "photoUrl", u.photoUrl, "score", u.bestScores.get(code)));
        }
        int mine = ranked.indexOf(r.user) + 1;
        return obj("gameCode", code, "myRank", mine, "myScore", mine > 0 ? r.user.bestScores.get(code) : 0, "list", list);
    }

    // ---------------------------------------------------------------- daily prize

    Object dailyPrizes(Req r) {
        return obj("activityId", s.cat.dailyPrize.activityId, "received", s.today().toString().equals(r.user.dailyPrizeDay),
                "prizes", s.cat.dailyPrize.prizes);
    }

    Object dailyReceive(Req r) {
        if (r.l("activityId", -1) != s.cat.dailyPrize.activityId) {
            throw fail(1004, "No such activity");
        }
        long goodId = r.l("goodId", -1);
        for (Model.DailyItem item : s.cat.dailyPrize.prizes) {
            if (item.goodId == goodId) {
                if (s.today().toString().equals(r.user.dailyPrizeDay)) {
                    throw fail(1003, "Already received today");
                }
                r.user.dailyPrizeDay = s.today().toString();
                s.earn(r.user, item.beans, "Daily prize: " + item.name);
                return obj("goodId", item.goodId, "goodName", item.name, "photo", item.photo, "beans", item.beans);
            }
        }
        throw fail(1004, "No such prize");
    }
}
