/*
 * Keeps app-wide settings in a private SharedPreferences file named after TAG: a first-launch
 * flag, the current user and an area. The user and area are stored as JSON text from their
 * toJsonString methods and parsed back with Data.parseApi when read. The single instance is
 * created on the first getInstance call, and App's context must be available by then.
 */
package com.android.suitaqu.data;

import android.content.Context;
import android.content.SharedPreferences;

import ashy.earl.app.App;

import org.json.JSONException;
import org.json.JSONObject;

public class SuitaquData {

    private static final String TAG = "SuitaquData";

    private static final String KEY_FIRST_LAUNCH = "FIRST_LAUNCH";
    private static final String KEY_USER = "USER";
    private static final String KEY_AREA = "AREA";

    private SharedPreferences mPreferences;
    private static SuitaquData sSelf;

    /**
     * Returns the cached instance without locking once it is set. Only the first creation takes
     * the class lock, and the inner check stops two racing threads from each making an instance.
     */
    public static SuitaquData getInstance() {
        if(sSelf != null) { return sSelf; }
        synchronized (SuitaquData.class) {
            if(sSelf == null) {
                sSelf = new SuitaquData();
            }
        }
        return sSelf;
    }

    private User mUser;

    private SuitaquData() {
        mPreferences = App.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public boolean getFirstLaunch() {
        // Reads true until saveFirstLaunch stores a value, so a fresh install counts as a first
        // launch.
        return mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void saveFirstLaunch(boolean firstLaunch) {
        mPreferences.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    /**
     * The memory copy changes at once, and apply queues the file write. A null user stores a null
     * string, which SharedPreferences treats as removing the key, so after a restart getUser
     * returns null.
     */
    public void saveUser(User user) {
        mUser = user;
        String userStr = user == null ? null : user.toJsonString();
        mPreferences.edit().putString(KEY_USER, userStr).apply();
    }

    /**
     * Parses the stored text only while no user is cached. If the text is malformed, the exception
     * is printed, mUser stays null and the next call tries again.
     */
    public User getUser() {
        if(mUser == null) {
            String userStr = mPreferences.getString(KEY_USER, null);
            if(userStr == null) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(userStr);
                mUser = Data.parseApi(json, User.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mUser;
    }

    public void saveArea(Area area) {
        String areaStr = area == null ? null : area.toJsonString();
        mPreferences.edit().putString(KEY_AREA, areaStr).apply();
    }

    /**
     * Unlike getUser, nothing is cached here. Each call reads and parses the stored text again,
     * returning null when nothing is stored or parsing fails.
     */
    public Area getArea() {
        Area area = null;
        String areaStr = mPreferences.getString(KEY_AREA, null);
        if(areaStr == null) { return null; }
        try {
            JSONObject json = new JSONObject(areaStr);
            area = Data.parseApi(json, Area.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return area;
    }

    public boolean isLocalMapExist(long jingquId) {
        return false;
    }

    public void saveSearchHistory() {
    }

}
