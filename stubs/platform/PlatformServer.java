/*
 * Stand-in for the ad platform's server, for tests and the example: a JDK HttpServer on
 * 127.0.0.1 that the JVM's http proxy settings point every http:// request at. It answers from
 * stubs/platform/data.json, per app id, encrypting reply data with the platform's cipher.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {
    private static final File DATA = new File("stubs/platform/data.json");
    private static final File IMAGE = new File("stubs/platform/placeholder.png");

    /**
     * One request as the server received it.
     */
    public static class Request {
        public final String method;
        public final URI uri;
        public final Map<String, String> params;
        public final String body;

        Request(String method, URI uri, Map<String, String> params, String body) {
            this.method = method;
            this.uri = uri;
            this.params = params;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final JSONObject apps;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Set<String> downHosts = Collections.synchronizedSet(new HashSet<String>());

    private PlatformServer() throws Exception {
        apps = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), "UTF-8")).getJSONObject("apps");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        });
        server.start();
    }

    /**
     * Starts a server and points the JVM's http proxy at it.
     */
    public static PlatformServer start() throws Exception {
        PlatformServer platform = new PlatformServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(platform.getPort()));
        return platform;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * A host that is down drops every request for it without a reply.
     */
    public void setHostDown(String host, boolean down) {
        if (down) {
            downHosts.add(host);
        } else {
            downHosts.remove(host);
        }
    }

    /**
     * Every request so far, in order.
     */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The requests so far whose path is path.
     */
    public List<Request> getRequests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : getRequests()) {
            if (request.uri.getPath().equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void answer(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        Map<String, String> params = parseQuery(uri.getRawQuery());
        if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
            params.putAll(parseQuery(body));
        }
        requests.add(new Request(exchange.getRequestMethod(), uri, params, body));
        if (downHosts.contains(uri.getHost())) {
            exchange.close();
            return;
        }

        String path = uri.getPath();
        JSONObject app = apps.optJSONObject(String.valueOf(params.get("app_id")));
        if (path.equals("/v2/ska/skc/") || path.equals("/v2/ska/medc/")) {
            if (app == null) {
                replyJson(exchange, new JSONObject().put("code", 404).put("v", 1).put("data", ""));
                return;
            }
            JSONObject data;
            if (path.equals("/v2/ska/skc/")) {
                data = app.getJSONObject("host_config");
            } else {
                data = new JSONObject().put("ad_units", adUnits(app, params.get("ad_id")));
            }
            replyJson(exchange, new JSONObject().put("code", 200).put("v", 1)
                    .put("data", encrypt(data.toString(), params.get("app_id"))));
        } else if (path.equals("/v2/crash/crash")) {
            replyJson(exchange, new JSONObject().put("code", 200).put("v", 1).put("data", ""));
        } else if (path.equals("/v2/exchange/bid")) {
            JSONObject bid = bid(new JSONObject(body));
            if (bid == null) {
                reply(exchange, 204, "application/json", new byte[0]);
            } else {
                replyJson(exchange, bid);
            }
        } else if (path.endsWith(".mp4")) {
            video(exchange, params.containsKey("size") ? Long.parseLong(params.get("size")) : 64 * 1024);
        } else if (path.endsWith(".png")) {
            reply(exchange, 200, "image/png", Files.readAllBytes(IMAGE.toPath()));
        } else {
            reply(exchange, 200, "text/plain", "OK".getBytes("UTF-8"));
        }
    }

    /**
     * The app's ad units, or only the one with ad id adId when one is asked for.
     */
    private static JSONArray adUnits(JSONObject app, String adId) throws Exception {
        JSONArray all = app.optJSONArray("ad_units");
        JSONArray units = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject unit = all.getJSONObject(i);
            if (adId == null || adId.equals(unit.getJSONObject("ad_property").optString("ad_id"))) {
                units.put(unit);
            }
        }
        return units;
    }

    /**
     * The exchange's bid for a request, or null (no fill) when the app has no exchange price or
     * the request's floor is above it: HTML of the requested size for a banner or interstitial,
     * title, image, description, icon, advertiser, rating and call-to-action assets with the click
     * URL and trackers for a native.
     */
    private JSONObject bid(JSONObject request) throws Exception {
        JSONObject app = apps.optJSONObject(request.getJSONObject("app").optString("id"));
        JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        JSONObject exchangeConfig = app == null ? null : app.optJSONObject("exchange");
        if (exchangeConfig == null || imp.getDouble("bidfloor") > exchangeConfig.getDouble("price")) {
            return null;
        }
        String id = request.getString("id");
        String size = imp.getInt("w") + "x" + imp.getInt("h");
        String landing = "http://landing.adplatform.example/exchange/click?id=" + id;
        if ("native".equals(imp.optString("type"))) {
            JSONArray assets = new JSONArray()
                    .put(new JSONObject().put("id", 1).put("title", new JSONObject().put("text", "Exchange ad " + size)))
                    .put(new JSONObject().put("id", 2).put("img", new JSONObject()
                            .put("url", "http://cdn.adplatform.example/exchange/" + size + ".png")))
                    .put(new JSONObject().put("id", 3).put("data", new JSONObject()
                            .put("value", "For " + request.getJSONObject("app").optString("bundle"))))
                    .put(new JSONObject().put("id", 4).put("img", new JSONObject().put("type", 1)
                            .put("url", "http://cdn.adplatform.example/exchange/icon.png")))
                    .put(dataAsset(5, 1, exchangeConfig.optString("advertiser")))
                    .put(dataAsset(6, 3, exchangeConfig.optString("rating")))
                    .put(dataAsset(7, 12, exchangeConfig.optString("cta")));
            return new JSONObject().put("native", new JSONObject().put("url", landing)
                    .put("clicktrackers", new JSONArray().put("http://track.adplatform.example/exchange/click?id=" + id))
                    .put("imptrackers", new JSONArray().put("http://track.adplatform.example/exchange/imp?id=" + id))
                    .put("assets", assets));
        }
        String html = "<html><body style=\"margin:0\"><a href=\"" + landing + "\"><div style=\"width:"
                + imp.getInt("w") + "px;height:" + imp.getInt("h") + "px;background:#3949AB;color:#FFFFFF\">"
                + "Exchange " + imp.optString("type") + " " + size + "</div></a></body></html>";
        return new JSONObject().put("html_string", html).put("source_tag", "stand-in exchange")
                .put("price", exchangeConfig.getDouble("price"));
    }

    /**
     * A native data asset of an OpenRTB native data type.
     */
    private static JSONObject dataAsset(int id, int type, String value) throws Exception {
        return new JSONObject().put("id", id).put("data", new JSONObject().put("type", type).put("value", value));
    }

    /**
     * A video file of size bytes, made up as it is sent.
     */
    private static void video(HttpExchange exchange, long size) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.sendResponseHeaders(200, size);
        OutputStream out = exchange.getResponseBody();
        byte[] chunk = new byte[8192];
        for (long sent = 0; sent < size; sent += chunk.length) {
            out.write(chunk, 0, (int) Math.min(chunk.length, size - sent));
        }
        out.close();
    }

    /**
     * The platform's cipher: AES/ECB/PKCS5Padding keyed with the MD5 of the app id, in Base64.
     */
    static String encrypt(String text, String appId) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(appId.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static void replyJson(HttpExchange exchange, JSONObject json) throws IOException {
        reply(exchange, 200, "application/json", json.toString().getBytes("UTF-8"));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
