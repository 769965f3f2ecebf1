/*
 * Fetches the monitor list for one scenic area from scenic/monitor_list, sending the area id as
 * scenic_id, and parses every datas element into a VideoInfo.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.Data;
import com.android.suitaqu.data.VideoInfo;

import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetVideoInfos extends SuitaquApi<List<VideoInfo>> {
    /**
     * Id of the scenic area whose monitors are listed; it is sent as it is, with no check for
     * zero.
     */
    private final long mJingquId;

    public ApiGetVideoInfos(long jingquId) {
        mJingquId = jingquId;
    }

    @Override
    public Request buildRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("scenic_id", mJingquId);
        } catch (JSONException e) {
            // No-op
        }
        return buildRequest("scenic/monitor_list", object.toString());
    }

    @Override
    protected List<VideoInfo> parseResult(@Nullable JSONArray json) {
        return Data.parseApi(json, VideoInfo.class);
    }
}
