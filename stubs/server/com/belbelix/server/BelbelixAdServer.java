package com.belbelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Belbelix ad server the SDK calls (com.belbelix.sdk.network.AdServer): serves the
 * native ads of the seed file ads.json, their images and VAST videos, and records the impression
 * and click tracking hits. Listens on 127.0.0.1 only.
 *
 * <ul>
 * <li>POST /ad {"adUnitId", "adType", "availableAdapters", "width", "height"}: 404 for an unknown ad
 * unit, 204 when the unit has no ads, else the unit's next ad in turn:
 * {"ad": {"adData": {..}, "destinationUrl"}, "callbacks": {"impressionUrls", "clickUrls"}, "template"},
 * the template (the unit's dynamic layout) only for units the seed gives one</li>
 * <li>POST /handshake {"adUnitId", "adType", "availableAdapters"}: 404 for an unknown ad unit, else the
 * unit's stream settings from the seed: {"positioning": {"fixed", "repeatInterval"}, "settings":
 * {"ttlMillis", "capacity": {"min", "max", "maxVideo"}}, "networks": [{"name", "params"}]}</li>
 * <li>GET /img/{ad}/{icon|image|adchoice}.png: the asset, drawn in its seed colour and size</li>
 * <li>GET /media/{ad}.mp4: the ad's video file</li>
 * <li>GET /track/{impression|click}?ad=..&amp;unit=..: records a tracking hit</li>
 * </ul>
 */
public class BelbelixAdServer {

    private final HttpServer server;
    private final JsonObject adUnits;
    private final JsonObject ads;
    private final JsonObject templates;
    private final JsonObject streams;
    private final Map<String, Integer> nextAd = new HashMap<>();
    private final List<String> hits = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    public BelbelixAdServer(int port, Path seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            final JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            adUnits = json.getAsJsonObject("adUnits");
            ads = json.getAsJsonObject("ads");
            templates = json.has("templates") ? json.getAsJsonObject("templates") : new JsonObject();
            streams = json.has("streams") ? json.getAsJsonObject("streams") : new JsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    /** The seed file beside this class, from the project directory. */
    public static Path defaultSeed() {
        return Paths.get("stubs/server/com/belbelix/server/ads.json");
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        final BelbelixAdServer server = new BelbelixAdServer(port, args.length > 1 ? Paths.get(args[1]) : defaultSeed());
        server.start();
        System.out.println("Belbelix ad server on http://127.0.0.1:" + server.port() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The ad units asked for, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The tracking hits so far, as "kind ad unit". */
    public synchronized List<String> hits() {
        return new ArrayList<>(hits);
    }

    /**
     * Waits until the hit has been recorded.
     *
     * @return whether it was, within the timeout
     */
    public synchronized boolean awaitHit(String hit, long timeoutMillis) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMillis;
        while (!hits.contains(hit) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return hits.contains(hit);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final String path = exchange.getRequestURI().getPath();
            final String[] parts = path.substring(1).split("/");
            if ("ad".equals(parts[0]) && "POST".equals(exchange.getRequestMethod())) {
                serveAd(exchange);
            } else if ("handshake".equals(parts[0]) && "POST".equals(exchange.getRequestMethod())) {
                handshake(exchange);
            } else if ("img".equals(parts[0]) && parts.length == 3) {
                serveImage(exchange, parts[1], parts[2].replace(".png", ""));
            } else if ("media".equals(parts[0]) && parts.length == 2) {
                send(exchange, 200, "video/mp4", new byte[1024]);
            } else if ("track".equals(parts[0]) && parts.length == 2) {
                track(parts[1], query(exchange, "ad"), query(exchange, "unit"));
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String adUnitOf(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .get("adUnitId").getAsString();
        }
    }

    private void handshake(HttpExchange exchange) throws IOException {
        final String unit = adUnitOf(exchange);
        synchronized (this) {
            requests.add("handshake " + unit);
        }
        if (!adUnits.has(unit)) {
            sendJson(exchange, 404, "{\"error\":\"unknown ad unit " + unit + "\"}");
        } else {
            sendJson(exchange, 200, streams.has(unit) ? streams.get(unit).toString() : "{}");
        }
    }

    private void serveAd(HttpExchange exchange) throws IOException {
        final String unit = adUnitOf(exchange);
        final String adId;
        synchronized (this) {
            requests.add(unit);
            final JsonArray unitAds = adUnits.getAsJsonArray(unit);
            if (unitAds == null) {
                adId = null;
            } else if (unitAds.size() == 0) {
                adId = "";
            } else {
                final int next = nextAd.getOrDefault(unit, 0);
                nextAd.put(unit, next + 1);
                adId = unitAds.get(next % unitAds.size()).getAsString();
            }
        }
        if (adId == null) {
            sendJson(exchange, 404, "{\"error\":\"unknown ad unit " + unit + "\"}");
        } else if (adId.isEmpty()) {
            send(exchange, 204, "application/json", null);
        } else {
            sendJson(exchange, 200, showAd(adId, unit).toString());
        }
    }

    /** The ad as the SDK reads it, with this server's asset and tracking urls. */
    private JsonObject showAd(String adId, String unit) {
        final JsonObject seed = ads.getAsJsonObject(adId);
        final String base = baseUrl();
        final JsonObject adData = new JsonObject();
        for (String key : new String[]{"title", "text", "callToAction"}) {
            if (seed.has(key)) {
                adData.add(key, seed.get(key));
            }
        }
        for (String key : new String[]{"icon", "image"}) {
            if (seed.has(key)) {
                adData.add(key, image(base, adId, key, seed.getAsJsonObject(key)));
            }
        }
        if (seed.has("starRating")) {
            adData.add("starRating", seed.get("starRating"));
        }
        if (seed.has("adChoice")) {
            final JsonObject adChoice = new JsonObject();
            adChoice.add("icon", image(base, adId, "adchoice", seed.getAsJsonObject("adChoice")));
            adChoice.add("clickUrl", seed.getAsJsonObject("adChoice").get("clickUrl"));
            adData.add("adChoice", adChoice);
        }
        if (seed.has("video")) {
            final JsonObject vastTag = new JsonObject();
            vastTag.addProperty("xml", vast(base, adId, unit, seed));
            adData.add("vastTag", vastTag);
        }
        final JsonObject ad = new JsonObject();
        ad.add("adData", adData);
        ad.add("destinationUrl", seed.get("destinationUrl"));
        final JsonObject callbacks = new JsonObject();
        callbacks.add("impressionUrls", urls(base + "track/impression?ad=" + adId + "&unit=" + unit));
        callbacks.add("clickUrls", urls(base + "track/click?ad=" + adId + "&unit=" + unit));
        final JsonObject answer = new JsonObject();
        answer.add("ad", ad);
        answer.add("callbacks", callbacks);
        if (templates.has(unit)) {
            answer.add("template", templates.get(unit));
        }
        return answer;
    }

    private static JsonObject image(String base, String adId, String name, JsonObject seed) {
        final JsonObject image = new JsonObject();
        image.addProperty("url", base + "img/" + adId + "/" + name + ".png");
        image.add("width", seed.get("width"));
        image.add("height", seed.get("height"));
        return image;
    }

    private static JsonArray urls(String url) {
        final JsonArray array = new JsonArray();
        array.add(url);
        return array;
    }

    private static String vast(String base, String adId, String unit, JsonObject seed) {
        final JsonObject image = seed.getAsJsonObject("image");
        return "<VAST version=\"3.0\"><Ad id=\"" + adId + "\"><InLine><AdSystem>Belbelix</AdSystem>"
                + "<AdTitle>" + seed.get("title").getAsString() + "</AdTitle>"
                + "<Impression><![CDATA[" + base + "track/video-impression?ad=" + adId + "&unit=" + unit + "]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>" + seed.getAsJsonObject("video").get("duration").getAsString()
                + "</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\""
                + image.get("width") + "\" height=\""
                + image.get("height") + "\"><![CDATA["
                + base + "media/" + adId + ".mp4]]></MediaFile></MediaFiles>"
                + "<VideoClicks><ClickThrough><![CDATA[" + seed.get("destinationUrl").getAsString()
                + "]]></ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private void serveImage(HttpExchange exchange, String adId, String name) throws IOException {
        final JsonObject seed = ads.getAsJsonObject(adId);
        final JsonElement asset = seed == null ? null : seed.get("adchoice".equals(name) ? "adChoice" : name);
        if (asset == null || asset.getAsJsonObject().has("missing")) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final JsonObject image = asset.getAsJsonObject();
        final BufferedImage picture = new BufferedImage(image.get("width").getAsInt(), image.get("height").getAsInt(),
                BufferedImage.TYPE_INT_RGB);
        final int rgb = Color.decode(image.get("color").getAsString()).getRGB();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private synchronized void track(String kind, String adId, String unit) {
        hits.add(kind + " " + adId + " " + unit);
        notifyAll();
    }

    private static String query(HttpExchange exchange, String name) {
        final String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
