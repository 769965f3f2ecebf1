/*
 * Posts a new entry for a scenic spot to site/add as one JSON body: the user id and token, the
 * scenic id, the photo's full and thumbnail URLs, and a message. SuitaquApi decides success or
 * failure from the reply's rst field, so parseResult runs only on success and always answers true.
 */
package com.android.suitaqu.net;

import android.support.annotation.Nullable;

import com.android.suitaqu.data.ImageInfo;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAddCike extends SuitaquApi<Boolean> {
    private final long mUserId;
    private final String mToken;
    private final long mScenicId;
    private final ImageInfo mPhoto;
    private final String mMsg;

    public ApiAddCike(long userId, String token, long scenicId, ImageInfo photo, String msg) {
        mUserId = userId;
        mToken = token;
        mScenicId = scenicId;
        mPhoto = photo;
        mMsg = msg;
    }

    @Override
    public Request buildRequest() {
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", mUserId);
            object.put("token", mToken);
            object.put("scenic_id", mScenicId);
            // photo must be non-null, because reading its URLs here would throw before any request
            // is built.
            object.put("photo_url", mPhoto.imageUrl);
            object.put("thumb_url", mPhoto.thumbUrl);
            object.put("msg", mMsg);
        } catch (JSONException e) {
            // No-op
        }
        return buildRequest("site/add", object.toString());
    }

    @Override
    protected Boolean parseResult(@Nullable JSONArray json) {
        return true;
    }
}
