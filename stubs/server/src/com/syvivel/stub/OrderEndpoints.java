package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Billing stand-in for the new family's order dialog (net.Api: order_products, create_order,
 * pay_result): the products and their prices come from data/order.json; the orders live in memory.
 * The QR payment can't be had: an order's QR code is a placeholder image, and no payment arrives by
 * itself, so every order stays unpaid until a test's own call to markPaid. The tokens are
 * ApiEndpoints' signed-in ones. See stubs/server/README.md.
 */
public class OrderEndpoints {
    private final ContentServer server;
    private final JSONArray products;
    private final List<JSONObject> orders = new ArrayList<>();

    private OrderEndpoints(ContentServer server) throws Exception {
        this.server = server;
        products = new JSONObject(ContentServer.read(new File(server.dataDir(), "order.json"))).getJSONArray("products");
    }

    static OrderEndpoints register(ContentServer server) throws Exception {
        OrderEndpoints order = new OrderEndpoints(server);
        server.onPath("api/order_products", order::orderProducts);
        server.onPath("api/create_order", order::createOrder);
        server.onPath("api/pay_result", order::payResult);
        return order;
    }

    /** The orders made so far, oldest first (order_id, account, product_id, price, time, is_renew, pay_type, status). */
    public List<JSONObject> orders() {
        synchronized (orders) {
            return new ArrayList<>(orders);
        }
    }

    /** The billing service's confirmation, which only a test's own call gives: the order is paid from now on. */
    public void markPaid(String orderId) throws Exception {
        synchronized (orders) {
            for (JSONObject order : orders) {
                if (order.getString("order_id").equals(orderId)) {
                    order.put("status", "paid");
                }
            }
        }
    }

    /**
     * The products of product_ids (comma-separated), else of product_id, else those of the column
     * column_id and of the program program_id, and the whole-site ones (a product with neither).
     */
    private JSONObject orderProducts(Map<String, String> p) throws Exception {
        String ids = p.getOrDefault("product_ids", "");
        if (ids.isEmpty()) {
            ids = p.getOrDefault("product_id", "");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            String column = product.optString("column_id");
            String program = product.optString("program_id");
            boolean belongs = column.isEmpty() && program.isEmpty() || !column.isEmpty() && column.equals(p.get("column_id"))
                    || !program.isEmpty() && program.equals(p.get("program_id"));
            if (ids.isEmpty() ? belongs : List.of(ids.split(",")).contains(product.getString("id"))) {
                list.put(new JSONObject(product.toString()).put("circle_image", server.api.image(product.getString("circle_image"))));
            }
        }
        if (list.length() == 0) {
            return refuse("1", "产品不存在");
        }
        return ApiEndpoints.ok().put("product_detail_list", list);
    }

    /** An unpaid order of the signed-in user for the product's price of that time (month) and renewal. */
    private JSONObject createOrder(Map<String, String> p) throws Exception {
        String account = server.api.accountOf(p.get("token"));
        if (account == null) {
            return refuse("2", "请先登录");
        }
        JSONObject price = null;
        String productId = p.getOrDefault("column_id", "");
        for (int i = 0; i < products.length(); i++) {
            JSONArray prices = products.getJSONObject(i).getJSONArray("price_list");
            for (int k = 0; products.getJSONObject(i).getString("id").equals(productId) && k < prices.length(); k++) {
                JSONObject candidate = prices.getJSONObject(k);
                if (candidate.getString("time").equals(p.get("month")) && (candidate.getBoolean("is_renew") ? "1" : "0").equals(p.get("is_renew"))) {
                    price = candidate;
                }
            }
        }
        if (price == null) {
            return refuse("1", "价格不存在");
        }
        JSONObject order;
        synchronized (orders) {
            order = new JSONObject().put("order_id", "J" + (orders.size() + 1)).put("account", account)
                    .put("product_id", productId).put("price", price.getString("price")).put("time", price.getString("time"))
                    .put("is_renew", price.getBoolean("is_renew")).put("pay_type", p.getOrDefault("pay_type", ""))
                    .put("status", "unpaid");
            orders.add(order);
        }
        // my orders (GoldBeanEndpoints) lists it too, unpaid
        server.beans.addOrder(account, new JSONObject().put("order_id", order.getString("order_id")).put("product_id", productId)
                .put("image", product(productId).getString("circle_image")).put("time_add", "").put("pay_type_desc", "未支付")
                .put("time_finish", "").put("channel_desc", product(productId).getString("name")));
        return ApiEndpoints.ok().put("order_id", order.getString("order_id")).put("price", order.getString("price"))
                .put("qr_code", server.baseUrl() + "images/qrcode_wechat.png?order_id=" + order.getString("order_id"));
    }

    /** Whether the user's order out_trade_no is paid. */
    private JSONObject payResult(Map<String, String> p) throws Exception {
        String account = server.api.accountOf(p.get("token"));
        if (account == null) {
            return refuse("2", "请先登录");
        }
        for (JSONObject order : orders()) {
            if (order.getString("order_id").equals(p.get("out_trade_no")) && order.getString("account").equals(account)) {
                return ApiEndpoints.ok().put("order_id", order.getString("order_id")).put("is_paid", order.getString("status").equals("paid"));
            }
        }
        return refuse("1", "订单不存在");
    }

    private JSONObject product(String id) throws Exception {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject refuse(String code, String message) throws Exception {
        return new JSONObject().put("return_code", code).put("return_msg", message);
    }
}
