/*
 * Holds one weather station record: the shidu, wendu and co2 values kept as strings, plus an id, a
 * name, a device address and a device type. parseApi fills it from API JSON and logs the raw
 * object at debug level. toString lists every field.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;
import android.util.Log;

import org.json.JSONObject;

/**
 * 气象站信息
 */
public class WsInfo extends Data<WsInfo> {
    public long id;
    public String shidu;
    public String wendu;
    public String co2;
    public long devAddress;
    public String name;
    public String type;

    @Override
    protected WsInfo parseApi(@NonNull JSONObject json) {
        Log.d("WsInfo", "#### parseApi: " + json.toString());
        WsInfo wsInfo = new WsInfo();
        wsInfo.id = json.optLong("id");
        wsInfo.shidu = json.optString("shidu");
        wsInfo.wendu = json.optString("wendu");
        wsInfo.name = json.optString("name");
        // The type and address come from the capitalised "DevType" and "DevAddr" keys; a missing
        // or non-numeric address becomes 0.
        wsInfo.type = json.optString("DevType");
        wsInfo.devAddress = json.optLong("DevAddr");
        wsInfo.co2 = json.optString("co2");
        return wsInfo;
    }

    @Override
    public String toString() {
        return "WsInfo{" +
                "id=" + id +
                ", shidu='" + shidu + '\'' +
                ", wendu='" + wendu + '\'' +
                ", co2='" + co2 + '\'' +
                ", devAddress=" + devAddress +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
