// Stands in for the app's API server: a small replacement written for local runs and tests.
// Every answer is computed from data.json and in-memory state (users, login tokens, codes, temp orders).
// Run: java -cp <gson jar> stubs/stubserver/ApiServer.java [port] [dataFile]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class ApiServer {
    static class User {
        Long id, pid;
        String name, nickName, tel, avatar, tbThirdId, source, pushToken, lastLoginDevice, recommendCode;
        Integer recommendCount;
    }

    static class Goods {
        Long id;
        String thirdId, name, pic, price, sellPrice, coupon, detailPic, address, tag, desc, quanUrl, goodsUrl, orderUrl;
        Integer biz30day;
        List<Long> channelIds;
        boolean recommend;
    }

    static class Rebate {
        Long userId;
        String goodsName, createTime;
        double money;
    }

    static class Notification {
        String title, content, createTime;
    }

    static class GoodsQuery {
        String name, sort;
        Long channelId;
        Integer start, limit;
    }

    static class Data {
        Map<String, String> systemParas;
        JsonElement settings;
        List<JsonElement> events, channels;
        List<User> users;
        List<Rebate> rebates;
        List<Goods> goods;
        List<Notification> notifications;
    }

    /** Thrown by a handler to answer a failed BaseResult. */
    static class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, List<String>> tempOrders = new HashMap<>();
    private final Data data;
    private HttpServer server;

    private ApiServer(Data data) {
        this.data = data;
        for (Goods g : data.goods) {
            g.thirdId = "56286249" + g.id;
            g.pic = g.detailPic = "{host}banner/pic?fileName=goods_" + g.id + ".jpg";
            g.quanUrl = "0".equals(g.coupon) ? "" : "{host}h5/coupon.html?id=" + g.thirdId;
            g.goodsUrl = "{host}h5/item.html?id=" + g.thirdId;
            g.orderUrl = "{host}h5/order.html?id=" + g.thirdId;
        }
    }

    public static ApiServer start(int port) throws IOException {
        return start(port, "stubs/stubserver/data.json");
    }

    static ApiServer start(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            ApiServer api = new ApiServer(new Gson().fromJson(reader, Data.class));
            api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            api.server.createContext("/", api::handle);
            api.server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-api");
                t.setDaemon(true);
                return t;
            }));
            api.server.start();
            return api;
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/stubserver/data.json");
        System.out.println("Stub API server at " + api.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The last verification code "sent" to that phone number: the test stands for the phone. */
    public synchronized String codeFor(String tel) {
        return codes.get(tel);
    }

    public synchronized void setSystemPara(String name, String value) {
        data.systemParas.put(name, value);
    }

    public synchronized List<String> tempOrders(long userId) {
        return new ArrayList<>(tempOrders.getOrDefault(userId, List.of()));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String[] seg = path.split("/");
            Map<String, String> q = query(ex);
            Object answer;
            try {
                if (path.equals("download/quank.apk")) {
                    // stands for an update package; it is not an APK signed like the app
                    send(ex, 200, "application/vnd.android.package-archive", new byte[2048]);
                    return;
                } else if (path.equals("banner/pic") && q.containsKey("fileName")) {
                    send(ex, 200, "image/png", png(q.get("fileName")));
                    return;
                } else if (path.equals("system/settings")) {
                    answer = value(data.settings);
                } else if (seg[0].equals("system") && seg.length == 2) {
                    String value = data.systemParas.get(seg[1]);
                    if (value == null) throw new Failure("参数不存在");
                    answer = value(Map.of("name", seg[1], "value", value));
                } else if (path.equals("user/third/login")) {
                    answer = login(ex, gson.fromJson(body(ex), User.class));
                } else if (path.equals("user/touch")) {
                    answer = list(data.events, q);
                } else if (path.equals("user/my")) {
                    answer = value(me(ex));
                } else if (path.equals("user/edit")) {
                    User me = me(ex), edit = gson.fromJson(body(ex), User.class);
                    if (edit.nickName != null) me.nickName = edit.nickName;
                    if (edit.pushToken != null) me.pushToken = edit.pushToken;
                    if (edit.lastLoginDevice != null) me.lastLoginDevice = edit.lastLoginDevice;
                    answer = ok();
                } else if (path.equals("authed/money/summary")) {
                    long id = me(ex).id;
                    Map<String, Object> summary = ok();
                    summary.put("totalInterest", Math.round(data.rebates.stream().filter(r -> r.userId == id).mapToDouble(r -> r.money).sum() * 100) / 100.0);
                    answer = summary;
                } else if (path.equals("goods/query")) {
                    answer = queryGoods(gson.fromJson(body(ex), GoodsQuery.class));
                } else if (path.equals("goods/recommend")) {
                    answer = list(data.goods.stream().filter(g -> g.recommend).collect(Collectors.toList()), q);
                } else if (path.equals("goods/convert")) {
                    String url = q.get("url");
                    if (url == null || url.isBlank()) throw new Failure("链接为空");
                    User me = user(ex);
                    answer = value(me == null ? url : url + (url.contains("?") ? "&" : "?") + "uid=" + me.id);
                } else if (seg[0].equals("goods") && seg.length == 3 && seg[1].equals("detail")) {
                    answer = list(data.goods.stream().filter(g -> g.thirdId.equals(seg[2]))
                            .flatMap(g -> List.of(1, 2).stream().map(i -> "{host}banner/pic?fileName=g" + g.id + "_" + i + ".jpg"))
                            .collect(Collectors.toList()), q);
                } else if (seg[0].equals("goods") && seg.length == 2) {
                    answer = value(data.goods.stream().filter(g -> g.id.toString().equals(seg[1])).findFirst()
                            .orElseThrow(() -> new Failure("商品不存在")));
                } else if (path.startsWith("authed/user/tempOrder/") && seg.length == 4) {
                    tempOrders.computeIfAbsent(me(ex).id, k -> new ArrayList<>()).add(seg[3]);
                    answer = ok();
                } else if (path.equals("channel/query")) {
                    answer = list(data.channels, q);
                } else if (path.equals("notify/query/notified")) {
                    List<Notification> newest = new ArrayList<>(data.notifications);
                    newest.sort(Comparator.comparing((Notification n) -> n.createTime).reversed());
                    answer = list(newest, q);
                } else if (path.equals("rebate")) {
                    long id = me(ex).id;
                    answer = list(data.rebates.stream().filter(r -> r.userId == id)
                            .sorted(Comparator.comparing((Rebate r) -> r.createTime).reversed()).collect(Collectors.toList()), q);
                } else if (path.equals("user/sendMessageForBound")) {
                    me(ex);
                    String tel = q.getOrDefault("tel", "").trim();
                    if (tel.isEmpty()) throw new Failure("请输入手机号");
                    codes.put(tel, String.format("%06d", random.nextInt(1_000_000)));
                    System.out.println("SMS to " + tel + ": " + codes.get(tel));
                    answer = ok();
                } else if (path.equals("user/boundTel")) {
                    User me = me(ex);
                    String tel = q.getOrDefault("tel", "").trim();
                    if (codes.get(tel) == null || !codes.get(tel).equals(q.get("verifyCode"))) throw new Failure("验证码错误");
                    me.tel = tel;
                    answer = ok();
                } else if (path.equals("user/boundRecommendCode")) {
                    User me = me(ex);
                    User recommender = data.users.stream().filter(u -> u.recommendCode.equalsIgnoreCase(q.getOrDefault("recomCode", "").trim()))
                            .findFirst().orElse(null);
                    if (recommender == null || recommender == me || me.pid != null) throw new Failure("邀请码无效");
                    me.pid = recommender.id;
                    recommender.recommendCount++;
                    answer = ok();
                } else {
                    send(ex, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } catch (Failure f) {
                answer = Map.of("success", false, "message", f.getMessage());
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            send(ex, 200, "application/json; charset=utf-8",
                    gson.toJson(answer).replace("{host}", host == null ? baseUrl() : "http://" + host + "/").getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Finds the user by tbThirdId or makes one, and answers a new token, also as the "token" cookie. */
    private Object login(HttpExchange ex, User body) {
        if (body == null || body.tbThirdId == null) throw new Failure("缺少tbThirdId");
        User user = data.users.stream().filter(u -> body.tbThirdId.equals(u.tbThirdId)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = data.users.stream().mapToLong(u -> u.id).max().orElse(10000) + 1;
            user.name = "tb" + user.id;
            user.tbThirdId = body.tbThirdId;
            user.source = body.source;
            user.recommendCode = "QK" + Long.toString(user.id, 36).toUpperCase();
            user.recommendCount = 0;
            data.users.add(user);
        }
        if (body.nickName != null) user.nickName = body.nickName;
        if (body.avatar != null) user.avatar = body.avatar;
        if (body.pushToken != null) user.pushToken = body.pushToken;
        if (body.lastLoginDevice != null) user.lastLoginDevice = body.lastLoginDevice;
        String token = new java.math.BigInteger(128, random).toString(36);
        tokens.put(token, user.id);
        ex.getResponseHeaders().add("Set-Cookie", "token=" + token + "; Path=/");
        return value(token);
    }

    private Object queryGoods(GoodsQuery p) {
        String name = p.name == null ? "" : p.name.trim().toLowerCase();
        Comparator<Goods> order = Comparator.comparing(g -> g.id);
        Comparator<Goods> price = Comparator.comparing(g -> Double.parseDouble(g.sellPrice));
        if ("id -".equals(p.sort)) order = order.reversed();
        if ("biz30day -".equals(p.sort)) order = Comparator.comparing((Goods g) -> g.biz30day).reversed();
        if ("sellPrice +".equals(p.sort)) order = price;
        if ("sellPrice -".equals(p.sort)) order = price.reversed();
        List<Goods> found = data.goods.stream()
                .filter(g -> g.name.toLowerCase().contains(name) && (p.channelId == null || g.channelIds.contains(p.channelId)))
                .sorted(order).collect(Collectors.toList());
        return list(found, Map.of("start", String.valueOf(p.start == null ? 0 : p.start), "limit", String.valueOf(p.limit == null ? 20 : p.limit)));
    }

    /** The user of the request, known only by its token cookie, or null. */
    private User user(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                Long id = kv.length == 2 && kv[0].equals("token") ? tokens.get(kv[1]) : null;
                if (id != null) return data.users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
            }
        }
        return null;
    }

    private User me(HttpExchange ex) {
        User user = user(ex);
        if (user == null) throw new Failure("请先登录");
        return user;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        return result;
    }

    private static Map<String, Object> value(Object value) {
        Map<String, Object> result = ok();
        result.put("value", value);
        return result;
    }

    /** One page of all, by the query's start and limit (all when no limit), with the total. */
    private static Map<String, Object> list(List<?> all, Map<String, String> q) {
        int from = Math.min(all.size(), Integer.parseInt(q.getOrDefault("start", "0")));
        int to = q.containsKey("limit") ? Math.min(all.size(), from + Integer.parseInt(q.get("limit"))) : all.size();
        Map<String, Object> result = ok();
        result.put("list", all.subList(from, to));
        result.put("total", all.size());
        return result;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 120x80 PNG of one colour taken from the file name. */
    private static byte[] png(String fileName) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((fileName.hashCode() & 0xffff) / 65535f, 0.5f, 0.9f);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
