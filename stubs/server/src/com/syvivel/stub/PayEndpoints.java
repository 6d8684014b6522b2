package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Billing stand-in for the old family's purchases (orderServlet, userInfoServlet, scoreServlet,
 * systemServlet): the products and their prices come from data/pay.json; points and orders live in
 * memory. Alipay and WeChat can't be had: a QR code is a placeholder image for an unpaid order, and
 * no payment ever arrives by itself. An order, whichever way it is paid (points too), stays unpaid
 * until a test's own call to markPaid; only a paid order gives its programs permission.
 */
public class PayEndpoints {
    static final int NO_SUCH_PRODUCT = 40404;
    static final int NO_SUCH_PRICE = 40406;
    static final int POINTS_SHORT = 41060;
    /* pay_type of an order: the client's last_order_type (0 Alipay, 1 WeChat) and payByScore's 4 */
    static final int ALIPAY = 0;
    static final int WECHAT = 1;

    private final ContentServer server;
    private final JSONObject data;
    /* user name -> available points */
    private final Map<String, Integer> points = new ConcurrentHashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final AtomicInteger nextOrderId = new AtomicInteger(1);

    private PayEndpoints(ContentServer server) throws Exception {
        this.server = server;
        data = new JSONObject(ContentServer.read(new File(server.dataDir(), "pay.json")));
        JSONObject given = data.getJSONObject("points");
        for (Iterator<String> users = given.keys(); users.hasNext(); ) {
            String user = users.next();
            points.put(user, given.getInt(user));
        }
    }

    static PayEndpoints register(ContentServer server) throws Exception {
        PayEndpoints pay = new PayEndpoints(server);
        server.on("userInfoServlet", "get_user_info", p -> {
            String user = pay.user(p);
            return new JSONObject().put("user_info", new JSONObject().put("user_name", user)
                    .put("available_points", pay.pointsOf(user)));
        });
        server.on("scoreServlet", "add_for_scan", p -> {
            String user = pay.user(p);
            ServletEndpoints.program(server, p.get("program_id"));
            int total = pay.points.merge(user, pay.data.getInt("scan_points"), Integer::sum);
            return new JSONObject().put("available_points", total);
        });
        server.on("systemServlet", "get_by_id", p -> {
            JSONObject system = ServletEndpoints.find(pay.data.getJSONArray("systems"), p.get("system_id"));
            if (system == null) {
                throw new ContentServer.Refusal(ContentServer.NOT_FOUND, "没有该说明");
            }
            return new JSONObject().put("system", system);
        });
        server.on("orderServlet", "products", pay::products);
        server.on("orderServlet", "family_package_products", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject product : pay.catalogue()) {
                if (product.optBoolean("family_package")) {
                    list.put(pay.forClient(product));
                }
            }
            return new JSONObject().put("product_list", list).put("last_order_type", pay.lastOrderType(pay.user(p)));
        });
        server.on("orderServlet", "ali_qrcode", p -> pay.qrCodes(p, ALIPAY, "ali_image_list", "qrcode_ali.png"));
        server.on("orderServlet", "wechat_qrcode", p -> pay.qrCodes(p, WECHAT, "wx_image_list", "qrcode_wechat.png"));
        server.on("orderServlet", "score_price", p -> {
            pay.user(p);
            JSONArray list = new JSONArray();
            JSONArray prices = pay.product(p.get("product_id")).getJSONArray("prices");
            for (int i = 0; i < prices.length(); i++) {
                list.put(new JSONObject().put("price", prices.getJSONObject(i).getString("score"))
                        .put("time", prices.getJSONObject(i).getString("time")));
            }
            return new JSONObject().put("jf_image_list", list);
        });
        server.on("orderServlet", "pay_by_score", pay::payByScore);
        return pay;
    }

    /** The available points of a user. */
    public int pointsOf(String user) {
        return points.getOrDefault(user, 0);
    }

    /** The orders of a user, oldest first (order_id, product_id, product_name, pay_type, price, time, score, status, create_time). */
    public List<JSONObject> ordersOf(String user) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        synchronized (orders) {
            for (JSONObject order : orders) {
                if (order.getString("user_name").equals(user)) {
                    list.add(order);
                }
            }
        }
        return list;
    }

    /** The billing service's confirmation, which only a test's own call gives: the order is paid from now on. */
    public void markPaid(String orderId) throws JSONException {
        synchronized (orders) {
            for (JSONObject order : orders) {
                if (order.getString("order_id").equals(orderId)) {
                    order.put("status", "paid").put("paid_time", System.currentTimeMillis());
                }
            }
        }
    }

    /** True when a paid order of the user, within its days, covers the program. */
    boolean hasPaid(String user, String programId) throws Exception {
        synchronized (orders) {
            for (JSONObject order : orders) {
                if (order.getString("user_name").equals(user) && order.getString("status").equals("paid")
                        && System.currentTimeMillis() < order.getLong("paid_time") + order.getLong("time") * 86400000L
                        && covers(product(order.getString("product_id")), programId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The products of a program and the pay type of the user's last QR order. */
    private JSONObject products(Map<String, String> p) throws Exception {
        String user = user(p);
        ServletEndpoints.program(server, p.get("program_id"));
        JSONArray list = new JSONArray();
        for (JSONObject product : catalogue()) {
            if (covers(product, p.get("program_id"))) {
                list.put(forClient(product));
            }
        }
        return new JSONObject().put("product_list", list).put("last_order_type", lastOrderType(user));
    }

    /** The pay type of the user's last QR order, Alipay when none. */
    private int lastOrderType(String user) throws Exception {
        int lastOrderType = ALIPAY;
        for (JSONObject order : ordersOf(user)) {
            if (order.getInt("pay_type") == ALIPAY || order.getInt("pay_type") == WECHAT) {
                lastOrderType = order.getInt("pay_type");
            }
        }
        return lastOrderType;
    }

    /** One QR code a price: each is the placeholder image of an unpaid order for that price. */
    private JSONObject qrCodes(Map<String, String> p, int payType, String key, String image) throws Exception {
        String user = user(p);
        JSONObject product = product(p.get("product_id"));
        JSONArray list = new JSONArray();
        JSONArray prices = product.getJSONArray("prices");
        for (int i = 0; i < prices.length(); i++) {
            JSONObject price = prices.getJSONObject(i);
            JSONObject order = order(user, product, payType, price, price.getString("price"));
            list.put(new JSONObject().put("price", price.getString("price")).put("time", price.getString("time"))
                    .put("image_url", server.baseUrl() + "images/" + image + "?order_id=" + order.getString("order_id")));
        }
        return new JSONObject().put(key, list);
    }

    /** Takes the points of the chosen price; the order waits for the billing service like any other. */
    private JSONObject payByScore(Map<String, String> p) throws Exception {
        String user = user(p);
        JSONObject product = product(p.get("product_id"));
        JSONArray prices = product.getJSONArray("prices");
        JSONObject price = null;
        for (int i = 0; i < prices.length(); i++) {
            if (prices.getJSONObject(i).getString("time").equals(p.get("time"))
                    && prices.getJSONObject(i).getString("score").equals(p.get("score"))) {
                price = prices.getJSONObject(i);
            }
        }
        if (price == null) {
            throw new ContentServer.Refusal(NO_SUCH_PRICE, "没有该价格");
        }
        int score = price.getInt("score");
        synchronized (points) {
            if (pointsOf(user) < score) {
                throw new ContentServer.Refusal(POINTS_SHORT, "学分不足");
            }
            points.put(user, pointsOf(user) - score);
        }
        JSONObject order = order(user, product, Integer.parseInt(p.get("pay_type")), price, price.getString("score"));
        return new JSONObject().put("order_id", order.getString("order_id")).put("available_points", pointsOf(user));
    }

    /** The user's unpaid order for that price and pay type, made when there is none. */
    private JSONObject order(String user, JSONObject product, int payType, JSONObject price, String amount) throws JSONException {
        synchronized (orders) {
            for (JSONObject order : orders) {
                if (order.getString("user_name").equals(user) && order.getString("status").equals("unpaid")
                        && order.getInt("pay_type") == payType && payType != 4
                        && order.getString("product_id").equals(product.getString("id"))
                        && order.getString("time").equals(price.getString("time"))) {
                    return order;
                }
            }
            JSONObject order = new JSONObject().put("order_id", String.valueOf(nextOrderId.getAndIncrement()))
                    .put("user_name", user).put("product_id", product.getString("id"))
                    .put("product_name", product.getString("name")).put("pay_type", payType)
                    .put("price", payType == 4 ? "0" : amount).put("score", payType == 4 ? amount : "0")
                    .put("time", price.getString("time")).put("status", "unpaid")
                    .put("create_time", System.currentTimeMillis());
            orders.add(order);
            return order;
        }
    }

    private String user(Map<String, String> p) throws ContentServer.Refusal {
        String user = server.userOf(p.get("token"));
        if (user == null) {
            throw new ContentServer.Refusal(ServletEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return user;
    }

    private List<JSONObject> catalogue() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            list.add(products.getJSONObject(i));
        }
        return list;
    }

    private JSONObject product(String id) throws Exception {
        JSONObject product = ServletEndpoints.find(data.getJSONArray("products"), id);
        if (product == null) {
            throw new ContentServer.Refusal(NO_SUCH_PRODUCT, "产品不存在");
        }
        return product;
    }

    private static boolean covers(JSONObject product, String programId) {
        JSONArray programs = product.optJSONArray("programs");
        for (int i = 0; programs != null && i < programs.length(); i++) {
            if (programs.optString(i).equals(programId)) {
                return true;
            }
        }
        return product.optBoolean("family_package");
    }

    /** A product as ProductItem reads it. */
    private JSONObject forClient(JSONObject product) throws JSONException {
        JSONObject out = new JSONObject(product.toString());
        out.remove("programs");
        out.remove("family_package");
        out.remove("prices");
        return out;
    }
}
