/*
 * Base of the API model classes, with a registry that maps each model class to a prototype
 * instance. The static parseApi methods look up that prototype and call its own parseApi. That
 * call builds and returns a fresh instance from one JSON object, so the prototype itself is never
 * filled. A class must be registered, either in the static block or through registClass, before it
 * can be parsed.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Data<T extends Data> {
    /**
     * Keyed by class; registering the same class again replaces the earlier prototype.
     */
    private static HashMap<Class, Data> sClassMap = new HashMap<>();
    static {
        registClass(HotInfo.class, new HotInfo());
        registClass(CikeInfo.class, new CikeInfo());
        registClass(JingdianInfo.class, new JingdianInfo());
        registClass(JingquInfo.class, new JingquInfo());
        registClass(User.class, new User());
        registClass(ImageInfo.class, new ImageInfo());
        registClass(Area.class, new Area());
        registClass(JingdianInfo.AudioInfo.class, new JingdianInfo.AudioInfo());
        registClass(MyImage.class, new MyImage());
        registClass(Common.class, new Common());
        registClass(VideoInfo.class, new VideoInfo());
        registClass(WsInfo.class, new WsInfo());
    }

    public static <T extends Data<T>> void registClass(Class<T> clazz, T model) {
        sClassMap.put(clazz, model);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Data<T>> T parseApi(JSONObject json, Class<T> clazz) {
        T data;
        // A null object yields null rather than an exception, so callers can pass optJSONObject
        // results straight in.
        if(json == null) {
            data = null;
        } else {
            T model = (T) sClassMap.get(clazz);
            // An unregistered class throws IllegalAccessError naming the class.
            if(model == null) {
                throw new IllegalAccessError("Unregist class:" + clazz);
            }
            data = model.parseApi(json);
        }
        return data;
    }

    public static <T extends Data<T>> List<T> parseApi(JSONArray json, Class<T> clazz) {
        List<T> list;
        if(json == null) {
            list = null;
        } else {
            @SuppressWarnings("unchecked")
            T model = (T) sClassMap.get(clazz);
            if(model == null) {
                throw new IllegalAccessError("Unregist class:" + clazz);
            }

            int count = json.length();
            list = new ArrayList<>(count);
            // Entries that are not JSON objects, or whose parse returns null, are skipped, so the
            // list can be shorter than the array. For example, [{"id":1}, 5, {"id":2}] gives two
            // items. A null array gives null, and an empty one gives an empty list.
            for(int i = 0; i < count; i ++) {
                JSONObject dataItem = json.optJSONObject(i);
                if(dataItem != null) {
                    T data = model.parseApi(dataItem);
                    if(data != null) {
                        list.add(data);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Called on the shared prototype, so implementations must build and return a new instance
     * instead of filling this one.
     */
    protected abstract T parseApi(@NonNull JSONObject json);
}
