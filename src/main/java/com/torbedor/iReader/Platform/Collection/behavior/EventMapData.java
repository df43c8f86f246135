package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A click or show event as the map the behaviour events take: the page, the block and the
 * resource, each field under its own name, and the extra pairs of ext. The map is read from the
 * fields when it is used, so they may be set after it is made.
 */
public class EventMapData extends AbstractMap<String, String> {
    public String page_type;
    public String page_name;
    public String page_key;
    public String block_type;
    public String block_name;
    public String cli_res_type;
    public String cli_res_id;
    public String cli_res_name;
    public Map<String, String> ext;

    @Override
    public Set<Entry<String, String>> entrySet() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        put(map, "page_type", page_type);
        put(map, "page_name", page_name);
        put(map, "page_key", page_key);
        put(map, "block_type", block_type);
        put(map, "block_name", block_name);
        put(map, "cli_res_type", cli_res_type);
        put(map, "cli_res_id", cli_res_id);
        put(map, "cli_res_name", cli_res_name);
        if (ext != null) {
            for (Entry<String, String> entry : ext.entrySet()) {
                put(map, entry.getKey(), entry.getValue());
            }
        }
        return map.entrySet();
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (key != null && value != null) {
            map.put(key, value);
        }
    }
}
