/*
 * Holds a video URL, a thumbnail URL and a text read from API JSON by parseApi; the text comes
 * from the "name" key but is stored in desc.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;

import org.json.JSONObject;

//屏幕 -- 轮播
public class VideoInfo extends Data<VideoInfo> {
    public String videoUrl;
    public String thumbUrl;
    public String desc;

    @Override
    protected VideoInfo parseApi(@NonNull JSONObject json) {
        VideoInfo video = new VideoInfo();
        video.videoUrl = json.optString("video_url");
        video.thumbUrl = json.optString("thumb_url");
        video.desc = json.optString("name");
        return video;
    }
}
