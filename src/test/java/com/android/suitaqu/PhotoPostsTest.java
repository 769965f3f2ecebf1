/*
 * Drives the app in Robolectric against the test server to check the photo-post features: liking,
 * commenting and replying in the image pager, sharing a picked photo, uploading a cropped icon,
 * the media picker's result routing, upload scaling, and the login gate on each action. Each test
 * starts the app through TestSupport. Most then optionally log in a fresh server user, hand its
 * record to the discovery web page through the settoken bridge message, and walk to the detail
 * page of scenic 101. UI steps are followed by idle or waitFor so queued main-thread work and
 * network answers land before assertions. Results are checked both on screen and by querying the
 * server's JSON API directly with OkHttp.
 */
package com.android.suitaqu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ashy.earl.net.ApiHelper;
import ashy.earl.util.ui.MediaPicker;

import com.android.suitaqu.data.CikeInfo;
import com.android.suitaqu.data.ImageInfo;
import com.android.suitaqu.data.SuitaquData;
import com.android.suitaqu.net.ApiUploadFile;
import com.android.suitaqu.ui.ActivityMain;
import com.android.suitaqu.ui.FragmentLogin;
import com.android.suitaqu.ui.FragmentMe;
import com.android.suitaqu.ui.FragmentMyProfile;
import com.android.suitaqu.ui.FragmentShareMoment;
import com.android.suitaqu.ui.FragmentWebView2;
import com.android.suitaqu.ui.FramgentCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static com.android.suitaqu.TestSupport.idle;
import static com.android.suitaqu.TestSupport.tapLink;
import static com.android.suitaqu.TestSupport.top;
import static com.android.suitaqu.TestSupport.view;
import static com.android.suitaqu.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPostsTest {
    /**
     * Shared by all direct server calls; requests are sent synchronously with execute, so each
     * helper returns only after the server has answered.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Text of the seeded post the pager tests act on; posts are always located by this text rather
     * than by their position in a list.
     */
    private static final String POST1_MSG = "南江湖的清晨，雾气刚散。";
    private ActivityMain mActivity;
    private Fragment mMain;
    /**
     * Random per test instance, so the first login creates a fresh server user and later logins
     * with the same uid return that user.
     */
    private final String mUid = UUID.randomUUID().toString();
    /**
     * Server id of the logged-in user, set only when startAtDetail logs in; otherwise it stays 0
     * and posts() sends user_id 0.
     */
    private long mUserId;

    private static byte[] get(String url) throws Exception {
        // Raw bytes of a URL, used to compare uploaded files with the local originals byte for
        // byte.
        return HTTP.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /**
     * Posts body as JSON to the server's /shuitaqu/ path and returns the datas array of the
     * answer; an answer without that array makes getJSONArray throw and fails the test.
     */
    private static JSONArray api(String path, JSONObject body) throws Exception {
        RequestBody rb = RequestBody.create(MediaType.parse("application/json"), body.toString());
        String url = TestSupport.server().baseUrl() + "/shuitaqu/" + path;
        return new JSONObject(HTTP.newCall(new Request.Builder().url(url).post(rb).build()).execute()
                .body().string()).getJSONArray("datas");
    }

    private JSONArray posts() throws Exception {
        // The post list of scenic 101 as the current user sees it; zan_count and each post's text
        // are read from it.
        return api("site/list", new JSONObject().put("scenic_id", 101).put("user_id", mUserId));
    }

    /** The entry of the list with the given msg, or null. */
    private static JSONObject find(JSONArray list, String msg) throws Exception {
        // Compares msg exactly and returns the first match, so with duplicate texts later entries
        // are never returned.
        for (int i = 0; i < list.length(); i++) {
            if (msg.equals(list.getJSONObject(i).getString("msg"))) return list.getJSONObject(i);
        }
        return null;
    }

    private int zanCount() throws Exception {
        // A missing post 1 makes find return null and this call throw, failing the test instead of
        // yielding a count.
        return find(posts(), POST1_MSG).getInt("zan_count");
    }

    private JSONObject comment(String msg) throws Exception {
        // Looks the comment up in the comment list of site_id 1 by its exact text; null when
        // absent, which the logged-out test asserts.
        return find(api("comment/comment_list", new JSONObject().put("site_id", 1)), msg);
    }

    /** Starts the app; when logged in, a new server user is stored through the settoken bridge. */
    private FragmentWebView2 startAtDetail(boolean loggedIn) throws Exception {
        mActivity = TestSupport.startApp().get();
        mMain = top(mActivity);
        // The main fragment's first child is the discovery web page, whose bridge and links the
        // helpers use.
        FragmentWebView2 discovery = (FragmentWebView2) mMain.getChildFragmentManager().getFragments().get(0);
        if (loggedIn) {
            JSONObject user = login();
            mUserId = user.getLong("id");
            // Sent to the page's last URL as though the page itself posted the message, so the app
            // stores this user as logged in before any gated action.
            TestSupport.say(discovery, TestSupport.lastUrl(discovery), new JSONObject().put("action", "settoken").put("data", user).toString());
        }
        // Following the detail link pushes a new FragmentWebView2, which becomes the top fragment
        // returned here.
        tapLink(discovery, "file:///android_asset/web/detail.html#scenic_id=101");
        return (FragmentWebView2) top(mActivity);
    }

    /** Opens the pager on seeded post 1 as the detail page does (bridge action viewCikeImage). */
    private FragmentWebView2 openPost1(boolean loggedIn) throws Exception {
        FragmentWebView2 detail = startAtDetail(loggedIn);
        // The pager gets the same list the server returns, with current set to post 1's index in
        // it, e.g. 2 when post 1 is third.
        JSONArray cikes = posts();
        int current = 0;
        while (!POST1_MSG.equals(cikes.getJSONObject(current).getString("msg"))) current++;
        TestSupport.say(detail, TestSupport.lastUrl(detail), new JSONObject().put("action", "viewCikeImage")
                .put("data", new JSONObject().put("current", current).put("cikes", cikes)).toString());
        // Lets the pager fragment be pushed and laid out before page1 searches its children.
        idle(500);
        return detail;
    }

    /** The me tab, then its profile link: the profile page. */
    private Fragment openProfile() {
        // The idle lets the me tab's fragment attach so the loop below can find it.
        mMain.getView().findViewById(R.id.me).performClick();
        idle(500);
        for (Fragment f : mMain.getChildFragmentManager().getFragments()) {
            // Only the FragmentMe child gets the profile link tap; the page it opens becomes the
            // top fragment.
            if (f instanceof FragmentMe) tapLink(f, "file:///android_asset/web/gerenzhongxin.html");
        }
        return top(mActivity);
    }

    /** The pager's page of post 1 (pages are rebuilt after a like). */
    private View page1() {
        // ViewPager keeps only the current page and its neighbours as children, so post 1's page
        // is found by its comment text, not by index.
        ViewGroup pager = view(top(mActivity), R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.commentText);
            if (POST1_MSG.equals(text.getText().toString())) return pager.getChildAt(i);
        }
        // Reached when post 1's page is not among the attached children, e.g. after swiping more
        // than one page away.
        throw new AssertionError("no page for post 1");
    }

    private String likeText() {
        // The like button's label stands for the like state on screen.
        return ((TextView) page1().findViewById(R.id.likeText)).getText().toString();
    }

    private File png(String name, int w, int h) throws Exception {
        File f = new File(mActivity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // A blank bitmap written as a full-quality PNG; the tests depend only on its dimensions
        // and its exact bytes.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    private void answerPick(File image) throws Exception {
        // Takes the pick request the app started with startActivityForResult and answers it with a
        // file URI, as a gallery would; with no pending request pick is null and the test fails.
        IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle(100);
    }

    /** A new user of the server; logging in again answers the same user. */
    private JSONObject login() throws Exception {
        // The user record is the first entry of datas; tests read its id and icon fields.
        return api("user/login", new JSONObject().put("type", "test").put("uid", mUid)).getJSONObject(0);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text, anywhere below
     * group.
     */
    private boolean shown(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
            if (v instanceof ViewGroup && shown((ViewGroup) v, text)) return true;
        }
        return false;
    }

    @Test
    public void likeRaisesThePostsCountOnTheServerAndUnlikeLowersIt() throws Exception {
        // Logged in, so the like reaches the server; before is the baseline count for both the
        // like and the unlike.
        openPost1(true);
        int before = zanCount();
        assertEquals("点赞", likeText());

        // a swipe to the next post before the answer: the like stays with the tapped post
        page1().findViewById(R.id.like).performClick();
        ViewPager pager = view(top(mActivity), R.id.viewPager);
        // Moves to a neighbour page, one back when possible and otherwise one forward, while the
        // like request is still pending.
        pager.setCurrentItem(pager.getCurrentItem() > 0 ? pager.getCurrentItem() - 1 : 1);
        // The toast marks the server's answer; waitFor keeps looping until it appears.
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消赞", likeText());
        assertEquals(before + 1, zanCount());

        // the like is kept in the pager's saved state once that is parcelled
        Bundle saved = new Bundle();
        // Calling onSaveInstanceState directly and round-tripping the bundle through a Parcel
        // makes the CikeInfo list really be written and read back, not just held as objects.
        top(mActivity).onSaveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        boolean kept = false;
        // IMAGES is the key the pager fragment saves its post list under; CikeInfo's class loader
        // is needed to recreate the entries from the parcel.
        for (CikeInfo cike : parcel.readBundle(CikeInfo.class.getClassLoader()).<CikeInfo>getParcelableArrayList("IMAGES")) {
            if (POST1_MSG.equals(cike.msg)) kept = cike.hasZan;
        }
        assertTrue(kept);

        // A second tap on the same post removes the like, bringing the server count back to
        // before.
        page1().findViewById(R.id.like).performClick();
        waitFor(() -> "已取消赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("点赞", likeText());
        assertEquals(before, zanCount());
    }

    @Test
    public void aCommentAndAReplyReachTheServerAndTheList() throws Exception {
        openPost1(true);
        // Opens the comment screen for post 1; the seeded reply must be listed before anything is
        // sent.
        page1().findViewById(R.id.comment).performClick();
        idle(500);
        final FramgentCommon common = (FramgentCommon) top(mActivity);
        final RecyclerView list = view(common, R.id.list);
        // Replies are rendered as 回复, the addressee's name, a full-width colon and the text; the
        // new reply below is checked in the same form.
        waitFor(() -> shown(list, "回复游客乙：五月到十月都不错，清晨雾最多。"));
        EditText edit = view(common, R.id.common);
        View send = view(common, R.id.send);
        // Send is disabled while nothing has been typed.
        assertFalse(send.isEnabled());

        // A random suffix keeps the comment unique on the shared server, so comment() finds
        // exactly this one.
        final String text = "评论 " + UUID.randomUUID();
        edit.setText(text);
        send.performClick();
        waitFor(() -> shown(list, text));
        assertEquals(mUserId, comment(text).getLong("user_id"));
        // A plain comment carries to_user_id 0, unlike the reply below.
        assertEquals(0, comment(text).getLong("to_user_id"));

        // a tap on 山水摄影's comment makes the next one a reply to him (user 3)
        View item = null;
        // The last list row showing the name is taken; if no row shows it, item stays null and the
        // click throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown((ViewGroup) list.getChildAt(i), "山水摄影")) item = list.getChildAt(i);
        }
        item.performClick();
        // Tapping a comment switches the edit hint to name its author as the addressee.
        assertEquals("向山水摄影回复", edit.getHint().toString());
        final String reply = "回复 " + UUID.randomUUID();
        edit.setText(reply);
        send.performClick();
        waitFor(() -> shown(list, "回复山水摄影：" + reply));
        assertEquals(3, comment(reply).getLong("to_user_id"));
    }

    @Test
    public void aPickedPhotoIsUploadedAndPostedWithItsText() throws Exception {
        FragmentWebView2 detail = startAtDetail(true);
        // The native link opens FragmentShareMoment for scenic 101, which starts the pick request
        // that answerPick answers.
        tapLink(detail, "stqnative://uploadcike?scenic_id=101");
        Fragment share = top(mActivity);
        assertTrue(share instanceof FragmentShareMoment);
        File image = png("pick.png", 120, 80);
        answerPick(image);
        final String text = "新照片 " + UUID.randomUUID();
        ((EditText) view(share, R.id.edit)).setText(text);
        view(share, R.id.apply).performClick();
        // The success toast comes after the upload and the post; by then the share screen has been
        // closed.
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(top(mActivity) instanceof FragmentShareMoment);

        JSONObject post = find(posts(), text);
        // The photo URL points into the server's /files/up/ folder, and its bytes equal the picked
        // file's, so a 120-pixel-wide image is sent unscaled.
        assertTrue(post.getString("photo_url").startsWith(TestSupport.server().baseUrl() + "/files/up/"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), get(post.getString("photo_url")));

        // signed out while sharing: the upload is followed by the login page
        tapLink(detail, "stqnative://uploadcike?scenic_id=101");
        share = top(mActivity);
        answerPick(image);
        // saveUser(null) clears the stored login between the pick and the apply tap.
        SuitaquData.getInstance().saveUser(null);
        view(share, R.id.apply).performClick();
        waitFor(() -> top(mActivity) instanceof FragmentLogin);
    }

    @Test
    public void theCroppedUploadBecomesTheIconOnTheServer() throws Exception {
        startAtDetail(true);
        Fragment profile = openProfile();
        assertTrue(profile instanceof FragmentMyProfile);
        tapLink(profile, "stqnative://uploadAvatar");
        // A 600x500 pick is not uploaded directly; the app follows it with a crop request.
        answerPick(png("pick.png", 600, 500));

        IntentForResult crop = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop asks for 400 pixels of output width; the test writes a 400x400 PNG to the
        // EXTRA_OUTPUT file as a crop app would, then reports success.
        assertEquals(400, crop.intent.getIntExtra("outputX", 0));
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(png("crop.png", 400, 400).toPath(), cropped.toPath());
        shadowOf(mActivity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The icon changes on the server only after the cropped upload; login() is polled until
        // the icon is an uploaded file, then its bytes are compared with the cropped file.
        waitFor(() -> login().getString("icon").contains("/files/up/"));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), get(login().getString("icon")));
    }

    @Test
    public void mediaPickerClaimsOnlyItsOwnResultsAndReportsPickOrCancel() throws Exception {
        mActivity = TestSupport.startApp().get();
        final List<Object> got = new ArrayList<>();
        final List<IntentForResult> started = new ArrayList<>();
        // startPhotoActivity is overridden to record the intent and request code instead of
        // launching, so results are fed to handlePhotoActivityResult by hand.
        MediaPicker picker = new MediaPicker(top(mActivity), new MediaPicker.PickListener() {
            @Override
            public void onPicked(boolean isImage, String path) {
                got.add(path);
            }

            @Override
            public void onCancel() {
                got.add("cancel");
            }
        }, 1) {
            @Override
            public void startPhotoActivity(Intent intent, int requestCode) {
                started.add(new IntentForResult(intent, requestCode, null));
            }
        };
        String save = new File(mActivity.getCacheDir(), "saved.jpg").getPath();
        picker.startPick(MediaPicker.TYPE_GALLERY, save);
        // The request code the picker chose; only results carrying this code are claimed.
        int code = started.get(0).requestCode;
        assertEquals(Intent.ACTION_GET_CONTENT, started.get(0).intent.getAction());

        File image = png("a.png", 50, 40);
        Intent data = new Intent().setData(Uri.fromFile(image));
        // A result with another request code returns false and reaches neither listener method.
        assertFalse(picker.handlePhotoActivityResult(7, Activity.RESULT_OK, data));
        assertTrue(got.isEmpty());
        assertTrue(picker.handlePhotoActivityResult(code, Activity.RESULT_CANCELED, null));
        assertEquals("cancel", got.remove(0));
        // On OK the picked file's content is copied to the save path, and that path is what
        // onPicked reports.
        assertTrue(picker.handlePhotoActivityResult(code, Activity.RESULT_OK, data));
        assertEquals(save, got.remove(0));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(save).toPath()));
    }

    @Test
    public void uploadScalesALargeImageTo1000PxWideAndSendsASmallOneAsIs() throws Exception {
        mActivity = TestSupport.startApp().get();
        // ApiUploadFile runs synchronously through ApiHelper; the 1500x900 PNG comes back
        // 1000x600, so the width is capped at 1000 and the aspect ratio kept.
        ImageInfo big = ApiHelper.getInstance().execute(new ApiUploadFile(14, png("big.png", 1500, 900), "x"));
        byte[] bytes = get(big.imageUrl);
        Bitmap scaled = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(1000, scaled.getWidth());
        assertEquals(600, scaled.getHeight());

        File small = png("small.png", 300, 200);
        ImageInfo info = ApiHelper.getInstance().execute(new ApiUploadFile(14, small, "x"));
        // The 300-pixel-wide file is stored byte for byte, without re-encoding.
        assertArrayEquals(Files.readAllBytes(small.toPath()), get(info.imageUrl));
    }

    @Test
    public void logInRequiredToLikeCommentPostAndSetTheIcon() throws Exception {
        FragmentWebView2 detail = openPost1(false);
        int before = zanCount();
        // Logged out, the like opens FragmentLogin and the server count stays unchanged.
        page1().findViewById(R.id.like).performClick();
        idle(500);
        assertTrue(top(mActivity) instanceof FragmentLogin);
        assertEquals(before, zanCount());

        // Back returns to the pager so the comment button can be reached.
        mActivity.onBackPressed();
        idle(500);
        page1().findViewById(R.id.comment).performClick();
        idle(500);
        Fragment common = top(mActivity);
        EditText edit = view(common, R.id.common);
        edit.setText("没登录的评论");
        view(common, R.id.send).performClick();
        idle(500);
        assertTrue(top(mActivity) instanceof FragmentLogin);
        // The typed text survives the redirect to login, and no comment with it exists on the
        // server.
        assertEquals("没登录的评论", edit.getText().toString());
        assertEquals(null, comment("没登录的评论"));

        tapLink(detail, "stqnative://uploadcike?scenic_id=101");
        assertTrue(top(mActivity) instanceof FragmentLogin);
        // Both upload links are gated as well: each opens FragmentLogin instead of a share screen
        // or a picker.
        tapLink(openProfile(), "stqnative://uploadAvatar");
        assertTrue(top(mActivity) instanceof FragmentLogin);
    }
}
