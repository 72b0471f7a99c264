/*
 * Stand-in for the app's remote servers: the driver API (/driver/v1/en/...), the state behind
 * it (drivers, tokens, orders, groups, blacklists, news) and the dispatch events its changes
 * cause. Everything is kept in memory; the starting data comes from data.json.
 */
package com.obnolix.royal_taxi.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The driver API. Every public method is synchronized on this object, so requests, socket
 * events and the clock tick see one consistent state.
 */
public class DriverApi {

    /** The app's login signing key (RequestAPIManager.loginAPIRequest). */
    static final String LOGIN_KEY = "YOUR_HMAC_KEY";

    /** Where the API sends dispatch events: the socket sessions of one driver. */
    interface Hub {
        /**
         * The phone passed here need not be online: record, badge and blacklist events go to an
         * order's owner or a blacklisted driver whether or not that phone is among onlinePhones(),
         * so an implementation has to accept any driver's phone.
         */
        void emit(String phone, String event, Object payload);

        /**
         * Every phone returned must be a key of the drivers map: activeCounts, dispatch,
         * dispatchNew, updateGroupOrders, recordUpdates and badgeEvents all call
         * drivers.get(phone) and read its fields without a null check.
         */
        Set<String> onlinePhones();
    }

    /** An error reply: HTTP status and body status are both code. */
    static class ApiError extends RuntimeException {
        /**
         * The same number goes out as HTTP status and as body status, so it can be one HTTP does
         * not define, such as 823 (waiting for approval, also used for a successful registration)
         * or 827 (app too old).
         */
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Times are in seconds and distances in metres; these initial values hold for any field
     * data.json leaves out. holdSeconds is how long tick lets an order stay HELD, and
     * signatureWindowSeconds is the allowed clock difference either way at login.
     */
    static class Settings {
        int orderLifetimeSeconds = 600;
        int expireSoonSeconds = 60;
        int holdSeconds = 30;
        int signatureWindowSeconds = 600;
        String minAppVersion = "1.0";
        /**
         * Only the constructor reads this, as the first id createOrder hands out; later ids count
         * up from it by one.
         */
        int firstOrderId = 1001;
        /**
         * Only reported to the app inside each list item's locationLockData; nothing here measures
         * a distance.
         */
        int locationLockMetres = 5000;
        int locationLockSeconds = 120;
    }

    /**
     * status is one of "notApplied", "applied" or "activated" in this code; ePayment moves it to
     * "applied" unless it is already "activated", and the token counts for login and
     * phoneForPaymentToken only while it is "activated".
     */
    static class Epay {
        String status = "notApplied";
        String token = "";
        String platform = "alipay";
        String bankName = "";
        String bankAccountChineseName = "";
        String bankAccountEnglishName = "";
        String bankAccountNumber = "";
    }

    /**
     * Keyed by phone in the drivers map. A driver with needVerify set gets no access token at
     * login, and one with approved false is refused at login with 823.
     */
    static class Driver {
        String phone;
        String password;
        String nickName = "";
        String chineseName = "";
        String englishName = "";
        String otherPhone = "";
        String licensePlate = "";
        String taxiDriverRegistrationNumber = "";
        /**
         * activeCounts counts "RED" and "GREEN" by name and every other value as blue.
         */
        String taxiType = "RED";
        String taxiCategory = "4person";
        String driverShift = "morning";
        String driverType = "normal";
        String accountInfoStatus = "normal";
        String callSign = "";
        String pushToken = "";
        String deviceId = "";
        /**
         * Null when unset; deleteDefaultGroup, quitting the group and being kicked from it all
         * clear it.
         */
        String defaultGroupID;
        boolean isAdmin;
        boolean approved = true;
        boolean needVerify;
        boolean acceptDiscount = true;
        boolean clientOrdersOnly;
        boolean withinRangeOrdersOnly;
        boolean distanceRestriction;
        /**
         * Kept as the strings reportLocation received; open() parses them and falls back to 0 when
         * they are missing or not numbers.
         */
        String longitude;
        String latitude;
        /**
         * Milliseconds since the epoch of the last location report, 0 before any; activeCounts
         * counts a driver active for five minutes after it.
         */
        long locationTime;
        /** Set for test accounts in data.json: how long this driver's orders live (0: the settings)
         * and stay locked to near drivers or to e-payment after they open (0: not locked). */
        int orderLifetimeSeconds;
        int locationLockSeconds;
        int ePaymentLockSeconds;
        Epay epay = new Epay();
        /**
         * Picture name (such as "licensePlatePic") to an id in the pictures map; a new upload
         * replaces the id.
         */
        Map<String, String> pictures = new HashMap<>();
        /**
         * Phones this driver has blocked: holdOrder refuses them on this driver's orders, and
         * blockedBy scans these sets in reverse.
         */
        Set<String> blackList = new LinkedHashSet<>();
        /**
         * The group ids this driver owns, in the order set by groupOrderFlow; an order's
         * groupFlowLevel is its group's place here, counting from 1.
         */
        List<String> groupOrderFlow = new ArrayList<>();
    }

    /**
     * Keyed by gID; members never holds the owner, and inGroup adds the owner back.
     */
    static class Group {
        /**
         * Must be a decimal integer: the constructor parses it to keep nextGroupId past every
         * loaded id.
         */
        String gID;
        String groupName;
        String groupDesc = "";
        String ownerPhone;
        String taxiType = "";
        String picture;
        /**
         * allGroups lists a group only when this is 1; createGroup leaves it at 1.
         */
        int approveStatus = 1;
        List<String> members = new ArrayList<>();
        /**
         * Phones that asked to join and wait for approveUser; joinGroup refuses a phone already
         * here or already a member.
         */
        List<String> pending = new ArrayList<>();
    }

    static class Notice {
        String title;
        String startdate;
        String detail;
    }

    /**
     * The constructor copies drivers, groups and orders into maps once and works on those from
     * then on, so drivers registered later and orders created later never reach these lists;
     * settings, news, trafficAudio, startup and places are read live.
     */
    static class Data {
        Settings settings = new Settings();
        List<Driver> drivers = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Notice> news = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Object> trafficAudio = new ArrayList<>();
        /**
         * Sent by startup() without its "ePaymentApplicationLink" member; profile() reads that
         * member from here.
         */
        JsonObject startup = new JsonObject();
        /** Known pick-up places: name to longitude, latitude. An order from one is location-locked for a while. */
        Map<String, double[]> places = new HashMap<>();
    }

    /** One order through its life: OPEN, HELD, TAKEN, DONE, CANCELLED or EXPIRED. */
    static class Order {
        /**
         * Key in the orders TreeMap, so iterating it runs from oldest to newest id.
         */
        int id;
        String ownerPhone;
        String clientPhone;
        String startPoint;
        String endPoint;
        String secondEndPoint;
        String timeNeeded;
        String remarks = "";
        String taxiCategory = "";
        String gID;
        /**
         * Bits 0x1000, 0x2000 and 0x4000 pick RED, GREEN and BLUE in taxiTypeOf; the other bits
         * are only passed on to the app.
         */
        int flags;
        int tips;
        long createTime;
        /**
         * Milliseconds since the epoch; tick expires an OPEN order once the clock reaches this.
         */
        long expiresAt;
        /**
         * Sent with each event about the order; touch keeps it strictly rising, so each change
         * carries a larger value than the one before.
         */
        long lms;
        /**
         * Changed only by open, holdOrder, release, takeOrder, reportStatus, cancelOrder and
         * tick's expiry.
         */
        String state = "OPEN";
        String heldBy;
        long holdSince;
        String takenBy;
        String arriveTime;
        /**
         * True once the owner (or an admin) has handled an EXPIRED order; unhandled expired orders
         * make up the badge counts, and open() resets it.
         */
        boolean handled;
        /**
         * Makes tick send orderExpireSoon once per opening; open() resets it.
         */
        boolean expireSoonSent;
        /** When the location and e-payment locks go off; 0 when the order has none. */
        long locationLockUntil;
        long ePaymentLockUntil;
        /** Where the owner last reported being when the order opened; 0 when unknown. */
        double longitude;
        double latitude;
        /**
         * Each entry is a map with at least "status" and "createDate" (see addHistory); open()
         * does not clear it, so a revived order keeps its earlier entries.
         */
        List<Map<String, Object>> history = new ArrayList<>();
    }

    /**
     * Any of these four moves a TAKEN order to DONE; which one was sent is kept only in the
     * order's history.
     */
    private static final List<String> REPORTS = Arrays.asList("SUCCESS", "UNABLE_TO_REACH", "WRONG_PRESS", "CLIENT_MISSING");

    private final Data data;
    private final Hub hub;
    /**
     * Phone to driver. The constructor fills it from data.drivers, a later duplicate phone
     * replacing an earlier one, and register adds to it.
     */
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final TreeMap<Integer, Order> orders = new TreeMap<>();
    /**
     * Access token to phone, filled at login; nothing here removes one, so every token a driver
     * has been given keeps working.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /** phone to the device ids that asked for its verification. */
    private final Map<String, Set<String>> verifyRequests = new HashMap<>();
    /** Received pictures by id, served under /files/. */
    final Map<String, byte[]> pictures = new HashMap<>();
    /**
     * Taken and increased by createOrder; revived orders keep their id and take none.
     */
    private int nextOrderId;
    private int nextGroupId = 1;
    /** scheme://host of the request being handled, for picture and page URLs. */
    private String base = "";
    private final Gson gson = new Gson();

    DriverApi(Data data, Hub hub) {
        this.data = data;
        this.hub = hub;
        for (Driver d : data.drivers) {
            drivers.put(d.phone, d);
        }
        for (Group g : data.groups) {
            groups.put(g.gID, g);
            // Keeps nextGroupId one past the largest loaded id: groups "1" and "7" leave it at 8,
            // so createGroup never reuses a loaded id; a gID that is not a number makes
            // Integer.parseInt throw here.
            nextGroupId = Math.max(nextGroupId, Integer.parseInt(g.gID) + 1);
        }
        for (Order o : data.orders) {
            orders.put(o.id, o);
        }
        nextOrderId = data.settings.firstOrderId;
    }

    // ---- HTTP entry ----

    /** The verbs of each endpoint; "x/" stands for x/<id>. */
    private static final Map<String, String> VERBS = new HashMap<>();

    static {
        // Each row is an endpoint key and its verbs, split at the first space below.
        String[] table = {"startup GET", "newsPage GET", "auth POST", "requestVerify POST", "getVerifyStatus POST",
                "register POST", "activeDriverCount GET", "reportLocation POST", "changePassword PUT", "profile GET PUT",
                "ePayment PUT", "updateProfileElement PUT", "trafficAudio GET", "createOrder POST", "holdOrder POST",
                "releaseOrder POST", "takeOrder POST", "badge GET", "handleOrder/ POST", "order/ GET POST DELETE",
                "order/takeOrderLocation GET", "currentOrder/ GET", "reviveOrderAsClient/ POST",
                "driverGetRecord/owned GET", "driverGetRecord/taken GET", "adminRecord GET", "group GET POST",
                "group/ GET PUT", "group/pendingMember GET", "joinGroup/ POST", "quitGroup/ POST",
                "cancelGroupRequest/ POST", "myGroup GET", "ownedGroup GET", "groupOrderFlow POST", "approveUser/ POST",
                "kickUser/ POST", "defaultGroup/ POST", "deleteDefaultGroup POST", "news GET", "blackList GET",
                "blackList/ POST DELETE", "blockedBy GET"};
        for (String row : table) {
            int space = row.indexOf(' ');
            // The stored value keeps the leading space and gains a trailing one: "profile GET PUT"
            // becomes " GET PUT ", so the contains(" " + m + " ") test in handle matches whole
            // verbs only.
            VERBS.put(row.substring(0, space), row.substring(space) + " ");
        }
    }

    /** Handles one request under /driver/v1/en/; path is the part after that prefix. */
    public synchronized Object handle(StandinServer.Req req, String path) {
        base = req.base;
        // String.split drops trailing empty strings, so "order/" gives just ["order"] and then
        // finds no endpoint.
        String[] s = path.split("/");
        // One segment is the key itself ("badge"); three segments give the first two
        // ("order/takeOrderLocation/1001" becomes "order/takeOrderLocation"); two segments give
        // the first plus "/" ("order/1001" becomes "order/"), except driverGetRecord, whose second
        // segment is part of the key ("driverGetRecord/owned").
        String key = s.length == 1 ? s[0] : s.length == 3 || s[0].equals("driverGetRecord") ? s[0] + "/" + s[1] : s[0] + "/";
        // The last segment is the id for keys ending in "/" and for three-segment keys: "1001" in
        // "order/1001", "5" in "group/pendingMember/5".
        String arg = s[s.length - 1];
        String m = req.method;
        // An unknown path answers 404 before the verb is looked at; a known path with a verb not
        // in its row answers 405.
        if (!VERBS.containsKey(key)) {
            throw new ApiError(404, "找不到 " + path);
        }
        if (!VERBS.get(key).contains(" " + m + " ")) {
            throw new ApiError(405, "不支援 " + m + " " + path);
        }
        // The endpoints here need no access token; everything after driverOf does.
        switch (key) {
            case "startup":
                return startup();
            case "newsPage":
                return newsPage();
            case "auth":
                return login(req);
            case "requestVerify":
                return requestVerify(req);
            case "getVerifyStatus":
                return verifyStatus(req);
            case "register":
                return register(req);
            default:
                break;
        }
        Driver d = driverOf(req);
        switch (key) {
            case "activeDriverCount":
                return ok(activeCounts());
            case "reportLocation":
                // Stored unchecked; a value that is not a number only shows up later, when open()
                // falls back to no position.
                d.longitude = req.need("longitude");
                d.latitude = req.need("latitude");
                d.locationTime = System.currentTimeMillis();
                return ok(null);
            case "changePassword":
                return changePassword(d, req);
            case "profile":
                return m.equals("GET") ? ok(profile(d)) : updateProfile(d, req);
            case "ePayment":
                return ePayment(d, req);
            case "updateProfileElement":
                // A flag left out of the request counts as false, so each call sets all three
                // flags.
                d.acceptDiscount = "true".equals(req.p("acceptDiscount"));
                d.clientOrdersOnly = "true".equals(req.p("clientOrdersOnly"));
                d.withinRangeOrdersOnly = "true".equals(req.p("withinRangeOrdersOnly"));
                return ok(null);
            case "trafficAudio":
                return ok(data.trafficAudio);
            case "createOrder":
                return createOrder(d, req);
            case "holdOrder":
                // order() answers 404 for an id that is not a number or not in the orders map.
                return holdOrder(d, order(req.need("oID")));
            case "releaseOrder":
                return releaseOrder(d, order(req.need("oID")));
            case "takeOrder":
                return takeOrder(d, order(req.need("oID")), req.need("arriveTime"));
            case "badge":
                return ok(badges(d));
            case "handleOrder/":
                return handleOrder(d, order(arg));
            case "order/":
                if (m.equals("GET")) {
                    return ok(detail(d, order(arg), false));
                }
                // The only other verb allowed for "order/" is POST, which reports the ride's
                // outcome.
                return m.equals("DELETE") ? cancelOrder(d, order(arg)) : reportStatus(d, order(arg), req.need("status"));
            case "order/takeOrderLocation":
                return takeOrderLocation(d, order(arg));
            case "currentOrder/":
                return ok(detail(d, order(arg), true));
            case "reviveOrderAsClient/":
                return reviveOrder(d, order(arg), req);
            case "driverGetRecord/owned":
                // The middle argument is the checkOwn value each record carries: 0 for owned, 1
                // for taken, 2 for the admin list.
                return records(req, 0, o -> o.ownerPhone.equals(d.phone));
            case "driverGetRecord/taken":
                // Written with d.phone first because takenBy is null on orders nobody took.
                return records(req, 1, o -> d.phone.equals(o.takenBy));
            case "adminRecord":
                if (!d.isAdmin) {
                    throw new ApiError(403, "只限管理員");
                }
                return records(req, 2, o -> true);
            case "group":
                return m.equals("GET") ? allGroups(d, req) : createGroup(d, req);
            case "group/":
                return m.equals("GET") ? groupDetail(d, group(arg), req) : updateGroup(d, group(arg), req);
            case "group/pendingMember":
                // For "group/pendingMember/<id>", arg is the group id.
                return pendingMembers(d, group(arg), req);
            case "joinGroup/":
                return joinGroup(d, group(arg));
            case "quitGroup/":
                return quitGroup(d, group(arg));
            case "cancelGroupRequest/":
                return cancelGroupRequest(d, group(arg));
            case "myGroup":
                return myGroups(d, "true".equals(req.p("approvedOnly")));
            case "ownedGroup":
                return ok(groupList(g -> g.ownerPhone.equals(d.phone)));
            case "groupOrderFlow":
                return setGroupOrderFlow(d, req.need("groupOrder"));
            case "approveUser/":
                return approveUser(d, group(arg), req.need("memberPhone"), req.need("approve"));
            case "kickUser/":
                return kickUser(d, group(arg), req.need("memberPhone"));
            case "defaultGroup/":
                return setDefaultGroup(d, group(arg));
            case "deleteDefaultGroup":
                d.defaultGroupID = null;
                return ok(null);
            case "news":
                return ok(news());
            case "blackList":
                return ok(driverList(d.blackList));
            case "blackList/":
                // For "blackList/<phone>", arg is the other driver's phone.
                return m.equals("DELETE") ? unBlacklist(d, arg) : blacklist(d, arg);
            default:
                // "blockedBy" is the only key left here, since every other key in VERBS has a case
                // above.
                return ok(driverList(blockedBy(d)));
        }
    }

    // ---- sessions and tokens ----

    private Driver driverOf(StandinServer.Req req) {
        // The token travels in the "token" request header.
        String phone = phoneForToken(req.header("token"));
        if (phone == null) {
            throw new ApiError(401, "登入已失效，請重新登入");
        }
        // Never null: tokens are only given at login to drivers in this map, and nothing removes
        // drivers.
        return drivers.get(phone);
    }

    /** The phone the token was given to at login, or null. */
    public synchronized String phoneForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    private Map<String, Object> startup() {
        // Copied so that removing the link below leaves data.startup intact for profile().
        JsonObject startup = data.startup.deepCopy();
        startup.remove("ePaymentApplicationLink");
        // Gson turns the JSON numbers of startup into Double values in this map.
        Map<String, Object> out = gson.fromJson(startup, Map.class);
        // Put after the conversion, so these three keys win over any same-named members in
        // data.startup.
        out.put("newsURL", base + "/driver/v1/en/newsPage");
        out.put("serverts", System.currentTimeMillis());
        out.put("active", activeCounts());
        return ok(out);
    }

    private Object newsPage() {
        // Notices appear in data.news order, each as a heading, its start date and its detail.
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (Notice n : data.news) {
            html.append("<h3>").append(esc(n.title)).append("</h3><p>").append(esc(n.startdate)).append("</p><p>")
                    .append(esc(n.detail)).append("</p>");
        }
        return new StandinServer.Html(html.append("</body></html>").toString());
    }

    private static String esc(String s) {
        // The ampersand is replaced first; done later, it would also rewrite the "&" of the "&lt;"
        // and "&gt;" just produced.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Drivers with a handshaken dispatch socket or a location report in the last five minutes. */
    private Map<String, Object> activeCounts() {
        // A set, so a driver both connected and recently reporting counts once.
        Set<String> active = new LinkedHashSet<>(hub.onlinePhones());
        // 300_000 ms is the five minutes named above.
        long since = System.currentTimeMillis() - 300_000;
        for (Driver d : drivers.values()) {
            if (d.locationTime > since) {
                active.add(d.phone);
            }
        }
        int red = 0, green = 0, blue = 0;
        for (String phone : active) {
            String type = drivers.get(phone).taxiType;
            if (type.equals("RED")) {
                red++;
            } else if (type.equals("GREEN")) {
                green++;
            } else {
                blue++;
            }
        }
        return map("red", red, "green", green, "blue", blue);
    }

    private Map<String, Object> login(StandinServer.Req req) {
        // Checks run in this order: signature, timestamp, app version, phone and password,
        // approval; a bad signature gives 401 even for right credentials.
        String phone = req.need("phone");
        String password = req.need("password");
        String ts = req.need("ts");
        // Gson's JSON of the app's LoginHashObject: its fields phone, password, currentTimeStmp in order.
        Map<String, String> signed = new LinkedHashMap<>();
        signed.put("phone", phone);
        signed.put("password", password);
        signed.put("currentTimeStmp", ts);
        // The app's "e" must equal the HMAC-SHA256 of that text under LOGIN_KEY, compared as
        // strings.
        if (!StandinServer.hmacSha256(LOGIN_KEY, gson.toJson(signed)).equals(req.need("e"))) {
            throw new ApiError(401, "登入簽署不符");
        }
        if (!freshTimestamp(ts)) {
            throw new ApiError(401, "手機時間與伺服器不同步，請開啟自動時間");
        }
        String appVersion = req.p("appversion");
        // Only checked when the app sends appversion; a request without it skips the check.
        if (appVersion != null && compareVersions(appVersion, data.settings.minAppVersion) < 0) {
            throw new ApiError(827, "請更新至最新版本");
        }
        Driver d = drivers.get(phone);
        // An unknown phone and a wrong password give the same 403.
        if (d == null || !d.password.equals(password)) {
            throw new ApiError(403, "電話號碼或密碼錯誤");
        }
        if (!d.approved) {
            throw new ApiError(823, "帳戶正在等待審批");
        }
        // pushToken and deviceId are overwritten only when sent, so a login without them keeps the
        // earlier values.
        if (req.p("pushToken") != null) {
            d.pushToken = req.p("pushToken");
        }
        if (req.p("deviceId") != null) {
            d.deviceId = req.p("deviceId");
        }
        String token = "";
        // A driver still needing verification gets an empty accessToken and no tokens entry, so
        // every token-checked call answers 401 until getVerifyStatus clears needVerify and the
        // driver logs in again.
        if (!d.needVerify) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, d.phone);
        }
        Order processing = null;
        // Orders are visited in ascending id, so if several were TAKEN by this driver the highest
        // id is reported.
        for (Order o : orders.values()) {
            if (o.state.equals("TAKEN") && d.phone.equals(o.takenBy)) {
                processing = o;
            }
        }
        Map<String, Object> profile = map("phone", d.phone, "licensePlate", d.licensePlate, "taxiType", d.taxiType,
                "driverType", d.driverType, "accountInfoStatus", d.accountInfoStatus,
                "processingOrderID", processing == null ? "" : processing.id + "", "defaultGroupID", d.defaultGroupID,
                "needVerify", d.needVerify, "isAdmin", d.isAdmin, "distanceRestriction", d.distanceRestriction,
                "acceptDiscount", d.acceptDiscount,
                "paymentMethodStatus", map("alipay", map("status", d.epay.status,
                        "token", d.epay.status.equals("activated") ? d.epay.token : "")));
        return ok(map("accessToken", token, "serverts", System.currentTimeMillis(), "profile", profile));
    }

    /** True when the signed time is within the window around the server's clock. */
    boolean freshTimestamp(String ts) {
        try {
            // With the 600-second window, a timestamp 400 000 ms ahead of or behind the server
            // passes and one 700 000 ms off fails; the 1000L keeps the product a long.
            return Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) <= data.settings.signatureWindowSeconds * 1000L;
        } catch (NumberFormatException e) {
            // A timestamp that is not a number counts as stale.
            return false;
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        // Parts are compared as numbers, and a missing part counts as 0: "1.10" is newer than
        // "1.9", and "1" equals "1.0".
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // "1.2.3" against "1.10" compares 1 with 1, then 2 with 10, so it returns a negative
            // number at the second part.
            int p = i < x.length ? leadingNumber(x[i]) : 0, q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        int n = 0;
        // Reads digits up to the first non-digit, at most nine of them, so n stays below 1 000 000
        // 000 and cannot overflow an int: "3beta" gives 3, "beta" gives 0.
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)) && i < 9; i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }

    private Map<String, Object> requestVerify(StandinServer.Req req) {
        String phone = req.need("phone");
        // Only exactly eight digits pass.
        if (!phone.matches("\\d{8}")) {
            throw new ApiError(400, "電話號碼格式不正確");
        }
        // Nothing is sent to the phone; the request is only recorded, and the set makes a repeated
        // device id count once.
        verifyRequests.computeIfAbsent(phone, k -> new LinkedHashSet<>()).add(req.need("deviceId"));
        return ok(null);
    }

    /** A phone counts as verified once this device asked for its verification. */
    private Map<String, Object> verifyStatus(StandinServer.Req req) {
        String phone = req.need("phone");
        // Verified only when the same device id asked for this phone earlier; an unknown phone
        // still gets an answer, as before registration.
        boolean verified = verifyRequests.getOrDefault(phone, Set.of()).contains(req.need("deviceId"));
        Driver d = drivers.get(phone);
        if (verified && d != null) {
            // Clearing needVerify lasts: the driver's next login gets a token.
            d.needVerify = false;
        }
        return ok(map("needVerify", !verified));
    }

    private Object register(StandinServer.Req req) {
        String phone = req.need("phone");
        // Each of these fields must be non-blank after trimming.
        for (String field : new String[]{"nickName", "password", "licensePlate", "taxiDriverRegistrationNumber", "taxiType"}) {
            if (req.need(field).trim().isEmpty()) {
                throw new ApiError(400, "請填寫所有資料");
            }
        }
        if (!req.need("password").equals(req.need("passwordConfirm"))) {
            throw new ApiError(400, "兩次輸入的密碼不一致");
        }
        if (drivers.containsKey(phone)) {
            throw new ApiError(409, "此電話號碼已經登記");
        }
        // The phone must have been through requestVerify, from any device.
        if (!verifyRequests.containsKey(phone)) {
            throw new ApiError(403, "電話號碼未經驗證");
        }
        for (String picture : new String[]{"licensePlatePic", "taxiDriverRegistrationPic", "driversLicensePic"}) {
            // All three pictures are needed; profile updates may later replace them one at a time.
            if (req.files.get(picture) == null) {
                throw new ApiError(400, "請上載所需相片");
            }
        }
        Driver d = new Driver();
        d.phone = phone;
        d.password = req.need("password");
        d.nickName = req.need("nickName");
        d.licensePlate = req.need("licensePlate");
        d.taxiDriverRegistrationNumber = req.need("taxiDriverRegistrationNumber");
        d.taxiType = req.need("taxiType");
        d.driverShift = req.p("driverShift", d.driverShift);
        d.taxiCategory = req.p("taxiCategory", d.taxiCategory);
        d.pushToken = req.p("pushToken", "");
        d.chineseName = req.p("chineseName", "");
        d.englishName = req.p("englishName", "");
        d.otherPhone = req.p("otherPhone", "");
        d.callSign = req.p("callSign", "");
        // The new account cannot log in (login answers 823) while this stays false.
        d.approved = false;
        keepPictures(d, req, "licensePlatePic", "taxiDriverRegistrationPic", "driversLicensePic");
        // Stored before the throw below, so the account exists even though the request ends with
        // an error reply.
        drivers.put(phone, d);
        // The app takes 823 as "registered, waiting for approval".
        throw new ApiError(823, "登記成功，請等待審批");
    }

    private void keepPictures(Driver d, StandinServer.Req req, String... names) {
        for (String name : names) {
            byte[] bytes = req.files.get(name);
            // Names not uploaded are skipped, so earlier pictures stay; a new upload gets a new id
            // and the old bytes stay in the pictures map.
            if (bytes != null) {
                d.pictures.put(name, keepPicture(bytes));
            }
        }
    }

    private String keepPicture(byte[] bytes) {
        // The ".jpg" ending is added whatever the uploaded bytes are.
        String id = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        pictures.put(id, bytes);
        return id;
    }

    private String pictureUrl(String id) {
        // A driver or group without a picture gets an empty string, not a URL.
        return id == null ? "" : base + "/files/" + id;
    }

    private Map<String, Object> changePassword(Driver d, StandinServer.Req req) {
        String password = req.need("newPassword");
        // Requires at least four characters; the old password is not asked for, the access token
        // being proof enough here.
        if (password.length() < 4) {
            throw new ApiError(400, "密碼最少要有四個字");
        }
        if (!password.equals(req.need("newPasswordConfirm"))) {
            throw new ApiError(400, "兩次輸入的密碼不一致");
        }
        d.password = password;
        return ok(null);
    }

    private Map<String, Object> profile(Driver d) {
        Map<String, Object> alipay = map("status", d.epay.status,
                "applicationLink", data.startup.has("ePaymentApplicationLink") ? data.startup.get("ePaymentApplicationLink").getAsString() : "",
                "bankName", d.epay.bankName, "bankAccountChineseName", d.epay.bankAccountChineseName,
                "bankAccountEnglishName", d.epay.bankAccountEnglishName, "bankAccountNumber", d.epay.bankAccountNumber);
        return map("phone", d.phone, "nickName", d.nickName, "chineseName", d.chineseName, "englishName", d.englishName,
                "otherPhone", d.otherPhone, "licensePlate", d.licensePlate,
                "taxiDriverRegistrationNumber", d.taxiDriverRegistrationNumber,
                "taxiDriverRegistrationPic", pictureUrl(d.pictures.get("taxiDriverRegistrationPic")),
                "licensePlatePic", pictureUrl(d.pictures.get("licensePlatePic")),
                "driverShift", d.driverShift, "taxiType", d.taxiType, "taxiCategory", d.taxiCategory,
                "accountInfoStatus", d.accountInfoStatus, "acceptDiscount", d.acceptDiscount,
                "paymentMethodStatus", map("alipay", alipay));
    }

    private Map<String, Object> updateProfile(Driver d, StandinServer.Req req) {
        // Plate and registration number are required on every update and stored trimmed.
        String plate = req.need("licensePlate").trim();
        String registration = req.need("taxiDriverRegistrationNumber").trim();
        if (plate.isEmpty() || registration.isEmpty()) {
            throw new ApiError(400, "請填寫車牌及的士司機證號碼");
        }
        d.licensePlate = plate;
        d.taxiDriverRegistrationNumber = registration;
        d.driverShift = req.p("driverShift", d.driverShift);
        d.taxiCategory = req.p("taxiCategory", d.taxiCategory);
        d.otherPhone = req.p("otherPhone", d.otherPhone);
        // Names change only while the account is "waitingForUpdate" and chineseName is sent; the
        // status then goes back to "normal", so a later edit leaves the names alone.
        if (d.accountInfoStatus.equals("waitingForUpdate") && req.p("chineseName") != null) {
            d.chineseName = req.p("chineseName");
            d.englishName = req.p("englishName", d.englishName);
            d.accountInfoStatus = "normal";
        }
        // Unlike register, no picture is required here.
        keepPictures(d, req, "licensePlatePic", "taxiDriverRegistrationPic", "driversLicensePic");
        return ok(null);
    }

    private Map<String, Object> ePayment(Driver d, StandinServer.Req req) {
        String[] fields = {req.need("bankName"), req.need("bankAccountChineseName"), req.need("bankAccountEnglishName"),
                req.need("bankAccountNumber")};
        for (String field : fields) {
            // Blank fields are refused, but the fields are stored as sent, without trimming.
            if (field.trim().isEmpty()) {
                throw new ApiError(400, "請填寫所有銀行資料");
            }
        }
        d.epay.platform = req.need("ePaymentPlatform");
        d.epay.bankName = fields[0];
        d.epay.bankAccountChineseName = fields[1];
        d.epay.bankAccountEnglishName = fields[2];
        d.epay.bankAccountNumber = fields[3];
        // An activated account stays activated and keeps its token when the bank details change.
        if (!d.epay.status.equals("activated")) {
            d.epay.status = "applied";
        }
        return ok(null);
    }

    /** The driver whose activated e-payment token this is (payment gateway), or null. */
    public synchronized String phoneForPaymentToken(String token) {
        for (Driver d : drivers.values()) {
            // An empty token never matches a driver, even one whose activated token is empty.
            if (d.epay.status.equals("activated") && !d.epay.token.isEmpty() && d.epay.token.equals(token)) {
                return d.phone;
            }
        }
        return null;
    }

    // ---- orders ----

    private Order order(String id) {
        Order o = null;
        try {
            o = orders.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            // not a number: no such order
        }
        if (o == null) {
            throw new ApiError(404, "找不到訂單");
        }
        return o;
    }

    private static String taxiTypeOf(Order o, Driver owner) {
        // The bits are tested in order, so flags 0x3000 (both RED and GREEN bits) give RED; with
        // none of the three set the owner's own type applies.
        if ((o.flags & 0x1000) != 0) {
            return "RED";
        } else if ((o.flags & 0x2000) != 0) {
            return "GREEN";
        } else if ((o.flags & 0x4000) != 0) {
            return "BLUE";
        }
        return owner.taxiType;
    }

    /** Whether the order is dispatched to this driver: group members, or drivers of its taxi type. */
    private boolean audience(Order o, Driver d) {
        // Admins and the owner always see the order. A blacklisted driver is still in the
        // audience; holdOrder refuses them instead.
        if (d.isAdmin || o.ownerPhone.equals(d.phone)) {
            return true;
        }
        // A group order goes only to the group's owner and members, whatever their taxi type; once
        // its group is gone it goes to nobody else.
        if (o.gID != null) {
            Group g = groups.get(o.gID);
            return g != null && (g.ownerPhone.equals(d.phone) || g.members.contains(d.phone));
        }
        return taxiTypeOf(o, drivers.get(o.ownerPhone)).equals(d.taxiType);
    }

    private Map<String, Object> createOrder(Driver d, StandinServer.Req req) {
        Order o = new Order();
        // The id is taken first; a failing group check below gives it back, while an error inside
        // fillOrder leaves that id unused.
        o.id = nextOrderId++;
        o.ownerPhone = d.phone;
        fillOrder(o, d, req);
        o.gID = req.p("gID");
        if (o.gID != null) {
            Group g = groups.get(o.gID);
            if (g == null || !(g.ownerPhone.equals(d.phone) || g.members.contains(d.phone))) {
                nextOrderId--;
                throw new ApiError(403, "你不是這個群組的成員");
            }
        }
        // open() sets the state, lifetime, locks and position, and runs before dispatchNew, whose
        // list item reads them.
        open(o);
        orders.put(o.id, o);
        dispatchNew(o);
        return ok(map("oID", o.id));
    }

    /** Reads the order fields that createOrder and reviveOrderAsClient share. */
    private void fillOrder(Order o, Driver d, StandinServer.Req req) {
        try {
            // flags is required and must be an int; tips defaults to 0.
            o.flags = Integer.parseInt(req.need("flags"));
            o.tips = Integer.parseInt(req.p("tips", "0"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "訂單選項不正確");
        }
        // The three required fields are stored trimmed and must not be blank.
        o.clientPhone = req.need("clientPhone").trim();
        o.startPoint = req.need("startPoint").trim();
        o.endPoint = req.need("endPoint").trim();
        if (o.clientPhone.isEmpty() || o.startPoint.isEmpty() || o.endPoint.isEmpty()) {
            throw new ApiError(400, "請填寫電話、起點及終點");
        }
        // Both stay null when left out; stops() then counts one stop.
        o.secondEndPoint = req.p("secondEndPoint");
        o.timeNeeded = req.p("timeNeeded");
        o.remarks = req.p("remarks", "");
        o.taxiCategory = req.p("taxiCategory", "");
        if (o.timeNeeded != null) {
            try {
                // Only the pattern is checked; SimpleDateFormat is lenient by default, so a value
                // such as month 13 rolls over instead of failing.
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.timeNeeded);
            } catch (java.text.ParseException e) {
                throw new ApiError(400, "預約時間格式不正確");
            }
        }
    }

    /** Puts the order (back) on the open list with a fresh lifetime. */
    private void open(Order o) {
        long now = System.currentTimeMillis();
        o.state = "OPEN";
        // A revived order gets a new createTime, so its timer shows the reopening, not the first
        // opening.
        o.createTime = now;
        long start = now;
        if (o.timeNeeded != null) {
            try {
                // The lifetime counts from the later of now and the booked time: with a 600-second
                // lifetime, an order booked 30 minutes ahead expires 40 minutes from now, and one
                // booked in the past 10 minutes from now.
                start = Math.max(now, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.timeNeeded).getTime());
            } catch (java.text.ParseException e) {
                // checked in fillOrder
            }
        }
        Driver owner = drivers.get(o.ownerPhone);
        o.expiresAt = start + (owner.orderLifetimeSeconds > 0 ? owner.orderLifetimeSeconds : data.settings.orderLifetimeSeconds) * 1000L;
        // An order from a known place stands there, locked to near drivers for the settings' time
        // (or its owner's own); otherwise it stands where its owner last reported being.
        double[] place = data.places.get(o.startPoint);
        // The owner's own lock time comes first, then the settings' time for a known place, else
        // none: with no owner value, a known startPoint and 120 in the settings, the lock ends 120
        // s from now.
        int lockSeconds = owner.locationLockSeconds > 0 ? owner.locationLockSeconds : place != null ? data.settings.locationLockSeconds : 0;
        // Locks run from now, not from the booked start time used for expiry.
        o.locationLockUntil = lockSeconds > 0 ? now + lockSeconds * 1000L : 0;
        o.ePaymentLockUntil = owner.ePaymentLockSeconds > 0 ? now + owner.ePaymentLockSeconds * 1000L : 0;
        try {
            // Double.parseDouble throws NullPointerException on a position never reported and
            // NumberFormatException on a bad one, and both land in the catch below.
            o.longitude = place != null ? place[0] : Double.parseDouble(owner.longitude);
            o.latitude = place != null ? place[1] : Double.parseDouble(owner.latitude);
        } catch (RuntimeException e) {
            // never reported, or not a number: no position
            o.longitude = 0;
            o.latitude = 0;
        }
        // Clears what a previous life left, so a revived order starts without holder, taker or
        // arrival time.
        o.heldBy = null;
        o.takenBy = null;
        o.arriveTime = null;
        o.handled = false;
        o.expireSoonSent = false;
        touch(o);
    }

    private void touch(Order o) {
        // Raises lms by at least one even when the clock stands still or goes back: lms 5000 with
        // the clock at 4000 becomes 5001.
        o.lms = Math.max(System.currentTimeMillis(), o.lms + 1);
    }

    private Map<String, Object> holdOrder(Driver d, Order o) {
        // Checks, in order: own order, still OPEN and in this driver's audience, not blocked by
        // the owner, and no other hold or take by this driver.
        if (o.ownerPhone.equals(d.phone)) {
            throw new ApiError(403, "不能接自己的訂單");
        }
        if (!o.state.equals("OPEN") || !audience(o, d)) {
            // The message tells a HELD order apart from one that is taken, finished, cancelled or
            // expired.
            throw new ApiError(409, o.state.equals("HELD") ? "訂單已被其他司機揀選" : "訂單已不能接");
        }
        if (drivers.get(o.ownerPhone).blackList.contains(d.phone)) {
            throw new ApiError(403, "你已被發單司機列入黑名單");
        }
        // A driver may hold one order or work on one taken order at a time, never both.
        for (Order other : orders.values()) {
            if (d.phone.equals(other.heldBy) && other.state.equals("HELD")) {
                throw new ApiError(409, "你已揀選另一張訂單");
            }
            if (d.phone.equals(other.takenBy) && other.state.equals("TAKEN")) {
                throw new ApiError(409, "請先完成目前的訂單");
            }
        }
        o.state = "HELD";
        o.heldBy = d.phone;
        // tick releases the hold once holdSeconds have passed from here.
        o.holdSince = System.currentTimeMillis();
        touch(o);
        dispatch(o, "occupyOrder");
        return ok(null);
    }

    private Map<String, Object> releaseOrder(Driver d, Order o) {
        if (!o.state.equals("HELD") || !d.phone.equals(o.heldBy)) {
            throw new ApiError(409, "你沒有揀選這張訂單");
        }
        release(o);
        return ok(null);
    }

    /**
     * Shared with tick's hold timeout; the released order keeps its expiresAt, so tick may expire
     * it at once.
     */
    private void release(Order o) {
        o.state = "OPEN";
        o.heldBy = null;
        touch(o);
        dispatch(o, "releaseOrder");
    }

    private Map<String, Object> takeOrder(Driver d, Order o, String arriveTime) {
        // Only the driver holding the order can take it; a hold is the one way to reach TAKEN.
        if (!o.state.equals("HELD") || !d.phone.equals(o.heldBy)) {
            throw new ApiError(409, "訂單已被取消或由其他司機接了");
        }
        // A single digit 0 to 4, recorded in the history as "TIME_SELECT_" plus that digit.
        if (!arriveTime.matches("[0-4]")) {
            throw new ApiError(400, "到達時間不正確");
        }
        o.state = "TAKEN";
        o.takenBy = d.phone;
        o.heldBy = null;
        o.arriveTime = arriveTime;
        touch(o);
        addHistory(o, d, "TIME_SELECT_" + arriveTime, null);
        // The taking position is added only when this driver has reported one, as the two strings
        // joined by a comma.
        if (d.longitude != null && d.latitude != null) {
            addHistory(o, d, "TAKE_ORDER_LOCATION", d.longitude + "," + d.latitude);
        }
        dispatch(o, "orderTaken");
        // Only the taker gets this event, as a new taken record (checkOwn 1); recordUpdates then
        // tells the owner and the online admins.
        recordEvent(o, d.phone, "newTakenOrderHistory", 1);
        recordUpdates(o, false);
        return ok(null);
    }

    private void addHistory(Order o, Driver d, String status, String lngLat) {
        // firstName holds the driver's nickName; createDate uses format(), the server's local
        // time.
        Map<String, Object> h = map("status", status, "createDate", format(System.currentTimeMillis()),
                "firstName", d.nickName, "licensePlate", d.licensePlate, "content", "");
        if (lngLat != null) {
            h.put("takeOrderLngLat", lngLat);
        }
        o.history.add(h);
    }

    private Map<String, Object> reportStatus(Driver d, Order o, String status) {
        if (!REPORTS.contains(status)) {
            throw new ApiError(400, "狀態不正確");
        }
        // Only the driver who took the order can report it, and only while it is TAKEN.
        if (!o.state.equals("TAKEN") || !d.phone.equals(o.takenBy)) {
            throw new ApiError(409, "這張訂單不在處理中");
        }
        o.state = "DONE";
        touch(o);
        addHistory(o, d, status, null);
        // Passing true sends the taker the updated record too.
        recordUpdates(o, true);
        return ok(null);
    }

    private Map<String, Object> cancelOrder(Driver d, Order o) {
        if (!o.ownerPhone.equals(d.phone) && !d.isAdmin) {
            throw new ApiError(403, "只可取消自己的訂單");
        }
        // Only OPEN and HELD orders can be cancelled; a holder learns of it from the cancelOrder
        // event.
        if (!o.state.equals("OPEN") && !o.state.equals("HELD")) {
            throw new ApiError(409, "訂單已不能取消");
        }
        o.state = "CANCELLED";
        o.heldBy = null;
        touch(o);
        dispatch(o, "cancelOrder");
        recordUpdates(o, false);
        return ok(null);
    }

    private Map<String, Object> reviveOrder(Driver d, Order o, StandinServer.Req req) {
        if (!o.ownerPhone.equals(d.phone) && !d.isAdmin) {
            throw new ApiError(403, "只可重發自己的訂單");
        }
        // Only finished orders (DONE, CANCELLED or EXPIRED) can be revived; they reopen under the
        // same id.
        if (o.state.equals("OPEN") || o.state.equals("HELD") || o.state.equals("TAKEN")) {
            throw new ApiError(409, "訂單仍在進行中");
        }
        // fillOrder replaces the ride fields, but gID stays as it was and membership of that group
        // is not checked again.
        fillOrder(o, d, req);
        // Read before open(), which sets the state to OPEN and handled to false; reopening an
        // unhandled expired order lowers the badge counts, so they are sent again.
        boolean wasUnhandledExpiry = o.state.equals("EXPIRED") && !o.handled;
        open(o);
        dispatchNew(o);
        if (wasUnhandledExpiry) {
            badgeEvents(o);
        }
        return ok(map("oID", o.id));
    }

    private Map<String, Object> handleOrder(Driver d, Order o) {
        if (!o.ownerPhone.equals(d.phone) && !d.isAdmin) {
            throw new ApiError(403, "只可處理自己的訂單");
        }
        // A second call changes nothing and sends nothing.
        if (!o.handled) {
            o.handled = true;
            badgeEvents(o);
        }
        return ok(null);
    }

    private Map<String, Object> badges(Driver d) {
        int own = 0, client = 0;
        for (Order o : orders.values()) {
            if (o.state.equals("EXPIRED") && !o.handled) {
                // An expired order counts as the owner's own even for an admin; only others'
                // orders count as client orders for admins.
                if (o.ownerPhone.equals(d.phone)) {
                    own++;
                } else if (d.isAdmin) {
                    client++;
                }
            }
        }
        // pendingComplaint is always 0 here.
        return map("expiredOrder", own, "expiredClientOrder", client, "pendingComplaint", 0);
    }

    private Map<String, Object> takeOrderLocation(Driver d, Order o) {
        // Called only for its permission check; the map it builds is dropped.
        detail(d, o, false);
        String lngLat = "";
        // The last TAKE_ORDER_LOCATION entry wins; every history entry must have a "status",
        // including entries loaded from data.json.
        for (Map<String, Object> h : o.history) {
            if (h.get("status").equals("TAKE_ORDER_LOCATION")) {
                lngLat = (String) h.get("takeOrderLngLat");
            }
        }
        // With no location, lngLat is "" and split gives [""], so longitude and latitude are both
        // empty; "x,y" gives x and y.
        String[] parts = lngLat.split(",");
        return ok(map("takeOrderLngLat", lngLat, "longitude", parts[0], "latitude", parts.length > 1 ? parts[1] : ""));
    }

    /** Expires orders, sends the expire-soon and lock-off notices and ends holds that ran out; run every second. */
    public synchronized void tick() {
        long now = System.currentTimeMillis();
        for (Order o : orders.values()) {
            // Holds are ended first, so an order released here can expire below in the same pass;
            // a HELD order never expires while held.
            if (o.state.equals("HELD") && now - o.holdSince > data.settings.holdSeconds * 1000L) {
                release(o);
            }
            // Lock-off notices go out only while the order is OPEN or HELD; a lock still set on a
            // finished order stays set.
            if (o.locationLockUntil != 0 && now >= o.locationLockUntil && (o.state.equals("OPEN") || o.state.equals("HELD"))) {
                o.locationLockUntil = 0;
                touch(o);
                dispatch(o, "locationLockOff");
            }
            if (o.ePaymentLockUntil != 0 && now >= o.ePaymentLockUntil && (o.state.equals("OPEN") || o.state.equals("HELD"))) {
                o.ePaymentLockUntil = 0;
                touch(o);
                dispatch(o, "ePaymentLockOff");
            }
            if (!o.state.equals("OPEN")) {
                continue;
            }
            // Example with the 600-second lifetime and expireSoonSeconds 60: orderExpireSoon is
            // sent once 540 s after the start, and expireOrder at 600 s.
            if (now >= o.expiresAt) {
                o.state = "EXPIRED";
                touch(o);
                dispatch(o, "expireOrder");
                recordUpdates(o, false);
                // The owner's expired badge grows, so it is sent with the admins' client badges.
                badgeEvents(o);
            } else if (!o.expireSoonSent && now >= o.expiresAt - data.settings.expireSoonSeconds * 1000L) {
                o.expireSoonSent = true;
                touch(o);
                dispatch(o, "orderExpireSoon");
            }
        }
    }

    // ---- dispatch events ----

    /** The open orders this driver sees on the live list, newest first. */
    public synchronized Map<String, Object> orderList(String phone) {
        // The phone must belong to a known driver, since audience reads the driver's fields.
        Driver d = drivers.get(phone);
        List<Object> list = new ArrayList<>();
        // descendingMap runs from the highest id down, which is newest first; HELD orders are left
        // out of the list.
        for (Order o : orders.descendingMap().values()) {
            if (o.state.equals("OPEN") && audience(o, d)) {
                list.add(listItem(o));
            }
        }
        // Uses "message", where ok() writes "msg".
        return map("status", 1, "message", "success", "data", map("orderList", list));
    }

    private void dispatchNew(Order o) {
        // The item is turned into a JSON string once and sent as a string inside each payload.
        String item = gson.toJson(listItem(o));
        for (String phone : hub.onlinePhones()) {
            // Only online drivers get the event; others see the order through orderList when they
            // connect.
            if (audience(o, drivers.get(phone))) {
                hub.emit(phone, "newOrder", map("data", item, "lms", o.lms));
            }
        }
        // The owner gets the new owned record (checkOwn 0) whether online or not; admins get
        // theirs only while online.
        recordEvent(o, o.ownerPhone, "newOwnedOrderHistory", 0);
        for (String phone : hub.onlinePhones()) {
            if (drivers.get(phone).isAdmin) {
                recordEvent(o, phone, "newAdminOrderHistory", 2);
            }
        }
    }

    /** Sends an order-id event (occupy, release, taken, cancel, expire, expire soon) to its audience. */
    private void dispatch(Order o, String event) {
        for (String phone : hub.onlinePhones()) {
            if (audience(o, drivers.get(phone))) {
                // The order id goes as a string, with lms so the app can order the events.
                hub.emit(phone, event, map("data", o.id + "", "lms", o.lms));
            }
        }
    }

    /** Sends the new look of the open orders of these groups (name or order-flow level changed). */
    private void updateGroupOrders(Collection<String> gIDs) {
        for (Order o : orders.values()) {
            if (o.state.equals("OPEN") && o.gID != null && gIDs.contains(o.gID)) {
                // touch runs for each matching order, so every update carries a new lms even when
                // the order itself is unchanged.
                touch(o);
                String item = gson.toJson(listItem(o));
                for (String phone : hub.onlinePhones()) {
                    if (audience(o, drivers.get(phone))) {
                        hub.emit(phone, "updateOrder", map("data", item, "lms", o.lms));
                    }
                }
            }
        }
    }

    /** Sends the changed record to its owner, to its taker when asked, and to the admins. */
    private void recordUpdates(Order o, boolean toTaker) {
        // The owner is always told; the taker only when toTaker is set and someone took the order.
        recordEvent(o, o.ownerPhone, "ownedOrderHistoryUpdate", 0);
        if (toTaker && o.takenBy != null) {
            recordEvent(o, o.takenBy, "takenOrderHistoryUpdate", 1);
        }
        for (String phone : hub.onlinePhones()) {
            if (drivers.get(phone).isAdmin) {
                recordEvent(o, phone, "adminOrderHistoryUpdate", 2);
            }
        }
    }

    private void recordEvent(Order o, String phone, String event, int checkOwn) {
        hub.emit(phone, event, map("data", gson.toJson(record(o, checkOwn))));
    }

    /** The expired-order badges of the owner and the admins, after an expiry or its handling. */
    private void badgeEvents(Order o) {
        // The counts go as strings: the owner's own count, then each online admin's client count.
        hub.emit(o.ownerPhone, "expiredOrderBadge", map("data", badges(drivers.get(o.ownerPhone)).get("expiredOrder") + ""));
        for (String phone : hub.onlinePhones()) {
            Driver admin = drivers.get(phone);
            if (admin.isAdmin) {
                hub.emit(phone, "expiredClientOrderBadge", map("data", badges(admin).get("expiredClientOrder") + ""));
            }
        }
    }

    // ---- order JSON, in the shapes of the app's models ----

    private static String format(long time) {
        // A new SimpleDateFormat for each call, in the server's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private int stops(Order o) {
        // A null or empty second end point means one stop, anything else two.
        return o.secondEndPoint == null || o.secondEndPoint.isEmpty() ? 1 : 2;
    }

    private String groupName(Order o) {
        Group g = o.gID == null ? null : groups.get(o.gID);
        return g == null ? "" : g.groupName;
    }

    /** TakeOrderObject.OrderDataObject.OrderList */
    private Map<String, Object> listItem(Order o) {
        Driver owner = drivers.get(o.ownerPhone);
        // A group order's level is its group's place in the owner's group order, 1 when unplaced.
        int level = 0;
        if (o.gID != null) {
            Group g = groups.get(o.gID);
            // Level is the group's place in its owner's groupOrderFlow plus one: flow ["3","5"]
            // and gID "5" give 2; a gID not in the flow (indexOf -1) or a deleted group gives 1;
            // orders without a group stay at 0.
            level = Math.max(1, g == null ? 1 : drivers.get(g.ownerPhone).groupOrderFlow.indexOf(o.gID) + 1);
        }
        // timeLeft is whole seconds to expiry, never below 0; locationLockData always shows the
        // settings' values, even when the owner has a lock time of its own.
        Map<String, Object> item = map("orderId", o.id, "timer", format(o.createTime), "phone", o.ownerPhone,
                "nickName", owner.nickName, "startPoint", o.startPoint, "endPoint", o.endPoint, "timeNeeded", o.timeNeeded,
                "remarks", o.remarks, "status", "open", "takenBy", "", "clientPhone", o.clientPhone, "clientNumber", 1,
                "flags", o.flags + "", "secondEndPoint", o.secondEndPoint, "isStreetClient", false,
                "createDate", format(o.createTime), "owner", o.ownerPhone, "notification", 0, "occupiedBy", "",
                "timeLeft", Math.max(0, (o.expiresAt - System.currentTimeMillis()) / 1000), "taxiType", taxiTypeOf(o, owner),
                "lms", o.lms, "longitude", o.longitude, "latitude", o.latitude, "adminOnly", false, "isGroup", o.gID != null,
                "groupName", groupName(o), "expireSoon", o.expireSoonSent, "locationLock", o.locationLockUntil != 0,
                "locationLockData", map("distance", data.settings.locationLockMetres, "lockTime", data.settings.locationLockSeconds), "tips", o.tips,
                "groupFlowLevel", level, "paymentMethodLock", o.ePaymentLockUntil != 0, "paymentMethod", 1,
                "newClient", false, "appIdentifier", "royalTaxi", "Stops", stops(o), "delete", 0,
                "taxiCategory", o.taxiCategory);
        return item;
    }

    /** CheckOrderObject.OrderDataObject; status 0 open, 1 expired, 2 taken, 3 reported, 4 cancelled. */
    private Map<String, Object> record(Order o, int checkOwn) {
        Driver owner = drivers.get(o.ownerPhone);
        Driver taker = o.takenBy == null ? null : drivers.get(o.takenBy);
        // OPEN and HELD orders both come out as status 0.
        int status = o.state.equals("EXPIRED") ? 1 : o.state.equals("TAKEN") ? 2 : o.state.equals("DONE") ? 3
                : o.state.equals("CANCELLED") ? 4 : 0;
        // flags goes out as an int here, while listItem and detail send it as a string.
        return map("appIdentifier", "royalTaxi", "newClient", false, "lms", o.lms, "paymentMethod", 1,
                "paymentMethodLock", false, "hasComplaint", false, "hasUnhandledComplaint", false, "tips", o.tips,
                "arriveTime", o.arriveTime, "status", status, "oID", o.id, "startPoint", o.startPoint, "Stops", stops(o),
                "endPoint", o.endPoint, "flags", o.flags, "secondEndPoint", o.secondEndPoint, "groupName", groupName(o),
                "clientPhone", o.clientPhone, "timer", format(o.createTime), "remarks", o.remarks,
                "timeNeeded", o.timeNeeded, "ownerName", owner.nickName, "ownerPhone", owner.phone,
                "ownerLicense", owner.licensePlate, "takenByName", taker == null ? "" : taker.nickName,
                "takenByPhone", taker == null ? "" : taker.phone, "takenByLicense", taker == null ? "" : taker.licensePlate,
                "orderTime", format(o.createTime), "isAdmin", owner.isAdmin, "isGroup", o.gID != null,
                "isStreetClient", false, "taxiType", taxiTypeOf(o, owner), "taxiCategory", o.taxiCategory,
                "checkOwn", checkOwn);
    }

    /** CheckOrderDetailModel.DetailData; current asks as the driver holding or taking it. */
    private Map<String, Object> detail(Driver d, Order o, boolean current) {
        // "current" allows only the driver holding or taking the order; otherwise the owner and
        // the taker are allowed; admins pass either way.
        boolean allowed = current ? d.phone.equals(o.heldBy) || d.phone.equals(o.takenBy)
                : o.ownerPhone.equals(d.phone) || d.phone.equals(o.takenBy);
        if (!allowed && !d.isAdmin) {
            throw new ApiError(403, "你不能查看這張訂單");
        }
        Driver owner = drivers.get(o.ownerPhone);
        return map("startPoint", o.startPoint, "endPoint", o.endPoint, "secondEndPoint", o.secondEndPoint,
                "clientPhone", o.clientPhone, "phone", owner.phone, "firstName", owner.nickName, "flags", o.flags + "",
                "taxiType", taxiTypeOf(o, owner), "taxiCategory", o.taxiCategory, "groupName", groupName(o),
                "remarks", o.remarks, "timer", format(o.createTime), "timeNeeded", o.timeNeeded,
                "createDate", format(o.createTime), "appIdentifier", "royalTaxi", "tips", o.tips, "paymentMethod", 1,
                "Stops", stops(o), "newClient", false, "adminOnly", false, "isGroup", o.gID != null,
                "isStreetClient", false, "orderHistory", o.history);
    }

    private Map<String, Object> records(StandinServer.Req req, int checkOwn, Predicate<Order> filter) {
        List<Object> list = new ArrayList<>();
        // Newest first, then paged.
        for (Order o : orders.descendingMap().values()) {
            if (filter.test(o)) {
                list.add(record(o, checkOwn));
            }
        }
        return ok(page(list, req));
    }

    private static List<Object> page(List<Object> list, StandinServer.Req req) {
        int start, limit;
        try {
            // Negative values become 0; the default page is the first ten items.
            start = Math.max(0, Integer.parseInt(req.p("start", "0")));
            limit = Math.max(0, Integer.parseInt(req.p("limit", "10")));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "分頁參數不正確");
        }
        // With 15 items, start 10 and limit 10 give items 10 to 14, and start 20 gives an empty
        // page; the copy frees the page from the full list.
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + limit, list.size())));
    }

    // ---- groups ----

    private Group group(String gID) {
        // A null id and an unknown id both answer 404.
        Group g = gID == null ? null : groups.get(gID);
        if (g == null) {
            throw new ApiError(404, "找不到群組");
        }
        return g;
    }

    private boolean inGroup(Group g, String phone) {
        return g.ownerPhone.equals(phone) || g.members.contains(phone);
    }

    private Group ownedGroup(Driver d, Group g) {
        if (!g.ownerPhone.equals(d.phone)) {
            throw new ApiError(403, "只有群組管理員可以這樣做");
        }
        return g;
    }

    /** FetchGroupObject.DataObject */
    private Map<String, Object> groupItem(Group g) {
        Driver owner = drivers.get(g.ownerPhone);
        return map("gID", g.gID, "groupName", g.groupName, "groupDesc", g.groupDesc, "groupPic", picture(g),
                "ownerName", owner.nickName, "ownerPhone", owner.phone);
    }

    private String picture(Group g) {
        return pictureUrl(g.picture);
    }

    private List<Object> groupList(Predicate<Group> filter) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (filter.test(g)) {
                list.add(groupItem(g));
            }
        }
        return list;
    }

    private Map<String, Object> allGroups(Driver d, StandinServer.Req req) {
        // Listed groups have approveStatus 1 and either no taxi type (open to all types) or the
        // caller's type.
        return ok(page(groupList(g -> g.approveStatus == 1 && (g.taxiType.isEmpty() || g.taxiType.equals(d.taxiType))), req));
    }

    private Map<String, Object> myGroups(Driver d, boolean approvedOnly) {
        // approvedOnly leaves out groups the driver has only asked to join.
        return ok(groupList(g -> inGroup(g, d.phone) || (!approvedOnly && g.pending.contains(d.phone))));
    }

    /** A group name that is not empty and that no other group uses. */
    private String groupName(StandinServer.Req req, Group self) {
        // The name is trimmed, and names are compared exactly, case included.
        String name = req.need("name").trim();
        if (name.isEmpty()) {
            throw new ApiError(400, "請輸入群組名稱");
        }
        for (Group other : groups.values()) {
            // The group being renamed is skipped, so keeping its own name passes.
            if (other != self && other.groupName.equals(name)) {
                throw new ApiError(409, "群組名稱已被使用");
            }
        }
        return name;
    }

    private Map<String, Object> createGroup(Driver d, StandinServer.Req req) {
        String name = groupName(req, null);
        Group g = new Group();
        // Post-increment: the group gets the current value as a string, and the next group the one
        // after.
        g.gID = nextGroupId++ + "";
        g.groupName = name;
        g.groupDesc = req.p("description", "");
        g.ownerPhone = d.phone;
        // When no taxi type is sent, the group takes its creator's.
        g.taxiType = req.p("taxiType", d.taxiType);
        if (req.files.get("groupPic") != null) {
            g.picture = keepPicture(req.files.get("groupPic"));
        }
        groups.put(g.gID, g);
        return ok(groupItem(g));
    }

    private Map<String, Object> updateGroup(Driver d, Group g, StandinServer.Req req) {
        ownedGroup(d, g);
        // A name must be sent on every update, even when unchanged.
        g.groupName = groupName(req, g);
        g.groupDesc = req.p("description", g.groupDesc);
        if (req.files.get("groupPic") != null) {
            g.picture = keepPicture(req.files.get("groupPic"));
        }
        // Open orders of the group carry its name in their list items, so they are sent again.
        updateGroupOrders(Set.of(g.gID));
        return ok(groupItem(g));
    }

    /** GroupDetailObject.DataObject, with the members paged by start and limit. */
    private Map<String, Object> groupDetail(Driver d, Group g, StandinServer.Req req) {
        List<Object> members = new ArrayList<>();
        // The owner comes first; memberCount counts owner and members together, before paging.
        members.add(member(g.ownerPhone));
        for (String phone : g.members) {
            members.add(member(phone));
        }
        List<Object> flow = new ArrayList<>();
        // The flow is the whole order of the owner's groups, not only this group's place in it.
        for (String gID : drivers.get(g.ownerPhone).groupOrderFlow) {
            flow.add(map("gID", gID));
        }
        Map<String, Object> out = groupItem(g);
        out.remove("ownerPhone");
        out.putAll(map("memberCount", members.size(), "admin", g.ownerPhone.equals(d.phone),
                "pendingApproval", g.pending.contains(d.phone), "member", inGroup(g, d.phone),
                "approveStatus", g.approveStatus, "memberList", page(members, req), "groupOrderFlow", flow));
        return ok(out);
    }

    /** GroupDetailObject.DataObject.MemberList and GroupPendingMemberObject.MemberList */
    private Map<String, Object> member(String phone) {
        Driver m = drivers.get(phone);
        return map("firstName", m.nickName, "phone", m.phone, "licensePlate", m.licensePlate, "proPic", "");
    }

    private Map<String, Object> pendingMembers(Driver d, Group g, StandinServer.Req req) {
        ownedGroup(d, g);
        List<Object> list = new ArrayList<>();
        for (String phone : g.pending) {
            list.add(member(phone));
        }
        return ok(page(list, req));
    }

    private Map<String, Object> joinGroup(Driver d, Group g) {
        // No taxi-type check: any driver can ask to join any group.
        if (inGroup(g, d.phone)) {
            throw new ApiError(409, "你已經是群組成員");
        }
        if (g.pending.contains(d.phone)) {
            throw new ApiError(409, "已經申請，請等待管理員批核");
        }
        g.pending.add(d.phone);
        return ok(null);
    }

    private Map<String, Object> quitGroup(Driver d, Group g) {
        if (g.ownerPhone.equals(d.phone)) {
            // The owner cannot leave; members never holds the owner, so removal below would fail
            // anyway.
            throw new ApiError(403, "群組管理員不能退出群組");
        }
        if (!g.members.remove(d.phone)) {
            throw new ApiError(409, "你不是群組成員");
        }
        // Leaving the default group clears the driver's default.
        if (g.gID.equals(d.defaultGroupID)) {
            d.defaultGroupID = null;
        }
        return ok(null);
    }

    private Map<String, Object> cancelGroupRequest(Driver d, Group g) {
        if (!g.pending.remove(d.phone)) {
            throw new ApiError(409, "沒有待批核的申請");
        }
        return ok(null);
    }

    private Map<String, Object> approveUser(Driver d, Group g, String memberPhone, String approve) {
        ownedGroup(d, g);
        if (!g.pending.remove(memberPhone)) {
            throw new ApiError(404, "沒有這個申請");
        }
        // "1" makes the driver a member; any other value just drops the request.
        if (approve.equals("1")) {
            g.members.add(memberPhone);
        }
        return ok(null);
    }

    private Map<String, Object> kickUser(Driver d, Group g, String memberPhone) {
        ownedGroup(d, g);
        if (!g.members.remove(memberPhone)) {
            throw new ApiError(404, "這位司機不是群組成員");
        }
        Driver kicked = drivers.get(memberPhone);
        // The kicked driver's default group is cleared when it was this one.
        if (g.gID.equals(kicked.defaultGroupID)) {
            kicked.defaultGroupID = null;
        }
        return ok(null);
    }

    private Map<String, Object> setDefaultGroup(Driver d, Group g) {
        if (!inGroup(g, d.phone)) {
            throw new ApiError(403, "你不是群組成員");
        }
        d.defaultGroupID = g.gID;
        return ok(null);
    }

    private Map<String, Object> setGroupOrderFlow(Driver d, String groupOrder) {
        String[] ids;
        try {
            // Expects a JSON array of group ids such as ["3","5"]; text Gson cannot read as one
            // gives 400, and "null" gives a null array, also 400.
            ids = gson.fromJson(groupOrder, String[].class);
        } catch (RuntimeException e) {
            throw new ApiError(400, "群組次序格式不正確");
        }
        if (ids == null) {
            throw new ApiError(400, "群組次序格式不正確");
        }
        for (String id : ids) {
            // Every listed group must be owned by this driver; a single stranger's group refuses
            // the whole list.
            if (!groups.containsKey(id) || !groups.get(id).ownerPhone.equals(d.phone)) {
                throw new ApiError(403, "只可排列自己管理的群組");
            }
        }
        // Groups leaving the flow and groups entering it both change level, so both sets get their
        // open orders sent again.
        Set<String> changed = new LinkedHashSet<>(d.groupOrderFlow);
        d.groupOrderFlow = new ArrayList<>(Arrays.asList(ids));
        changed.addAll(d.groupOrderFlow);
        updateGroupOrders(changed);
        return ok(null);
    }

    // ---- news and blacklists ----

    private List<Object> news() {
        List<Object> list = new ArrayList<>();
        for (Notice n : data.news) {
            list.add(map("title", n.title, "startdate", n.startdate, "detail", n.detail));
        }
        return list;
    }

    /** BlackListModel.BlackListData */
    private List<Object> driverList(Collection<String> phones) {
        List<Object> list = new ArrayList<>();
        for (String phone : phones) {
            // Each phone must be a known driver; blacklist checks this when adding, so entries
            // loaded from data.json need the same.
            list.add(map("driverName", drivers.get(phone).nickName, "phone", phone));
        }
        return list;
    }

    private List<String> blockedBy(Driver d) {
        List<String> list = new ArrayList<>();
        for (Driver other : drivers.values()) {
            // A scan of every driver's blacklist, since only the blocking side keeps the list.
            if (other.blackList.contains(d.phone)) {
                list.add(other.phone);
            }
        }
        return list;
    }

    private Map<String, Object> blacklist(Driver d, String phone) {
        if (!drivers.containsKey(phone)) {
            throw new ApiError(404, "找不到這位司機");
        }
        if (phone.equals(d.phone)) {
            throw new ApiError(400, "不能把自己列入黑名單");
        }
        // Set.add returns false for a phone already listed, so the notice goes out only the first
        // time; the reply is success either way.
        if (d.blackList.add(phone)) {
            hub.emit(phone, "blackListedBy", map("data", d.phone));
        }
        return ok(null);
    }

    private Map<String, Object> unBlacklist(Driver d, String phone) {
        if (!d.blackList.remove(phone)) {
            throw new ApiError(404, "這位司機不在黑名單內");
        }
        // The unblocked driver is told whether online or not.
        hub.emit(phone, "unBlackListedBy", map("data", d.phone));
        return ok(null);
    }

    // ---- helpers ----

    static Map<String, Object> ok(Object data) {
        // A null argument leaves out "data" altogether instead of sending it as null.
        Map<String, Object> out = map("status", 1, "msg", "success");
        if (data != null) {
            out.put("data", data);
        }
        return out;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        // Arguments alternate key and value; keys must be Strings, and the LinkedHashMap keeps the
        // order given, which is the order of the JSON fields.
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return out;
    }
}
