/*
 * Requests one page of comments for an entry from comment/comment_list and parses the datas array
 * into Common objects.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.Common;
import com.android.suitaqu.data.Data;

import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiGetCommons extends SuitaquApi<List<Common>> {
    private final long mCikeId;
    /**
     * start and count are sent unchanged as start_index and length. No bounds are checked here, so
     * negative or zero values reach the server as given, and the caller owns the paging
     * arithmetic.
     */
    private final int mStart;
    private final int mCount;

    public ApiGetCommons(long cikeId, int start, int count) {
        mCikeId = cikeId;
        mStart = start;
        mCount = count;
    }

    @Override
    public Request buildRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("site_id", mCikeId);
            object.put("start_index", mStart);
            object.put("length", mCount);
        } catch (JSONException e) {
            // No-op
        }
        return buildRequest("comment/comment_list", object.toString());
    }

    @Override
    protected List<Common> parseResult(@Nullable JSONArray json) {
        return Data.parseApi(json, Common.class);
    }
}
