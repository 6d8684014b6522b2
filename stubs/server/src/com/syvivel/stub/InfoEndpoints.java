package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * The old family's information tab: the clip of each information page and the free experience
 * programs. The clips are files of data/videos (info.json names them); the experience programs are
 * the catalogue's free programs.
 */
class InfoEndpoints {
    static final int NO_PAGE_VIDEO = 40404;
    static final int NO_EXPERIENCE = 40405;

    static void register(ContentServer server) throws Exception {
        JSONObject info = new JSONObject(ContentServer.read(new File(server.dataDir(), "info.json")));
        server.on("infoServlet", "video", p -> {
            String file = info.getJSONObject("videos").optString(String.valueOf(p.get("page")), "");
            if (file.isEmpty()) {
                throw new ContentServer.Refusal(NO_PAGE_VIDEO, "该页面没有视频");
            }
            return new JSONObject().put("url", server.baseUrl() + "videos/" + file);
        });
        // answered without the envelope: return_code, return_msg and program_list at the top
        server.onPath("experienceServlet", p -> {
            JSONArray all = server.catalogue().getJSONArray("programs");
            JSONArray programs = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject program = all.getJSONObject(i);
                if ("0".equals(program.optString("price", "0"))) {
                    programs.put(new JSONObject().put("id", program.getString("id")).put("name", program.getString("name"))
                            .put("image", server.baseUrl() + "images/" + program.getString("image"))
                            .put("url", server.baseUrl() + "videos/" + info.getString("experience_video") + "?program_id=" + program.getString("id")));
                }
            }
            if (programs.length() == 0) {
                return new JSONObject().put("return_code", NO_EXPERIENCE).put("return_msg", "暂无体验节目");
            }
            return new JSONObject().put("return_code", 0).put("return_msg", "").put("program_list", programs);
        });
    }
}
