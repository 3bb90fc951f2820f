package com.norreza.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Norreza app's server: answers every endpoint of com.norreza.api.ApiService on
 * the loopback address and the port of api_end_point in src/main/res/raw/config.properties. State
 * lives in memory, seeded from stubs/server/seed.json; each answer is computed from that state and
 * the request. Run alone with {@link #main}.
 */
public class NorrezaServer {
    static final String CONFIG = "src/main/res/raw/config.properties";
    static final String SEED = "stubs/server/seed.json";
    private static final long DAY = 86400000L;
    private static final Gson GSON = new Gson();
    private static NorrezaServer running;

    private final HttpServer http;
    private final String base;
    private final JsonObject seed;
    private final long started = System.currentTimeMillis() / 1000 * 1000;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> ads = new LinkedHashMap<>();
    private final Map<String, JsonObject> stories = new LinkedHashMap<>();
    private final Map<String, JsonObject> authors = new LinkedHashMap<>();
    private final List<JsonObject> saved = new ArrayList<>();
    private final List<JsonObject> wins = new ArrayList<>();
    private final Map<String, int[]> votes = new HashMap<>();
    private int nextId = 5000;

    /** An answer other than 200: an error status with its message, or 304. */
    static class Reply extends RuntimeException {
        final int code;

        Reply(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: method, path segments, query and form fields, headers, caller. */
    static class Req {
        String method;
        String[] seg;
        Map<String, List<String>> params = new HashMap<>();
        HttpExchange ex;
        Map<String, String> out = new LinkedHashMap<>();

        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String key) {
            List<String> v = params.get(key);
            return v == null ? new ArrayList<String>() : v;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        int page(int i) {
            try {
                return Math.max(1, Integer.parseInt(seg[i]));
            } catch (RuntimeException e) {
                return 1;
            }
        }
    }

    public NorrezaServer(int port, File seedFile) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        try (InputStream in = new FileInputStream(seedFile)) {
            String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
            seed = JsonParser.parseString(text).getAsJsonObject();
        }
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /**
     * Starts a server on the port the app's config.properties names, from the project root, or
     * hands back the one already running in this process.
     */
    public static synchronized NorrezaServer start() throws IOException {
        if (running != null) return running;
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(CONFIG)) {
            config.load(in);
        }
        int port = URI.create(config.getProperty("api_end_point")).getPort();
        running = new NorrezaServer(port, new File(SEED));
        running.http.start();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    public String getBaseUrl() {
        return base;
    }

    /** When the user with this phone number last sent /user/ping (epoch ms), 0 if never. */
    public synchronized long lastPing(String phone) {
        for (JsonObject u : users.values()) {
            if (str(u, "phone").equals(phone) && u.has("_last_ping")) return u.get("_last_ping").getAsLong();
        }
        return 0;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Norreza server stand-in listening on " + start().getBaseUrl());
    }

    private void load() {
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonArray log = new JsonArray();
            for (JsonElement c : u.remove("chances").getAsJsonArray()) {
                log.add(entry(now - c.getAsJsonArray().get(0).getAsLong() * DAY, c.getAsJsonArray().get(1).getAsInt()));
            }
            u.add("_chances", log);
            u.add("_acted", new JsonObject());
            u.addProperty("created_at", String.valueOf((now - 60 * DAY) / 1000));
            JsonElement prefs = seed.getAsJsonObject("user_goodness_preferences").get(str(u, "id"));
            u.add("_gprefs", prefs == null ? new JsonArray() : prefs);
            users.put(str(u, "id"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("ads")) ads.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("authors")) authors.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("stories")) stories.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement d : seed.getAsJsonArray("draws")) {
            JsonObject draw = d.getAsJsonObject();
            draw.addProperty("date", String.valueOf((now - draw.get("days_ago").getAsLong() * DAY) / 1000));
            for (JsonElement w : draw.getAsJsonArray("winners")) {
                JsonObject win = w.getAsJsonObject();
                win.addProperty("draw_type", str(draw, "draw_type"));
                win.addProperty("created_at", str(draw, "date"));
                long expiry = now / 1000 + (seed.get("win_expiry_days").getAsLong() - draw.get("days_ago").getAsLong()) * 86400;
                win.addProperty("expiry", String.valueOf(expiry));
                wins.add(win);
            }
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.ex = ex;
        req.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        req.seg = path.split("/");
        parse(req.params, ex.getRequestURI().getRawQuery());
        parse(req.params, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        int code = 200;
        JsonElement body;
        byte[] bytes;
        if (path.startsWith("media/") && path.matches(".*\\.(png|gif|jpg)")) {
            bytes = picture(path);
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".gif") ? "image/gif" : "image/png");
        } else {
            try {
                body = route(req, req.seg.length > 1 ? req.seg[0] + "/" + req.seg[1] : req.seg[0]);
            } catch (Reply r) {
                code = r.code;
                body = code == 304 ? null : error(r.getMessage());
            } catch (RuntimeException e) {
                code = 400;
                body = error("Bad request: " + e);
            }
            for (Map.Entry<String, String> h : req.out.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            bytes = body == null ? new byte[0] : GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonElement route(Req req, String key) {
        if (key.equals("auth/login_v2")) return login(req);
        if (key.equals("data/get_all_configs")) return ok(seed.get("configs"));
        JsonObject me = authUser(req);
        switch (key) {
            case "auth/verify_v2":
                if (!str(me, "phone").equals(trim(req.p("phone_number")))) throw new Reply(400, "Phone number does not match");
                me.addProperty("is_verified", 1);
                return userResult(me);
            case "user/update_user_info_fb":
            case "user/update_profile":
            case "user/update_lat_lng":
                for (String f : new String[]{"first_name", "last_name", "email", "address", "gender", "preferences", "city",
                        "state", "zip", "tin", "official_dob", "locale", "bank_ifsc", "bank_account", "lat", "lng"}) {
                    if (req.p(f) != null) me.addProperty(f, req.p(f));
                }
                return userResult(me);
            case "user/get_profile":
                return userResult(me);
            case "user/claim":
                return claim(req, me);
            case "user/wins":
                JsonObject w = new JsonObject();
                w.add("user_total_wins", winsOf(me));
                w.add("transfer_fees", seed.get("transfer_fees"));
                w.add("withholding_tax", seed.get("withholding_tax"));
                return ok(w);
            case "user/history":
                JsonObject h = new JsonObject();
                for (String period : new String[]{"daily", "weekly", "monthly"}) {
                    h.addProperty(period + "_chances", String.valueOf(total(me, period)));
                    h.addProperty(period + "_rank", String.valueOf(rank(me, period)));
                    h.addProperty(period + "_rank_display_count", String.valueOf(ranking(period).size()));
                }
                return ok(h);
            case "user/retention":
                return retention(me);
            case "user/referrals":
                JsonArray refs = new JsonArray();
                for (JsonObject u : users.values()) {
                    if (str(me, "referral_code").equals(str(u, "referral_code_used"))) {
                        JsonObject r = new JsonObject();
                        r.addProperty("name", name(u));
                        r.addProperty("phone", str(u, "phone"));
                        r.addProperty("status", num(u, "is_verified") == 1 ? "1" : "2");
                        refs.add(r);
                    }
                }
                return ok(refs);
            case "user/referral_code":
                return referral(req, me);
            case "user/update_device_token":
                me.addProperty("device_token", req.p("device_token"));
                me.addProperty("endpoint_arn", req.p("endpoint_arn"));
                return ok(new JsonPrimitive("updated"));
            case "user/ping":
                me.addProperty("_last_ping", System.currentTimeMillis());
                return ok(new JsonPrimitive("pong"));
            case "user/daily_leaderboard":
            case "user/weekly_leaderboard":
            case "user/monthly_leaderboard":
                return ok(leaderboard(req.seg[1].replace("_leaderboard", "")));
            case "winners/history":
                return winHistory(me, req.page(2));
            case "winners/summary":
                return ok(winnerSummary());
            case "winners/details":
                return winnerDetails(req);
            case "prizes/pool":
                return ok(prizePool());
            case "ads/get_random_ad":
                List<JsonObject> open = openAds(me);
                if (open.isEmpty()) throw new Reply(404, "No more ads for today");
                JsonObject adInfo = new JsonObject();
                // The day's open ads in seed order, so a user sees each in turn.
                adInfo.add("ad_info", open.get(0));
                return ok(adInfo);
            case "ads/get_home_info":
                JsonObject home = new JsonObject();
                int unclaimed = 0, won = 0;
                for (JsonElement e : winsOf(me)) {
                    if ("claim".equals(str(e.getAsJsonObject(), "status"))) unclaimed++;
                    won += Integer.parseInt(str(e.getAsJsonObject(), "prize_amount"));
                }
                home.addProperty("wins_count", unclaimed);
                home.addProperty("ads_count", openAds(me).size());
                home.addProperty("total_prize", won);
                return ok(home);
            case "ads/get_saved_coupon":
                return savedCoupons(req, me);
            case "ads/saved_events":
                JsonArray events = new JsonArray();
                for (JsonObject s : savedOf(me, "event")) events.add(event(s));
                JsonObject ev = new JsonObject();
                ev.add("events", events);
                return ok(ev);
            case "ads/delete_coupon":
            case "ads/delete_coupon_list":
            case "ads/delete_event":
            case "ads/delete_events":
            case "ads/redeem_coupon":
                List<String> ids = new ArrayList<>(req.all("ad_saved_ids[]"));
                if (req.p("ad_saved_id") != null) ids.add(req.p("ad_saved_id"));
                for (String id : ids) saved.remove(savedItem(me, id));
                return ok(new JsonPrimitive(ids.size()));
            case "ads/visit_estore":
            case "ads/share_coupon":
            case "ads/share_event":
                JsonObject item = savedItem(me, req.p("ad_saved_id"));
                item.addProperty(req.seg[1], num(item, req.seg[1]) + 1);
                return ok(new JsonPrimitive(num(item, req.seg[1])));
            case "data/learnings":
                return learnings(req.p("locale"));
            case "data/preferences":
                JsonObject prefs = new JsonObject();
                prefs.add("preferences", byLocale(seed.getAsJsonArray("deal_preferences"), req.p("locale")));
                return ok(prefs);
            case "offer/deals_of_day":
                return deals(req);
            case "offer/suggestions":
                JsonArray words = new JsonArray();
                String prefix = trim(req.p("prefix")).toLowerCase();
                for (JsonElement s : seed.getAsJsonArray("suggestions")) {
                    if (s.getAsString().startsWith(prefix)) words.add(s);
                }
                return ok(words);
            case "offer/search":
                JsonObject found = ok(matching(seed.getAsJsonArray("products"), "title", trim(req.p("query"))));
                found.addProperty("page_index", "1");
                return found;
            case "goodness/preferences":
                return conditional(req, goodnessPreferences(me), Math.max(started, num(me, "_gprefs_at")));
            case "goodness/user_preferences":
                JsonArray mine = new JsonArray();
                for (JsonElement id : me.getAsJsonArray("_gprefs")) {
                    JsonObject p = new JsonObject();
                    p.add("pref_id", id);
                    mine.add(p);
                }
                return mine;
            case "goodness/save_user_preferences":
                JsonArray chosen = new JsonArray();
                for (String id : req.all("pref[]")) {
                    if (find(seed.getAsJsonArray("goodness_preferences"), id) == null) throw new Reply(400, "Unknown preference " + id);
                    chosen.add(id);
                }
                me.add("_gprefs", chosen);
                me.addProperty("_gprefs_at", System.currentTimeMillis() / 1000 * 1000);
                return null;
            case "goodness/stories":
                List<String> wanted = req.all("prefs[]");
                if (wanted.isEmpty()) wanted = strings(me.getAsJsonArray("_gprefs"));
                return storyPage(me, wanted, null, req.page(3));
            case "goodness/content":
                JsonObject story = get(stories, req.seg[2], "Story");
                JsonArray pages = pageOf(goodness(story), req.page(3));
                return conditional(req, pages, started);
            case "xg/author":
                if ("details".equals(req.seg[2])) return authorOf(get(authors, req.seg[3], "Author"));
                JsonArray authored = storyPage(me, Collections.<String>emptyList(), get(authors, req.seg[3], "Author"), req.page(4));
                if (authored.size() == 0) throw new Reply(404, "No more stories");
                return authored;
            case "xg/story":
                if ("likes".equals(req.seg[2])) return likes(me, get(stories, trim(req.p("story_id")), "Story"));
                JsonArray likers = get(stories, req.seg[3], "Story").getAsJsonArray("likes");
                likers.remove(me.get("id"));
                if ("POST".equals(req.method)) likers.add(me.get("id"));
                return null;
            default:
                if (key.startsWith("ads/")) return campaign(req, me, req.seg[1]);
                throw new Reply(404, "No such endpoint: " + key);
        }
    }

    // ---- users and auth

    private JsonObject login(Req req) {
        String phone = trim(req.p("phone_number"));
        if (phone.isEmpty()) throw new Reply(400, "Phone number is required");
        JsonObject user = null;
        for (JsonObject u : users.values()) if (phone.equals(str(u, "phone"))) user = u;
        if (user == null) {
            user = new JsonObject();
            String id = String.valueOf(users.size() + 1);
            user.addProperty("id", id);
            user.addProperty("phone", phone);
            user.addProperty("first_name", "");
            user.addProperty("last_name", "");
            user.addProperty("referral_code", "NZ" + id + phone.substring(Math.max(0, phone.length() - 4)));
            user.addProperty("is_verified", 0);
            user.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
            user.add("_chances", new JsonArray());
            user.add("_acted", new JsonObject());
            user.add("_gprefs", new JsonArray());
            users.put(id, user);
        }
        for (String f : new String[]{"country_id", "device_token", "endpoint_arn", "lat", "lng", "tz", "gender", "city", "state"}) {
            if (req.p(f) != null) user.addProperty(f, req.p(f));
        }
        String device = req.p("device_id") != null ? req.p("device_id") : req.header("X-Device-Id");
        if (device != null) user.addProperty("device_id", device);
        if (req.header("X-Unique-Device-Id") != null) user.addProperty("_unique_device_id", req.header("X-Unique-Device-Id"));
        String token = UUID.randomUUID().toString();
        tokens.values().remove(str(user, "id"));
        tokens.put(token, str(user, "id"));
        user.addProperty("auth_token", token);
        return userResult(user);
    }

    private JsonObject authUser(Req req) {
        String token = req.header("auth_token");
        String bearer = req.header("Authorization");
        if (bearer != null && bearer.startsWith("Bearer ")) token = bearer.substring(7);
        String id = token == null ? null : tokens.get(token);
        if (id == null) throw new Reply(401, "Session expired, please log in again");
        return users.get(id);
    }

    private JsonObject userResult(JsonObject user) {
        JsonObject r = new JsonObject();
        r.add("user", wire(user));
        return ok(r);
    }

    private String name(JsonObject u) {
        String n = (str(u, "first_name") + " " + str(u, "last_name")).trim();
        return n.isEmpty() ? str(u, "phone") : n;
    }

    // ---- chances

    private static JsonArray entry(long at, int chances) {
        JsonArray e = new JsonArray();
        e.add(at);
        e.add(chances);
        return e;
    }

    private static long since(String period) {
        LocalDate today = LocalDate.now();
        LocalDate from = "daily".equals(period) ? today
                : "weekly".equals(period) ? today.with(DayOfWeek.MONDAY) : today.withDayOfMonth(1);
        return from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private int total(JsonObject user, String period) {
        long from = since(period);
        int sum = 0;
        for (JsonElement e : user.getAsJsonArray("_chances")) {
            if (e.getAsJsonArray().get(0).getAsLong() >= from) sum += e.getAsJsonArray().get(1).getAsInt();
        }
        return sum;
    }

    /** Users with chances in the period, most chances first. */
    private List<JsonObject> ranking(final String period) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) if (total(u, period) > 0) list.add(u);
        list.sort((a, b) -> total(b, period) - total(a, period));
        return list;
    }

    private int rank(JsonObject user, String period) {
        int mine = total(user, period), rank = 1;
        for (JsonObject u : users.values()) if (total(u, period) > mine) rank++;
        return mine == 0 ? 0 : rank;
    }

    private JsonArray leaderboard(String period) {
        JsonArray rows = new JsonArray();
        for (JsonObject u : ranking(period)) {
            if (rows.size() == 10) break;
            JsonObject row = new JsonObject();
            row.addProperty("name", name(u));
            row.addProperty("phone", str(u, "phone"));
            row.addProperty("rank", String.valueOf(rank(u, period)));
            row.addProperty("chances", String.valueOf(total(u, period)));
            rows.add(row);
        }
        return rows;
    }

    private List<JsonObject> openAds(JsonObject user) {
        List<JsonObject> open = new ArrayList<>();
        for (JsonObject ad : ads.values()) {
            JsonElement at = user.getAsJsonObject("_acted").get(str(ad, "id"));
            if (at == null || at.getAsLong() < since("daily")) open.add(ad);
        }
        return open;
    }

    /** An ad view or campaign action: the ad's chances once a day, then the new totals. */
    private JsonObject campaign(Req req, JsonObject me, String action) {
        JsonObject ad = null;
        for (JsonObject a : ads.values()) {
            if (str(a, "id").equals(req.p("ad_id")) || str(a, "ad_push_id").equals(req.p("ad_id"))) ad = a;
        }
        if (ad == null) throw new Reply(404, "Unknown ad");
        int chances = ad.has("incent") ? Integer.parseInt(str(ad.getAsJsonObject("incent"), "chances")) : 1;
        JsonObject extra = new JsonObject();
        switch (action) {
            case "replace":
                chances = 0;
                break;
            case "download_app":
                extra.addProperty("download_url", str(ad, "url"));
                break;
            case "facebook_campaign":
                if (!trim(req.p("error")).isEmpty() || trim(req.p("post_id")).isEmpty()) {
                    throw new Reply(400, trim(req.p("error")).isEmpty() ? "Post was not shared" : req.p("error"));
                }
                break;
            case "quizlet":
                if (!str(ad, "answer").equalsIgnoreCase(trim(req.p("answer")))) chances = 0;
                JsonObject quizlet = new JsonObject();
                quizlet.add("answer", ad.get("answer"));
                extra.add("quizlet", quizlet);
                break;
            case "survey":
                JsonObject component = ad.getAsJsonObject("sub_campaign");
                int[] count = votes.computeIfAbsent(str(ad, "id"), k -> new int[4]);
                int choice = -1;
                for (int i = 0; i < 4; i++) {
                    if (str(component, "option" + (i + 1)).equalsIgnoreCase(trim(req.p("answer")))) choice = i;
                }
                if (choice < 0) throw new Reply(400, "Unknown answer");
                count[choice]++;
                int all = count[0] + count[1] + count[2] + count[3];
                JsonObject survey = new JsonObject();
                for (int i = 0; i < 4; i++) {
                    if (!str(component, "option" + (i + 1)).isEmpty()) {
                        survey.addProperty("option" + (i + 1), String.format(java.util.Locale.US, "%.1f", 100f * count[i] / all));
                    }
                }
                extra.add("survey", survey);
                break;
            case "save_coupon":
            case "save_event":
                JsonObject item = new JsonObject();
                item.addProperty("ad_saved_id", String.valueOf(++nextId));
                item.addProperty("ad_id", str(ad, "id"));
                item.addProperty("user_id", str(me, "id"));
                item.addProperty("kind", action.substring(5));
                item.addProperty("at", System.currentTimeMillis());
                saved.add(item);
                if (action.equals("save_event")) extra.add("event", event(item));
                break;
            case "register_view": case "whatsapp": case "call_me": case "drive_campaign":
                break;
            default:
                throw new Reply(404, "No such endpoint: ads/" + action);
        }
        JsonElement at = me.getAsJsonObject("_acted").get(str(ad, "id"));
        if (at != null && at.getAsLong() >= since("daily")) chances = 0;
        me.getAsJsonObject("_acted").addProperty(str(ad, "id"), System.currentTimeMillis());
        if (chances > 0) me.getAsJsonArray("_chances").add(entry(System.currentTimeMillis(), chances));
        return chanceSummary(me, extra);
    }

    private JsonObject chanceSummary(JsonObject me, JsonObject r) {
        r.addProperty("chances_left", openAds(me).size());
        JsonObject pool = prizePool();
        for (String period : new String[]{"daily", "weekly", "monthly"}) {
            r.addProperty(period + "_chances", String.valueOf(total(me, period)));
            r.addProperty(period + "_rank", String.valueOf(rank(me, period)));
            JsonArray tiers = seed.getAsJsonObject("prize_pool").getAsJsonArray(period);
            int num = 0;
            double sum = 0;
            for (JsonElement t : tiers) {
                num += t.getAsJsonArray().get(0).getAsInt();
                sum += t.getAsJsonArray().get(0).getAsInt() * t.getAsJsonArray().get(1).getAsDouble();
            }
            r.addProperty(period + "_prize_num", String.valueOf(num));
            if (period.equals("daily")) r.addProperty("daily_prize_amount", str(pool, "daily_prize_1_amount"));
            else r.addProperty(period + "_prize_total", sum);
        }
        return ok(r);
    }

    private JsonObject referral(Req req, JsonObject me) {
        // The app sends the code Base64-encoded (UTF-8).
        String code = new String(java.util.Base64.getDecoder().decode(trim(req.p("referral_code"))), StandardCharsets.UTF_8);
        JsonObject referrer = null;
        for (JsonObject u : users.values()) if (code.equalsIgnoreCase(str(u, "referral_code"))) referrer = u;
        if (referrer == null) throw new Reply(400, "Invalid referral code");
        if (referrer == me) throw new Reply(400, "You cannot use your own referral code");
        if (!str(me, "referral_code_used").isEmpty()) throw new Reply(400, "A referral code was already applied");
        me.addProperty("referral_code_used", str(referrer, "referral_code"));
        int chances = seed.get("chances_per_referral").getAsInt();
        for (JsonObject u : new JsonObject[]{me, referrer}) {
            u.getAsJsonArray("_chances").add(entry(System.currentTimeMillis(), chances));
        }
        return chanceSummary(me, new JsonObject());
    }

    private JsonObject retention(JsonObject me) {
        java.util.Set<Long> days = new java.util.HashSet<>();
        int views = me.getAsJsonObject("_acted").size(), referred = 0;
        for (JsonElement e : me.getAsJsonArray("_chances")) days.add(e.getAsJsonArray().get(0).getAsLong() / DAY);
        for (JsonObject u : users.values()) if (str(me, "referral_code").equals(str(u, "referral_code_used"))) referred++;
        views += me.getAsJsonArray("_chances").size();
        JsonArray ckpis = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("retention")) {
            JsonObject goal = e.getAsJsonObject(), k = new JsonObject();
            k.add("name", goal.get("name"));
            k.addProperty("days", days.size() >= goal.get("days").getAsInt());
            k.addProperty("ad_views", views >= goal.get("ad_views").getAsInt());
            k.addProperty("referrals", referred >= goal.get("referrals").getAsInt());
            ckpis.add(k);
        }
        JsonObject r = new JsonObject();
        r.add("ckpis", ckpis);
        return ok(r);
    }

    // ---- prizes, draws and wins

    private JsonObject prizePool() {
        JsonObject pool = seed.getAsJsonObject("prize_pool"), r = new JsonObject();
        for (String period : new String[]{"daily", "weekly", "monthly"}) {
            JsonArray tiers = pool.getAsJsonArray(period);
            for (int i = 0; i < tiers.size(); i++) {
                r.addProperty(period + "_prize_" + (i + 1) + "_num", tiers.get(i).getAsJsonArray().get(0).getAsString());
                r.addProperty(period + "_prize_" + (i + 1) + "_amount", tiers.get(i).getAsJsonArray().get(1).getAsString());
            }
            JsonArray board = pool.getAsJsonArray(period + "_leaderboard");
            r.addProperty(period + "_leaderboard_prize_num", board.get(0).getAsString());
            r.addProperty(period + "_leaderboard_prize_amount", board.get(1).getAsString());
        }
        return r;
    }

    private JsonArray winsOf(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonObject w : wins) if (str(w, "user_id").equals(str(me, "id"))) list.add(w);
        return list;
    }

    private JsonObject claim(Req req, JsonObject me) {
        JsonObject win = null;
        for (JsonElement w : winsOf(me)) if (str(w.getAsJsonObject(), "id").equals(req.p("win_id"))) win = w.getAsJsonObject();
        if (win == null) throw new Reply(404, "Unknown win");
        if (!Arrays.asList("claim", "retry").contains(str(win, "status"))) throw new Reply(400, "This win was already claimed");
        if (Long.parseLong(str(win, "expiry")) * 1000 < System.currentTimeMillis()) {
            win.addProperty("status", "expired");
            throw new Reply(400, "This win has expired");
        }
        win.addProperty("status", "processing");
        win.addProperty("payment_type", req.p("payment_type"));
        win.addProperty("claim_type", req.p("claim_type"));
        win.remove("error_code");
        win.remove("error_msg");
        return ok(wire(me));
    }

    private JsonObject winHistory(JsonObject me, int page) {
        JsonArray mine = winsOf(me), rows = new JsonArray();
        int amount = 0;
        for (JsonElement e : mine) {
            JsonObject w = e.getAsJsonObject(), row = new JsonObject();
            amount += Integer.parseInt(str(w, "prize_amount"));
            for (String f : new String[]{"created_at", "draw_type", "prize_amount"}) row.add(f, w.get(f));
            rows.add(row);
        }
        int size = seed.get("page_size").getAsInt(), pages = (rows.size() + size - 1) / size;
        JsonObject r = new JsonObject();
        r.addProperty("total_pages", String.valueOf(pages));
        r.add("wins", pageOf(rows, page));
        r.addProperty("next", page < pages ? String.valueOf(page + 1) : "");
        r.addProperty("total_win_amount", String.valueOf(amount));
        return ok(r);
    }

    private JsonArray winnerSummary() {
        JsonArray list = new JsonArray();
        for (JsonElement d : seed.getAsJsonArray("draws")) {
            JsonObject draw = d.getAsJsonObject(), item = new JsonObject();
            Map<String, Integer> byAmount = new LinkedHashMap<>();
            for (JsonElement w : draw.getAsJsonArray("winners")) byAmount.merge(str(w.getAsJsonObject(), "prize_amount"), 1, Integer::sum);
            JsonArray summary = new JsonArray();
            for (Map.Entry<String, Integer> e : byAmount.entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("count", String.valueOf(e.getValue()));
                s.addProperty("prize_amount", e.getKey());
                summary.add(s);
            }
            item.add("summary", summary);
            item.add("draw_type", draw.get("draw_type"));
            item.add("date", draw.get("date"));
            list.add(item);
        }
        return list;
    }

    private JsonObject winnerDetails(Req req) {
        JsonArray details = new JsonArray();
        for (JsonElement d : seed.getAsJsonArray("draws")) {
            JsonObject draw = d.getAsJsonObject();
            if (!str(draw, "draw_type").equals(req.seg[2]) || details.size() > 0) continue;
            for (JsonElement w : draw.getAsJsonArray("winners")) {
                if (Double.parseDouble(str(w.getAsJsonObject(), "prize_amount")) != Double.parseDouble(req.seg[3])) continue;
                JsonObject u = users.get(str(w.getAsJsonObject(), "user_id")), row = new JsonObject();
                row.addProperty("name", name(u));
                row.addProperty("phone", str(u, "phone"));
                details.add(row);
            }
        }
        int size = Integer.parseInt(req.seg[4]), from = (req.page(5) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(details.size(), from + size); i++) page.add(details.get(i));
        JsonObject r = new JsonObject();
        r.add("details", page);
        r.addProperty("total", String.valueOf(details.size()));
        return ok(r);
    }

    // ---- saved coupons and events

    private List<JsonObject> savedOf(JsonObject me, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : saved) if (str(s, "user_id").equals(str(me, "id")) && kind.equals(str(s, "kind"))) list.add(s);
        return list;
    }

    private JsonObject savedItem(JsonObject me, String id) {
        for (JsonObject s : saved) if (str(s, "ad_saved_id").equals(id) && str(s, "user_id").equals(str(me, "id"))) return s;
        throw new Reply(404, "Unknown saved item " + id);
    }

    private JsonObject savedCoupons(Req req, JsonObject me) {
        boolean online = "1".equals(req.p("is_online"));
        int page = Integer.parseInt(req.p("page") == null ? "0" : req.p("page"));
        int size = Integer.parseInt(req.p("per_page") == null ? "10" : req.p("per_page"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : savedOf(me, "coupon")) {
            JsonObject ad = ads.get(str(s, "ad_id")), c = new JsonObject();
            if (str(ad, "url").isEmpty() == online) continue;
            for (String f : new String[]{"ad_saved_id", "ad_id"}) c.add(f, s.get(f));
            for (String f : new String[]{"title", "brand_name", "promo_code", "url", "media_file", "thumbnail", "industry_sector"}) c.add(f, ad.get(f));
            c.addProperty("expiry_date", s.get("at").getAsLong() / 1000 + ad.get("valid_days").getAsLong() * 86400);
            list.add(c);
        }
        JsonArray coupons = new JsonArray();
        for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) coupons.add(list.get(i));
        JsonObject r = new JsonObject();
        r.add("coupons", coupons);
        r.addProperty("total", list.size());
        return ok(r);
    }

    private JsonObject event(JsonObject s) {
        JsonObject ad = ads.get(str(s, "ad_id")), e = new JsonObject();
        for (String f : new String[]{"ad_saved_id", "ad_id"}) e.add(f, s.get(f));
        for (String f : new String[]{"event_title", "event_message", "event_location", "event_freq", "media_file", "media_type", "thumbnail"}) e.add(f, ad.get(f));
        e.addProperty("event_date", s.get("at").getAsLong() / 1000 + ad.get("event_in_days").getAsLong() * 86400);
        return e;
    }

    // ---- goodness stories

    private JsonArray goodnessPreferences(JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("goodness_preferences")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("selected", me.getAsJsonArray("_gprefs").contains(p.get("id")));
            list.add(p);
        }
        return list;
    }

    private JsonArray goodness(JsonObject story) {
        JsonArray pages = new JsonArray();
        int n = 0;
        for (JsonElement e : story.getAsJsonArray("goodness")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("page", ++n);
            g.add("story_id", story.get("id"));
            g.add("category_id", story.getAsJsonArray("preferences").get(0));
            pages.add(g);
        }
        return pages;
    }

    private JsonArray storyPage(JsonObject me, List<String> prefs, JsonObject author, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : stories.values()) {
            boolean wanted = prefs.isEmpty();
            for (String p : prefs) wanted |= s.getAsJsonArray("preferences").contains(new JsonPrimitive(p));
            if (wanted && (author == null || str(author, "id").equals(str(s, "author")))) list.add(s);
        }
        list.sort((a, b) -> a.get("days_ago").getAsInt() - b.get("days_ago").getAsInt());
        JsonArray out = new JsonArray();
        for (JsonObject s : list) {
            JsonObject w = new JsonObject();
            for (String f : new String[]{"id", "bucket_id", "title", "description", "preferences", "tags", "url"}) w.add(f, s.get(f));
            w.add("author", authorOf(authors.get(str(s, "author"))));
            JsonArray pages = goodness(s);
            w.add("goodness", pages);
            w.addProperty("hasMultiple", pages.size() > 1);
            boolean video = false;
            for (JsonElement g : pages) video |= Arrays.asList("3", "6").contains(str(g.getAsJsonObject(), "media_type"));
            w.addProperty("hasVideo", video);
            w.addProperty("updated_at", String.valueOf(started / 1000 - s.get("days_ago").getAsLong() * 86400));
            JsonObject likes = likes(me, s);
            w.add("is_liked", likes.get("is_liked"));
            w.add("like_count", likes.get("like_count"));
            out.add(w);
        }
        return pageOf(out, page);
    }

    private JsonObject likes(JsonObject me, JsonObject story) {
        JsonObject r = new JsonObject();
        JsonArray likers = story.getAsJsonArray("likes");
        r.addProperty("is_liked", likers.contains(me.get("id")));
        r.addProperty("like_count", String.valueOf(story.get("like_count").getAsInt() + likers.size()));
        return r;
    }

    private JsonObject authorOf(JsonObject author) {
        JsonObject a = author.deepCopy();
        int stories = 0;
        for (JsonObject s : this.stories.values()) if (str(author, "id").equals(str(s, "author"))) stories++;
        a.addProperty("story_count", stories);
        return a;
    }

    // ---- data, deals and offers

    private JsonObject learnings(String locale) {
        JsonArray categories = byLocale(seed.getAsJsonArray("learning_categories"), locale), learnings = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("learnings")) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("category_ids")) {
                if (find(categories, id.getAsString()) != null && !learnings.contains(e)) learnings.add(e);
            }
        }
        JsonObject r = new JsonObject();
        r.add("categories", categories);
        r.add("learnings", learnings);
        return ok(r);
    }

    private JsonObject deals(Req req) {
        List<String> categories = req.all("category[]");
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("deals")) {
            JsonObject d = e.getAsJsonObject();
            if (req.seg.length > 3 && !req.seg[3].isEmpty() && !req.seg[3].equals(str(d, "id"))) continue;
            if (!categories.isEmpty() && !categories.contains(str(d, "category"))) continue;
            JsonObject deal = d.deepCopy();
            deal.remove("expiry_days");
            deal.addProperty("expiry", String.valueOf(started / 1000 + d.get("expiry_days").getAsLong() * 86400));
            list.add(deal);
        }
        return ok(pageOf(list, req.page(2), seed.get("deals_page_size").getAsInt()));
    }

    // ---- helpers

    private JsonArray pageOf(JsonArray all, int page) {
        return pageOf(all, page, seed.get("page_size").getAsInt());
    }

    private JsonArray pageOf(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
        return out;
    }

    private JsonArray pageOf(List<JsonObject> all, int page) {
        JsonArray array = new JsonArray();
        for (JsonObject o : all) array.add(o);
        return pageOf(array, page);
    }

    /** Answers 304 when the client's ETag or date still matches; otherwise sends both headers. */
    private JsonElement conditional(Req req, JsonElement body, long modified) {
        String etag = "\"" + Integer.toHexString(GSON.toJson(body).hashCode()) + "\"";
        String since = req.header("If-Modified-Since");
        req.out.put("ETag", etag);
        req.out.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
        boolean fresh;
        try {
            fresh = req.header("If-None-Match") != null ? etag.equals(req.header("If-None-Match"))
                    : since != null && !ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().isBefore(Instant.ofEpochMilli(modified));
        } catch (DateTimeParseException e) {
            fresh = false;
        }
        if (fresh) throw new Reply(304, null);
        return body;
    }

    /** A small picture for any media path, its colour taken from the name; a GIF for a .gif path. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() | 0x404040));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, path.endsWith(".gif") ? "gif" : "png", out);
        return out.toByteArray();
    }

    private static JsonArray byLocale(JsonArray all, String locale) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (locale == null || locale.equals(str(e.getAsJsonObject(), "locale"))) out.add(e);
        return out;
    }

    private static JsonArray matching(JsonArray all, String field, String text) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (str(e.getAsJsonObject(), field).toLowerCase().contains(text.toLowerCase())) out.add(e);
        return out;
    }

    private static JsonObject find(JsonArray all, String id) {
        for (JsonElement e : all) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject get(Map<String, JsonObject> map, String id, String what) {
        if (!map.containsKey(id)) throw new Reply(404, what + " not found");
        return map.get(id);
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsString());
        return list;
    }

    /** The user as the app reads it: stored fields without the server's own "_" entries. */
    private static JsonObject wire(JsonObject user) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : user.entrySet()) if (!e.getKey().startsWith("_")) out.add(e.getKey(), e.getValue());
        return out;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        r.add("result", result == null ? JsonNull.INSTANCE : result);
        return r;
    }

    private static JsonObject error(String msg) {
        JsonObject r = new JsonObject(), e = new JsonObject();
        e.addProperty("msg", msg);
        r.addProperty("status", false);
        r.add("error", e);
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static void parse(Map<String, List<String>> into, String text) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
