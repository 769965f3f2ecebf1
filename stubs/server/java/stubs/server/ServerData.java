// Stand-in for the app's server (which can't be had): the operations of each API call on the
// server's in-memory data. The caller holds the server's lock.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServerData {
    static final int BAD_REQUEST = 1001;
    static final int NOT_FOUND = 2001;
    static final int NOT_AUTHED = 3001;
    static final int NO_SUCH_API = 404;
    private static final Set<String> URL_KEYS = new HashSet<>(Arrays.asList(
            "icon", "photo_url", "thumb_url", "big_pic", "voice_url", "video_url"));

    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final JSONObject mData;
    private final String mBase;

    ServerData(JSONObject data, String baseUrl) {
        mData = data;
        mBase = baseUrl;
    }

    JSONArray call(String api, JSONObject q) throws JSONException, ApiError {
        switch (api) {
            case "area/areaList":
                return pickAll(all("areas"), "id", "name", "pinyin");
            case "hot/hot_scenic_list":
                return pickAll(all("hot"), "id", "scenic_id", "name", "desc", "icon");
            case "hot/theme_scenic_list":
                return pickAll(all("themes"), "id", "scenic_id", "name", "desc", "icon");
            case "scenic/search_name": {
                String key = q.optString("name");
                JSONArray r = new JSONArray();
                for (JSONObject s : all("scenics")) {
                    if (!key.isEmpty() && s.optString("name").contains(key)) r.put(scenic(s));
                }
                return r;
            }
            case "scenic/get_by_id": {
                JSONObject s = find("scenics", "id", q.optLong("scenic_id"));
                if (s == null) throw new ApiError(NOT_FOUND, "no such scenic");
                return new JSONArray().put(scenic(s));
            }
            case "scenic_spot/list":
                return spots(q.optLong("scenic_id"));
            case "scenic/monitor_list":
                return pickAll(where(all("monitors"), "scenic_id", q.optLong("scenic_id")),
                        "video_url", "thumb_url", "name");
            case "comment/comment_list": {
                List<JSONObject> list = where(all("comments"), "site_id", q.optLong("site_id"));
                newestFirst(list, "gen_time");
                JSONArray r = new JSONArray();
                for (JSONObject c : slice(list, q)) r.put(comment(c));
                return r;
            }
            case "comment/do_comment": {
                JSONObject user = auth(q);
                JSONObject post = post(q);
                JSONObject c = new JSONObject().put("id", nextId("comments"))
                        .put("site_id", post.optLong("id")).put("user_id", user.optLong("id"))
                        .put("to_user_id", q.optLong("to_user_id")).put("msg", q.optString("msg"))
                        .put("gen_time", System.currentTimeMillis());
                array("comments").put(c);
                post.put("comment_count", post.optInt("comment_count") + 1);
                return new JSONArray().put(comment(c));
            }
            case "site/list": {
                List<JSONObject> list = where(all("posts"), "scenic_id", q.optLong("scenic_id"));
                newestFirst(list, "gen_time");
                JSONArray r = new JSONArray();
                for (JSONObject p : list) r.put(cike(p, q.optLong("user_id")));
                return r;
            }
            case "site/my_list": {
                JSONObject user = auth(q);
                List<JSONObject> list = where(all("posts"), "user_id", user.optLong("id"));
                newestFirst(list, "gen_time");
                JSONArray r = new JSONArray();
                for (JSONObject p : list) {
                    r.put(pick(p, "msg", "photo_url", "thumb_url", "gen_time")
                            .put("scenic_name", scenicName(p.optLong("scenic_id"))));
                }
                return r;
            }
            case "site/add": {
                JSONObject user = auth(q);
                if (find("scenics", "id", q.optLong("scenic_id")) == null) {
                    throw new ApiError(NOT_FOUND, "no such scenic");
                }
                JSONObject p = new JSONObject().put("id", nextId("posts"))
                        .put("scenic_id", q.optLong("scenic_id")).put("user_id", user.optLong("id"))
                        .put("msg", q.optString("msg")).put("photo_url", q.optString("photo_url"))
                        .put("thumb_url", q.optString("thumb_url"))
                        .put("gen_time", System.currentTimeMillis()).put("zan_count", 0)
                        .put("zan_users", new JSONArray()).put("comment_count", 0);
                array("posts").put(p);
                return new JSONArray().put(cike(p, user.optLong("id")));
            }
            case "site/zan":
            case "site/cancel_zan": {
                long userId = auth(q).optLong("id");
                JSONObject post = post(q);
                JSONArray users = post.optJSONArray("zan_users");
                if (users == null) post.put("zan_users", users = new JSONArray());
                int at = -1;
                for (int i = 0; i < users.length(); i++) {
                    if (users.optLong(i) == userId) at = i;
                }
                if (api.equals("site/zan") && at < 0) {
                    users.put(userId);
                    post.put("zan_count", post.optInt("zan_count") + 1);
                } else if (api.equals("site/cancel_zan") && at >= 0) {
                    users.remove(at);
                    post.put("zan_count", Math.max(0, post.optInt("zan_count") - 1));
                }
                return new JSONArray().put(cike(post, userId));
            }
            case "user/login": {
                String type = q.optString("type");
                String uid = q.optString("uid");
                if (type.isEmpty() || uid.isEmpty()) throw new ApiError(BAD_REQUEST, "type and uid needed");
                JSONObject user = null;
                for (JSONObject u : all("users")) {
                    if (type.equals(u.optString("type")) && uid.equals(u.optString("uid"))) user = u;
                }
                if (user == null) {
                    user = new JSONObject().put("id", nextId("users")).put("type", type).put("uid", uid)
                            .put("login_name", type + "_" + uid).put("real_name", q.optString("name"))
                            .put("icon", q.optString("icon")).put("gender", q.optString("gender"))
                            .put("token", UUID.randomUUID().toString());
                    array("users").put(user);
                }
                return new JSONArray().put(pick(user, "id", "login_name", "real_name", "token", "icon"));
            }
            case "user/setIcon": {
                JSONObject user = auth(q);
                user.put("icon", q.optString("icon"));
                return new JSONArray().put(pick(user, "id", "login_name", "real_name", "icon"));
            }
            case "site/getWsd": {
                JSONObject dev = find("devices", "DevAddr", q.optLong("DevAddr"));
                JSONArray r = new JSONArray();
                if (dev == null) return r;
                List<JSONObject> readings = list(dev.optJSONArray("readings"));
                readings.sort(Comparator.comparing((JSONObject o) -> o.optString("time")).reversed());
                for (JSONObject o : slice(readings, q)) {
                    r.put(pick(o, "id", "shidu", "wendu", "co2").put("DevAddr", dev.optLong("DevAddr"))
                            .put("DevType", dev.optString("DevType")).put("name", dev.optString("name")));
                }
                return r;
            }
            case "site/getWsdMap": {
                JSONObject dev = find("devices", "DevAddr", q.optLong("DevAddr"));
                JSONArray r = new JSONArray();
                if (dev == null) return r;
                // The last reading of each day, days in order.
                Map<String, JSONObject> days = new TreeMap<>();
                for (JSONObject o : list(dev.optJSONArray("readings"))) {
                    String day = o.optString("time").substring(0, 10);
                    JSONObject had = days.get(day);
                    if (had == null || had.optString("time").compareTo(o.optString("time")) < 0) days.put(day, o);
                }
                JSONArray wendu = new JSONArray(), shidu = new JSONArray(), co2 = new JSONArray();
                for (JSONObject o : days.values()) {
                    wendu.put(o.optString("wendu"));
                    shidu.put(o.optString("shidu"));
                    co2.put(o.optString("co2"));
                }
                return r.put(wendu).put(shidu).put(co2).put(new JSONArray(days.keySet()));
            }
            default:
                throw new ApiError(NO_SUCH_API, "no such api: " + api);
        }
    }

    /** The newest version of the project, when newer than the asker's. */
    JSONArray checkVersion(JSONObject q) throws JSONException {
        JSONArray param = q.optJSONArray("param");
        JSONObject p = param == null ? null : param.optJSONObject(0);
        JSONObject newest = null;
        for (JSONObject v : all("versions")) {
            if (p != null && v.optString("project_name").equals(p.optString("project_name"))
                    && (newest == null || v.optInt("version_code") > newest.optInt("version_code"))) {
                newest = v;
            }
        }
        JSONArray r = new JSONArray();
        if (newest != null && newest.optInt("version_code") > p.optInt("version_code")) {
            r.put(pick(newest, "version_code", "version_name", "description", "force_update")
                    .put("download_url", mBase + "/update/files/" + newest.optString("file")));
        }
        return r;
    }

    boolean hasPackage(String file) {
        for (JSONObject v : all("versions")) {
            if (v.optString("file").equals(file)) return true;
        }
        return false;
    }

    /** The offline package of a scenic, or null for an unknown one. */
    byte[] offlineZip(long id) throws JSONException, IOException {
        JSONObject s = find("scenics", "id", id);
        if (s == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("jingqu.json"));
        zip.write(scenic(s).toString().getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("jingdian.json"));
        zip.write(spots(id).toString().getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    private JSONObject scenic(JSONObject s) throws JSONException {
        JSONObject area = find("areas", "id", s.optLong("area_id"));
        return pick(s, "id", "area_id", "pinyin", "icon", "longitude", "latitude", "name", "zoom_min", "zoom_max")
                .put("areaName", area == null ? "" : area.optString("name"))
                .put("address", mBase + "/shuitaqu/map/offline/" + s.optLong("id") + ".zip");
    }

    private JSONArray spots(long scenicId) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject o : where(all("spots"), "scenic_id", scenicId)) {
            r.put(pick(o, "id", "scenic_id", "name", "address", "longitude", "latitude", "icon", "big_pic",
                    "description").put("voice", pickAll(list(o.optJSONArray("voice")),
                    "voice_id", "voice_name", "voice_url", "duration")));
        }
        return r;
    }

    private JSONObject comment(JSONObject c) throws JSONException {
        return pick(c, "id", "user_id", "to_user_id", "msg", "gen_time")
                .put("user_name", userName(c.optLong("user_id")))
                .put("to_user_name", userName(c.optLong("to_user_id")));
    }

    private JSONObject cike(JSONObject p, long userId) throws JSONException {
        boolean liked = false;
        JSONArray users = p.optJSONArray("zan_users");
        for (int i = 0; users != null && i < users.length(); i++) {
            liked |= users.optLong(i) == userId;
        }
        return pick(p, "id", "scenic_id", "zan_count", "comment_count", "photo_url", "thumb_url", "msg")
                .put("scenic_name", scenicName(p.optLong("scenic_id")))
                .put("real_name", userName(p.optLong("user_id")))
                .put("gem_time", p.optLong("gen_time"))
                .put("has_zan", liked ? 1 : 0);
    }

    private JSONObject auth(JSONObject q) throws ApiError {
        JSONObject user = find("users", "id", q.optLong("user_id"));
        String token = q.optString("token");
        if (user == null || token.isEmpty() || !token.equals(user.optString("token"))) {
            throw new ApiError(NOT_AUTHED, "not authed");
        }
        return user;
    }

    private JSONObject post(JSONObject q) throws ApiError {
        JSONObject post = find("posts", "id", q.optLong("site_id"));
        if (post == null) throw new ApiError(NOT_FOUND, "no such post");
        return post;
    }

    private String userName(long id) {
        JSONObject u = find("users", "id", id);
        return u == null ? "" : u.optString("real_name");
    }

    private String scenicName(long id) {
        JSONObject s = find("scenics", "id", id);
        return s == null ? "" : s.optString("name");
    }

    /** A copy holding the given keys; addresses on this server get the base prefixed. */
    private JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            Object v = src.opt(k);
            if (v instanceof String && URL_KEYS.contains(k) && ((String) v).startsWith("/")) v = mBase + v;
            if (v != null) o.put(k, v);
        }
        return o;
    }

    private JSONArray pickAll(List<JSONObject> list, String... keys) throws JSONException {
        JSONArray r = new JSONArray();
        for (JSONObject o : list) r.put(pick(o, keys));
        return r;
    }

    private JSONArray array(String name) throws JSONException {
        JSONArray a = mData.optJSONArray(name);
        if (a == null) mData.put(name, a = new JSONArray());
        return a;
    }

    private List<JSONObject> all(String name) {
        return list(mData.optJSONArray(name));
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optJSONObject(i) != null) r.add(a.optJSONObject(i));
        }
        return r;
    }

    private static List<JSONObject> where(List<JSONObject> list, String key, long value) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : list) {
            if (o.optLong(key) == value) r.add(o);
        }
        return r;
    }

    private JSONObject find(String name, String key, long value) {
        List<JSONObject> r = where(all(name), key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    private long nextId(String name) {
        long max = 0;
        for (JSONObject o : all(name)) max = Math.max(max, o.optLong("id"));
        return max + 1;
    }

    private static void newestFirst(List<JSONObject> list, String key) {
        list.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(key))
                .thenComparingLong(o -> o.optLong("id")).reversed());
    }

    /** The part of the list from start_index, length items (all when no length is given). */
    private static List<JSONObject> slice(List<JSONObject> list, JSONObject q) {
        int start = Math.min(Math.max(q.optInt("start_index"), 0), list.size());
        int length = q.has("length") ? Math.max(q.optInt("length"), 0) : list.size();
        return list.subList(start, Math.min(list.size(), start + length));
    }
}
