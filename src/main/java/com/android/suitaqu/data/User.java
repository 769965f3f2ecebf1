/*
 * Holds a user's id, login name, real name and token. parseApi and toJsonString use the same four
 * keys, so SuitaquData can store a user as text and later read it back into an equal object.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends Data<User> {
    public long id;
    public String loginName;
    public String realName;
    public String token;

    @Override
    protected User parseApi(@NonNull JSONObject json) {
        User user = new User();
        user.id = json.optLong("id");
        user.loginName = json.optString("login_name");
        user.realName = json.optString("real_name");
        user.token = json.optString("token");
        return user;
    }

    /**
     * A null name or token is left out of the JSON, because put with a null value removes the key.
     * If put throws, the exception is printed and the text of whatever was already added is
     * returned.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("login_name", loginName);
            json.put("real_name", realName);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", loginName='" + loginName + '\'' +
                ", realName='" + realName + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
