/*
 * Sends a like for an entry to site/zan, posting the user's id, token and the entry id as a JSON
 * body.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAddZan extends SuitaquApi<Boolean> {
    private final long mUserId;
    private final String mToken;
    private final long mSiteId;

    public ApiAddZan(long userId, String token, long siteId) {
        mUserId = userId;
        mToken = token;
        mSiteId = siteId;
    }

    @Override
    public Request buildRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", mUserId);
            object.put("token", mToken);
            object.put("site_id", mSiteId);
        } catch (JSONException e) {
            // No-op
        }
        return buildRequest("site/zan", object.toString());
    }

    @Override
    protected Boolean parseResult(@Nullable JSONArray json) {
        // Yields null even on success; the caller learns the outcome only from whether SuitaquApi
        // threw a RequestException before this point.
        return null;
    }
}
