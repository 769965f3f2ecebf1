/*
 * Shows the discovery page in a web view but holds back loading until the tab is first selected.
 * onPageSelected sets a one-way flag and loads the start URL. The overridden loadUrl drops every
 * load made before that point, including the one from onStart, and lets all later loads through.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

/**
 * Fragment-发现
 */
public class FragmentDiscovery extends FragmentWebView2 implements SelectListener {
    private static final String TAG = "FragmentDiscovery";

    /**
     * Set on the first selection and never cleared, so later selections do not reload the page by
     * themselves.
     */
    private boolean mPageSelected;

    public static FragmentDiscovery newInstance() {
        Bundle bundle = new Bundle();
        // Starts from a page bundled in the app's assets rather than a remote address.
        bundle.putString(KEY_URL,
                "file:///android_asset/web/index.html#area_id=35");
        FragmentDiscovery fragment = new FragmentDiscovery();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before the first selection this call does nothing; after it, each onStart reloads the
        // start URL.
        loadUrl(getUrl());
    }

    @Override
    public void onPageSelected() {
        if (!mPageSelected) {
            mPageSelected = true;
            loadUrl(getUrl());
        }
    }

    // 页面被选中之前不加载
    @Override
    protected void loadUrl(String url) {
        // Every load routed through this method waits for the first selection; loads requested
        // earlier are discarded, not queued.
        if (mPageSelected) {
            super.loadUrl(url);
        }
    }

    private void testAuth() {
        ShareSDK.initSDK(getActivity());
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        if (platform.isValid()) {
            Log.d(TAG,
                    "platform valid, id:" + platform.getDb().getUserId() + ", name:" + platform.getDb().getUserName());
        } else {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.d(TAG,
                            "onComplete() called with: " + "platform = [" + platform + "], i = [" + i + "], hashMap = [" + hashMap + "]");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.d(TAG,
                            "onError() called with: " + "platform = [" + platform + "], i = [" + i + "], throwable = [" + throwable + "]");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Log.d(TAG,
                            "onCancel() called with: " + "platform = [" + platform + "], i = [" + i + "]");
                }
            });
            platform.authorize();
        }
    }
}
