/*
 * Holds one popular scenic area for the home page: its own id, the linked scenic id, name,
 * description and icon. parseApi fills it from API JSON, and missing ids become 0. toString lists
 * all five fields.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * 首页 -- 热门 -- 热门景区 -- 景区
 */
public class HotInfo extends Data<HotInfo> {
    public long id;
    public long scenicId;
    public String name;
    public String decription;
    public String icon;

    @Override
    public String toString() {
        return "HotInfo{" +
                "id=" + id +
                ", scenicId=" + scenicId +
                ", name='" + name + '\'' +
                ", decription='" + decription + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }

    @Override
    protected HotInfo parseApi(@NonNull JSONObject json) {
        HotInfo hotScenic = new HotInfo();
        hotScenic.id = json.optLong("id");
        hotScenic.scenicId = json.optLong("scenic_id");
        // The description is read from the "desc" key into the field named decription.
        hotScenic.decription = json.optString("desc");
        hotScenic.name = json.optString("name");
        hotScenic.icon = json.optString("icon");
        return hotScenic;
    }
}
