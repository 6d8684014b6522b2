package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The old family's video calls (programVideoServlet, userPlayServlet): a video's stream URL and
 * permission, the position each user saved in each video, and the log of plays. The videos are
 * the catalogue's; positions and plays live in memory. No stream is served: the host's media
 * player is the device's part.
 */
public class VideoEndpoints {
    static final int NO_SUCH_VIDEO = 40405;

    private final ContentServer server;
    /* user name + " " + video id -> saved position in seconds */
    private final Map<String, Integer> positions = new ConcurrentHashMap<>();
    private final List<JSONObject> plays = new ArrayList<>();
    private final AtomicInteger nextPlayId = new AtomicInteger(1);

    private VideoEndpoints(ContentServer server) {
        this.server = server;
    }

    static VideoEndpoints register(ContentServer server) {
        VideoEndpoints v = new VideoEndpoints(server);
        server.on("programVideoServlet", "get_video", p -> {
            JSONObject program = v.programOf(p.get("video_id"));
            String user = server.userOf(p.get("token"));
            return new JSONObject().put("url", v.url(p.get("video_id")))
                    .put("has_permission", ServletEndpoints.hasPermission(server, user, program))
                    .put("play_time", String.valueOf(v.position(user, p.get("video_id"))));
        });
        server.on("programVideoServlet", "get_play_time", p -> {
            v.programOf(p.get("video_id"));
            return new JSONObject().put("play_time", v.position(server.userOf(p.get("token")), p.get("video_id")));
        });
        server.on("programVideoServlet", "set_play_time", p -> {
            String user = server.userOf(p.get("token"));
            v.programOf(p.get("video_id"));
            if (user == null) {
                throw new ContentServer.Refusal(ServletEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            }
            v.positions.put(user + " " + p.get("video_id"), Integer.parseInt(p.get("seconds")));
            return new JSONObject();
        });
        server.on("userPlayServlet", "add_log", p -> {
            JSONObject program = v.programOf(p.get("video_id"));
            String user = server.userOf(p.get("token"));
            JSONObject play = new JSONObject().put("play_id", String.valueOf(v.nextPlayId.getAndIncrement()))
                    .put("user_name", user == null ? "" : user).put("video_id", p.get("video_id"))
                    .put("program_id", program.getString("id")).put("time", System.currentTimeMillis());
            synchronized (v.plays) {
                v.plays.add(play);
            }
            return new JSONObject().put("play_id", play.getString("play_id"));
        });
        return v;
    }

    /** The plays logged so far, oldest first (play_id, user_name, "" when logged out, video_id, program_id, time). */
    public List<JSONObject> plays() {
        synchronized (plays) {
            return new ArrayList<>(plays);
        }
    }

    /** Forgets the user's plays of the video that play was of; false when the user has no such play. */
    boolean forget(String user, String playId) throws JSONException {
        synchronized (plays) {
            for (JSONObject play : plays) {
                if (play.getString("user_name").equals(user) && play.getString("play_id").equals(playId)) {
                    String videoId = play.getString("video_id");
                    plays.removeIf(other -> other.optString("user_name").equals(user) && other.optString("video_id").equals(videoId));
                    return true;
                }
            }
        }
        return false;
    }

    /** The program's videos with their stream URLs on this server. */
    static JSONArray videos(ContentServer server, JSONObject program) throws JSONException {
        JSONArray videos = new JSONArray();
        JSONArray given = program.getJSONArray("video_list");
        for (int i = 0; i < given.length(); i++) {
            videos.put(new JSONObject().put("id", given.getJSONObject(i).getString("id"))
                    .put("url", server.baseUrl() + given.getJSONObject(i).getString("url")));
        }
        return videos;
    }

    private int position(String user, String videoId) {
        return user == null ? 0 : positions.getOrDefault(user + " " + videoId, 0);
    }

    private String url(String videoId) throws Exception {
        JSONArray videos = videos(server, programOf(videoId));
        return ServletEndpoints.find(videos, videoId).getString("url");
    }

    private JSONObject programOf(String videoId) throws Exception {
        JSONArray programs = server.catalogue().getJSONArray("programs");
        for (int i = 0; i < programs.length(); i++) {
            if (ServletEndpoints.find(programs.getJSONObject(i).getJSONArray("video_list"), videoId) != null) {
                return programs.getJSONObject(i);
            }
        }
        throw new ContentServer.Refusal(NO_SUCH_VIDEO, "视频不存在");
    }
}
