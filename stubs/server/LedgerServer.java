// Stand-in for the ledger servers the auto-record code talks to (bill recognition /mw/bill/ai/auto,
// month figures /mw/bill/base/v2/home/calendar, storage config /mw/bill/conf/txk, the COS upload
// and its CDN): a small working replacement on 127.0.0.1 built on the JDK's HTTP server.
// Encrypted bodies use the same scheme as AutoRecordAESHelper (AES/CBC, Base64(IV + cipher text)).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LedgerServer {
    private static final byte[] KEY = "mwledgerly-local".getBytes(StandardCharsets.UTF_8);
    /** Replies longer than this are gzip-compressed before encryption (header ys). */
    private static final int GZIP_MIN = 128;
    private static final Pattern AMOUNT = Pattern.compile("([-+－])?\\s*[¥￥]?\\s*(\\d{1,3}(?:,\\d{3})+|\\d+)\\.(\\d{2})(?!\\d)");
    private static final Pattern ORDER_NO = Pattern.compile("\\d{10,}");
    private static final String[][] CATEGORIES = {
        {"咖啡", "餐饮", "咖啡"}, {"奶茶", "餐饮", "饮品"}, {"餐", "餐饮", "三餐"}, {"饭", "餐饮", "三餐"},
        {"美团", "餐饮", "外卖"}, {"饿了么", "餐饮", "外卖"}, {"超市", "购物", "日用"}, {"便利店", "购物", "日用"},
        {"地铁", "交通", "地铁"}, {"公交", "交通", "公交"}, {"打车", "交通", "打车"}, {"滴滴", "交通", "打车"},
        {"工资", "收入", "工资"}, {"红包", "收入", "红包"}, {"转账", "收入", "转账"}};

    private static HttpServer http;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** userId/book -> recorded bills (JSON objects with amount, billType, billTime, key). */
    private static final Map<String, List<JSONObject>> BILLS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
    private static final Map<String, String> SECRETS = new ConcurrentHashMap<>();
    private static volatile int failNext;
    private static int port;

    private LedgerServer() {
    }

    public static synchronized void start(int listenPort) throws IOException {
        stop();
        BILLS.clear();
        OBJECTS.clear();
        SECRETS.clear();
        failNext = 0;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), listenPort), 0);
        port = http.getAddress().getPort();
        http.createContext("/", LedgerServer::handle);
        http.start();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public static int port() {
        return port;
    }

    /** The next count requests answer 503, as an overloaded server would. */
    public static void failNext(int count) {
        failNext = count;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (failNext > 0) {
                failNext--;
                send(ex, 503, new byte[0]);
                return;
            }
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("PUT")) {
                upload(ex, path, body);
            } else if (path.startsWith("/cdn/")) {
                byte[] data = OBJECTS.get(path.substring(5));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
            } else if (path.equals("/mw/bill/conf/txk")) {
                reply(ex, storageConfig(query(ex).get("r")));
            } else if (path.equals("/mw/bill/ai/auto")) {
                reply(ex, recognize(requestJson(ex, body)));
            } else if (path.equals("/mw/bill/base/v2/home/calendar")) {
                reply(ex, calendar(requestJson(ex, body)));
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject recognize(JSONObject req) throws Exception {
        String user = req.optString("customKey").trim();
        String book = req.optString("billBookUuid").trim();
        if (user.isEmpty()) return result("40001", "用户未登录");
        if (book.isEmpty()) return result("40003", "账本不存在");
        JSONArray lines = req.optJSONArray("contentList");
        StringBuilder all = new StringBuilder();
        Matcher found = null;
        for (int i = 0; lines != null && i < lines.length(); i++) {
            String line = lines.optString(i);
            all.append(line).append('\n');
            Matcher m = AMOUNT.matcher(line);
            if (m.find() && (found == null || (found.group(1) == null && m.group(1) != null))) found = m;
        }
        JSONObject item = new JSONObject();
        if (found == null) {
            item.put("type", "none").put("dec", "未识别到账单信息");
            return result("1", "success").put("data", new JSONArray().put(item));
        }
        String text = all.toString();
        double amount = Double.parseDouble(found.group(2).replace(",", "") + "." + found.group(3));
        String sign = found.group(1);
        boolean income = sign != null ? sign.equals("+")
            : text.matches("(?s).*(收款|收入|到账|退款).*") && !text.matches("(?s).*(支付|付款|消费).*");
        String[] category = {"", income ? "收入" : "其他", "其他"};
        for (String[] c : CATEGORIES) {
            if (text.contains(c[0]) && c[1].equals("收入") == income) {
                category = c;
                break;
            }
        }
        // A bill is known again by its order number (交易单号 etc.: a run of 10+ digits), when it has one.
        Matcher order = ORDER_NO.matcher(text);
        String key = order.find() ? order.group() : null;
        List<JSONObject> bills = BILLS.computeIfAbsent(user + "/" + book, k -> new ArrayList<>());
        synchronized (bills) {
            for (JSONObject b : bills) {
                if (key != null && key.equals(b.optString("key", null))) {
                    item.put("type", "repeat").put("dec", "该账单已记录过，无需重复记账");
                    return result("1", "success").put("data", new JSONArray().put(item));
                }
            }
            long now = System.currentTimeMillis();
            bills.add(new JSONObject().putOpt("key", key).put("amount", amount).put("billType", income ? 2 : 1)
                .put("billTime", now).put("photos", req.optString("photos")));
            item.put("type", "bill").put("dec", "已记录").put("billTypeName", category[1])
                .put("billTypeTwoName", category[2]).put("billTypeTwoIcon", "")
                .put("billType", income ? 2 : 1).put("amount", amount).put("billTime", now);
        }
        return result("1", "success").put("data", new JSONArray().put(item));
    }

    private static JSONObject calendar(JSONObject req) throws Exception {
        String user = req.optJSONObject("common") == null ? "" : req.getJSONObject("common").optString("userId").trim();
        JSONObject business = req.optJSONObject("business");
        String book = business == null ? "" : business.optString("billBookUuid").trim();
        if (user.isEmpty()) return result("40001", "用户未登录");
        if (book.isEmpty()) return result("40003", "账本不存在");
        String month = business.optString("billMonth");
        double expense = 0, income = 0;
        List<JSONObject> bills = BILLS.getOrDefault(user + "/" + book, new ArrayList<>());
        synchronized (bills) {
            for (JSONObject b : bills) {
                String billMonth = DateTimeFormatter.ofPattern("yyyyMM").format(
                    Instant.ofEpochMilli(b.getLong("billTime")).atZone(ZoneId.systemDefault()));
                if (!billMonth.equals(month)) continue;
                if (b.getInt("billType") == 2) income += b.getDouble("amount");
                else expense += b.getDouble("amount");
            }
        }
        return result("200", "success").put("data", new JSONObject().put("monthExpense", expense).put("monthIncome", income));
    }

    private static JSONObject storageConfig(String user) throws Exception {
        if (user == null || user.trim().isEmpty()) return result("40001", "用户未登录");
        String id = "AKID" + hex(bytes(8));
        String secret = hex(bytes(16));
        String token = hex(bytes(16));
        SECRETS.put(id, secret + "|" + token);
        return result("1", "success").put("data", new JSONObject()
            .put("bucketName", "ledger-local").put("region", "ap-local")
            .put("cdnPrefix", "http://127.0.0.1:" + port + "/cdn/")
            .put("credentials", new JSONObject().put("tmpSecretId", id).put("tmpSecretKey", secret).put("sessionToken", token)));
    }

    /** Checks the q-sign-algorithm=sha1 signature of a PUT against the credentials handed out. */
    private static void upload(HttpExchange ex, String path, byte[] body) throws Exception {
        Map<String, String> auth = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        for (String part : (header == null ? "" : header).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) auth.put(part.substring(0, eq), part.substring(eq + 1));
        }
        String cred = SECRETS.get(String.valueOf(auth.get("q-ak")));
        String keyTime = String.valueOf(auth.get("q-key-time"));
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
        String[] range = keyTime.split(";");
        long now = System.currentTimeMillis() / 1000;
        boolean ok = cred != null && range.length == 2 && now >= Long.parseLong(range[0]) - 60 && now <= Long.parseLong(range[1])
            && cred.endsWith("|" + ex.getRequestHeaders().getFirst("x-cos-security-token"));
        if (ok) {
            // Signs only the host header with no query parameters, whatever q-header-list and
            // q-url-param-list name, while COS builds this string from the headers and parameters
            // those lists give.
            String httpString = "put\n" + path + "\n\nhost=" + host + "\n";
            String stringToSign = "sha1\n" + keyTime + "\n" + sha1(httpString) + "\n";
            String signKey = hmacSha1(cred.substring(0, cred.indexOf('|')), keyTime);
            ok = hmacSha1(signKey, stringToSign).equals(auth.get("q-signature"));
        }
        if (!ok) {
            send(ex, 403, "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8));
            return;
        }
        OBJECTS.put(path.substring(1), body);
        send(ex, 200, new byte[0]);
    }

    /** The bills kept for a user's book, oldest first (amount, billType, billTime, photos). */
    public static List<JSONObject> bills(String user, String book) {
        return new ArrayList<>(BILLS.getOrDefault(user + "/" + book, new ArrayList<>()));
    }

    /** Stored upload by its object key, or null. */
    public static byte[] object(String key) {
        return OBJECTS.get(key);
    }

    private static JSONObject requestJson(HttpExchange ex, byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        if ("true".equals(ex.getRequestHeaders().getFirst("x-encrypted"))) {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] raw = Base64.getDecoder().decode(text.trim());
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(raw, 0, 16));
            text = new String(c.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
        }
        return new JSONObject(text);
    }

    /** Encrypted requests get encrypted replies (header d); long ones are gzip-compressed first (header ys). */
    private static void reply(HttpExchange ex, JSONObject json) throws Exception {
        byte[] plain = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        if (!"true".equals(ex.getRequestHeaders().getFirst("x-encrypted"))) {
            send(ex, 200, plain);
            return;
        }
        if (plain.length > GZIP_MIN) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(plain);
            }
            plain = bos.toByteArray();
            ex.getResponseHeaders().set("ys", "1");
        }
        byte[] iv = bytes(16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] enc = c.doFinal(plain);
        byte[] out = new byte[16 + enc.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(enc, 0, out, 16, enc.length);
        ex.getResponseHeaders().set("d", "1");
        send(ex, 200, ("\"" + Base64.getEncoder().encodeToString(out) + "\"").getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject result(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String part : (raw == null ? "" : raw).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha1(String s) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hmacSha1(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
