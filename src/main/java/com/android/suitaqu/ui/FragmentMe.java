/*
 * Web-based "me" tab that loads a bundled page only on its first selection and then routes certain
 * links to native fragments. The loadUrl override does nothing until onPageSelected sets
 * mPageSelected, so any earlier call is dropped.
 */
package com.android.suitaqu.ui;

import android.os.Bundle;

public class FragmentMe extends FragmentRefreshWebview implements SelectListener {


    private boolean mPageSelected;

    public static FragmentMe newInstance() {
        FragmentMe fragmentMe= new FragmentMe();
        final Bundle args = new Bundle();
        args.putString(KEY_URL,"file:///android_asset/web/me.html#area_id=35");
        fragmentMe.setArguments(args);
        return  fragmentMe;
    }

    @Override
    public void onPageSelected() {
        if(!mPageSelected) {
            mPageSelected = true;
            loadUrl(getUrl());
        }
    }

    @Override
    protected void loadUrl(String url) {
        if (mPageSelected) {
            super.loadUrl(url);
        }
    }

    @Override
    protected boolean handleStanative(String url) {
        // Links with this scheme open a FragmentMyMap and are reported as handled instead of being
        // loaded.
        if (url.startsWith("stqnative://mymap")) {
            ((ActivityMain) getActivity()).showFragment(new FragmentMyMap());
            return true;
        }
        return super.handleStanative(url);
    }

    @Override
    protected boolean handleNormalLoad(String url) {
        boolean handle = true;
        // Checked in order, so a URL containing both "gerenzhongxin" and "login" opens the
        // profile; every other URL goes to the base class.
        if(url.contains("gerenzhongxin")) {
            final ActivityMain activityMain = (ActivityMain) getActivity();
            activityMain.showFragment(FragmentMyProfile.newInstance(url));
        }else if(url.contains("login")) {
            final ActivityMain activityMain = (ActivityMain) getActivity();
            activityMain.showFragment(FragmentLogin.newInstance(url));
        } else {
            handle = super.handleNormalLoad(url);
        }
        return handle;
    }
}
