package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The old family's person tab (userServlet registration calls, userPlayServlet list and delete,
 * orderServlet order list). Activation codes stand in for the SMS and e-mail sign-in service, which
 * can't be had: the stub makes and checks a real code and sends nothing anywhere; a test reads the
 * last code with lastActivationCode(). Registered users join the catalogue's users. The recent
 * list reads VideoEndpoints' play log, the order list PayEndpoints' orders.
 */
public class AccountEndpoints {
    static final int NAME_TAKEN = 41003;
    static final int WRONG_CODE = 41004;
    static final int NOT_VALIDATED = 41005;
    static final int NO_SUCH_PLAY = 40407;

    private final ContentServer server;
    private final SecureRandom random = new SecureRandom();
    /* user name -> activation code sent last */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /* user names whose code was validated and that may register */
    private final Set<String> validated = Collections.synchronizedSet(new HashSet<String>());
    private volatile String lastCode = null;

    private AccountEndpoints(ContentServer server) {
        this.server = server;
    }

    static AccountEndpoints register(ContentServer server) {
        AccountEndpoints a = new AccountEndpoints(server);
        server.on("userServlet", "name_exists", p -> new JSONObject().put("exists", a.exists(p.get("user_name"))));
        server.on("userServlet", "request_activation_code", p -> {
            String name = a.freeName(p);
            String code = String.format("%06d", a.random.nextInt(1000000));
            a.codes.put(name, code);
            a.validated.remove(name);
            a.lastCode = code;
            return new JSONObject();
        });
        server.on("userServlet", "validate_activation_code", p -> {
            String name = a.freeName(p);
            if (p.get("code") == null || !p.get("code").equals(a.codes.get(name))) {
                throw new ContentServer.Refusal(WRONG_CODE, "验证码错误");
            }
            a.codes.remove(name);
            a.validated.add(name);
            return new JSONObject();
        });
        server.on("userServlet", "register", p -> {
            String name = a.freeName(p);
            if (!a.validated.remove(name)) {
                throw new ContentServer.Refusal(NOT_VALIDATED, "请先验证手机号或邮箱");
            }
            server.catalogue().getJSONArray("users").put(new JSONObject().put("user_name", name)
                    .put("password_md5", p.get("password")));
            String token = UUID.randomUUID().toString();
            server.tokens.put(token, name);
            return new JSONObject().put("token", token);
        });
        server.on("userPlayServlet", "list", p -> {
            String user = a.user(p);
            JSONArray list = new JSONArray();
            Set<String> videos = new HashSet<>();
            List<JSONObject> plays = server.videos.plays();
            for (int i = plays.size() - 1; i >= 0; i--) {
                JSONObject play = plays.get(i);
                // newest play of each video first
                if (play.getString("user_name").equals(user) && videos.add(play.getString("video_id"))) {
                    JSONObject program = ServletEndpoints.program(server, play.getString("program_id"));
                    list.put(new JSONObject().put("play_id", play.getString("play_id"))
                            .put("video_id", play.getString("video_id")).put("program_id", program.getString("id"))
                            .put("program_name", program.getString("name"))
                            .put("video_index", a.indexOf(program, play.getString("video_id"))));
                }
            }
            return new JSONObject().put("play_list", list);
        });
        server.on("userPlayServlet", "delete", p -> {
            if (!server.videos.forget(a.user(p), p.get("play_id"))) {
                throw new ContentServer.Refusal(NO_SUCH_PLAY, "没有该观看记录");
            }
            return new JSONObject();
        });
        server.on("orderServlet", "list", p -> {
            JSONArray list = new JSONArray();
            List<JSONObject> orders = server.pay.ordersOf(a.user(p));
            for (int i = orders.size() - 1; i >= 0; i--) {
                list.put(orders.get(i));
            }
            return new JSONObject().put("order_list", list);
        });
        return a;
    }

    /** The activation code made last, which the sign-in service would have sent; null before any. */
    public String lastActivationCode() {
        return lastCode;
    }

    private boolean exists(String name) throws Exception {
        JSONArray users = server.catalogue().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("user_name").equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The request's user name, refused when it is taken. */
    private String freeName(Map<String, String> p) throws Exception {
        if (exists(p.get("user_name"))) {
            throw new ContentServer.Refusal(NAME_TAKEN, "该账号已注册");
        }
        return String.valueOf(p.get("user_name"));
    }

    private String user(Map<String, String> p) throws ContentServer.Refusal {
        String user = server.userOf(p.get("token"));
        if (user == null) {
            throw new ContentServer.Refusal(ServletEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return user;
    }

    /** 1 for the program's first video. */
    private int indexOf(JSONObject program, String videoId) throws Exception {
        JSONArray videos = program.getJSONArray("video_list");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(videoId)) {
                return i + 1;
            }
        }
        return 0;
    }
}
