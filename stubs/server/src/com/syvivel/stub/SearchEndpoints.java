package com.syvivel.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The new family's program search (repository.SearchRepository): api/search_program finds the
 * programs of data/api.json's columns whose name, or spelling initials from data/search.json,
 * hold the keyword, and answers one page of them. See stubs/server/README.md.
 */
public class SearchEndpoints {
    private final ContentServer server;
    private final JSONObject spell;

    private SearchEndpoints(ContentServer server) throws Exception {
        this.server = server;
        spell = new JSONObject(ContentServer.read(new File(server.dataDir(), "search.json"))).getJSONObject("spell");
    }

    static void register(ContentServer server) throws Exception {
        server.onPath("api/search_program", new SearchEndpoints(server)::searchProgram);
    }

    /** Page `page` (from 1) of `page_size` programs that match `keyword`, each program once. */
    private JSONObject searchProgram(Map<String, String> params) throws Exception {
        String keyword = params.getOrDefault("keyword", "").toUpperCase(Locale.ROOT);
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        int pageSize = Integer.parseInt(params.getOrDefault("page_size", "20"));
        Map<String, JSONObject> found = new LinkedHashMap<>();
        JSONArray columns = server.api.data().getJSONArray("columns");
        for (int i = 0; i < columns.length(); i++) {
            JSONArray children = columns.getJSONObject(i).getJSONArray("children");
            for (int j = 0; j < children.length(); j++) {
                JSONArray programs = children.getJSONObject(j).getJSONArray("programs");
                for (int k = 0; k < programs.length(); k++) {
                    JSONObject program = programs.getJSONObject(k);
                    String id = program.getString("program_id");
                    if (program.getString("program_name").toUpperCase(Locale.ROOT).contains(keyword)
                            || spell.optString(id).contains(keyword)) {
                        found.putIfAbsent(id, program);
                    }
                }
            }
        }
        List<JSONObject> matches = new ArrayList<>(found.values());
        JSONArray rows = new JSONArray();
        for (int n = (page - 1) * pageSize; n >= 0 && n < Math.min(page * pageSize, matches.size()); n++) {
            JSONObject program = matches.get(n);
            rows.put(new JSONObject().put("id", program.getString("program_id")).put("name", program.getString("program_name"))
                    .put("image", server.baseUrl() + "images/" + program.getString("image_vert")));
        }
        return new JSONObject().put("return_code", "0").put("return_msg", "")
                .put("list", new JSONObject().put("row", rows).put("total", matches.size()));
    }
}
