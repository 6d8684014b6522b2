package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The old family's servlet calls (utility.HttpUtility), answered from the catalogue: columns,
 * programs, the hot list, users and the newest version.
 */
class ServletEndpoints {
    static final int NO_SUCH_COLUMN = 40402;
    static final int NO_SUCH_PROGRAM = 40403;
    static final int LOGIN_FAILED = 41001;
    static final int TOKEN_INVALID = 41002;

    private final ContentServer server;
    /* device id -> what the box told about itself */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /* user name -> ids of the favourite programs, in the order added */
    private final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();

    private ServletEndpoints(ContentServer server) {
        this.server = server;
    }

    static void register(ContentServer server) {
        ServletEndpoints e = new ServletEndpoints(server);
        server.on("deviceServlet", "submit", p -> {
            e.devices.put(String.valueOf(p.get("device_id")), p);
            return new JSONObject();
        });
        server.on("deviceServlet", "exit", p -> new JSONObject());
        server.on("versionServlet", "last_version", p -> {
            JSONObject version = e.catalogue().getJSONObject("version");
            return new JSONObject().put("version_number", version.getString("version_number"))
                    .put("url", server.baseUrl() + version.getString("url"));
        });
        server.on("userServlet", "login", e::login);
        server.on("columnServlet", "list", p -> new JSONObject().put("column_list", e.items(e.catalogue().getJSONArray("columns"))));
        server.on("programServlet", "hot_list", p -> {
            JSONArray hot = e.catalogue().getJSONArray("hot");
            JSONArray programs = new JSONArray();
            for (int i = 0; i < hot.length(); i++) {
                programs.put(e.program(hot.getString(i)));
            }
            return new JSONObject().put("program_list", e.items(programs));
        });
        server.on("programServlet", "list_by_column", e::listByColumn);
        server.on("programServlet", "detail", e::detail);
        server.on("programServlet", "related", p -> new JSONObject().put("related_list", e.related(e.program(p.get("program_id")))));
        server.on("userServlet", "favorite_list", p -> {
            JSONArray programs = new JSONArray();
            for (String id : e.favoritesOf(p)) {
                programs.put(e.program(id));
            }
            return new JSONObject().put("favorite_list", e.items(programs));
        });
        server.on("favoriteServlet", "set_status", p -> {
            e.program(p.get("program_id"));
            if ("1".equals(p.get("flag"))) {
                e.favoritesOf(p).remove(p.get("program_id"));
            } else {
                e.favoritesOf(p).add(p.get("program_id"));
            }
            return new JSONObject();
        });
    }

    private JSONObject catalogue() {
        return server.catalogue();
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        JSONArray users = catalogue().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("user_name").equals(p.get("user_name"))
                    && (user.has("password_md5") ? user.getString("password_md5") : md5(user.getString("password"))).equals(p.get("password"))) {
                String token = UUID.randomUUID().toString();
                server.tokens.put(token, user.getString("user_name"));
                return new JSONObject().put("token", token);
            }
        }
        throw new ContentServer.Refusal(LOGIN_FAILED, "用户名或密码错误");
    }

    /** The favourites of the request's user; refused without a valid token. */
    private Set<String> favoritesOf(Map<String, String> p) throws ContentServer.Refusal {
        String user = server.userOf(p.get("token"));
        if (user == null) {
            throw new ContentServer.Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return favorites.computeIfAbsent(user, u -> Collections.synchronizedSet(new LinkedHashSet<String>()));
    }

    private JSONObject listByColumn(Map<String, String> p) throws Exception {
        JSONObject column = find(catalogue().getJSONArray("columns"), p.get("column_id"));
        if (column == null) {
            throw new ContentServer.Refusal(NO_SUCH_COLUMN, "栏目不存在");
        }
        JSONArray all = catalogue().getJSONArray("programs");
        JSONArray programs = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("column_id").equals(column.getString("id"))) {
                programs.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("column", new JSONObject().put("id", column.getString("id"))
                .put("name", column.getString("name"))).put("program_list", items(programs));
    }

    /** A program as ProgramItem reads it, under "program". */
    private JSONObject detail(Map<String, String> p) throws Exception {
        JSONObject program = program(p.get("program_id"));
        JSONObject column = find(catalogue().getJSONArray("columns"), program.getString("column_id"));
        JSONObject out = new JSONObject(program.toString());
        out.remove("image");
        out.put("column_name", column.getString("name"));
        out.put("detail_image", server.baseUrl() + "images/" + program.getString("image"));
        out.put("qrc_image", server.baseUrl() + "images/qrcode_program.png");
        String user = server.userOf(p.get("token"));
        out.put("is_favorite", user != null && favorites.getOrDefault(user, Collections.emptySet()).contains(program.getString("id")));
        out.put("has_permission", hasPermission(server, user, program));
        out.put("video_list", VideoEndpoints.videos(server, program));
        out.put("related_list", related(program));
        return new JSONObject().put("program", out);
    }

    /** Free programs play; a paid one stays locked until the user's order for it is paid. */
    static boolean hasPermission(ContentServer server, String user, JSONObject program) throws Exception {
        return "0".equals(program.optString("price", "0")) || user != null && server.pay.hasPaid(user, program.getString("id"));
    }

    /** The other programs of the program's column. */
    private JSONArray related(JSONObject program) throws Exception {
        JSONArray related = new JSONArray();
        JSONArray all = catalogue().getJSONArray("programs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.getJSONObject(i);
            if (other.getString("column_id").equals(program.getString("column_id")) && other != program) {
                related.put(other);
            }
        }
        return items(related);
    }

    private JSONObject program(String id) throws Exception {
        return program(server, id);
    }

    static JSONObject program(ContentServer server, String id) throws Exception {
        JSONObject program = find(server.catalogue().getJSONArray("programs"), id);
        if (program == null) {
            throw new ContentServer.Refusal(NO_SUCH_PROGRAM, "节目不存在");
        }
        return program;
    }

    /** Id, name and image URL of each entry, as a list shows them. */
    private JSONArray items(JSONArray entries) throws JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            items.put(new JSONObject().put("id", entry.getString("id")).put("name", entry.getString("name"))
                    .put("image", server.baseUrl() + "images/" + entry.getString("image")));
        }
        return items;
    }

    static JSONObject find(JSONArray entries, String id) throws JSONException {
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("id").equals(id)) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
