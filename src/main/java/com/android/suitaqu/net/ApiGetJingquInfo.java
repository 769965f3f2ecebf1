/*
 * Looks up one scenic area by id through scenic/get_by_id, posting the id as scenic_id.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.Data;
import com.android.suitaqu.data.JingquInfo;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetJingquInfo extends SuitaquApi<JingquInfo> {
    private final long mId;

    public ApiGetJingquInfo(long id) {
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
        return buildRequest("scenic/get_by_id", object.toString());
    }

    @Override
    protected JingquInfo parseResult(@Nullable JSONArray json) {
        // Only the first datas element is used and any later ones are dropped; a null or empty
        // array makes getFirstJsonObject return null.
        return Data.parseApi(getFirstJsonObject(json), JingquInfo.class);
    }
}
