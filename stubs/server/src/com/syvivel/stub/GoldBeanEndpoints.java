package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * The new family's gold-bean calls (net.Api): the gold-bean page (beans, tasks, bean history), the
 * products to order or to take for beans, the exchange, the user's orders, the service centre and the
 * multi-screen page. Beans are PersonEndpoints' users' points; history and orders come from
 * data/goldbean.json and change in memory. Lists come page by page. See stubs/server/README.md.
 */
public class GoldBeanEndpoints {
    private final ApiEndpoints api;
    private final PersonEndpoints person;
    private final JSONObject data;

    private GoldBeanEndpoints(ContentServer server) throws Exception {
        api = server.api;
        person = server.person;
        data = new JSONObject(ContentServer.read(new File(server.dataDir(), "goldbean.json")));
    }

    static GoldBeanEndpoints register(ContentServer server) throws Exception {
        GoldBeanEndpoints beans = new GoldBeanEndpoints(server);
        server.onPath("api/gold_bean", beans::goldBean);
        server.onPath("api/product_list", p -> {
            String key = "1".equals(p.get("exchange")) ? "exchange_products" : "products";
            return beans.page(p, beans.withImages(beans.data.getJSONArray(key)), "product_list");
        });
        server.onPath("api/point_exchange", beans::exchange);
        server.onPath("api/my_order_list", p -> {
            String account = beans.api.accountOf(p.get("token"));
            if (beans.person.user(account) == null) {
                return refuse("2", "请先登录");
            }
            return beans.page(p, beans.withImages(beans.list("orders", account)), "order_list");
        });
        server.onPath("api/service_center", p -> ApiEndpoints.ok().put("qa_list", beans.data.getJSONArray("service_qa"))
                .put("connect_list", connects(beans.data.getJSONArray("service_connect"))));
        server.onPath("api/multi_screen", p -> ApiEndpoints.ok().put("screen_list", beans.data.getJSONArray("screens")));
        return beans;
    }

    /** Adds an order to the front of the account's orders (as the newest). */
    public void addOrder(String account, JSONObject order) throws Exception {
        prepend(list("orders", account), order);
    }

    /** The tasks for everyone; for a signed-in user also the beans, the level and a page of the history. */
    private JSONObject goldBean(Map<String, String> p) throws Exception {
        String account = api.accountOf(p.get("token"));
        JSONObject user = person.user(account);
        JSONObject answer = page(p, user == null ? new JSONArray() : list("history", account), "point_list");
        answer.put("task_list", data.getJSONArray("tasks"));
        if (user != null) {
            answer.put("point", user.getInt("points")).put("level", user.getString("level"));
        }
        return answer;
    }

    /** Takes a product for beans: refused when the user has fewer beans than its price. */
    private JSONObject exchange(Map<String, String> p) throws Exception {
        String account = api.accountOf(p.get("token"));
        JSONObject user = person.user(account);
        if (user == null) {
            return refuse("2", "请先登录");
        }
        JSONObject product = null;
        JSONArray products = data.getJSONArray("exchange_products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(p.get("product_id"))) {
                product = products.getJSONObject(i);
            }
        }
        if (product == null) {
            return refuse("1", "商品不存在");
        }
        int price = product.getInt("point");
        if (user.getInt("points") < price) {
            return refuse("1", "金豆不足");
        }
        user.put("points", user.getInt("points") - price);
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        prepend(list("history", account), new JSONObject().put("comment", "兑换" + product.getString("name"))
                .put("give_point", "-" + price).put("last_time", now).put("type", "207"));
        addOrder(account, new JSONObject().put("order_id", "E" + System.nanoTime()).put("product_id", product.getString("id"))
                .put("image", product.getString("image")).put("time_add", now.substring(0, 10)).put("pay_type_desc", "金豆兑换")
                .put("time_finish", "").put("channel_desc", product.getString("name")));
        return ApiEndpoints.ok().put("points", user.getInt("points"));
    }

    /** Page p.page (from 1) of the list under that key, with total_page. */
    private JSONObject page(Map<String, String> p, JSONArray all, String key) throws Exception {
        int size = data.getInt("page_size");
        int page;
        try {
            page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            items.put(all.get(i));
        }
        return ApiEndpoints.ok().put(key, items).put("page", page).put("total_page", Math.max(1, (all.length() + size - 1) / size));
    }

    /** The account's list under that key (history, orders), made empty on first use. */
    private JSONArray list(String key, String account) throws Exception {
        JSONObject lists = data.getJSONObject(key);
        if (!lists.has(account)) {
            lists.put(account, new JSONArray());
        }
        return lists.getJSONArray(account);
    }

    /** Copies of the items with their image names as addresses. */
    private JSONArray withImages(JSONArray items) throws Exception {
        JSONArray copies = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject copy = new JSONObject(items.getJSONObject(i).toString());
            copies.put(copy.put("image", api.image(copy.getString("image"))));
        }
        return copies;
    }

    private static void prepend(JSONArray list, JSONObject item) throws Exception {
        for (int i = list.length(); i > 0; i--) {
            list.put(i, list.get(i - 1));
        }
        list.put(0, item);
    }

    private static JSONArray connects(JSONArray types) throws Exception {
        JSONArray cards = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            cards.put(new JSONObject().put("qrType", types.getInt(i)));
        }
        return cards;
    }

    private static JSONObject refuse(String code, String message) throws Exception {
        return new JSONObject().put("return_code", code).put("return_msg", message);
    }
}
