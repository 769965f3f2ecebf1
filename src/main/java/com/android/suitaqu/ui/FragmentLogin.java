/*
 * Runs a web login page and handles its native login links. The link's type parameter picks Sina
 * Weibo, WeChat or QQ, and the user is authorized with ShareSDK. The user's details then go back
 * to the page's STQ.loginCallback as one escaped string. Native URLs without "login" go to the
 * superclass.
 */
package com.android.suitaqu.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Locale;

public class FragmentLogin extends FragmentNormalWeb {
    private static final String TAG = "FragmentLogin";

    /**
     * The URL is stored under the superclass key KEY_URL, where the superclass presumably reads
     * it.
     */
    public static FragmentLogin newInstance(String url) {
        FragmentLogin f = new FragmentLogin();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected boolean handleStanative(String url) {
        // Any native URL containing "login" is treated as handled. A missing or unknown type does
        // nothing and still returns true.
        if (url.contains("login")) {
            Uri uri = Uri.parse(url);

            String type = uri.getQueryParameter("type");

            if ("weibo".equals(type)) {
                // weibo auth
                auth(SinaWeibo.NAME, type);
            } else if ("weixin".equals(type)) {
                // weixin auth
                auth(Wechat.NAME, type);
            } else if ("qq".equals(type)) {
                // qq auth
                auth(QQ.NAME, type);
            }

            return true;
        } else {
            return super.handleStanative(url);
        }

    }

    /**
     * A platform that already holds valid authorization finishes at once without prompting.
     * Otherwise the listener is set before authorize so that the result reaches it.
     */
    private void auth(String platformName, final String type) {
        ShareSDK.initSDK(getActivity());
        final Platform platform = ShareSDK.getPlatform(platformName);
        if (platform.isAuthValid()) {
            finishAuth(platform, type);
        } else {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.d(TAG, "onComplete() called with: " + "platform = [" + platform + "], i = [" + i + "], hashMap = [" + hashMap + "]");
                    platform.getDb();
                    // finishAuth loads a URL into the web view, so it is posted to the UI thread,
                    // through the main looper as the fragment may have left its activity by now.
                    // onError and onCancel only log, and the page gets no callback for them.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            finishAuth(platform, type);
                        }
                    });
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.d(TAG, "onError() called with: " + "platform = [" + platform + "], i = [" + i + "], throwable = [" + throwable + "]");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Log.d(TAG, "onCancel() called with: " + "platform = [" + platform + "], i = [" + i + "]");
                }
            });
            platform.authorize();
        }
    }

    private void finishAuth(Platform platform, String type) {
        PlatformDb db = platform.getDb();
        // The six fields are joined with '#' in a fixed order that the page must split the same
        // way. A null field becomes the text "null".
        String info = type + "#" +
                db.getUserId() + "#" +
                db.getUserName() + "#" +
                platform.getVersion() + "#" +
                db.getUserIcon() + "#" +
                db.getUserGender();
        // The escaping leaves no quote or backslash that could end the single-quoted JS string.
        String jsStr = String.format(Locale.CHINA, "javascript:STQ.loginCallback('%s');", escapeJsString(info));
        loadUrl(jsStr);
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() * 2);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
