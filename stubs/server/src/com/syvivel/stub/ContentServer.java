package com.syvivel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's content server, which can't be had: a small working replacement on
 * 127.0.0.1. The catalogue comes from the data files beside this source (stubs/server/data);
 * users, tokens and orders live in memory. Servlet calls ("xxxServlet?method=yyy" with a form body)
 * answer {"code": 0, "message": "", "data": {...}}, or a non-zero code with a message; files under
 * images/ are served as they are. See stubs/server/README.md for the paths.
 */
public class ContentServer {

    /** One servlet method: the answer's data, or a Refusal. */
    public interface Endpoint {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    /** An answer with a non-zero code. */
    public static class Refusal extends Exception {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final int NOT_FOUND = 40400;
    public static final int NO_START_IMAGE = 40401;

    private final HttpServer server;
    private final File dataDir;
    private final JSONObject catalogue;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Endpoint> paths = new HashMap<>();
    /** The new family's api/ paths and their state. */
    public final ApiEndpoints api;
    /** The new family's plaza and find pages. */
    public final PlazaEndpoints plaza;
    /** The old family's purchases: points and orders. */
    public final PayEndpoints pay;
    /** The old family's video positions and play log. */
    public final VideoEndpoints videos;
    /** The new family's person calls (users, sign-ins, favourites, play history). */
    public final PersonEndpoints person;
    /** The old family's registration, recent plays and order list. */
    public final AccountEndpoints accounts;
    /** The new family's order dialog: its products and orders. */
    public final OrderEndpoints orders;
    /** The new family's gold beans, products, exchanges and orders. */
    public final GoldBeanEndpoints beans;
    /** The new family's detail pages (program, teacher, favourites, play history, theme, cards). */
    public final DetailEndpoints detail;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /* token -> user name of each session */
    final Map<String, String> tokens = new ConcurrentHashMap<>();

    public ContentServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        catalogue = new JSONObject(read(new File(dataDir, "catalogue.json")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);

        on("startImageServlet", "second_image", p -> {
            String image = catalogue.optString("start_image", "");
            if (image.isEmpty()) {
                throw new Refusal(NO_START_IMAGE, "没有启动图片");
            }
            return new JSONObject().put("content", baseUrl() + "images/" + image);
        });
        ServletEndpoints.register(this);
        api = ApiEndpoints.register(this);
        InfoEndpoints.register(this);
        plaza = PlazaEndpoints.register(this);
        pay = PayEndpoints.register(this);
        videos = VideoEndpoints.register(this);
        SearchEndpoints.register(this);
        person = PersonEndpoints.register(this);
        accounts = AccountEndpoints.register(this);
        orders = OrderEndpoints.register(this);
        beans = GoldBeanEndpoints.register(this);
        detail = DetailEndpoints.register(this);
    }

    /** Starts a server on a free port of 127.0.0.1 with the data files of stubs/server/data. */
    public static ContentServer start() throws Exception {
        ContentServer contentServer = new ContentServer(new File(System.getProperty("stub.data", "stubs/server/data")));
        contentServer.server.start();
        return contentServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The catalogue as loaded; changes take effect on the next request. */
    public JSONObject catalogue() {
        return catalogue;
    }

    /** The user logged in with that token, or null. */
    public String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** "servlet.method" of each call (the path of each update package) answered so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Registers a servlet method; endpoint groups of other files call it from the constructor. */
    public void on(String servlet, String method, Endpoint endpoint) {
        endpoints.put(servlet + "." + method, endpoint);
    }

    /** Registers a path whose endpoint answers the whole JSON body itself (the new family's REST calls). */
    public void onPath(String path, Endpoint endpoint) {
        paths.put(path, endpoint);
    }

    File dataDir() {
        return dataDir;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("images/") || path.startsWith("apk/") || path.startsWith("videos/")) {
                // a file of data/images, data/apk or data/videos, by its last segment (an update URL carries
                // the box's channel and category before it)
                String folder = path.substring(0, path.indexOf('/'));
                File file = new File(new File(dataDir, folder), path.substring(path.lastIndexOf('/') + 1));
                if (folder.equals("apk")) {
                    requests.add(path);
                }
                if (file.isFile()) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            if (paths.containsKey(path)) {
                requests.add(path);
                send(exchange, 200, "application/json; charset=UTF-8", paths.get(path).answer(params).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = path + "." + params.get("method");
            requests.add(key);
            JSONObject answer = new JSONObject();
            Endpoint endpoint = endpoints.get(key);
            try {
                if (endpoint == null) {
                    throw new Refusal(NOT_FOUND, "unknown: " + key);
                }
                JSONObject data = endpoint.answer(params);
                answer.put("code", 0).put("message", "").put("data", data);
            } catch (Refusal refusal) {
                answer.put("code", refusal.code).put("message", refusal.getMessage());
            }
            send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
