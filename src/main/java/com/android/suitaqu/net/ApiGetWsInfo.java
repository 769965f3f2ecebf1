/*
 * Fetches readings for one device address from site/getWsd and returns a single WsInfo built from
 * the first JSON object found in datas.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.Data;
import com.android.suitaqu.data.WsInfo;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetWsInfo extends SuitaquApi<WsInfo> {
    private final long mDevAddr;

    public ApiGetWsInfo(long devAddr) {
        mDevAddr = devAddr;
    }

    @Override
    public Request buildRequest() {
        JSONObject object = new JSONObject();
        try {
            // The paging values are fixed, so every call asks for start_index 0 and length 10,
            // whatever the device.
            object.put("DevAddr", mDevAddr)
                    .put("start_index", 0)
                    .put("length", 10);
        } catch (JSONException e) {
            // No-op
        }
        return buildRequest("site/getWsd", object.toString());
    }

    @Override
    protected WsInfo parseResult(@Nullable JSONArray json) {
        WsInfo info = null;
        if (json == null || json.length() == 0) {
            return null;
        }
        JSONObject object = null;
        // Elements that are not objects are skipped. For datas [null, {...}], index 0 gives null
        // from optJSONObject and index 1 is parsed; if no element is an object, info stays null.
        for (int i = 0, count = json.length(); i < count; i++) {
            object = json.optJSONObject(i);
            if (object != null) {
                info = Data.parseApi(object, WsInfo.class);
                break;
            }
        }
        return info;
    }
}
