package keyuserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of the app's backend, the weather API and the Huabot gateway: one loopback HTTP
 * server that the app reaches through the keyu.server setting. Each request is answered from what
 * it carries, the server's own state (users, codes, tokens, sign-ins, visits, feedback) and its
 * data file keyu-server.json (channels, articles, ads, sign rule, version, weather table).
 */
public class KeyuServer {
    private static final String WEATHER_KEY = "YOUR_WEATHER_KEY";
    private static final Map<String, String> HUABOT_KEYS = new HashMap<>();

    static {
        HUABOT_KEYS.put("cart", "YOUR_CART_APP_KEY");
        HUABOT_KEYS.put("article", "YOUR_ARTICLE_APP_KEY");
    }

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    private final Random random = new Random();
    /** Users by id; a user is a JSON object as users/me sends it, plus its private fields. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /**
     * Users, tokens, codes, uploads, nonce secrets and sign-ins live only in this object's memory,
     * so stopping the server forgets every account and login, where a real backend keeps them.
     */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, List<LocalDate>> signIns = new HashMap<>();
    /** Visits, ad visits, events and feedback, each as "kind key=value ...". */
    public final List<String> records = new CopyOnWriteArrayList<>();

    public KeyuServer() throws IOException {
        try (InputStream in = KeyuServer.class.getResourceAsStream("/keyu-server.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Unlike the real hosts, it listens only on the loopback address, on a port the system
        // picks at each start, so the app's setting has to come from url() after construction.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public KeyuServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL for the app's keyu.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last code sent to phone for purpose (login, regist, reset), as the phone received it. */
    public String lastCode(String phone, String purpose) {
        String[] code = codes.get(phone + "/" + purpose);
        return code == null ? null : code[0];
    }

    private static class Reply extends RuntimeException {
        final int status;
        final byte[] body;

        Reply(int status, byte[] body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private Reply json(int status, Object body) {
        return new Reply(status, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply err(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("err", message);
        return json(status, o);
    }

    private Reply result(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("result", text);
        return json(200, o);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            route(exchange);
            reply = err(404, "not found");
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = err(500, String.valueOf(e));
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void route(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> files = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
        } else if (body.length > 0) {
            params.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        String token = exchange.getRequestHeaders().getFirst("X-REQUEST-TOKEN");
        // The gateway is told apart only by the X-Forwarded-Host header on a request to this same
        // server, so the app must send that header where the real gateway is a host of its own.
        if ("gw.huabot.com".equals(host)) {
            huabotGateway(exchange, path, params);
        }
        if (path.startsWith("/upload/")) {
            byte[] file = uploads.get(path.substring(8).replace(".jpg", ""));
            throw file == null ? err(404, "no such file") : new Reply(200, file);
        }
        if (path.startsWith("/pics/")) {
            // Every picture is a generated 16 by 16 solid PNG whose colour comes from the path's
            // hash, not the stored image a real server returns, so two paths give unrelated
            // colours.
            throw new Reply(200, png(path.hashCode()));
        }
        if (path.startsWith("/videos/")) {
            // Every video is 1024 zero bytes, which no player can decode.
            throw new Reply(200, new byte[1024]);
        }
        if (path.startsWith("/api/apps/") && path.endsWith("/secret/")) {
            user(token);
            JsonObject secret = new JsonObject();
            String nonce = UUID.randomUUID().toString();
            secret.addProperty("nonce", nonce);
            secret.addProperty("secret", Long.toHexString(random.nextLong()));
            secret.addProperty("timestamp", System.currentTimeMillis() / 1000);
            secrets.put(nonce, secret.get("secret").getAsString());
            throw json(200, secret);
        }
        if (path.startsWith("/api/apk/")) {
            throw new Reply(200, apk(path.substring(9)));
        }
        switch (path) {
            case "/api/cond":
            case "/api/forecast_daily":
            case "/api/forecast_hourly":
                weather(path, params);
            case "/api/send_sms_code":
                sendCode(params.get("phone"), params.get("type"));
            case "/api/signin":
                signIn(params);
            case "/api/signup/":
                signUp(params);
            case "/api/reset_passwd": {
                JsonObject user = byPhone(params.get("phone"));
                checkCode(params.get("phone"), "reset", params.get("code"));
                if (user == null) {
                    throw err(400, "该号码尚未注册");
                }
                user.addProperty("passwd", params.get("passwd"));
                throw result("OK");
            }
            case "/api/thirdPartySign": {
                String openId = params.get("type") + ":" + params.get("openid");
                JsonObject user = null;
                for (JsonObject u : users.values()) {
                    if (openId.equals(u.has("openid") ? u.get("openid").getAsString() : null)) {
                        user = u;
                    }
                }
                if (user == null) {
                    user = newUser(params.get("type") + "用户");
                    user.addProperty("openid", openId);
                }
                throw tokenFor(user);
            }
            case "/api/users/me": {
                JsonObject me = new JsonObject();
                me.add("user", publicUser(user(token)));
                throw json(200, me);
            }
            case "/api/update_profile": {
                JsonObject user = user(token);
                for (String key : new String[]{"nickname", "sex", "birthday", "area"}) {
                    if (params.containsKey(key)) {
                        user.getAsJsonObject("extra").addProperty(key, params.get(key));
                    }
                }
                throw json(200, publicUser(user));
            }
            case "/api/avatar_upload": {
                JsonObject user = user(token);
                byte[] file = files.get("file");
                if (file == null) {
                    throw err(400, "没有文件");
                }
                String key = UUID.randomUUID().toString().replace("-", "");
                uploads.put(key, file);
                JsonObject avatar = new JsonObject();
                avatar.addProperty("file_key", key);
                user.getAsJsonObject("extra").add("avatar", avatar);
                throw json(200, publicUser(user));
            }
            case "/api/update_passwd": {
                JsonObject user = user(token);
                if (!user.has("passwd") || !user.get("passwd").getAsString().equals(params.get("passwd"))) {
                    throw err(400, "原密码错误");
                }
                user.addProperty("passwd", params.get("new_passwd"));
                throw result("OK");
            }
            case "/api/items": {
                JsonObject items = new JsonObject();
                items.add("item", data.get("channels"));
                throw json(200, items);
            }
            case "/api/articles":
                throw page(articles(params.get("category")), params.get("offset"), 10);
            case "/api/articles/ads":
                throw page(data.getAsJsonArray("ads"), "0", 10);
            case "/api/articles/recommend": {
                JsonArray same = new JsonArray();
                for (JsonElement article : articles(params.get("category"))) {
                    if (!article.getAsJsonObject().get("id").getAsString().equals(params.get("exclude"))) {
                        same.add(article);
                    }
                }
                throw page(same, "0", 4);
            }
            case "/api/sign_in":
                signInDay(user(token), "POST".equals(exchange.getRequestMethod()));
            case "/api/sign_rule":
                throw json(200, data.get("signRule"));
            case "/api/version": {
                JsonObject version = new JsonObject();
                version.addProperty("android", data.get("version").getAsString());
                throw json(200, version);
            }
            case "/api/visits":
                user(token);
                records.add("visit type=" + params.get("type"));
                throw result("OK");
            case "/api/ads/visit":
                records.add("ad id=" + params.get("id"));
                throw result("OK");
            case "/api/events":
                records.add("event report_id=" + params.get("report_id") + " type=" + params.get("type"));
                throw result("OK");
            case "/api/feedback":
                user(token);
                records.add("feedback content=" + params.get("content"));
                throw result("OK");
            default:
        }
    }

    private JsonObject user(String token) {
        String id = token == null ? null : tokens.get(token);
        if (id == null) {
            throw err(401, "请先登录");
        }
        return users.get(id);
    }

    private JsonObject newUser(String nickname) {
        JsonObject user = new JsonObject();
        String id = String.valueOf(users.size() + 1);
        user.addProperty("id", id);
        user.addProperty("name", "keyu" + id);
        JsonObject extra = new JsonObject();
        extra.addProperty("nickname", nickname);
        user.add("extra", extra);
        users.put(id, user);
        return user;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("passwd");
        copy.remove("phone");
        copy.remove("openid");
        return copy;
    }

    private Reply tokenFor(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return json(200, o);
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject user : users.values()) {
            if (user.has("phone") && user.get("phone").getAsString().equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private void sendCode(String phone, String purpose) {
        String[] last = codes.get(phone + "/" + purpose);
        if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60_000) {
            throw result("您发送短信太频繁了，请明天再尝试");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone + "/" + purpose, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // No SMS is sent: the code is printed to standard output and kept for checkCode and
        // lastCode, which is the only way a test or a person can learn it.
        System.out.println("SMS to " + phone + " (" + purpose + "): " + code);
        throw result("OK");
    }

    private void checkCode(String phone, String purpose, String code) {
        String[] sent = codes.get(phone + "/" + purpose);
        if (sent == null || sent[0] == null || !sent[0].equals(code)) {
            throw err(400, "验证码错误");
        }
        sent[0] = null;
    }

    private void signIn(Map<String, String> params) {
        String phone = params.get("phone");
        JsonObject user = byPhone(phone);
        if (params.containsKey("code")) {
            checkCode(phone, "login", params.get("code"));
            if (user == null) {
                user = newUser(phone);
                user.addProperty("phone", phone);
            }
        } else if (user == null || !user.has("passwd") || !user.get("passwd").getAsString().equals(params.get("passwd"))) {
            throw err(400, "手机号或密码错误");
        }
        throw tokenFor(user);
    }

    private void signUp(Map<String, String> params) {
        String phone = params.get("phone");
        if (byPhone(phone) != null) {
            throw err(400, "该号码已被注册");
        }
        checkCode(phone, "regist", params.get("code"));
        JsonObject user = newUser(phone);
        user.addProperty("phone", phone);
        user.addProperty("passwd", params.get("passwd"));
        throw tokenFor(user);
    }

    /** Today's sign-in state, or signs today: days counts the consecutive days up to today. */
    private void signInDay(JsonObject user, boolean sign) {
        List<LocalDate> days = signIns.computeIfAbsent(user.get("id").getAsString(), k -> new ArrayList<>());
        LocalDate today = LocalDate.now();
        JsonObject o = new JsonObject();
        if (!sign) {
            o.addProperty("signed", days.contains(today));
            throw json(200, o);
        }
        if (!days.contains(today)) {
            days.add(today);
        }
        int run = 0;
        while (days.contains(today.minusDays(run))) {
            run++;
        }
        o.addProperty("signDay", (run - 1) % 7 + 1);
        throw json(200, o);
    }

    private JsonArray articles(String category) {
        JsonObject channels = data.getAsJsonObject("articles");
        return category != null && channels.has(category) ? channels.getAsJsonArray(category) : new JsonArray();
    }

    private Reply page(JsonArray all, String offset, int size) {
        int from = offset == null ? 0 : Integer.parseInt(offset);
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("articles", page);
        return json(200, o);
    }

    private void weather(String path, Map<String, String> params) {
        StringBuilder signed = new StringBuilder();
        for (String key : new String[]{"areaid", "device", "did", "e", "imei", "mac", "manufacturer", "os", "osver"}) {
            signed.append(params.get(key));
        }
        if (!hmac("HmacSHA1", signed.toString(), WEATHER_KEY, true).equals(params.get("key"))) {
            throw err(401, "签名错误");
        }
        JsonObject table = data.getAsJsonObject("weather");
        String areaId = params.get("areaid");
        if (!table.has(areaId)) {
            throw err(404, "没有该城市");
        }
        String[] city = table.get(areaId).getAsString().split(",");
        String icon = city[0];
        int temp = Integer.parseInt(city[1]);
        JsonObject o = new JsonObject();
        Calendar now = Calendar.getInstance();
        if (path.endsWith("cond")) {
            // Readings come from the data file's table plus the clock, not from observed weather:
            // an entry "sunny,20" read at 14:00 gives 20 + 14 % 5 = 24 as the temperature.
            o.addProperty("temp", String.valueOf(temp + now.get(Calendar.HOUR_OF_DAY) % 5));
            o.addProperty("cond", icon);
            o.addProperty("icon", icon);
            throw json(200, o);
        }
        String[] icons = data.get("icons").getAsString().split(",");
        JsonArray list = new JsonArray();
        boolean daily = path.endsWith("daily");
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        for (int i = 0; i < (daily ? 7 : 24); i++) {
            JsonObject item = new JsonObject();
            // Forecast icons are taken in turn from the data file's icon list, starting at the
            // area id's hash, so a city always gets the same made-up sequence, and only item 0
            // uses the city's own icon.
            String itemIcon = icons[Math.floorMod(areaId.hashCode() + i, icons.length)];
            item.addProperty("icon", i == 0 ? icon : itemIcon);
            item.addProperty("cond", i == 0 ? icon : itemIcon);
            if (daily) {
                item.addProperty("date", LocalDate.now().plusDays(i).toString());
                item.addProperty("high", String.valueOf(temp + 5 + i % 3));
                item.addProperty("low", String.valueOf(temp - 5 + i % 2));
            } else {
                item.addProperty("date", String.valueOf(now.getTimeInMillis() / 1000 + i * 3600L));
                item.addProperty("temp", String.valueOf(temp + (i % 6)));
            }
            list.add(item);
        }
        o.add(daily ? "daily" : "hourly", list);
        throw json(200, o);
    }

    private void huabotGateway(HttpExchange exchange, String path, Map<String, String> params) {
        String nonce = exchange.getRequestHeaders().getFirst("X-REQUEST-NONCE");
        String secret = nonce == null ? null : secrets.get(nonce);
        String key = exchange.getRequestHeaders().getFirst("X-REQUEST-KEY");
        if (secret == null || !HUABOT_KEYS.containsValue(key)) {
            throw err(401, "unknown nonce or key");
        }
        TreeMap<String, String> signed = new TreeMap<>();
        signed.put("sign_path", path);
        signed.put("key", key);
        signed.put("timestamp", exchange.getRequestHeaders().getFirst("X-REQUEST-TIME"));
        signed.putAll(params);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        if (!hmac("HmacSHA256", text.toString(), secret, false).equals(exchange.getRequestHeaders().getFirst("X-REQUEST-SIGNATURE"))) {
            throw err(401, "bad signature");
        }
        JsonObject o = new JsonObject();
        o.addProperty("pathname", path);
        o.add("params", gson.toJsonTree(params));
        // After the nonce, key and signature checks pass, the gateway only echoes the path and the
        // parameters back, and none of the content the real gateway serves.
        throw json(200, o);
    }

    /** HMAC of text under key: Base64 (as the weather API) or uppercase hex (as Huabot). */
    static String hmac(String algorithm, String text, String key, boolean base64) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            if (base64) {
                return Base64.getEncoder().encodeToString(digest);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - 2);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            if (headers.contains("filename=")) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A small solid PNG whose colour follows seed. */
    static byte[] png(int seed) {
        int size = 16;
        byte[] rows = new byte[size * (size * 3 + 1)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int at = y * (size * 3 + 1) + 1 + x * 3;
                rows[at] = (byte) seed;
                rows[at + 1] = (byte) (seed >> 8);
                rows[at + 2] = (byte) (seed >> 16);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        byte[] compressed = new byte[rows.length + 64];
        int length = deflater.deflate(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", header, header.length);
        chunk(out, "IDAT", compressed, length);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data, 0, length);
        writeInt(out, length);
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(data, 0, length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** The package of the given version: an archive that is not signed like the app. */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"cn.evnonex.keyu\" android:versionName=\"" + version + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // The dex entry is 64 KiB of zero bytes and the manifest is one line of text, so a
            // device cannot run the package even though the version name in it matches the
            // request.
            zip.write(new byte[64 * 1024]);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Runs the server alone until stopped; the base URL is printed. */
    public static void main(String[] args) throws IOException {
        System.out.println(new KeyuServer().start().url());
    }
}
