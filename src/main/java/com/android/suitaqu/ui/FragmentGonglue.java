/*
 * Shows a guide page in a plain web fragment and adds a share action for its script. A share
 * request fetches the page's icon with the image loader and shows a toast when loading starts. It
 * then opens the share UI with the icon's disk-cache path, or with no image when the load fails.
 * Every other action goes to the parent.
 */
package com.android.suitaqu.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import org.json.JSONObject;

public class FragmentGonglue extends FragmentNormalWeb {

    /**
     * The URL is kept in the arguments under KEY_URL, so it survives fragment recreation.
     */
    public static FragmentGonglue newInstance(String url) {
        FragmentGonglue fragment = new FragmentGonglue();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleJsAction(String action, final JSONObject json) {
        if (action.equals("share")) {
            final ImageLoader imageLoader = ImageLoader.getInstance();
            // optString returns an empty string for a missing key, so absent title or description
            // fields are shared as empty text.
            imageLoader.loadImage(json.optString("icon"), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Toast.makeText(getActivity(), "正在准备...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The share UI takes a local path, so the cached file is used instead of the
                    // bitmap that was handed in.
                    File loadFile = imageLoader.getDiskCache().get(imageUri);
                    share(json.optString("title"), loadFile.getAbsolutePath(),
                            json.optString("description"));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed icon load still opens the share UI, with the title and description
                    // but no image.
                    share(json.optString("title"), null, json.optString("description"));
                }
            });
        } else {
            super.handleJsAction(action, json);
        }
    }

    /**
     * ShareSDK is initialized before each share. The form's link fields are fixed, the page
     * supplies the title, text and site, and icon may be null.
     */
    private void share(String title, String icon, String desc) {
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl("http://app.qq.com/#id=detail&appid=YOUR_QQ_APP_ID");
        oks.setText(desc);
        // imagePath是图片的本地路径，可能为null
        oks.setImagePath(icon);
        oks.setUrl("http://app.qq.com/#id=detail&appid=YOUR_QQ_APP_ID");
        oks.setComment("我是测试评论文本");
        oks.setSite(desc);
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(getActivity());
    }

}
