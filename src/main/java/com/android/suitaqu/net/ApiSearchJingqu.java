/*
 * Searches scenic areas by name: the key is posted as name to scenic/search_name, and each datas
 * element becomes a JingquInfo.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.Data;
import com.android.suitaqu.data.JingquInfo;

import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSearchJingqu extends SuitaquApi<List<JingquInfo>> {
    private final String mKey;

    public ApiSearchJingqu(String key) {
        mKey = key;
    }

    @Override
    public Request buildRequest() {
        JSONObject json = new JSONObject();
        try {
            // A null key removes the mapping, so the body sent is just an empty object.
            json.put("name", mKey);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return buildRequest("scenic/search_name", json.toString());
    }

    @Override
    protected List<JingquInfo> parseResult(@Nullable JSONArray json) {
        return Data.parseApi(json, JingquInfo.class);
    }
}
