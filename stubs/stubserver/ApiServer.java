// Stands in for the app's API server: a small replacement written for local runs and tests.
// Everything it answers is computed from data.json and in-memory state (users, tokens, codes, temp orders).
// Run: java -cp <gson jar> stubs/stubserver/ApiServer.java [port] [dataFile]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class ApiServer {

    static final String DEFAULT_DATA = "stubs/stubserver/data.json";
    static final String JSON_TYPE = "application/json; charset=utf-8";

    // ---- wire models (field names as the app's Gson models) ----

    static class BaseResult { boolean success; String message; }

    static class GeneralResult extends BaseResult { Object value; }

    static class ListResult extends BaseResult { List<?> list; int total; }

    static class MoneyVO extends BaseResult { Double totalInterest; }

    static class User {
        Long id;
        String name, nickName, tel, avatar, tbThirdId, source, applicationId, pushToken, lastLoginDevice;
        Long pid;
        String recommendCode;
        Integer recommendCount;
    }

    static class Goods {
        Long id;
        String thirdId, name, pic, price, sellPrice, coupon;
        Integer biz30day;
    }

    static class GoodsVO extends Goods { String detailPic, address, tag, desc, quanUrl, goodsUrl, orderUrl; }

    static class Channel { Long id; String name; Integer type; String listPic; Integer sort; }

    static class Notification { Long id; String title, content, createTime; }

    static class Rebate { Long id; String goodsName; Double money; String createTime; }

    static class SystemPara { String name, value; }

    static class Settings { String redpackUrl; Boolean showRedpack, useH5; }

    static class EventVO { String type; JsonElement data; }

    static class GoodsQueryPara { String name; Long channelId; Integer start, limit; String sort; }

    // ---- data file shape: wire models plus the fields only the server reads ----

    static class GoodsData extends GoodsVO { List<Long> channelIds; List<String> detailPics; boolean recommend; }

    static class RebateData extends Rebate { Long userId; }

    static class Data {
        List<SystemPara> systemParas = new ArrayList<>();
        Settings settings;
        List<EventVO> events = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<RebateData> rebates = new ArrayList<>();
        List<Channel> channels = new ArrayList<>();
        List<GoodsData> goods = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
    }

    /** Thrown by a handler to answer a failed BaseResult. */
    static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Failure(String message) {
            super(message);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, List<String>> tempOrders = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private ApiServer(Data data) {
        this.data = data;
    }

    // ---- public API ----

    public static ApiServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_DATA));
    }

    private static ApiServer start(int port, Path dataFile) throws IOException {
        Data data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        ApiServer api = new ApiServer(data);
        api.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.server.createContext("/", api::handle);
        api.server.setExecutor(api.executor);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code "sent" to that tel (stands for the user's phone), or null. */
    public synchronized String codeFor(String tel) {
        return codes.get(tel);
    }

    public synchronized void setSystemPara(String name, String value) {
        SystemPara para = findPara(name);
        if (para == null) {
            para = new SystemPara();
            para.name = name;
            data.systemParas.add(para);
        }
        para.value = value;
    }

    public synchronized List<String> tempOrders(long userId) {
        return new ArrayList<>(tempOrders.getOrDefault(userId, List.of()));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        ApiServer api = start(port, dataFile);
        System.out.println("Stub API server at " + api.baseUrl() + " (data " + dataFile + ")");
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendBytes(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String[] seg = path.split("/");
        boolean get = ex.getRequestMethod().equals("GET");
        boolean post = ex.getRequestMethod().equals("POST");
        Map<String, String> q = query(ex);
        Object answer;
        try {
            if (get && path.equals("download/quank.apk")) {
                sendBytes(ex, 200, "application/vnd.android.package-archive", apkBytes());
                return;
            } else if (get && path.equals("banner/pic")) {
                String fileName = q.get("fileName");
                if (fileName == null || fileName.isEmpty()) {
                    sendBytes(ex, 404, "text/plain", "no fileName".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendBytes(ex, 200, "image/png", png(fileName));
                }
                return;
            } else if (get && path.equals("system/settings")) {
                answer = value(data.settings);
            } else if (get && seg.length == 2 && seg[0].equals("system")) {
                answer = value(findPara(seg[1]), "参数不存在");
            } else if (post && path.equals("user/third/login")) {
                answer = login(ex, body(ex, User.class));
            } else if (post && path.equals("user/touch")) {
                answer = list(data.events, data.events.size());
            } else if (get && path.equals("user/my")) {
                answer = value(me(ex));
            } else if (post && path.equals("user/edit")) {
                answer = editUser(me(ex), body(ex, User.class));
            } else if (get && path.equals("authed/money/summary")) {
                answer = money(me(ex));
            } else if (post && path.equals("goods/query")) {
                answer = queryGoods(body(ex, GoodsQueryPara.class));
            } else if (get && path.equals("goods/recommend")) {
                List<Goods> list = data.goods.stream().filter(g -> g.recommend).map(g -> as(g, Goods.class)).collect(Collectors.toList());
                answer = list(list, list.size());
            } else if (get && path.equals("goods/convert")) {
                answer = convert(ex, q.get("url"));
            } else if (get && seg.length == 3 && path.startsWith("goods/detail/")) {
                answer = detailPics(seg[2]);
            } else if (get && seg.length == 2 && seg[0].equals("goods") && seg[1].matches("\\d+")) {
                answer = value(findGoods(seg[1]), "商品不存在");
            } else if (get && seg.length == 4 && path.startsWith("authed/user/tempOrder/")) {
                User me = me(ex);
                tempOrders.computeIfAbsent(me.id, k -> new ArrayList<>()).add(seg[3]);
                answer = ok();
            } else if (get && path.equals("channel/query")) {
                answer = list(data.channels, data.channels.size());
            } else if (get && path.equals("notify/query/notified")) {
                answer = page(data.notifications.stream()
                        .sorted(Comparator.comparing((Notification n) -> n.createTime).thenComparing(n -> n.id).reversed())
                        .collect(Collectors.toList()), q);
            } else if (get && path.equals("rebate")) {
                long uid = me(ex).id;
                answer = page(data.rebates.stream().filter(r -> r.userId == uid)
                        .sorted(Comparator.comparing((Rebate r) -> r.createTime).thenComparing(r -> r.id).reversed())
                        .map(r -> as(r, Rebate.class))
                        .collect(Collectors.toList()), q);
            } else if (get && path.equals("user/sendMessageForBound")) {
                me(ex);
                answer = sendCode(q.get("tel"));
            } else if (get && path.equals("user/boundTel")) {
                answer = boundTel(me(ex), q.get("tel"), q.get("verifyCode"));
            } else if (get && path.equals("user/boundRecommendCode")) {
                answer = boundRecommend(me(ex), q.get("recomCode"));
            } else {
                sendBytes(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } catch (Failure f) {
            answer = fail(f.getMessage());
        } catch (JsonParseException e) {
            answer = fail("请求格式错误");
        }
        String json = gson.toJson(answer).replace("{host}", host(ex));
        sendBytes(ex, 200, JSON_TYPE, json.getBytes(StandardCharsets.UTF_8));
    }

    // ---- handlers ----

    private Object login(HttpExchange ex, User body) {
        if (body == null || isBlank(body.tbThirdId)) {
            throw new Failure("缺少tbThirdId");
        }
        User user = data.users.stream().filter(u -> body.tbThirdId.equals(u.tbThirdId)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = data.users.stream().mapToLong(u -> u.id).max().orElse(1000) + 1;
            user.name = "tb" + user.id;
            user.tbThirdId = body.tbThirdId;
            user.recommendCode = newRecommendCode();
            user.recommendCount = 0;
            data.users.add(user);
        }
        if (body.nickName != null) user.nickName = body.nickName;
        if (body.avatar != null) user.avatar = body.avatar;
        if (body.pushToken != null) user.pushToken = body.pushToken;
        if (body.lastLoginDevice != null) user.lastLoginDevice = body.lastLoginDevice;
        String token = randomString("abcdefghijklmnopqrstuvwxyz0123456789", 32);
        tokens.put(token, user.id);
        ex.getResponseHeaders().add("Set-Cookie", "token=" + token + "; Path=/");
        return value(token);
    }

    private Object editUser(User me, User body) {
        if (body == null) {
            throw new Failure("请求格式错误");
        }
        if (body.id != null && !body.id.equals(me.id)) {
            throw new Failure("不能修改其他用户");
        }
        if (body.nickName != null) me.nickName = body.nickName;
        if (body.pushToken != null) me.pushToken = body.pushToken;
        if (body.lastLoginDevice != null) me.lastLoginDevice = body.lastLoginDevice;
        if (body.avatar != null) me.avatar = body.avatar;
        return ok();
    }

    private Object money(User me) {
        double sum = data.rebates.stream().filter(r -> r.userId.equals(me.id)).mapToDouble(r -> r.money).sum();
        MoneyVO vo = new MoneyVO();
        vo.success = true;
        vo.totalInterest = Math.round(sum * 100) / 100.0;
        return vo;
    }

    private Object queryGoods(GoodsQueryPara para) {
        GoodsQueryPara p = para != null ? para : new GoodsQueryPara();
        String name = p.name == null ? "" : p.name.trim().toLowerCase();
        Comparator<GoodsData> byId = Comparator.comparing(g -> g.id);
        Comparator<GoodsData> byPrice = Comparator.comparing(g -> Double.parseDouble(g.sellPrice));
        Comparator<GoodsData> order = switch (p.sort == null ? "" : p.sort.trim()) {
            case "id -" -> byId.reversed();
            case "biz30day -" -> Comparator.comparing((GoodsData g) -> g.biz30day).reversed().thenComparing(byId);
            case "sellPrice +" -> byPrice.thenComparing(byId);
            case "sellPrice -" -> byPrice.reversed().thenComparing(byId);
            default -> byId;
        };
        List<Goods> found = data.goods.stream()
                .filter(g -> g.name.toLowerCase().contains(name))
                .filter(g -> p.channelId == null || g.channelIds.contains(p.channelId))
                .sorted(order)
                .map(g -> as(g, Goods.class))
                .collect(Collectors.toList());
        return page(found, p.start, p.limit);
    }

    private Object convert(HttpExchange ex, String url) {
        if (isBlank(url)) {
            throw new Failure("链接为空");
        }
        User me = currentUser(ex);
        if (me == null) {
            return value(url);
        }
        return value(url + (url.contains("?") ? "&" : "?") + "uid=" + me.id);
    }

    private Object detailPics(String thirdId) {
        List<String> pics = data.goods.stream().filter(g -> thirdId.equals(g.thirdId)).findFirst()
                .map(g -> g.detailPics.stream().map(n -> "{host}banner/pic?fileName=" + n + ".jpg").collect(Collectors.toList()))
                .orElse(List.of());
        return list(pics, pics.size());
    }

    private Object sendCode(String tel) {
        if (isBlank(tel)) {
            throw new Failure("请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(tel.trim(), code);
        System.out.println("SMS to " + tel.trim() + ": " + code);
        return ok();
    }

    private Object boundTel(User me, String tel, String verifyCode) {
        String code = tel == null ? null : codes.get(tel.trim());
        if (code == null || !code.equals(verifyCode == null ? null : verifyCode.trim())) {
            throw new Failure("验证码错误");
        }
        me.tel = tel.trim();
        return ok();
    }

    private Object boundRecommend(User me, String recomCode) {
        User referrer = isBlank(recomCode) ? null : findUserByCode(recomCode.trim());
        if (referrer == null || referrer == me || me.pid != null) {
            throw new Failure("邀请码无效");
        }
        me.pid = referrer.id;
        referrer.recommendCount = (referrer.recommendCount == null ? 0 : referrer.recommendCount) + 1;
        return ok();
    }

    // ---- lookups ----

    private SystemPara findPara(String name) {
        return data.systemParas.stream().filter(p -> p.name.equals(name)).findFirst().orElse(null);
    }

    private User findUserByCode(String code) {
        return data.users.stream().filter(u -> code.equalsIgnoreCase(u.recommendCode)).findFirst().orElse(null);
    }

    private GoodsVO findGoods(String id) {
        return data.goods.stream().filter(g -> String.valueOf(g.id).equals(id)).findFirst()
                .map(g -> as(g, GoodsVO.class)).orElse(null);
    }

    /** A copy of a data record as one of the wire models, leaving out the data-only fields. */
    private <T> T as(Object record, Class<T> type) {
        return gson.fromJson(gson.toJsonTree(record), type);
    }

    /** The user of the request, known only by the token cookie; null when none. */
    private User currentUser(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals("token") && tokens.containsKey(kv[1].trim())) {
                    Long id = tokens.get(kv[1].trim());
                    return data.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
                }
            }
        }
        return null;
    }

    private User me(HttpExchange ex) {
        User user = currentUser(ex);
        if (user == null) {
            throw new Failure("请先登录");
        }
        return user;
    }

    private String newRecommendCode() {
        String code;
        do {
            code = randomString("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (findUserByCode(code) != null);
        return code;
    }

    private String randomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    // ---- results ----

    private static BaseResult ok() {
        BaseResult r = new BaseResult();
        r.success = true;
        return r;
    }

    private static BaseResult fail(String message) {
        BaseResult r = new BaseResult();
        r.message = message;
        return r;
    }

    private static GeneralResult value(Object value) {
        GeneralResult r = new GeneralResult();
        r.success = true;
        r.value = value;
        return r;
    }

    private static Object value(Object value, String missing) {
        if (value == null) {
            throw new Failure(missing);
        }
        return value(value);
    }

    private static ListResult list(List<?> list, int total) {
        ListResult r = new ListResult();
        r.success = true;
        r.list = list;
        r.total = total;
        return r;
    }

    private static ListResult page(List<?> all, Map<String, String> q) {
        return page(all, parseInt(q.get("start")), parseInt(q.get("limit")));
    }

    private static ListResult page(List<?> all, Integer start, Integer limit) {
        int from = Math.min(all.size(), Math.max(0, start == null ? 0 : start));
        int size = limit == null || limit <= 0 ? 20 : limit;
        int to = (int) Math.min(all.size(), (long) from + size);
        return list(new ArrayList<>(all.subList(from, to)), all.size());
    }

    // ---- HTTP helpers ----

    /** Where served data says {host}: the address the client used, so emulators get a reachable url. */
    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return isBlank(host) ? baseUrl() : "http://" + host.trim() + "/";
    }

    private <T> T body(HttpExchange ex, Class<T> type) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return gson.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), type);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                map.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            } catch (IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return map;
    }

    private static void sendBytes(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- generated files ----

    /** 2 KB of filler standing for the update package; not a real APK. */
    private static byte[] apkBytes() {
        byte[] bytes = new byte[2048];
        byte[] head = "stub update package, not a real apk\n".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = i < head.length ? head[i] : (byte) (i * 31 + 7);
        }
        return bytes;
    }

    /** A 120x80 PNG of one colour taken from the file name's hash. */
    private static byte[] png(String fileName) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int hash = fileName.hashCode();
        Color color = Color.getHSBColor((hash & 0xffff) / 65535f, 0.35f + ((hash >>> 16) & 0xff) / 1020f, 0.9f);
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
