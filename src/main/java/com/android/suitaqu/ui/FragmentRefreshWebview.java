package com.android.suitaqu.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Web page that reloads itself when a String event (a changed page's url, or "") is posted on the
 * EventBus. Registered for its whole life, so a page hidden behind another screen still refreshes.
 */
public class FragmentRefreshWebview extends FragmentWebView2 {

    public static FragmentRefreshWebview newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        FragmentRefreshWebview fragment = new FragmentRefreshWebview();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadUrl(getUrl());
    }

    /**
     * Reloads in place (loading the same url with a #hash again would not reload it). A page not
     * loaded yet (FragmentMe before its selection) stays unloaded.
     */
    @Subscribe
    public void onRefresh(String event) {
        loadUrlWithoutRecord("javascript:location.reload()");
    }
}
