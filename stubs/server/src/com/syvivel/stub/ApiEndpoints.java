package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The new family's calls (net.Api): GET api/<name> with query parameters; the answer is the whole
 * JSON body with return_code "0", or another return_code with return_msg. The data is data/api.json;
 * the signed-in tokens live in memory. See stubs/server/README.md.
 */
public class ApiEndpoints {
    private final ContentServer server;
    private final JSONObject data;
    /* signed-in token -> account of its user */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private ApiEndpoints(ContentServer server) throws Exception {
        this.server = server;
        data = new JSONObject(ContentServer.read(new File(server.dataDir(), "api.json")));
    }

    static ApiEndpoints register(ContentServer server) throws Exception {
        ApiEndpoints api = new ApiEndpoints(server);
        server.onPath("api/enter_app_data", api::enterAppData);
        server.onPath("api/program_list", api::programList);
        return api;
    }

    /** The data as loaded from api.json; changes take effect on the next request. */
    public JSONObject data() {
        return data;
    }

    /** Signs a user in: the token is valid from now on. */
    public void signIn(String token) {
        signIn(token, "");
    }

    /** Signs the user of that account in with the token. */
    public void signIn(String token, String account) {
        tokens.put(token, account);
    }

    /** Ends the token's session. */
    public void signOut(String token) {
        tokens.remove(token);
    }

    /** True while the token is valid. */
    public boolean isSignedIn(String token) {
        return token != null && tokens.containsKey(token);
    }

    /** The account signed in with that token, or null. */
    public String accountOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Start-up data; a valid token is renewed: the old one ends, the new one is answered. */
    private JSONObject enterAppData(Map<String, String> params) throws Exception {
        JSONObject answer = ok()
                .put("is_debug", data.optBoolean("is_debug"))
                .put("enter_intercept_list", data.optJSONArray("enter_intercept_list"))
                .put("exit_intercept_list", data.optJSONArray("exit_intercept_list"))
                .put("notice_list", data.optJSONArray("notice_list"))
                .put("info_version", data.optJSONObject("info_version"));
        String image = data.optString("background_image", "");
        answer.put("background_image", image.isEmpty() ? "" : image(image));
        String token = params.get("token");
        JSONObject login = new JSONObject().put("is_login_succ", false);
        String account = token == null ? null : tokens.remove(token);
        if (account != null) {
            String renewed = UUID.randomUUID().toString();
            tokens.put(renewed, account);
            login.put("is_login_succ", true).put("token", renewed);
        }
        return answer.put("login_info", login);
    }

    /**
     * A column's child labels and the programs of one child column; a child id that is not the
     * column's (e.g. the column's own id) takes its first child.
     */
    private JSONObject programList(Map<String, String> params) throws Exception {
        JSONObject column = find(data.getJSONArray("columns"), "column_id", params.get("column_id"));
        if (column == null || column.getJSONArray("children").length() == 0) {
            return new JSONObject().put("return_code", "1").put("return_msg", "栏目不存在");
        }
        JSONArray children = column.getJSONArray("children");
        JSONObject child = find(children, "child_id", params.get("child_column_id"));
        if (child == null) {
            child = children.getJSONObject(0);
        }
        JSONArray labels = new JSONArray();
        for (int i = 0; i < children.length(); i++) {
            JSONObject c = children.getJSONObject(i);
            labels.put(new JSONObject().put("child_id", c.getString("child_id"))
                    .put("img_nor", image(c.getString("img_nor"))).put("img_cur", image(c.getString("img_cur")))
                    .put("focus_column", c == child));
        }
        JSONArray programs = new JSONArray();
        JSONArray list = child.getJSONArray("programs");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = new JSONObject(list.getJSONObject(i).toString());
            p.put("from_column_id", child.getString("child_id"))
                    .put("image_hori", image(p.getString("image_hori"))).put("image_vert", image(p.getString("image_vert")));
            programs.put(p);
        }
        return ok().put("child_list", labels).put("program_list", programs);
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    String image(String name) {
        return server.baseUrl() + "images/" + name;
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("return_code", "0").put("return_msg", "");
    }
}
