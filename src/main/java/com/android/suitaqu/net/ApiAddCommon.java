/*
 * Posts a comment on an entry to comment/do_comment, with the poster's id and token in the JSON
 * body, and can address it to another user. The reply's datas are ignored, so parseResult returns
 * true once SuitaquApi has seen rst ok.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAddCommon extends SuitaquApi<Boolean> {
    private final long mUserId;
    private final String mToken;
    private final long mCikeId;
    private final String mCommon;
    private final long mToUserId;

    public ApiAddCommon(long userId, String token, long cikeId, String common, long touserId) {
        mUserId = userId;
        mToken = token;
        mCikeId = cikeId;
        mCommon = common;
        mToUserId = touserId;
    }

    @Override
    public Request buildRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", mUserId);
            object.put("token", mToken);
            object.put("site_id", mCikeId);
            object.put("msg", mCommon);
            // A zero touserId leaves to_user_id out of the body entirely instead of sending 0.
            if (0 != mToUserId) {
                object.put("to_user_id", mToUserId);
            }
        } catch (JSONException e) {
            // No-op
        }
        return buildRequest("comment/do_comment", object.toString());
    }

    @Override
    protected Boolean parseResult(@Nullable JSONArray json) {
        return true;
    }
}
