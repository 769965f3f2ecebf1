/*
 * Fetches chart data for one device address from site/getWsdMap and turns it into a WsInfoMap of
 * four string arrays. Parsing expects datas to be an array of four arrays in a fixed order, and
 * any deviation turns the whole result into null.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.WsInfoMap;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetWsInfoMap extends SuitaquApi<WsInfoMap> {
    private final long mDevAddr;

    public ApiGetWsInfoMap(long devAddr) {
        mDevAddr = devAddr;
    }

    @Override
    public Request buildRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("DevAddr", mDevAddr);
        } catch (JSONException e) {
            // No-op
        }
        return buildRequest("site/getWsdMap", object.toString());
    }

    @Override
    protected WsInfoMap parseResult(@Nullable JSONArray json) {
        WsInfoMap r = null;
        if (json != null && json.length() != 0) {
            try {
                r = new WsInfoMap();
                // Each target array is sized from its source first and filled below. For example,
                // datas [["20","21"],["40","41"],["400","410"],["a","b"]] gives four arrays of
                // length 2, in the order wendu, shidu, co2, day.
                r.setWendu(new String[json.getJSONArray(0).length()]);
                r.setShidu(new String[json.getJSONArray(1).length()]);
                r.setCo2(new String[json.getJSONArray(2).length()]);
                r.setDay(new String[json.getJSONArray(3).length()]);

                for (int i = 0; i < json.getJSONArray(0).length(); i++) {
                    // getString coerces non-string values, so a numeric reading such as 20.5 is
                    // stored as the string "20.5".
                    r.wendu[i] = json.getJSONArray(0).getString(i);
                }
                for (int i = 0; i < json.getJSONArray(1).length(); i++) {
                    r.shidu[i] = json.getJSONArray(1).getString(i);
                }
                for (int i = 0; i < json.getJSONArray(2).length(); i++) {
                    r.co2[i] = json.getJSONArray(2).getString(i);
                }
                for (int i = 0; i < json.getJSONArray(3).length(); i++) {
                    r.day[i] = json.getJSONArray(3).getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Fewer than four elements, or an element that is not an array, throws inside the
                // block; the partly filled map is then discarded instead of returned.
                r = null;
            }
        }
        return r;
    }
}
