/*
 * Holds an area record with an id, a name and a pinyin field. parseApi builds it from API JSON,
 * and toJsonString turns it back into JSON text. Both use the same three keys, so text written by
 * toJsonString parses back into an equal record through Data.parseApi.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class Area extends Data<Area> {
    public long id;
    public String name;
    public String pinyin;

    @Override
    protected Area parseApi(@NonNull JSONObject json) {
        Area area = new Area();
        area.id = json.optLong("id");
        area.name = json.optString("name");
        area.pinyin = json.optString("pinyin");
        return area;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("pinyin", pinyin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
