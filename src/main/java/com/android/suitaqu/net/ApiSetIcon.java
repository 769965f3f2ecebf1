/*
 * Sets the user's avatar by posting the user id, the token and an already uploaded image URL,
 * under the key icon, to user/setIcon.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSetIcon extends SuitaquApi<Boolean> {
    private final long mUserId;
    private final String mToken;
    private final String mPhotoUrl;

    public ApiSetIcon(long userId, String token, String photoUrl) {
        mUserId = userId;
        mToken = token;
        mPhotoUrl = photoUrl;
    }

    @Override
    public Request buildRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", mUserId);
            object.put("token", mToken);
            object.put("icon", mPhotoUrl);
        } catch (JSONException e) {
            // No-op
        }
        return buildRequest("user/setIcon", object.toString());
    }

    @Override
    protected Boolean parseResult(@Nullable JSONArray json) {
        // True here only means the server replied rst ok; no datas are read.
        return true;
    }
}
