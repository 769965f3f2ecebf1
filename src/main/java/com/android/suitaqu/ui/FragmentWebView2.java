package com.android.suitaqu.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ashy.earl.util.L;
import ashy.earl.util.UiUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.suitaqu.R;
import com.android.suitaqu.data.CikeInfo;
import com.android.suitaqu.data.Data;
import com.android.suitaqu.data.MyImage;
import com.android.suitaqu.data.SuitaquData;
import com.android.suitaqu.data.User;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWebView2 extends BaseTrackerFragment {
    private static final String TAG = "FragmentWebView";
    /**
     * Argument keys read in onCreate; a true KEY_NOT_JUMP makes unmatched normal links load in
     * this same view.
     */
    static final String KEY_URL = "WEB_URL";
    static final String KEY_NOT_JUMP = "NOT_JUMP";
    static final String LOGIN_URL = "file:///android_asset/web/login.html";
    private static final String NEED_REFRESH = "refresh=true";
    /**
     * Prefix that mPageUrl must start with for say to act on a message.
     */
    private static final String OWN_PAGES = "file:///android_asset/web/";

    private View mProgress;
    private WebView mWebView;
    /**
     * The last URL given to loadUrl, first taken from the arguments; handleBack posts it when a
     * refresh is asked for.
     */
    private String mUrl;
    private FrameLayout mRoot;
    private boolean mNotJump = false;
    /**
     * The page the web view started last, set on the UI thread and read by say on the bridge's
     * thread. Only the app's own pages may use the bridge.
     */
    private volatile String mPageUrl;

    public static FragmentWebView2 newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        FragmentWebView2 fragment = new FragmentWebView2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults: no URL and jumping to new screens
        // allowed.
        if (getArguments() != null) {
            mUrl = getArguments().getString(KEY_URL);
            mNotJump = getArguments().getBoolean(KEY_NOT_JUMP);
            UiUtils.inputPan(getActivity());
        }

    }

    public String getUrl() {
        return mUrl;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        mProgress = root.findViewById(R.id.progress);
        mWebView = (WebView) root.findViewById(R.id.web);
        // Stays hidden, with the progress view showing, until onPageFinished.
        mWebView.setVisibility(View.INVISIBLE);
        configWebView(mWebView);
        mRoot = (FrameLayout) root;
        // Each subclass loads its page at its own time; a plain instance loads the one it was made with.
        if (getClass() == FragmentWebView2.class) {
            loadUrl(mUrl);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is detached from the layout before it is destroyed, and the field is cleared so
        // later loadUrl calls do nothing.
        mRoot.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configWebView(final WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Exposes this fragment's @JavascriptInterface methods, here only say, to page scripts as
        // window.STQN.
        webView.addJavascriptInterface(this, "STQN");
        webView.setWebChromeClient(new WebChromeClient() {

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Every handler here
                // returns true, so each link is handled natively; with mNotJump set, a link
                // matching no screen is loaded again through loadUrl.
                boolean override = handleLoadUrl(url);
                Log.e("ddd", "shouldOverrideUrlLoading: " + url + ", override:" + override);
                return override;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded for say, so each message is judged by the page that is actually loading
                // or showing.
                mPageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.INVISIBLE);
                onPageLoadFinish();

            }
        });
    }

    protected void onPageLoadFinish() {

    }

    /**
     * 返回处理，默认是pop出去
     */
    protected boolean handleBack(boolean refresh) {
        if (refresh) {
            // This page's URL is sent as the event, so listeners can tell which page asked for the
            // refresh.
            EventBus.getDefault().post(mUrl);
        }
        getFragmentManager().popBackStack();
        return true;
    }

    /**
     * 搜索，默认是显示一个新的搜索页面
     */
    protected boolean handleSearch() {
        ActivityMain activityMain = (ActivityMain) getActivity();
        activityMain.showFragment(new FragmentSearch());
        return true;
    }

    /**
     * 显示一个普通链接的默认处理--跳转到一个普通webview，当然，这里面要注意上级页面的跳转行为控制, 登录等特殊处理
     */
    protected boolean handleNormalLoad(String url) {
        ActivityMain activityMain = ((ActivityMain) getActivity());
        // The substring tests run in this order, so a URL containing both detail and cike opens
        // FragmentDetail.
        if (url.contains("detail") || url.contains("zhibovideolist")) {
            activityMain.showFragment(FragmentDetail.newInstance(url));
        } else if (url.contains("cike")) {
            activityMain.showFragment(FragmentRefreshWebview.newInstance(url));
        } else if (mNotJump) {
            loadUrl(url);
        } else {
            activityMain.showFragment(FragmentNormalWeb.newInstance(url));
        }
        return true;
    }

    private boolean handleLoadUrl(String url) {
        boolean handled = false;
        if (url.startsWith("stqnative://back")) {
            //返回(返回这一个页面)
            boolean needRefresh = url.contains(NEED_REFRESH);
            handled = handleBack(needRefresh);
        } else if (url.equals("stqnative://search")) {
            //搜索
            handled = handleSearch();
        } else if (url.startsWith("stqnative://")) {
            //处理特殊的
            handled = handleStanative(url);
        } else {
            //普通的链接
            handled = handleNormalLoad(url);
        }
        return handled;
    }

    /**
     * 自定义处理一些逻辑,无法处理请返回false, 子类处理
     */
    protected boolean handleStanative(String url) {
        return true;
    }

    @JavascriptInterface
    public void say(String msg) {
        // Only the message length is logged, not its content.
        L.d(TAG, "Js say, length: %d ", msg == null ? 0 : msg.length());
        // Copied once, so the prefix test sees a single value of a field the UI thread may change
        // at any moment.
        String page = mPageUrl;
        // Empty messages, and messages that arrive while a page outside the app's assets is
        // showing, are dropped; malformed JSON is only printed.
        if(!TextUtils.isEmpty(msg) && page != null && page.startsWith(OWN_PAGES)) {
            try {
                JSONObject json = new JSONObject(msg);
                // A message looks like {"action": "...", "data": {...}}; a missing action becomes
                // an empty string and matches no branch.
                String action = json.optString("action");
                handleJsAction(action, json.optJSONObject("data"));
            }catch(JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 处理js的交互, 子类可以继承处理更多的交互，父类处理一些默认的，这里
     */
    protected void handleJsAction(String action, JSONObject object) {
        if("viewCikeImage".equals(action)) {
            // Both image viewers get the index of the image to show first and the list parsed from
            // the cikes array.
            int current = object.optInt("current");
            JSONArray cikes = object.optJSONArray("cikes");
            List<CikeInfo> cikeInfos = Data.parseApi(cikes, CikeInfo.class);
            ActivityMain activityMain = (ActivityMain) getActivity();
            activityMain.showFragment(FragmentImages.newInstance(cikeInfos, current));
        }else if("settoken".equals(action)) {
            // The data object is saved as the current user. When that gives no user, or a user
            // with an empty token, the logins of the three share platforms are removed as well.
            User user = Data.parseApi(object, User.class);
            SuitaquData.getInstance().saveUser(user);
            if(user == null || TextUtils.isEmpty(user.token)) {
                ShareSDK.initSDK(getActivity());
                ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
                ShareSDK.getPlatform(Wechat.NAME).removeAccount();
                ShareSDK.getPlatform(QQ.NAME).removeAccount();

            }
        } else if("viewMyImage".equals(action)) {
            int current = object.optInt("current");
            JSONArray cikes = object.optJSONArray("cikes");
            List<MyImage> myImages = Data.parseApi(cikes, MyImage.class);
            ActivityMain activityMain = (ActivityMain) getActivity();
            activityMain.showFragment(FragmentMyImages.newInstance(myImages, current));
        }
    }

    private void testAuth() {
        ShareSDK.initSDK(getActivity());
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d(TAG, "onComplete() called with: platform = [" + platform + "], i = [" + i + "], hashMap = [" + hashMap + "]");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d(TAG, "onError() called with: platform = [" + platform + "], i = [" + i + "], throwable = [" + throwable + "]");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d(TAG, "onCancel() called with: platform = [" + platform + "], i = [" + i + "]");
            }
        });
        wechat.authorize();
    }

    protected void loadUrl(String url) {
        // The URL is recorded even when the view is gone, so getUrl and a later handleBack still
        // see it.
        mUrl = url;
        if (mWebView != null) {
            mWebView.loadUrl(url);
            L.d(TAG, "loadUrl:%s", url);
        }
    }

    /**
     * Loads without changing mUrl, so getUrl and the refresh event keep the last recorded page.
     */
    protected void loadUrlWithoutRecord(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
            L.d(TAG, "loadUrlWithoutRecord:%s", url);
        }
    }

}
