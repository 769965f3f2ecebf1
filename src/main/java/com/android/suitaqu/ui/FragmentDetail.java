package com.android.suitaqu.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import ashy.earl.util.L;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.suitaqu.data.SuitaquData;
import com.android.suitaqu.data.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import org.json.JSONObject;

/**
 * Fragment-景点详情
 */
public class FragmentDetail extends FragmentRefreshWebview {
    private static final String TAG = "FragmentDetail";

    /**
     * The URL travels in the arguments under KEY_URL, which Android keeps across fragment
     * recreation, unlike constructor parameters.
     */
    public static FragmentDetail newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        FragmentDetail fragmentDetail = new FragmentDetail();
        fragmentDetail.setArguments(args);
        return fragmentDetail;
    }

    @Override
    protected boolean handleNormalLoad(String url) {
        boolean ret = false;
        // Any URL containing the guide page name opens in a new FragmentGonglue on the back stack
        // and is reported as handled by returning true; other URLs follow the parent's rules.
        if (url.contains("gonglue.html")) {
            ActivityMain activity = (ActivityMain) getActivity();
            activity.showFragment(FragmentGonglue.newInstance(url));
            ret = true;
        } else {
            ret = super.handleNormalLoad(url);
        }
        return ret;
    }

    /**
     * Null, empty or unparsable text gives defValue; for example, with defValue -1, "42" gives 42
     * and "4x" gives -1.
     */
    private static long parseLong(String str, long defValue) {
        long ret = defValue;
        if (!TextUtils.isEmpty(str)) {
            try {
                ret = Long.valueOf(str);
            } catch (NumberFormatException ignored) {
            }
        }
        return ret;
    }

    /**
     * Works like parseLong for doubles: missing or malformed text yields defValue.
     */
    private static double parseDouble(String str, double defValue) {
        double ret = defValue;
        if (!TextUtils.isEmpty(str)) {
            try {
                ret = Double.valueOf(str);
            } catch (NumberFormatException ignored) {
            }
        }
        return ret;
    }

    @Override
    protected boolean handleStanative(String url) {
        // Dispatches on the URL prefix, and the first matching branch wins; each branch opens its
        // screen on top of this one.
        ActivityMain activity = (ActivityMain) getActivity();
        if (url.startsWith("stqnative://mapview")) {
            // 跳地图
            Uri uri = Uri.parse(url);
            String scenic = uri.getQueryParameter("scenic_id");
            String id = uri.getQueryParameter("id");
            String area = uri.getQueryParameter("area_id");
            long scenicId = parseLong(scenic, -1);
            long jingdianId = parseLong(id, -1);
            long areaId = parseLong(area, -1);
            // A missing or malformed id or area_id becomes -1 and is passed on; only a missing
            // scenic_id stops the jump, which is then logged as an error.
            if (scenicId == -1) {
                L.e(TAG, "Jingqu id should not be -1");
            } else {
                activity.showFragment(FragmentMapTest.newInstance(scenicId, jingdianId, areaId));
            }
        } else if (url.startsWith("stqnative://uploadcike")) {
            // 分享话题，未登录时先跳登录
            User user = SuitaquData.getInstance().getUser();
            // No stored user, or a user with an empty token, counts as logged out and is sent to
            // login instead.
            if (user == null || TextUtils.isEmpty(user.token)) {
                activity.showFragment(FragmentLogin.newInstance(LOGIN_URL));
            } else {
                String scenic = Uri.parse(url).getQueryParameter("scenic_id");
                long scenicId = parseLong(scenic, -1);
                activity.showFragment(FragmentShareMoment.newInstance(scenicId));
            }
        } else if (url.startsWith("stqnative://rengou")) {
            // 跳认购
            if (url.endsWith("scenic_id=52203")) {
                // Matched by URL suffix, so the scenic_id must be the last thing in the URL; any
                // other value opens nothing.
                activity.showFragment(new FragmentRengou2());
            } else if (url.endsWith("scenic_id=52216")) {
                activity.showFragment(new FragmentRengou());
            }
        } else if (url.startsWith("stqnative://nav")) {
            // 导航
            Uri uri = Uri.parse(url);
            MapChoiceDialog.NavInfo info = new MapChoiceDialog.NavInfo();
            // Missing or unparsable coordinates fall back to fixed defaults, while name and
            // address stay null when absent.
            info.lng = parseDouble(uri.getQueryParameter("lng"), 108.9453007);
            info.lat = parseDouble(uri.getQueryParameter("lat"), 34.25993921);
            info.name = uri.getQueryParameter("name");
            info.address = uri.getQueryParameter("address");
            activity.showFragment(FragmentNav.newInstance(info));
        } else if (url.startsWith("stqnative://quanjing")) {
            // 全景
            if (url.endsWith("scenic_id=16")) {
                // Two scenic ids open fixed panorama pages in a plain web fragment; any other id
                // opens the map fragment with its extra flag set to true.
                activity.showFragment(
                        FragmentNormalWeb.newInstance("http://panorama.example/tour/zhonglou", true));
            } else if (url.endsWith("scenic_id=17")) {
                activity.showFragment(
                        FragmentNormalWeb.newInstance("http://panorama.example/tour/dayanta", true));
            } else {
                Uri uri = Uri.parse(url);
                String scenic = uri.getQueryParameter("scenic_id");
                String id = uri.getQueryParameter("id");
                String area = uri.getQueryParameter("area_id");
                long scenicId = parseLong(scenic, -1);
                long jingdianId = parseLong(id, -1);
                long areaId = parseLong(area, -1);
                if (scenicId == -1) {
                    L.e(TAG, "Jingqu id should not be -1");
                } else {
                    activity.showFragment(
                            FragmentMapTest.newInstance(scenicId, jingdianId, areaId, true));
                }
            }
        } else if (url.startsWith("stqnative://zhibovideo")) {
            if (url.endsWith("fengcun=1")) {
                // Each known suffix selects a fixed title and stream address; an unknown suffix
                // opens nothing.
                activity.showFragment(FragmentZhiboVideo.newInstance("冯村实验室",
                        "http://video.example:8080/3HK6F100014KGN3_0.m3u8?key=YOUR_STREAM_KEY"));
            } else if (url.endsWith("fengcun=2")) {
                activity.showFragment(FragmentZhiboVideo.newInstance("冯村育苗中心",
                        "http://video.example:8080/3HK6F100014RMRL_0.m3u8?key=YOUR_STREAM_KEY"));
            } else if (url.endsWith("fengcun=3")) {
                activity.showFragment(FragmentZhiboVideo.newInstance("冯村西红柿棚",
                        "http://video.example:8080/3HK6F100014DUAX_0.m3u8?key=YOUR_STREAM_KEY"));
            } else if (url.endsWith("xinying=1")) {
                activity.showFragment(FragmentZhiboVideo.newInstance("羌白新营10号棚",
                        "http://video.example:8080/3HK6F1000147RLK_0.m3u8?key=YOUR_STREAM_KEY"));
            } else if (url.endsWith("xinying=2")) {
                activity.showFragment(FragmentZhiboVideo.newInstance("羌白新营10号棚",
                        "http://video.example:8080/3HK6F100014AYHS_0.m3u8?key=YOUR_STREAM_KEY"));
            }
        } else if (url.startsWith("stqnative://zhibo")) {
            // This prefix also matches zhibovideo URLs, so the zhibovideo branch must stay above
            // it. A missing scenic_id is passed on as -1.
            long scenicId = parseLong(Uri.parse(url).getQueryParameter("scenic_id"), -1);
            activity.showFragment(FragmentZhibo.newInstance(scenicId));
        }
        // Always true, so every stqnative URL that reaches this method counts as handled, even
        // when no branch matched it.
        return true;
    }

    @Override
    protected void handleJsAction(String action, final JSONObject json) {
        if (action.equals("share")) {
            final ImageLoader imageLoader = ImageLoader.getInstance();
            // optString from org.json returns an empty string for a missing key. The icon is
            // fetched through the image loader so that its disk-cache file can be shared.
            imageLoader.loadImage(json.optString("icon"), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Toast.makeText(getActivity(), "正在准备...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The share UI takes a local file path, so the cached file is used rather than
                    // the decoded bitmap.
                    File loadFile = imageLoader.getDiskCache().get(imageUri);
                    share(json.optString("title"), loadFile.getAbsolutePath(),
                            json.optString("description"));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed icon load still shares the title and description, only without an
                    // image.
                    share(json.optString("title"), null, json.optString("description"));
                }
            });
        } else {
            super.handleJsAction(action, json);
        }
    }

    /**
     * Initializes the share library before building the one-key share form. The title, text and
     * site come from the page, the link fields are fixed, and icon may be null.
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
