/*
 * Lists the spots in one scenic area by posting the area id as scenic_id to scenic_spot/list, then
 * parses every datas element into a JingdianInfo.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.Data;
import com.android.suitaqu.data.JingdianInfo;

import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetJingdianInfos extends SuitaquApi<List<JingdianInfo>> {
    private final long mId;

    public ApiGetJingdianInfos(long id) {
        mId = id;
    }

    @Override
    public Request buildRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("scenic_id", mId);
        } catch (JSONException e) {
            // No-op
        }
        return buildRequest("scenic_spot/list", object.toString());
    }

    @Override
    protected List<JingdianInfo> parseResult(@Nullable JSONArray json) {
        // The whole array goes to Data.parseApi, unlike the single-area lookup, which reads only
        // the first element.
        return Data.parseApi(json, JingdianInfo.class);
    }
}
