/*
 * Holds a full image URL and a thumbnail URL, read from the "img_url" and "thumb_url" keys of API
 * JSON by parseApi. toString lists both URLs.
 */
package com.android.suitaqu.data;

import android.support.annotation.NonNull;

import org.json.JSONObject;

//屏幕 -- 轮播
public class ImageInfo extends Data<ImageInfo> {
    public String imageUrl;
    public String thumbUrl;

    @Override
    protected ImageInfo parseApi(@NonNull JSONObject json) {
        ImageInfo image = new ImageInfo();
        image.imageUrl = json.optString("img_url");
        image.thumbUrl = json.optString("thumb_url");
        return image;
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                "imageUrl='" + imageUrl + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                '}';
    }
}
