package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.time.LocalDate;
import java.util.Map;
import java.util.UUID;

/**
 * The new family's person calls (net.Api): login and register, the person page's data (user card,
 * play history, favourites, favourite teachers, points), the daily sign-in, nickname and phone
 * binding, the avatar, logout and the newest version. Users come from data/person.json and change in
 * memory; the tokens are ApiEndpoints' signed-in ones. See stubs/server/README.md.
 */
public class PersonEndpoints {
    private final ApiEndpoints api;
    private final JSONObject data;

    private PersonEndpoints(ContentServer server) throws Exception {
        api = server.api;
        data = new JSONObject(ContentServer.read(new File(server.dataDir(), "person.json")));
    }

    static PersonEndpoints register(ContentServer server) throws Exception {
        PersonEndpoints person = new PersonEndpoints(server);
        server.onPath("api/login", p -> person.login(p, false));
        server.onPath("api/register", p -> person.login(p, true));
        server.onPath("api/person_data", person::personData);
        server.onPath("api/sign_in", person::signIn);
        server.onPath("api/bind_nickname", p -> person.bind(p, "nick_name", "昵称不能为空"));
        server.onPath("api/bind_phone", p -> person.bind(p, "phone", "手机号不能为空"));
        server.onPath("api/change_head", person::changeHead);
        server.onPath("api/logout", p -> {
            person.api.signOut(p.get("token"));
            return ApiEndpoints.ok();
        });
        server.onPath("api/last_version", p -> ApiEndpoints.ok().put("info_version", person.api.data().optJSONObject("info_version")));
        return person;
    }

    /** The user of that account as it stands (nick_name, phone, points, last_sign ...), or null. */
    public JSONObject user(String account) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString("account").equals(account)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /** Login checks the password; register makes a new user. Either answers a new token. */
    private JSONObject login(Map<String, String> p, boolean register) throws Exception {
        String account = p.getOrDefault("account", "");
        String password = p.getOrDefault("password", "");
        JSONObject user = user(account);
        if (account.isEmpty() || password.isEmpty()) {
            return refuse("账号和密码不能为空");
        }
        if (register) {
            if (user != null) {
                return refuse("账号已存在");
            }
            user = new JSONObject().put("account", account).put("password", password).put("nick_name", "")
                    .put("level", "LV1").put("head_portrait", "header_5x_1.png").put("label_images", new JSONArray())
                    .put("phone", "").put("points", 0).put("plays", new JSONArray()).put("favorites", new JSONArray())
                    .put("teachers", new JSONArray());
            data.getJSONArray("users").put(user);
        } else if (user == null || !user.getString("password").equals(password)) {
            return refuse("账号或密码错误");
        }
        String token = UUID.randomUUID().toString();
        api.signIn(token, account);
        return ApiEndpoints.ok().put("token", token).put("user_info", userInfo(user));
    }

    private JSONObject personData(Map<String, String> p) throws Exception {
        JSONObject user = user(api.accountOf(p.get("token")));
        if (user == null) {
            return refuse("2", "请先登录");
        }
        JSONArray plays = programs(user.getJSONArray("plays"));
        JSONArray favorites = programs(user.getJSONArray("favorites"));
        JSONArray teachers = new JSONArray();
        JSONArray ids = user.getJSONArray("teachers");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject teacher = teacher(ids.getString(i));
            if (teacher != null) {
                teachers.put(teacher);
            }
        }
        return ApiEndpoints.ok().put("user_info", userInfo(user)).put("points", user.getInt("points"))
                .put("is_sign", today().equals(user.optString("last_sign")) ? 1 : 0)
                .put("play_list", plays).put("favorite_list", favorites).put("teacher_list", teachers);
    }

    /** The teacher's card {id, name, img_header, label_images} with image URLs, or null. */
    JSONObject teacher(String id) throws Exception {
        JSONObject teacher = find(data.getJSONArray("teachers"), "id", id);
        return teacher == null ? null : new JSONObject(teacher.toString()).put("img_header", api.image(teacher.getString("img_header")))
                .put("label_images", images(teacher.getJSONArray("label_images")));
    }

    /** The day's sign-in earns sign_points once; a second one that day is refused. */
    private JSONObject signIn(Map<String, String> p) throws Exception {
        JSONObject user = user(api.accountOf(p.get("token")));
        if (user == null) {
            return refuse("2", "请先登录");
        }
        if (today().equals(user.optString("last_sign"))) {
            return refuse("今天已经签到过了");
        }
        int earned = data.getInt("sign_points");
        user.put("last_sign", today()).put("points", user.getInt("points") + earned);
        return ApiEndpoints.ok().put("sign_points", earned).put("points", user.getInt("points"));
    }

    private JSONObject bind(Map<String, String> p, String field, String emptyMessage) throws Exception {
        JSONObject user = user(api.accountOf(p.get("token")));
        if (user == null) {
            return refuse("2", "请先登录");
        }
        String value = p.getOrDefault(field, "").trim();
        if (value.isEmpty()) {
            return refuse(emptyMessage);
        }
        user.put(field, value);
        return ApiEndpoints.ok().put("user_info", userInfo(user));
    }

    /** One of the six portraits header_5x_1 .. header_5x_6. */
    private JSONObject changeHead(Map<String, String> p) throws Exception {
        JSONObject user = user(api.accountOf(p.get("token")));
        if (user == null) {
            return refuse("2", "请先登录");
        }
        int index;
        try {
            index = Integer.parseInt(p.getOrDefault("header_index", ""));
        } catch (NumberFormatException e) {
            index = 0;
        }
        if (index < 1 || index > 6) {
            return refuse("头像不存在");
        }
        user.put("head_portrait", "header_5x_" + index + ".png");
        return ApiEndpoints.ok().put("head_portrait", api.image(user.getString("head_portrait")));
    }

    private JSONObject userInfo(JSONObject user) throws Exception {
        return new JSONObject().put("user_name", user.getString("account")).put("nick_name", user.getString("nick_name"))
                .put("level", user.getString("level")).put("phone", user.getString("phone"))
                .put("head_portrait", api.image(user.getString("head_portrait")))
                .put("label_images", images(user.getJSONArray("label_images")));
    }

    /** The programs of api.json's columns with those ids, as the person page's rows. */
    JSONArray programs(JSONArray ids) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray columns = api.data().getJSONArray("columns");
        for (int i = 0; i < ids.length(); i++) {
            int found = list.length();
            for (int c = 0; c < columns.length(); c++) {
                JSONArray children = columns.getJSONObject(c).getJSONArray("children");
                for (int k = 0; k < children.length(); k++) {
                    JSONObject program = find(children.getJSONObject(k).getJSONArray("programs"), "program_id", ids.getString(i));
                    if (program != null && list.length() == found) {
                        list.put(new JSONObject().put("id", ids.getString(i)).put("name", program.getString("program_name"))
                                .put("image_vert", api.image(program.getString("image_vert")))
                                .put("image_hori", api.image(program.getString("image_hori")))
                                .put("from_column_id", children.getJSONObject(k).getString("child_id")));
                    }
                }
            }
        }
        return list;
    }

    JSONArray images(JSONArray names) throws Exception {
        JSONArray urls = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            urls.put(api.image(names.getString(i)));
        }
        return urls;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static JSONObject refuse(String message) throws Exception {
        return refuse("1", message);
    }

    private static JSONObject refuse(String code, String message) throws Exception {
        return new JSONObject().put("return_code", code).put("return_msg", message);
    }
}
