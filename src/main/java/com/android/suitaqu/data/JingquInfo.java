/*
 * Holds one scenic area: its area id and name, pinyin, icon, address, coordinates, display name
 * and a zoom range. parseApi fills it from API JSON, and toString lists every field.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * 首页 -- 景区
 */
public class JingquInfo extends Data<JingquInfo> {
    public long id;
    public long areaId;
    public String areaName;
    public String pinyin;
    public String icon;
    public String address;
    public double lng;
    public double lat;
    public String name;
    public int zoomMin;
    public int zoomMax;

    @Override
    protected JingquInfo parseApi(@NonNull JSONObject json) {
        JingquInfo jingqu = new JingquInfo();
        jingqu.id = json.optLong("id");
        jingqu.areaId = json.optLong("area_id");
        jingqu.areaName = json.optString("areaName");
        jingqu.pinyin = json.optString("pinyin");
        jingqu.icon = json.optString("icon");
        jingqu.address = json.optString("address");
        // Missing or non-numeric coordinates become NaN through optDouble.
        jingqu.lng = json.optDouble("longitude");
        jingqu.lat = json.optDouble("latitude");
        jingqu.name = json.optString("name");
        // Each bound falls back on its own when absent or not a number: 10 for the minimum and 13
        // for the maximum. For example, JSON with only "zoom_max": 15 yields a range from 10 to
        // 15.
        jingqu.zoomMin = json.optInt("zoom_min", 10);
        jingqu.zoomMax = json.optInt("zoom_max", 13);
        return jingqu;
    }

    @Override
    public String toString() {
        return "JingquInfo{" +
                "id=" + id +
                ", areaId=" + areaId +
                ", areaName='" + areaName + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", icon='" + icon + '\'' +
                ", address='" + address + '\'' +
                ", lng=" + lng +
                ", lat=" + lat +
                ", name='" + name + '\'' +
                ", zoomMax=" + zoomMax +
                ", zoomMin=" + zoomMin +
                '}';
    }
}
