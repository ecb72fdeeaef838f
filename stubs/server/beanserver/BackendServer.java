package beanserver;

import beanserver.Model.Catalogue;
import beanserver.Model.Goods;
import beanserver.Model.Sms;
import beanserver.Model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the backend of the SuperBean app (com.evnenia.superbean). The real backend cannot
 * be had, so this small server plays its part for local runs and tests. It keeps all state in
 * memory (users, tokens, SMS codes, balances, ledgers, stock, uploads); nothing is persisted. It is
 * NOT part of the app. It runs on the JDK's com.sun.net.httpserver and uses Gson only.
 *
 * Wire format (as the app's HttpRequest sends it): POST with the JSON text as the raw body (a
 * "data" query or form parameter is accepted too) to the same paths as in HttpProxy after the host,
 * e.g. POST /main-api/fdqw/user/login or /core/guaguale/list; /core/common/upload/image is
 * multipart/form-data with parts "data" (JSON) and "file". Every answer is HTTP 200 with
 * {"status":0,"msg":"ok","data":...} or {"status":code,"msg":"..."}. Token rules: an unknown token
 * on a login-only endpoint gets 10009 under /main-api/fdqw and 257 under /core; "noget" (or none)
 * on /user/getUserInfo gets 10020; public endpoints answer without a token. Other status codes:
 * 1 = QQ/WeChat account has no bound phone, 1001 bad request, 1002 too few beans, 1003 not
 * allowed now (already signed in today, no chance left, already received...), 1004 no such
 * item, 1005 account problem (phone taken/unknown, wrong password), 1006 wrong or expired SMS
 * code, 1007 balance too low, 1018 not enough stock, 11001351 wrong WeChat follow code,
 * 404 unknown path.
 *
 * Economy (numbers from catalogue.json): a new user gets newUserBeans (50); registering with an
 * inviter's userCode gives the inviter beanAmountForInvited (100) and, afterwards, percent (10%) of
 * every reward the invitee earns (game prizes, offer wall, WeChat follow; not conversions). Sign-in
 * pays cash (yuan) by streak day 1..7; exchangeBean turns cash into beans at exchangeProportion
 * beans per yuan. Games (wheel, cards, scratch, debris, mini-games) are described in Games, the
 * mall in Mall. Every bean or cash move writes a ledger entry (userBeanDetail / userCashDetail).
 *
 * Extra endpoints of its own:
 *   GET /sns/oauth2/access_token?code=C  plain {"access_token":"wxat-C","openid":"wx-C",...} (WeChat OAuth)
 *   GET /sns/userinfo?openid=O           plain WeChat profile
 *   GET /youmi/callback?user=ID&points=N&order=ORDER[&ad=NAME]  the offer wall's server callback:
 *       credits N beans to user id ID once per ORDER; these credits are what
 *       /youmiData/getYoumiIntegralDetails lists.
 *   GET /any/picture.png                 a picture: an uploaded file, or a small solid PNG for the
 *       catalogue's picture paths (the app's picture hosts are pointed here by its setting).
 *   GET /apk/NAME                        the update apk (a small zip) that the app's DownLoadService
 *       downloads from "http://downloads.example" + downUrl (the catalogue's downUrl is /apk/...).
 *   GET /service/getIpInfo2.php, GET /cityjson  the public-IP lookups the register, bind and code
 *       login screens make (ip.taobao.com, pv.sohu.com), answered with 127.0.0.1 for runs that
 *       point those hosts here.
 *
 * Java API for tests and the start harness ("key" = a token or a telephone number):
 *   static BackendServer start(int port)   port 0 = any free port; binds 127.0.0.1 only
 *   String url()                           "http://127.0.0.1:PORT"
 *   void stop()
 *   String lastSmsCode(String phone)       last code sent to that phone (also printed to System.out)
 *   void setLatestVersion(int code, String name, int upgrade, String downUrl, String desc)
 *                                          the catalogue's version is 1, so nothing prompts by default
 *   String createUser(String phone, String password[, String inviterUserCode])
 *                                          registers like /user/register (no SMS) and returns a token
 *   String newToken(String phone)          logs an existing user in, returns a fresh token
 *   boolean tokenValid(String token)
 *   int userId(String key), String userCode(String key)
 *   int beans(String key), void setBeans(String key, int n)
 *   double cash(String key), void setCash(String key, double yuan)
 *   int luckyChances(String key), void setLuckyChances(String key, int n)
 *   int debris(String key, int goodsId), void setDebris(String key, int goodsId, int n)
 *   int stock(int goodsId), void setStock(int goodsId, int n)
 *   void copyGoods(int goodsId, int n)     n more goods like that one (ids from 101), e.g. for paging
 *   void setSeed(long seed)                draws use a java.util.Random seeded 42 per instance
 *   void forceWheel(int position)          the next wheel spin lands on position 1..10
 *   void advanceDays(int days)             moves the server clock (sign-in streaks, daily limits)
 *   void clearAdverts()                    welcome and interstitial adverts answer {}
 *   byte[] uploaded(String path)           bytes stored by /core/common/upload/image
 *   String lastFeedback()                  the last /core/feedback/add entry as JSON
 * Standalone: java -cp CLASSES:gson.jar beanserver.BackendServer [port]   (default 8088)
 * The catalogue is stubs/server/catalogue.json, found from the working directory or the class
 * location upward, or as the classpath resource /catalogue.json, or -Dbeanserver.catalogue=PATH.
 */
public final class BackendServer {

    static final String U = "/main-api/fdqw";
    static final String C = "/core";

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Catalogue cat;
    final Random rnd = new Random(42);
    private final Random ids = new Random();
    private HttpServer http;
    private ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private final Games games;
    private final Mall mall;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> byPhone = new HashMap<>();
    final Map<String, User> byCode = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> social = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();
    private final Set<String> youmiOrders = new LinkedHashSet<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private int nextUserId = 1000;
    private int nextSerial = 1;
    private long clockOffset;
    Integer forcedWheel;

    private BackendServer(Catalogue cat) {
        this.cat = cat;
        this.games = new Games(this);
        this.mall = new Mall(this);
        registerRoutes();
    }

    // ---------------------------------------------------------------- Java API

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer(loadCatalogue());
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "beanserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.createContext("/apk/", s::serveApk);
        s.http.start();
        log("listening on " + s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println(s.url());
    }

    public synchronized String lastSmsCode(String phone) {
        return lastCode.get(phone);
    }

    public synchronized void setLatestVersion(int code, String name, int upgrade, String downUrl, String desc) {
        cat.version.versionCode = code;
        cat.version.versionName = name;
        cat.version.versionUpgrade = upgrade;
        cat.version.downUrl = downUrl;
        cat.version.versionDesc = desc;
    }

    public String createUser(String phone, String password) {
        return createUser(phone, password, null);
    }

    public synchronized String createUser(String phone, String password, String inviterUserCode) {
        return issueToken(createAccount(phone, password, inviterUserCode));
    }

    public synchronized String newToken(String phone) {
        return issueToken(find(phone));
    }

    public synchronized boolean tokenValid(String token) {
        return tokens.containsKey(token);
    }

    public synchronized int userId(String key) {
        return find(key).id;
    }

    public synchronized String userCode(String key) {
        return find(key).userCode;
    }

    public synchronized int beans(String key) {
        return find(key).beans;
    }

    public synchronized void setBeans(String key, int n) {
        find(key).beans = n;
    }

    public synchronized double cash(String key) {
        return find(key).cashCents / 100.0;
    }

    public synchronized void setCash(String key, double yuan) {
        find(key).cashCents = Math.round(yuan * 100);
    }

    public synchronized int luckyChances(String key) {
        return find(key).luckyChances;
    }

    public synchronized void setLuckyChances(String key, int n) {
        find(key).luckyChances = n;
    }

    public synchronized int debris(String key, int goodsId) {
        return find(key).debris.getOrDefault(goodsId, 0);
    }

    public synchronized void setDebris(String key, int goodsId, int n) {
        find(key).debris.put(goodsId, n);
    }

    public synchronized int stock(int goodsId) {
        return mall.goods(goodsId).goodsNumber;
    }

    public synchronized void setStock(int goodsId, int n) {
        mall.goods(goodsId).goodsNumber = n;
    }

    /** Adds n goods like goodsId's after the catalogue's, with ids from 101 and names "NAME 1" to "NAME n". */
    public synchronized void copyGoods(int goodsId, int n) {
        Gson gson = new Gson();
        Goods goods = mall.goods(goodsId);
        for (int i = 1; i <= n; i++) {
            Goods copy = gson.fromJson(gson.toJson(goods), Goods.class);
            copy.goodsId = 100 + i;
            copy.goodsName = goods.goodsName + " " + i;
            cat.goods.add(copy);
        }
    }

    public synchronized void setSeed(long seed) {
        rnd.setSeed(seed);
    }

    public synchronized void forceWheel(int position) {
        if (position < 1 || position > 10) {
            throw new IllegalArgumentException("wheel position must be 1..10");
        }
        forcedWheel = position;
    }

    public synchronized void advanceDays(int days) {
        clockOffset += days * 86_400_000L;
    }

    public synchronized void clearAdverts() {
        cat.welcomeAdvert = new JsonObject();
        cat.interstitialAdvert = new JsonObject();
    }

    public synchronized byte[] uploaded(String path) {
        return uploads.get(path);
    }

    public synchronized String lastFeedback() {
        return feedback.isEmpty() ? null : gson.toJson(feedback.get(feedback.size() - 1));
    }

    private User find(String key) {
        User u = tokens.containsKey(key) ? tokens.get(key) : byPhone.get(key);
        if (u == null) {
            throw new IllegalArgumentException("no user for " + key);
        }
        return u;
    }

    // ---------------------------------------------------------------- routes

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final Handler handler;
        final boolean needsUser;

        Route(Handler handler, boolean needsUser) {
            this.handler = handler;
            this.needsUser = needsUser;
        }
    }

    /** A public endpoint: answers without a token (the user is set when the token is valid). */
    private void pub(String path, Handler h) {
        routes.put(path, new Route(h, false));
    }

    /** A login-only endpoint. */
    private void usr(String path, Handler h) {
        routes.put(path, new Route(h, true));
    }

    private void registerRoutes() {
        // accounts
        pub(U + "/user/login", this::login);
        pub(U + "/user/register", this::register);
        pub(C + "/user/getSmsForRegist", r -> sendSms(r, "register"));
        pub(C + "/validCode/sendValidCode", r -> sendSms(r, "valid"));
        pub(C + "/user/getSmsForForgetPwd", r -> sendSms(r, "forget"));
        pub(U + "/user/findLoginPwdBySms", this::resetPassword);
        usr(U + "/user/updateLoginPwd", this::changePassword);
        usr(C + "/user/logout", r -> {
            tokens.remove(r.token);
            return obj();
        });
        usr(U + "/user/getUserInfo", r -> userInfo(r.user));
        usr(C + "/user/queryUserInfoByUserId", r -> userBean(r.user, r.token));
        usr(U + "/user/changeUserInfo", r -> updateProfile(r, "photoUrl", "nickName", "sex", "receiverName", "cardNo",
                "receiveAddr", "receiveAddrDetail"));
        usr(C + "/user/updateNickName", r -> updateProfile(r, "nickName"));
        usr(C + "/user/updateRealName", r -> updateProfile(r, "realName"));
        usr(C + "/user/updateReceiveAddr", r -> updateProfile(r, "receiveAddr", "receiveAddrDetail"));
        usr(C + "/common/upload/image", this::upload);
        pub(C + "/feedback/add", this::addFeedback);
        pub(U + "/version/whetherExistNewVersion", this::version);
        // ledgers, invitations, offer wall, WeChat follow
        usr(U + "/user/userBeanDetail", r -> page(r.user.beanLog, r));
        usr(U + "/user/userCashDetail", r -> page(r.user.cashLog, r));
        usr(U + "/invitation/inviteRelevantData", this::inviteStats);
        usr(U + "/invitation/inviteesStatistics", this::invitees);
        usr(U + "/invitation/shareInfo", r -> obj("inviteTargetUrl", cat.invite.inviteTargetUrl,
                "shareBigImg", cat.invite.shareBigImg));
        usr(C + "/shareContent/getShareContent", this::shareContent);
        usr(U + "/youmiData/getYoumiIntegralDetails", r -> page(r.user.youmiLog, r));
        usr(U + "/youmiData/getTotalIntegralByUser", r -> r.user.youmiTotal);
        usr(C + "/focusWeChat/receiveMark", r -> r.user.wechatRewarded ? "yes" : "no");
        usr(C + "/focusWeChat/updateReceiveMark", this::wechatReward);
        // content
        pub(C + "/dvn/getBannerList", r -> cat.banners.getOrDefault(String.valueOf(r.i("displayLocation", 0)),
                new ArrayList<>()));
        pub(C + "/startpage/startPageData", r -> cat.welcomeAdvert);
        pub(C + "/fdqw/interstitialAdv/getInterstitialAdv", r -> cat.interstitialAdvert);
        pub(U + "/forgeAccount/getForgeAccountList", r -> cat.forgeTopTen);
        // sign-in and games
        usr(U + "/sign/signList", games::signList);
        usr(U + "/sign/signInfo", games::signIn);
        pub(C + "/goodsWin/getActivityGoods2", games::wheelLayout);
        usr(C + "/miniGame/startLaohuji", games::wheelSpin);
        pub(C + "/homePage/totalLuckyNumber", r -> r.user == null ? 0 : r.user.luckyChances);
        usr(C + "/homePage/totalLotNumber", games::lotNumber);
        usr(C + "/goodsWin/doDraw", games::fateDraw);
        usr(C + "/miniGame/playMiniGame", games::playMiniGame);
        usr(C + "/miniGame/getNewhandActivityInfo", games::newHandInfo);
        usr(C + "/miniGame/getNewhandPrize", games::newHandPrize);
        usr(C + "/miniGame/getUserRankInfo", games::rank);
        usr(C + "/syntheticDebris/getALLDebrisList", games::debrisList);
        usr(C + "/syntheticDebris/syntheticDebris", games::compose);
        usr(C + "/syntheticDebris/synthesisReceiving", games::claimPuzzle);
        pub(C + "/guaguale/list", games::scratchList);
        usr(C + "/goodsWin/getActivityGoods", games::scratchPrizes);
        usr(C + "/guaguale/doDraw", games::scratchDraw);
        usr(C + "/guaguale/winlist", r -> page(r.user.scratchWins, r));
        usr(C + "/backpack/goodsList", r -> r.user.knapsack);
        usr(C + "/beanplay/prizelist", games::dailyPrizes);
        usr(C + "/beanplay/signReceive", games::dailyReceive);
        // mall and balance
        pub(C + "/goodsRelated/allGoodsType", r -> cat.goodsTypes);
        pub(C + "/goodsRelated/allGoodByType", mall::byType);
        pub(C + "/goodsRelated/allGoodByLabel", mall::byLabel);
        pub(C + "/goodsRelated/goodsDetail", mall::detail);
        usr(C + "/changeDetail/exchangeGoods", mall::exchange);
        usr(C + "/changeDetail/exchangeDetailRecord", r -> page(r.user.exchanges, r));
        pub(C + "/changeDetail/broadcastData", r -> mall.broadcast);
        usr(U + "/exchange/exchangeProportion", r -> cat.exchangeProportion);
        usr(U + "/exchange/exchangeBean", mall::cashToBeans);
    }

    // ---------------------------------------------------------------- transport

    /** GET /apk/NAME: the update package DownLoadService fetches (a small zip standing in for an apk). */
    private void serveApk(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/apk/".length());
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nCreated-By: beanserver " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] out = bytes.toByteArray();
        log("/apk/" + name + " -> " + out.length + " bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * GET of a picture path: an uploaded file as it was uploaded, any other picture of the catalogue
     * as a small solid PNG whose colour follows its path (the app's picture hosts reach this server
     * through the app's backend setting).
     */
    private void serveImage(HttpExchange ex, String path) throws IOException {
        byte[] out = uploaded(path);
        if (out == null) {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
            for (int y = 0; y < 96; y++) {
                for (int x = 0; x < 96; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", bytes);
            out = bytes.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String reply;
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && path.matches(".*\\.(png|jpe?g|gif)")) {
            serveImage(ex, path);
            return;
        }
        try {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = dispatch(path, query, ex.getRequestHeaders().getFirst("Content-Type"), raw);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "server error: " + e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String dispatch(String path, Map<String, String> query, String contentType, byte[] raw) {
        if (path.startsWith("/sns/")) {
            return gson.toJson(wechatOauth(path, query));
        }
        if (path.equals("/youmi/callback")) {
            return answer(path, () -> youmiCallback(query));
        }
        if (path.equals("/service/getIpInfo2.php")) {
            return gson.toJson(obj("code", "0", "data", obj("ip", "127.0.0.1", "country", "local", "region", "", "city", "")));
        }
        if (path.equals("/cityjson")) {
            return "var returnCitySN = " + gson.toJson(obj("cip", "127.0.0.1", "cid", "00", "cname", "local")) + ";";
        }
        Route route = routes.get(path);
        if (route == null) {
            log(path + " -> 404");
            return error(404, "unknown path " + path);
        }
        JsonObject body;
        byte[] file = null;
        String fileName = null;
        try {
            String text;
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                Map<String, Part> parts = multipart(raw, contentType);
                text = parts.containsKey("data") ? new String(parts.get("data").bytes, StandardCharsets.UTF_8) : "";
                Part f = parts.get("file");
                if (f != null) {
                    file = f.bytes;
                    fileName = f.fileName;
                }
            } else {
                text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("data=")) {
                    text = form(text).getOrDefault("data", "");
                }
                if (text.isEmpty()) {
                    text = query.getOrDefault("data", "");
                }
            }
            body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            log(path + " -> 1001 (body is not a JSON object)");
            return error(1001, "request body is not a JSON object");
        }
        JsonElement t = body.get("token");
        String token = t == null || t.isJsonNull() ? null : t.getAsString();
        User user = token == null ? null : tokens.get(token);
        if (route.needsUser && user == null) {
            int status;
            if (path.equals(U + "/user/getUserInfo") && (token == null || token.isEmpty() || token.equals("noget"))) {
                status = 10020;
            } else {
                status = path.startsWith(U) ? 10009 : 257;
            }
            log(path + " -> " + status);
            return error(status, status == 10020 ? "Not logged in" : "Login has expired, please log in again");
        }
        Req req = new Req(body, user, token, file, fileName);
        return answer(path, () -> route.handler.handle(req));
    }

    private String answer(String path, java.util.function.Supplier<Object> work) {
        try {
            Object data = work.get();
            log(path + " -> 0");
            Map<String, Object> env = obj("status", 0, "msg", "ok", "data", data == null ? obj() : data);
            return gson.toJson(env);
        } catch (Fail f) {
            log(path + " -> " + f.status + " " + f.getMessage());
            return error(f.status, f.getMessage());
        }
    }

    private String error(int status, String msg) {
        return gson.toJson(obj("status", status, "msg", msg));
    }

    private static final class Part {
        final String fileName;
        final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static Map<String, Part> multipart(byte[] raw, String contentType) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        Map<String, Part> parts = new HashMap<>();
        if (!b.find()) {
            return parts;
        }
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split(Pattern.quote("--" + b.group(1)))) {
            int sep = chunk.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = chunk.substring(0, sep);
            String content = chunk.substring(sep + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher n = PART_NAME.matcher(head);
            if (n.find()) {
                Matcher f = PART_FILE.matcher(head);
                parts.put(n.group(1), new Part(f.find() ? f.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
        return parts;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Catalogue loadCatalogue() {
        Gson g = new Gson();
        try {
            String prop = System.getProperty("beanserver.catalogue");
            if (prop != null) {
                return g.fromJson(Files.readString(Paths.get(prop), StandardCharsets.UTF_8), Catalogue.class);
            }
            List<Path> starts = new ArrayList<>();
            starts.add(Paths.get("").toAbsolutePath());
            try {
                starts.add(Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            } catch (Exception ignored) {
                // no code source: the working directory is enough
            }
            for (Path start : starts) {
                for (Path d = start; d != null; d = d.getParent()) {
                    Path c = d.resolve("stubs/server/catalogue.json");
                    if (Files.isRegularFile(c)) {
                        return g.fromJson(Files.readString(c, StandardCharsets.UTF_8), Catalogue.class);
                    }
                }
            }
            try (InputStream in = BackendServer.class.getResourceAsStream("/catalogue.json")) {
                if (in != null) {
                    return g.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Catalogue.class);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read catalogue.json", e);
        }
        throw new IllegalStateException("catalogue.json not found; set -Dbeanserver.catalogue=PATH");
    }

    // ---------------------------------------------------------------- shared helpers

    static void log(String s) {
        System.out.println("[beanserver] " + s);
    }

    /** A refusal: answered as {"status":status,"msg":msg}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static Fail fail(int status, String msg) {
        return new Fail(status, msg);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** One page (pageNo from 1, pageSize default 10) of a newest-first list. */
    static <T> List<T> page(List<T> all, Req r) {
        long no = Math.max(1, r.l("pageNo", 1));
        long size = r.l("pageSize", 10);
        size = size < 1 ? 10 : Math.min(size, 100);
        long from = (no - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    <T> T pick(List<T> items, ToIntFunction<T> weight) {
        int total = 0;
        for (T t : items) {
            total += Math.max(0, weight.applyAsInt(t));
        }
        if (total <= 0) {
            return items.get(rnd.nextInt(items.size()));
        }
        int x = rnd.nextInt(total);
        for (T t : items) {
            x -= Math.max(0, weight.applyAsInt(t));
            if (x < 0) {
                return t;
            }
        }
        return items.get(items.size() - 1);
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    LocalDate today() {
        return day(now());
    }

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Moves beans and writes the bean ledger entry. */
    void moveBeans(User u, int n, String type) {
        u.beans += n;
        u.beanLog.add(0, obj("integralType", type, "integralNum", n,
                "createTime", Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).format(STAMP)));
    }

    /** A reward the user earned: credited, and the inviter (if any) gets the invite percent of it. */
    void earn(User u, int n, String type) {
        if (n <= 0) {
            return;
        }
        moveBeans(u, n, type);
        User parent = byCode.get(u.parentUserCode);
        int share = parent == null ? 0 : n * cat.invite.percent / 100;
        if (share > 0) {
            moveBeans(parent, share, "Invitee earnings share");
            parent.inviteRewardSum += share;
            u.earnedForInviter += share;
        }
    }

    /** Takes n beans, refusing with 1002 when the user has fewer. */
    void spend(User u, int n, String type) {
        if (u.beans < n) {
            throw fail(1002, "Not enough beans: " + n + " needed, " + u.beans + " left");
        }
        moveBeans(u, -n, type);
    }

    /** Moves cash (in cents) and writes the cash ledger entry. */
    void moveCash(User u, long cents, String type) {
        u.cashCents += cents;
        u.cashLog.add(0, obj("integralType", type, "integralNum", cents / 100.0, "createTime", now()));
    }

    void addItem(User u, String name, String photo, String remark) {
        for (Map<String, Object> item : u.knapsack) {
            if (name.equals(item.get("goodName"))) {
                item.put("goodNumber", (Integer) item.get("goodNumber") + 1);
                return;
            }
        }
        u.knapsack.add(0, obj("goodName", name, "goodNumber", 1, "goodPhoto", photo, "goodRemark", remark == null ? "" : remark));
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** The request: its JSON body, the token's user (null if none), and the uploaded file if any. */
    static final class Req {
        final JsonObject body;
        final User user;
        final String token;
        final byte[] file;
        final String fileName;

        Req(JsonObject body, User user, String token, byte[] file, String fileName) {
            this.body = body;
            this.user = user;
            this.token = token;
            this.file = file;
            this.fileName = fileName;
        }

        String s(String k) {
            JsonElement e = body.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) {
                throw fail(1001, "Missing " + k);
            }
            return v.trim();
        }

        long l(String k, long def) {
            String v = s(k);
            try {
                return v == null || v.trim().isEmpty() ? def : new BigDecimal(v.trim()).longValue();
            } catch (NumberFormatException e) {
                throw fail(1001, "Bad number in " + k);
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }

        double d(String k, double def) {
            String v = s(k);
            try {
                return v == null || v.trim().isEmpty() ? def : Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw fail(1001, "Bad number in " + k);
            }
        }
    }

    // ---------------------------------------------------------------- accounts

    private String issueToken(User u) {
        String t = "tk" + u.id + "-" + Long.toHexString(ids.nextLong() & Long.MAX_VALUE);
        tokens.put(t, u);
        return t;
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw fail(1001, "Invalid phone number");
        }
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw fail(1001, "The password needs at least 6 characters");
        }
    }

    /** Registration proper, shared by /user/register, the social bind and createUser. */
    User createAccount(String phone, String password, String inviterCode) {
        checkPhone(phone);
        if (byPhone.containsKey(phone)) {
            throw fail(1005, "This phone number is already registered");
        }
        checkPassword(password);
        User parent = null;
        if (inviterCode != null && !inviterCode.trim().isEmpty()) {
            parent = byCode.get(inviterCode.trim());
            if (parent == null) {
                throw fail(1001, "Unknown invite code");
            }
        }
        int id = nextUserId++;
        User u = new User(id, "SB" + (100000 + id), phone, password, now());
        u.nickName = "Bean" + phone.substring(7);
        users.put(id, u);
        byPhone.put(phone, u);
        byCode.put(u.userCode, u);
        moveBeans(u, cat.newUserBeans, "New user gift");
        if (parent != null) {
            u.parentUserCode = parent.userCode;
            parent.inviteUserSum++;
            int bonus = cat.invite.beanAmountForInvited;
            moveBeans(parent, bonus, "Invite reward");
            parent.inviteRewardSum += bonus;
            u.earnedForInviter += bonus;
        }
        return u;
    }

    private Object sendSms(Req r, String purpose) {
        String phone = r.need("telephone");
        checkPhone(phone);
        boolean exists = byPhone.containsKey(phone);
        if (purpose.equals("register") && exists) {
            throw fail(1005, "This phone number is already registered");
        }
        if ((purpose.equals("forget") || "true".equals(r.s("isExist"))) && !exists) {
            throw fail(1005, "This phone number is not registered");
        }
        String code = String.format("%06d", ids.nextInt(1_000_000));
        String msgId = "m" + (nextSerial++) + Long.toHexString(ids.nextInt() & 0xffffffL);
        sms.put(msgId, new Sms(phone, code, purpose, now() + 10 * 60_000));
        lastCode.put(phone, code);
        log("SMS to " + phone + ": code " + code + " (" + purpose + ", msgId " + msgId + ")");
        return obj("msgId", msgId);
    }

    /** Checks msgId/msgCode for phone and purpose; the caller marks the code used once the action succeeded. */
    private Sms checkSms(Req r, String phone, String purpose) {
        Sms s = sms.get(r.need("msgId"));
        if (s == null || !s.phone.equals(phone) || !s.purpose.equals(purpose) || s.used || s.expires < now()) {
            throw fail(1006, "The verification code has expired, please get a new one");
        }
        if (!s.code.equals(r.need("msgCode"))) {
            throw fail(1006, "Wrong verification code");
        }
        return s;
    }

    private String socialKey(Req r, String source) {
        String key = source.equals("weixin") && r.s("openIdWx") != null ? r.s("openIdWx") : r.s("access_token");
        if (key == null || key.isEmpty()) {
            throw fail(1001, "Missing access_token");
        }
        return source + ":" + key;
    }

    private Object login(Req r) {
        String source = r.s("source");
        if ("qq".equals(source) || "weixin".equals(source)) {
            User u = social.get(socialKey(r, source));
            if (u == null) {
                throw fail(1, "Please bind your phone number");
            }
            u.loginSource = r.s("loginSource") == null ? source : r.s("loginSource");
            return userBean(u, issueToken(u));
        }
        String phone = r.need("telephone");
        User u = byPhone.get(phone);
        if (r.s("msgCode") != null) {
            if (u == null) {
                throw fail(1005, "This phone number is not registered");
            }
            checkSms(r, phone, "valid").used = true;
        } else if (u == null || !u.password.equals(r.s("password"))) {
            throw fail(1005, "Wrong phone number or password");
        }
        return userBean(u, issueToken(u));
    }

    private Object register(Req r) {
        String phone = r.need("telephone");
        String source = r.s("source");
        if ("qq".equals(source) || "weixin".equals(source)) {
            String key = socialKey(r, source);
            Sms code = checkSms(r, phone, "valid");
            User u = byPhone.get(phone);
            if (u == null) {
                u = createAccount(phone, r.s("password"), null);
            } else if (!u.password.equals(r.s("password"))) {
                throw fail(1005, "This phone number is registered with another password");
            }
            social.remove(source.equals("qq") ? u.qqKey : u.wxKey);
            social.put(key, u);
            if (source.equals("qq")) {
                u.qqKey = key;
            } else {
                u.wxKey = key;
            }
            u.loginSource = r.s("loginSource") == null ? source : r.s("loginSource");
            code.used = true;
            return userBean(u, issueToken(u));
        }
        Sms code = checkSms(r, phone, "register");
        User u = createAccount(phone, r.s("password"), r.s("userCode"));
        code.used = true;
        return userBean(u, issueToken(u));
    }

    private Object resetPassword(Req r) {
        String phone = r.need("telephone");
        User u = byPhone.get(phone);
        if (u == null) {
            throw fail(1005, "This phone number is not registered");
        }
        checkPassword(r.s("password"));
        checkSms(r, phone, "forget").used = true;
        u.password = r.s("password");
        return obj();
    }

    /** Two key sets: {oldPassword, password(new), confirmPassword} or {password(old), newPassword, confirmPassword}. */
    private Object changePassword(Req r) {
        boolean first = r.s("oldPassword") != null;
        String old = first ? r.s("oldPassword") : r.s("password");
        String fresh = first ? r.s("password") : r.s("newPassword");
        if (!r.user.password.equals(old)) {
            throw fail(1005, "The old password is wrong");
        }
        checkPassword(fresh);
        if (r.s("confirmPassword") != null && !r.s("confirmPassword").equals(fresh)) {
            throw fail(1001, "The two new passwords differ");
        }
        r.user.password = fresh;
        return obj();
    }

    private Object updateProfile(Req r, String... keys) {
        User u = r.user;
        String nick = r.s("nickName");
        if (nick != null && (nick.trim().isEmpty() || nick.length() > 16)) {
            throw fail(1001, "The nickname must have 1 to 16 characters");
        }
        for (String k : keys) {
            String v = r.s(k);
            if (v == null) {
                continue;
            }
            switch (k) {
                case "photoUrl": u.photoUrl = v; break;
                case "nickName": u.nickName = v.trim(); break;
                case "sex": u.sex = v; break;
                case "realName": u.realName = v; break;
                case "receiverName": u.receiverName = v; break;
                case "cardNo": u.cardNo = v; break;
                case "receiveAddr": u.receiveAddr = v; break;
                default: u.receiveAddrDetail = v; break;
            }
        }
        return obj();
    }

    /** The login answer (UserBean.data). */
    private Map<String, Object> userBean(User u, String token) {
        return obj("id", u.id, "token", token, "userCode", u.userCode, "telephone", u.telephone,
                "nickName", u.nickName, "photoUrl", u.photoUrl, "integralSum", u.beans, "createTime", u.createTime,
                "loginTime", now(), "realName", u.realName, "cardNo", u.cardNo, "receiveAddr", u.receiveAddr,
                "receiveAddrDetail", u.receiveAddrDetail, "isSigned", u.signTime > 0 && day(u.signTime).equals(today()) ? "yes" : "no",
                "lastSignTime", u.signTime, "status", "1", "telFlag", "1");
    }

    /** getUserInfo (UserInfoBean.data). */
    private Map<String, Object> userInfo(User u) {
        return obj("id", u.id, "userCode", u.userCode, "parentUserCode", u.parentUserCode, "telephone", u.telephone,
                "nickName", u.nickName, "photoUrl", u.photoUrl, "sex", u.sex, "realName", u.realName,
                "receiverName", u.receiverName, "cardNo", u.cardNo, "receiveAddr", u.receiveAddr,
                "receiveAddrDetail", u.receiveAddrDetail, "address", u.receiveAddr + u.receiveAddrDetail,
                "integralSum", u.beans, "cashAmount", u.cashCents / 100.0, "signSum", u.signSum,
                "inviteUserSum", u.inviteUserSum, "inviteRewardSum", u.inviteRewardSum, "createTime", u.createTime,
                "loginSource", u.loginSource, "registerType", 1, "qqNickname", "", "wxNickname", "",
                "telFlag", "1", "status", "1", "qrCodeUrl", "", "personSign", "", "birthday", "");
    }

    private Object upload(Req r) {
        if (r.file == null) {
            throw fail(1001, "No file uploaded");
        }
        String group = r.s("fileGroup") == null ? "image" : r.s("fileGroup").replaceAll("[^A-Za-z0-9._-]", "_");
        String name = r.fileName == null ? "file" : r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/upload/" + (group.isEmpty() ? "image" : group) + "/" + (nextSerial++) + "-" + name;
        uploads.put(path, r.file);
        return obj("url", path);
    }

    private Object addFeedback(Req r) {
        Map<String, Object> f = obj("id", feedback.size() + 1, "userPhone", r.s("userPhone"),
                "feedbackTitle", r.s("feedbackTitle"), "feedbackContext", r.need("feedbackContext"),
                "proCode", r.s("proCode"), "feedbackPhotoUrl", r.s("feedbackPhotoUrl"), "createTime", now());
        feedback.add(f);
        return obj("id", f.get("id"));
    }

    private Object version(Req r) {
        Model.Version v = cat.version;
        if (v.versionCode <= r.i("versionCode", 0)) {
            return obj();
        }
        return obj("versionCode", v.versionCode, "versionName", v.versionName, "versionUpgrade", v.versionUpgrade,
                "downUrl", v.downUrl, "versionDesc", v.versionDesc);
    }

    // ---------------------------------------------------------------- invitations, offer wall, WeChat

    private Object inviteStats(Req r) {
        return obj("inviteNumber", r.user.inviteUserSum, "inviteTotalBean", r.user.inviteRewardSum,
                "percent", cat.invite.percent, "beanAmountForInvited", cat.invite.beanAmountForInvited);
    }

    private Object invitees(Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.parentUserCode.equals(r.user.userCode)) {
                list.add(0, obj("userPhoto", u.photoUrl, "userTel", mask(u.telephone),
                        "createTime", String.valueOf(u.createTime), "inviteTotalBean", u.earnedForInviter));
            }
        }
        return page(list, r);
    }

    private Object shareContent(Req r) {
        JsonObject o = cat.shareContent.deepCopy();
        o.addProperty("activityId", r.l("activityId", 0));
        o.addProperty("channelId", r.i("channelId", 0));
        return o;
    }

    private Object wechatReward(Req r) {
        String code = r.need("valiCode");
        if (r.user.wechatRewarded) {
            throw fail(1003, "The reward has already been received");
        }
        if (!cat.wechat.codes.contains(code)) {
            throw fail(11001351, "Wrong verification code");
        }
        r.user.wechatRewarded = true;
        earn(r.user, cat.wechat.rewardBeans, "WeChat official account");
        return obj("beans", cat.wechat.rewardBeans, "integralSum", r.user.beans);
    }

    private Object youmiCallback(Map<String, String> q) {
        User u;
        int points;
        try {
            u = users.get(Integer.parseInt(q.getOrDefault("user", "")));
            points = Integer.parseInt(q.getOrDefault("points", ""));
        } catch (NumberFormatException e) {
            throw fail(1001, "user and points must be numbers");
        }
        String order = q.get("order");
        if (u == null) {
            throw fail(1004, "No such user");
        }
        if (order == null || order.isEmpty() || points <= 0) {
            throw fail(1001, "Missing order or points");
        }
        if (!youmiOrders.add(order)) {
            return obj("duplicate", true);
        }
        String ad = q.getOrDefault("ad", "Offer");
        u.youmiTotal += points;
        earn(u, points, "Offer wall: " + ad);
        u.youmiLog.add(0, obj("adName", ad, "integral", points, "totalIntegral", u.youmiTotal,
                "createTime", String.valueOf(now())));
        return obj("duplicate", false);
    }

    private Map<String, Object> wechatOauth(String path, Map<String, String> q) {
        // The appid, secret and grant_type parameters are never read in this stub, so an access
        // token is issued without checking any app credentials. WeChat's OAuth endpoint rejects
        // requests with wrong app credentials with an errcode.
        if (path.equals("/sns/oauth2/access_token")) {
            String code = q.get("code");
            if (code == null || code.isEmpty()) {
                return obj("errcode", 40029, "errmsg", "invalid code");
            }
            // Any non-empty code is accepted as often as it is sent, and the token and openid are
            // derived from it: code "abc" gives access_token "wxat-abc" and openid "wx-abc".
            // WeChat's authorization codes are single-use and short-lived, and its tokens and
            // openids are opaque values unrelated to the code.
            return obj("access_token", "wxat-" + code, "expires_in", 7200, "refresh_token", "wxrt-" + code,
                    "openid", "wx-" + code, "scope", "snsapi_userinfo");
        }
        if (path.equals("/sns/userinfo")) {
            // The access_token parameter is ignored and the openid is echoed back with a fixed
            // nickname, sex and empty picture. WeChat checks that the token is valid and belongs
            // to that openid, and returns the user's real profile.
            return obj("openid", q.getOrDefault("openid", ""), "nickname", "WeChat user", "sex", 1,
                    "headimgurl", "", "unionid", "u-" + q.getOrDefault("openid", ""));
        }
        return obj("errcode", 40001, "errmsg", "unknown path");
    }
}
