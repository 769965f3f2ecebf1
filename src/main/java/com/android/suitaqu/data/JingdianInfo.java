/*
 * Holds one scenic spot inside a scenic area: its location, pictures, a description and a list of
 * audio clips. parseApi fills the spot from API JSON and passes the "voice" array to
 * Data.parseApi. That call turns each entry into an AudioInfo through the nested class's own
 * parseApi, which works only because AudioInfo is registered in Data's static block.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JingdianInfo extends Data<JingdianInfo> {
    public long id;
    public long jingquId;
    public String name;
    public String address;
    public double lat;
    public double lng;
    public String bigPic;
    public String icon;
    public List<AudioInfo> audioInfos;
    public String desc;

    @Override
    protected JingdianInfo parseApi(@NonNull JSONObject json) {
        JingdianInfo jingdian = new JingdianInfo();
        jingdian.id = json.optLong("id");
        jingdian.jingquId = json.optLong("scenic_id");
        jingdian.name = json.optString("name");
        jingdian.address = json.optString("address");
        // A missing or non-numeric longitude or latitude becomes NaN, not 0, because optDouble
        // returns NaN in that case.
        jingdian.lng = json.optDouble("longitude");
        jingdian.lat = json.optDouble("latitude");
        jingdian.icon = json.optString("icon");
        jingdian.bigPic = json.optString("big_pic");
        JSONArray jsonAudio = json.optJSONArray("voice");
        // audioInfos is null when "voice" is absent or not an array, and an empty list when the
        // array is empty; entries that are not objects are dropped.
        jingdian.audioInfos = Data.parseApi(jsonAudio, AudioInfo.class);
        jingdian.desc = json.optString("description");

        return jingdian;
    }

    @Override
    public String toString() {
        // desc is not part of this text.
        return "JingdianInfo{" +
                "id=" + id +
                ", jingquId=" + jingquId +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", bigPic='" + bigPic + '\'' +
                ", icon='" + icon + '\'' +
                ", audioInfos=" + audioInfos +
                '}';
    }

    /**
     * One audio clip of a spot, read from the "voice_id", "voice_name", "voice_url" and "duration"
     * keys.
     */
    public static class AudioInfo extends Data<AudioInfo> {
        public long id;
        public String name;
        public float duration;
        public String url;

        @Override
        protected AudioInfo parseApi(@NonNull JSONObject json) {
            AudioInfo audio = new AudioInfo();
            audio.id = json.optLong("voice_id");
            audio.name = json.optString("voice_name");
            audio.url = json.optString("voice_url");
            // A missing duration gives NaN, which stays NaN after the cast to float.
            audio.duration = (float) json.optDouble("duration");
            return audio;
        }

        @Override
        public String toString() {
            return "AudioInfo{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", duration=" + duration +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
