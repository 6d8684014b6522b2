package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.time.LocalDate;
import java.util.Map;

/**
 * The new family's detail pages (net.Api): a program's detail (videos, teacher, related programs),
 * playing a video (the purchase check, then the user's play history). Programs are api.json's, their
 * videos and teachers' texts data/detail.json's; users, play history, favourites and followed
 * teachers are PersonEndpoints' in memory. See stubs/server/README.md.
 */
public class DetailEndpoints {
    private final ContentServer server;
    private final ApiEndpoints api;
    private final PersonEndpoints person;
    private final JSONObject data;

    private DetailEndpoints(ContentServer server) throws Exception {
        this.server = server;
        api = server.api;
        person = server.person;
        data = new JSONObject(ContentServer.read(new File(server.dataDir(), "detail.json")));
    }

    static DetailEndpoints register(ContentServer server) throws Exception {
        DetailEndpoints detail = new DetailEndpoints(server);
        server.onPath("api/program_detail", detail::programDetail);
        server.onPath("api/play_video", detail::playVideo);
        server.onPath("api/delete_favorite", p -> detail.delete(p, "favorites"));
        server.onPath("api/delete_play", p -> detail.delete(p, "plays"));
        server.onPath("api/teacher_detail", detail::teacherDetail);
        server.onPath("api/follow_teacher", detail::followTeacher);
        server.onPath("api/topic_detail", detail::topic);
        server.onPath("api/theme_list", p -> detail.themes());
        server.onPath("api/card_list", p -> detail.cards(p, null));
        server.onPath("api/redeem_card", detail::redeemCard);
        server.onPath("api/use_card", p -> detail.cards(p, p.getOrDefault("number", "")));
        return detail;
    }

    /** The program card of api.json's columns with that id, with its child column's id as from_column_id. */
    private JSONObject program(String id) throws Exception {
        JSONArray columns = api.data().getJSONArray("columns");
        for (int c = 0; c < columns.length(); c++) {
            JSONArray children = columns.getJSONObject(c).getJSONArray("children");
            for (int k = 0; k < children.length(); k++) {
                JSONArray programs = children.getJSONObject(k).getJSONArray("programs");
                for (int i = 0; i < programs.length(); i++) {
                    if (programs.getJSONObject(i).getString("program_id").equals(id)) {
                        return new JSONObject(programs.getJSONObject(i).toString())
                                .put("from_column_id", children.getJSONObject(k).getString("child_id")).put("siblings", programs);
                    }
                }
            }
        }
        return null;
    }

    private JSONObject programDetail(Map<String, String> p) throws Exception {
        String id = p.getOrDefault("program_id", "");
        JSONObject program = program(id);
        JSONObject extra = data.getJSONObject("programs").optJSONObject(id);
        if (program == null || extra == null) {
            return refuse("1", "节目不存在");
        }
        boolean paid = "1".equals(program.getString("pay_type"));
        JSONArray videos = new JSONArray();
        JSONArray list = extra.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            videos.put(new JSONObject(list.getJSONObject(i).toString()).put("position", "第" + (i + 1) + "集 ")
                    .put("video_img", api.image(program.getString("image_hori")))
                    .put("disPlayFreeLabel", paid && i < extra.getInt("free_count")));
        }
        JSONArray related = new JSONArray();
        JSONArray siblings = program.getJSONArray("siblings");
        for (int i = 0; i < siblings.length(); i++) {
            if (!siblings.getJSONObject(i).getString("program_id").equals(id)) {
                related.put(siblings.getJSONObject(i).getString("program_id"));
            }
        }
        return ApiEndpoints.ok().put("program_id", id).put("program_name", program.getString("program_name"))
                .put("from_column_id", program.getString("from_column_id"))
                .put("image_hori", api.image(program.getString("image_hori")))
                .put("video_list", videos).put("teacher_info", teacherInfo(extra.getString("teacher_id")))
                .put("related_list", person.programs(related));
    }

    private JSONObject teacherInfo(String id) throws Exception {
        JSONObject card = person.teacher(id);
        return new JSONObject().put("id", id).put("name", card.getString("name")).put("image_5x_header", card.getString("img_header"))
                .put("label_images", card.getJSONArray("label_images"))
                .put("description", data.getJSONObject("teachers").getJSONObject(id).getString("description"));
    }

    /**
     * A video's address: a free program's, or one of the free first videos of a paid one; the others
     * are refused ("3") until bought. A signed-in user's play moves the program to the front of the
     * play history.
     */
    private JSONObject playVideo(Map<String, String> p) throws Exception {
        String id = p.getOrDefault("program_id", "");
        String videoId = p.getOrDefault("video_id", "");
        JSONObject program = program(id);
        JSONObject extra = data.getJSONObject("programs").optJSONObject(id);
        int index = -1;
        JSONArray videos = extra == null ? new JSONArray() : extra.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(videoId)) {
                index = i;
            }
        }
        if (program == null || index < 0) {
            return refuse("1", "视频不存在");
        }
        String account = api.accountOf(p.get("token"));
        // the billing stand-in answers unpaid: nothing here buys a program
        if ("1".equals(program.getString("pay_type")) && index >= extra.getInt("free_count")) {
            return refuse("3", "购买后才能观看");
        }
        JSONObject user = person.user(account);
        if (user != null) {
            user.put("plays", moveToFront(user.getJSONArray("plays"), id));
        }
        return ApiEndpoints.ok().put("url", server.baseUrl() + "videos/info.mp4?video_id=" + videoId);
    }

    /** A teacher's page: the teacher, whether the user follows the teacher, the teacher's programs. */
    private JSONObject teacherDetail(Map<String, String> p) throws Exception {
        String id = p.getOrDefault("teacher_id", "");
        JSONObject card = person.teacher(id);
        JSONObject extra = data.getJSONObject("teachers").optJSONObject(id);
        if (card == null || extra == null) {
            return refuse("1", "老师不存在");
        }
        JSONArray programs = new JSONArray();
        JSONObject all = data.getJSONObject("programs");
        for (String programId : all.keySet()) {
            if (all.getJSONObject(programId).getString("teacher_id").equals(id)) {
                JSONObject program = program(programId);
                programs.put(new JSONObject().put("program_id", programId).put("program_name", program.getString("program_name"))
                        .put("image_hori", api.image(program.getString("image_hori"))).put("pay_type", program.getString("pay_type"))
                        .put("is_new", program.getString("is_new")));
            }
        }
        JSONObject user = person.user(api.accountOf(p.get("token")));
        return ApiEndpoints.ok().put("teacher_base_info", new JSONObject().put("id", id).put("name", card.getString("name"))
                        .put("label_images", card.getJSONArray("label_images")).put("description", extra.getString("description"))
                        .put("image_5x_bg", api.image(extra.getString("image_5x_bg"))))
                .put("is_favorite_teacher", user != null && contains(user.getJSONArray("teachers"), id) ? 1 : 0)
                .put("program_list", programs);
    }

    /** follow "1" adds the teacher to the user's followed teachers, "0" takes the teacher out. */
    private JSONObject followTeacher(Map<String, String> p) throws Exception {
        JSONObject user = person.user(api.accountOf(p.get("token")));
        if (user == null) {
            return refuse("2", "请先登录");
        }
        String id = p.getOrDefault("teacher_id", "");
        if (person.teacher(id) == null) {
            return refuse("1", "老师不存在");
        }
        JSONArray teachers = moveToFront(user.getJSONArray("teachers"), id);
        if (!"1".equals(p.get("follow"))) {
            teachers.remove(0);
        }
        user.put("teachers", teachers);
        return ApiEndpoints.ok();
    }

    /**
     * The user's cards; with a number, that card of the user is used first (refused once used or
     * past its time).
     */
    private JSONObject cards(Map<String, String> p, String use) throws Exception {
        JSONObject user = person.user(api.accountOf(p.get("token")));
        if (user == null) {
            return refuse("2", "请先登录");
        }
        JSONArray cards = user.optJSONArray("cards") == null ? new JSONArray() : user.getJSONArray("cards");
        JSONObject used = null;
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            card.put("over_time", LocalDate.parse(card.getString("time_finish")).isBefore(LocalDate.now()));
            if (card.getString("number").equals(use)) {
                used = card;
            }
        }
        if (use != null && (used == null || used.getString("is_used").equals("1") || used.getBoolean("over_time"))) {
            return refuse("1", "卡券不可用");
        }
        if (used != null) {
            used.put("is_used", "1");
        }
        return ApiEndpoints.ok().put("card_list", cards).put("card", used);
    }

    /** A code of detail.json's cards that nobody redeemed yet becomes a card of the user. */
    private JSONObject redeemCard(Map<String, String> p) throws Exception {
        JSONObject user = person.user(api.accountOf(p.get("token")));
        if (user == null) {
            return refuse("2", "请先登录");
        }
        String code = p.getOrDefault("code", "").trim();
        if (code.isEmpty()) {
            return refuse("1", "请输入卡券码");
        }
        JSONObject found = null;
        JSONArray codes = data.getJSONArray("cards");
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getJSONObject(i).getString("number").equalsIgnoreCase(code)) {
                found = codes.getJSONObject(i);
            }
        }
        if (found == null) {
            return refuse("1", "卡券码无效");
        }
        if (found.optBoolean("redeemed")) {
            return refuse("1", "卡券码已被兑换");
        }
        found.put("redeemed", true);
        if (user.optJSONArray("cards") == null) {
            user.put("cards", new JSONArray());
        }
        user.getJSONArray("cards").put(new JSONObject().put("number", found.getString("number"))
                .put("image", api.image(found.getString("image"))).put("time_finish", found.getString("time_finish"))
                .put("is_used", "0"));
        return cards(p, null);
    }

    /** A topic page of detail.json: its name, the card's cover and its tiles, images as URLs. */
    private JSONObject topic(Map<String, String> p) throws Exception {
        JSONObject topic = data.getJSONObject("topics").optJSONObject(p.getOrDefault("topic_id", ""));
        if (topic == null) {
            return refuse("1", "专题不存在");
        }
        JSONArray items = new JSONArray();
        JSONArray list = topic.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            items.put(new JSONObject(item.toString()).put("nor_image", api.image(item.getString("nor_image")))
                    .put("focus_image", api.image(item.getString("focus_image"))));
        }
        return ApiEndpoints.ok().put("topic_name", topic.getString("topic_name")).put("cover", api.image(topic.getString("cover")))
                .put("item_list", items);
    }

    /** The themes (app skins) of detail.json, their thumbnails as URLs. */
    private JSONObject themes() throws Exception {
        JSONArray themes = new JSONArray();
        JSONArray list = data.getJSONArray("themes");
        for (int i = 0; i < list.length(); i++) {
            themes.put(new JSONObject(list.getJSONObject(i).toString()).put("thumb_img", api.image(list.getJSONObject(i).getString("thumb_img"))));
        }
        return ApiEndpoints.ok().put("theme_list", themes);
    }

    /** Removes the program from the user's favourites or play history. */
    private JSONObject delete(Map<String, String> p, String list) throws Exception {
        JSONObject user = person.user(api.accountOf(p.get("token")));
        if (user == null) {
            return refuse("2", "请先登录");
        }
        String id = p.getOrDefault("program_id", "");
        JSONArray ids = user.getJSONArray(list);
        if (!contains(ids, id)) {
            return refuse("1", "节目不在列表中");
        }
        user.put(list, moveToFront(ids, id));
        user.getJSONArray(list).remove(0);
        return ApiEndpoints.ok();
    }

    private static JSONArray moveToFront(JSONArray ids, String id) throws Exception {
        JSONArray moved = new JSONArray().put(id);
        for (int i = 0; i < ids.length(); i++) {
            if (!ids.getString(i).equals(id)) {
                moved.put(ids.getString(i));
            }
        }
        return moved;
    }

    private static boolean contains(JSONArray ids, String id) throws Exception {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject refuse(String code, String message) throws Exception {
        return new JSONObject().put("return_code", code).put("return_msg", message);
    }
}
