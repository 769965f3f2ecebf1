package com.android.suitaqu;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.suitaqu.data.SuitaquData;
import com.android.suitaqu.ui.*;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.android.suitaqu.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private static final String WEB = "file:///android_asset/web/";

    @After
    public void forgetAccounts() {
        for (String p : new String[]{"QQ.userId", "QQ.userName", "QQ.userGender", "Wechat.userId"}) {
            System.clearProperty("sharesdk." + p);
        }
    }

    @Test
    public void eachLinkOfEachPageOpensItsScreen() throws Exception {
        ActivityMain a = startApp().get();
        FragmentDiscovery discovery = tab(a, R.id.discovery, FragmentDiscovery.class);
        open(a, discovery, "stqnative://search", FragmentSearch.class);
        a.onBackPressed();
        Fragment detail = open(a, discovery, WEB + "detail.html#scenic_id=101", FragmentDetail.class);
        Object[] links = {"stqnative://mapview?scenic_id=101&id=-1&area_id=35", FragmentMapTest.class,
                "stqnative://quanjing?area_id=35&scenic_id=101", FragmentMapTest.class,
                "stqnative://nav?lat=31.9&lng=109.5&name=%E5%8D%97%E6%B1%9F%E6%B9%96&address=%E9%95%87%E5%9D%AA", FragmentNav.class,
                "stqnative://zhibo?scenic_id=101", FragmentZhibo.class,
                "stqnative://zhibovideo?fengcun=1", FragmentZhiboVideo.class,
                "stqnative://rengou?scenic_id=52216", FragmentRengou.class,
                "stqnative://rengou?scenic_id=52203", FragmentRengou2.class,
                "stqnative://uploadcike?scenic_id=101", FragmentLogin.class, // signed out
                WEB + "cike.html#scenic_id=101", FragmentRefreshWebview.class};
        for (int i = 0; i < links.length; i += 2) {
            open(a, detail, (String) links[i], (Class<?>) links[i + 1]);
            a.onBackPressed();
        }
        // links that name no screen are consumed and open nothing
        assertTrue(tapLink(detail, "stqnative://mapview?id=3") && tapLink(detail, "stqnative://rengou?scenic_id=101"));
        assertSame(detail, top(a));
        Fragment gonglue = open(a, detail, WEB + "gonglue.html#scenic_id=101", FragmentGonglue.class);
        open(a, gonglue, "stqnative://mapview?scenic_id=101", FragmentMapTest.class);
        a.onBackPressed();
        tapLink(gonglue, "stqnative://back");
        assertSame(detail, top(a));
        tapLink(detail, "stqnative://back");
        assertTrue(top(a) instanceof FragmentMain);

        FragmentMe me = tab(a, R.id.me, FragmentMe.class);
        tapLink(open(a, me, WEB + "login.html", FragmentLogin.class), "stqnative://back");
        assertTrue(top(a) instanceof FragmentMain);
        Fragment profile = open(a, me, WEB + "gerenzhongxin.html", FragmentMyProfile.class);
        open(a, profile, "stqnative://uploadAvatar", FragmentLogin.class); // signed out
        a.onBackPressed();
        tapLink(profile, WEB + "me.html"); // back, and the pages behind reload
        assertTrue(top(a) instanceof FragmentMain);
        assertEquals("javascript:location.reload()", lastUrl(me));
        open(a, me, "stqnative://mymap", FragmentMyMap.class);
        a.onBackPressed();

        FragmentLocal local = tab(a, R.id.local, FragmentLocal.class);
        open(a, local, "stqnative://change", FragmentChangeArea.class);
        a.onBackPressed();
        assertFalse(tapLink(local, WEB + "jingqu.html#area_id=32")); // loads in place
    }

    @Test
    public void qqLoginHandsTheEscapedAccountToThePage() throws Exception {
        System.setProperty("sharesdk.QQ.userId", "i5-7");
        System.setProperty("sharesdk.QQ.userName", "张 O'K");
        System.setProperty("sharesdk.QQ.userGender", "m");
        ShareSDK.getPlatform(QQ.NAME).removeAccount();
        ActivityMain a = startApp().get();
        final Fragment login = open(a, tab(a, R.id.me, FragmentMe.class), WEB + "login.html", FragmentLogin.class);
        tapLink(login, "stqnative://login?type=qq");
        waitFor(() -> lastUrl(login).startsWith("javascript:"));
        String qq = "javascript:STQ.loginCallback('qq\\u0023i5\\u002d7\\u0023\\u5f20\\u0020O\\u0027K"
                + "\\u00232\\u002e8\\u002e0\\u0023\\u0023m');";
        assertEquals(qq, lastUrl(login));
        // a platform with no account set up reports an error: the page is not called back
        ShareSDK.getPlatform(Wechat.NAME).removeAccount();
        tapLink(login, "stqnative://login?type=weixin");
        Thread.sleep(300);
        idle(500);
        assertEquals(qq, lastUrl(login));
    }

    @Test
    public void settokenKeepsTheUserForTheNextStartAndClearingItSignsOut() throws Exception {
        System.setProperty("sharesdk.Wechat.userId", "i5-wx");
        ActivityController<ActivityMain> c = startApp();
        ActivityMain a = c.get();
        FragmentMe me = tab(a, R.id.me, FragmentMe.class);
        final FragmentLogin login = (FragmentLogin) open(a, me, WEB + "login.html", FragmentLogin.class);
        tapLink(login, "stqnative://login?type=weixin");
        waitFor(() -> lastUrl(login).startsWith("javascript:STQ.loginCallback('weixin"));
        // what the page's script does next: user/login, settoken with the user, back with refresh
        JSONObject user = post("user/login", new JSONObject().put("type", "weixin").put("uid", "i5-wx")
                .put("name", "微信用户")).getJSONArray("datas").getJSONObject(0);
        assertEquals("微信用户", user.getString("real_name"));
        assertFalse(user.getString("token").isEmpty());
        say(login, WEB + "login.html", new JSONObject().put("action", "settoken").put("data", user).toString());
        tapLink(login, "stqnative://back?refresh=true");
        assertEquals("javascript:location.reload()", lastUrl(me));

        c.pause().stop().destroy();
        a = startApp().get();
        assertEquals(user.getString("token"), SuitaquData.getInstance().getUser().token);
        Fragment detail = open(a, tab(a, R.id.discovery, FragmentDiscovery.class), WEB + "detail.html#scenic_id=101",
                FragmentDetail.class);
        open(a, detail, "stqnative://uploadcike?scenic_id=101", FragmentShareMoment.class);
        a.onBackPressed();
        a.onBackPressed();

        FragmentMyProfile profile = (FragmentMyProfile) open(a, tab(a, R.id.me, FragmentMe.class),
                WEB + "gerenzhongxin.html", FragmentMyProfile.class);
        assertTrue(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
        // an outside page shown in the view cannot sign out through the bridge
        say(profile, "http://panorama.example/tour/zhonglou", "{\"action\":\"settoken\",\"data\":{}}");
        assertTrue(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
        assertEquals(user.getString("token"), SuitaquData.getInstance().getUser().token);
        say(profile, lastUrl(profile), "{\"action\":\"settoken\",\"data\":{}}");
        tapLink(profile, WEB + "me.html");
        assertFalse(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
        detail = open(a, tab(a, R.id.discovery, FragmentDiscovery.class), WEB + "detail.html#scenic_id=101",
                FragmentDetail.class);
        open(a, detail, "stqnative://uploadcike?scenic_id=101", FragmentLogin.class);
    }

    @Test
    public void shareOnADetailPageOpensTheChooserWithTheIcon() throws Exception {
        final ActivityMain a = startApp().get();
        FragmentDetail detail = (FragmentDetail) open(a, tab(a, R.id.discovery, FragmentDiscovery.class),
                WEB + "detail.html#scenic_id=101", FragmentDetail.class);
        for (String icon : new String[]{"scenic_101.png", "none.png"}) {
            while (shadowOf(a).getNextStartedActivity() != null) {
                // drop what was started before
            }
            say(detail, lastUrl(detail), new JSONObject().put("action", "share").put("data", new JSONObject().put("title", "南江湖")
                    .put("description", "镇坪").put("icon", server().baseUrl() + "/files/img/" + icon)).toString());
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("南江湖", send.getStringExtra(Intent.EXTRA_SUBJECT));
            if (icon.equals("none.png")) { // an icon that fails to load still shares, as text
                assertEquals("text/plain", send.getType());
            } else {
                assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
            }
        }
    }

    @Test
    public void viewMyImageShowsTheCounterAndPages() throws Exception {
        ActivityMain a = startApp().get();
        FragmentMyProfile profile = (FragmentMyProfile) open(a, tab(a, R.id.me, FragmentMe.class),
                WEB + "gerenzhongxin.html", FragmentMyProfile.class);
        String img = server().baseUrl() + "/files/img/post_1.png";
        say(profile, lastUrl(profile), "{\"action\":\"viewMyImage\",\"data\":{\"current\":0,\"cikes\":[{\"photo_url\":\"" + img
                + "\",\"msg\":\"a\"},{\"photo_url\":\"" + img + "\",\"msg\":\"b\"}]}}");
        idle(500);
        Fragment images = top(a);
        assertTrue(images instanceof FragmentMyImages);
        assertEquals("1/2", ((TextView) view(images, R.id.index)).getText().toString());
        ((ViewPager) view(images, R.id.viewPager)).setCurrentItem(1);
        assertEquals("2/2", ((TextView) view(images, R.id.index)).getText().toString());
        view(images, R.id.back).performClick();
        idle(500);
        assertSame(profile, top(a));
    }

    @Test
    public void viewCikeImageOpensTheImages() throws Exception {
        ActivityMain a = startApp().get();
        FragmentDetail detail = (FragmentDetail) open(a, tab(a, R.id.discovery, FragmentDiscovery.class),
                WEB + "detail.html#scenic_id=101", FragmentDetail.class);
        // as the page does: the posts of site/list, the tapped one current
        JSONObject list = post("site/list", new JSONObject().put("scenic_id", 101));
        say(detail, lastUrl(detail), new JSONObject().put("action", "viewCikeImage").put("data", new JSONObject().put("current", 1)
                .put("cikes", list.getJSONArray("datas"))).toString());
        idle(500);
        assertTrue(top(a) instanceof FragmentImages);
        assertEquals("2/" + list.getJSONArray("datas").length(),
                ((TextView) view(top(a), R.id.index)).getText().toString());
    }

    private static <T extends Fragment> T tab(ActivityMain a, int tabId, Class<T> type) {
        Fragment main = top(a);
        main.getView().findViewById(tabId).performClick();
        idle(500);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    private static Fragment open(ActivityMain a, Fragment web, String url, Class<?> screen) {
        assertTrue(url, tapLink(web, url));
        assertEquals(url, screen, top(a).getClass());
        return top(a);
    }

    private static JSONObject post(String api, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(server().baseUrl() + "/shuitaqu/" + api)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
