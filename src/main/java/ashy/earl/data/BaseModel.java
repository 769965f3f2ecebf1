/*
 * Creates models from JSON by reflection: parseFromApi builds the class through its no-argument
 * constructor, even a private one, and then lets the subclass's parse fill it in. A null JSON
 * object gives null.
 */
package ashy.earl.data;

import org.json.JSONObject;

/** A model read from an API answer; subclasses need a no-argument constructor. */
public abstract class BaseModel {
    protected abstract void parse(JSONObject json);

    public static <T> T parseFromApi(JSONObject json, Class<T> clazz) {
        if (json == null) return null;
        try {
            java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            ((BaseModel) model).parse(json);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create " + clazz.getName(), e);
        }
    }
}
