/*
 * Holds one comment record: the writer's id and name, a target user's id and name, the text and a
 * time. parseApi fills it from API JSON, and missing numeric keys become 0.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class Common extends Data<Common> {
    public long id;
    public long userId;
    public String userName;
    public long toUserId;
    public String toUserName;
    public String common;
    public long time;

    @Override
    protected Common parseApi(@NonNull JSONObject json) {
        Common com = new Common();
        com.id = json.optLong("id");
        com.userId = json.optLong("user_id");
        com.userName = json.optString("user_name");
        com.toUserId = json.optLong("to_user_id");
        com.toUserName = json.optString("to_user_name");
        // The text is read from the "msg" key and stored in the field named common.
        com.common = json.optString("msg");
        com.time = json.optLong("gen_time");
        return com;
    }
}
