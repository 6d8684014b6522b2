package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * The new family's plaza and find pages (net.Api): GET api/plaza_list and api/find_list. The data is
 * data/plaza.json; a page with nothing to show is refused. See stubs/server/README.md.
 */
public class PlazaEndpoints {
    private final ContentServer server;
    private final JSONObject data;

    private PlazaEndpoints(ContentServer server) throws Exception {
        this.server = server;
        data = new JSONObject(ContentServer.read(new File(server.dataDir(), "plaza.json")));
    }

    static PlazaEndpoints register(ContentServer server) throws Exception {
        PlazaEndpoints plaza = new PlazaEndpoints(server);
        server.onPath("api/plaza_list", p -> plaza.page("recommend_list", "暂无推荐").put("head_list", plaza.tiles("head_list")));
        server.onPath("api/find_list", p -> plaza.page("classmate_list", "暂无同学"));
        return plaza;
    }

    /** The data as loaded from plaza.json; changes take effect on the next request. */
    public JSONObject data() {
        return data;
    }

    /** The answer with the list under that key; an empty list is refused with return_code "1". */
    private JSONObject page(String key, String empty) throws Exception {
        JSONArray list = tiles(key);
        if (list.length() == 0) {
            return new JSONObject().put("return_code", "1").put("return_msg", empty);
        }
        return new JSONObject().put("return_code", "0").put("return_msg", "").put(key, list);
    }

    /** The list under that key, with its image names answered as URLs under images/. */
    private JSONArray tiles(String key) throws Exception {
        JSONArray list = new JSONArray(data.optJSONArray(key) == null ? "[]" : data.getJSONArray(key).toString());
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            for (String name : new String[] {"image_hori", "image_vert", "head_portrait"}) {
                if (!item.optString(name).isEmpty()) {
                    item.put(name, image(item.getString(name)));
                }
            }
            JSONArray labels = item.optJSONArray("label_images");
            for (int j = 0; labels != null && j < labels.length(); j++) {
                labels.put(j, image(labels.getString(j)));
            }
        }
        return list;
    }

    private String image(String name) {
        return server.baseUrl() + "images/" + name;
    }
}
