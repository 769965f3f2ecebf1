/*
 * Tests the media panel driven by the SuitaquMediaPlayer singleton, the live monitor list and its
 * video screen, and the two subscription screens opened from detail pages. Robolectric's
 * ShadowMediaPlayer supplies fake media with set durations, preparation delays and scheduled
 * errors, and the tests read the player's numeric state and the panel fragment's views after each
 * step. mActivity is set by openDetail or at the start of a test, and panel and controlIcon read
 * it, so each test starts the app before using them.
 */
package com.android.suitaqu;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.android.suitaqu.ui.ActivityMain;
import com.android.suitaqu.ui.FragmentDetail;
import com.android.suitaqu.ui.FragmentMapTest;
import com.android.suitaqu.ui.FragmentRengou;
import com.android.suitaqu.ui.FragmentRengou2;
import com.android.suitaqu.ui.FragmentZhibo;
import com.android.suitaqu.ui.FragmentZhiboVideo;
import com.android.suitaqu.utils.SuitaquMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.android.suitaqu.TestSupport.idle;
import static com.android.suitaqu.TestSupport.tapLink;
import static com.android.suitaqu.TestSupport.top;
import static com.android.suitaqu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaVideoTest {
    /**
     * panel() and controlIcon() throw a NullPointerException if this is not set first.
     */
    private ActivityMain mActivity;

    /** Starts the app and opens a scenic's detail page from the discovery tab. */
    private Fragment openDetail(long scenicId) throws Exception {
        mActivity = TestSupport.startApp().get();
        Fragment discovery = top(mActivity).getChildFragmentManager().getFragments().get(0);
        tapLink(discovery, "file:///android_asset/web/detail.html#scenic_id=" + scenicId);
        assertTrue(top(mActivity) instanceof FragmentDetail);
        return top(mActivity);
    }

    private Fragment panel() {
        // Found by its container id in the activity's fragment manager, so the panel can be read
        // whichever screen is on top.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.mediaPlay);
    }

    private int state() {
        return SuitaquMediaPlayer.getInstance().getCurrentState().state;
    }

    private int controlIcon() {
        ImageButton b = TestSupport.view(panel(), R.id.controlPlay);
        // The shadow drawable records the resource it came from, so the icon is compared by
        // resource id, such as R.drawable.vector_mediaplay_pause while playing.
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    private void click(Fragment f, int id) {
        TestSupport.view(f, id).performClick();
        // Each click is followed by 100 ms of idling so posted state changes are visible.
        idle(100);
    }

    /**
     * Collects text depth-first in child order; views that are neither TextView nor ViewGroup add
     * nothing, and buttons count because they extend TextView.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) TestSupport.view(f, id)).getText().toString();
    }

    @Test
    public void spotVoiceFromTheMapWindowDrivesThePanel() throws Exception {
        Fragment detail = openDetail(101);
        String url = TestSupport.server().baseUrl() + "/files/voice/1.mp3";
        // MediaInfo(95000, 200) sets a 200 ms preparation delay, which idle(300) below passes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(95000, 200));
        final MediaPlayer[] created = new MediaPlayer[1];
        // The create listener captures the MediaPlayer the singleton makes, which the test needs
        // to feed a buffering update by hand.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        // The panel stays hidden until something plays.
        assertEquals(View.INVISIBLE, panel().getView().getVisibility());

        tapLink(detail, "stqnative://mapview?scenic_id=101&id=1011&area_id=35");
        final Fragment map = top(mActivity);
        assertTrue(map instanceof FragmentMapTest);
        final TextureMapView mapView = TestSupport.view(map, R.id.map);
        waitFor(() -> mapView.getMap().getInfoWindowView() != null);
        View playAudio = mapView.getMap().getInfoWindowView().findViewById(R.id.playAudio);
        assertTrue(playAudio.isEnabled());
        playAudio.performClick();
        // Right after the click the state is 3, the panel shows and its play button is disabled.
        assertEquals(3, state());
        assertEquals(View.VISIBLE, panel().getView().getVisibility());
        assertFalse(TestSupport.view(panel(), R.id.play).isEnabled());
        // loading shows its percent in place of the panel's icon, which comes back once playing
        SuitaquMediaPlayer.getInstance().onBufferingUpdate(created[0], 42);
        assertEquals(4, state());
        assertNull(((ImageButton) TestSupport.view(panel(), R.id.play)).getDrawable());

        // 300 ms passes the 200 ms preparation, giving state 2 with the icon back and the control
        // showing pause.
        idle(300);
        assertEquals(2, state());
        assertNotNull(((ImageButton) TestSupport.view(panel(), R.id.play)).getDrawable());
        assertEquals(url, SuitaquMediaPlayer.getInstance().getCurrentState().url);
        assertEquals(View.VISIBLE, panel().getView().getVisibility());
        assertTrue(TestSupport.view(panel(), R.id.play).isEnabled());
        assertEquals(R.drawable.vector_mediaplay_pause, controlIcon());

        // The control moves the state to 6 and switches its icon to play.
        click(panel(), R.id.controlPlay);
        assertEquals(6, state());
        assertEquals(R.drawable.vector_mediaplay_play, controlIcon());

        // Stop gives state 1 and hides the panel.
        click(panel(), R.id.controlStop);
        assertEquals(1, state());
        assertEquals(View.INVISIBLE, panel().getView().getVisibility());
    }

    @Test
    public void playerStateRules() throws Exception {
        mActivity = TestSupport.startApp().get();
        SuitaquMediaPlayer player = SuitaquMediaPlayer.getInstance();
        String url = TestSupport.server().baseUrl() + "/files/voice/2.mp3";
        // 60 s duration, 500 ms preparation, and an error with what 1 and extra 0 scheduled at
        // 1000 ms of playback.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 500);
        info.scheduleErrorAtOffset(1000, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);

        // while preparing: no pause, no stop, and the panel's controls do nothing
        player.playNewMedia(url);
        player.pause();
        player.stopPlay();
        click(panel(), R.id.controlPlay);
        click(panel(), R.id.controlStop);
        assertEquals(3, state());
        idle(500);
        assertEquals(2, state());

        // a player error: 5, still shown; pause, resume and stop do nothing
        idle(1500);
        assertEquals(5, state());
        assertEquals(View.VISIBLE, panel().getView().getVisibility());
        assertEquals(R.drawable.vector_mediaplay_error, controlIcon());
        player.pause();
        player.resume();
        click(panel(), R.id.controlStop);
        assertEquals(5, state());

        // the play control starts the same url again
        click(panel(), R.id.controlPlay);
        assertEquals(3, state());
        idle(500);
        assertEquals(2, state());
        assertEquals(url, player.getCurrentState().url);
        assertEquals(R.drawable.vector_mediaplay_pause, controlIcon());
    }

    @Test
    public void liveListOpensTheVideoOfTheTappedMonitor() throws Exception {
        Fragment detail = openDetail(101);
        tapLink(detail, "stqnative://zhibo?scenic_id=101");
        Fragment zhibo = top(mActivity);
        assertTrue(zhibo instanceof FragmentZhibo);
        final RecyclerView list = TestSupport.view(zhibo, R.id.list);
        // After the adapter reports two items, the idle lets the rows lay out before their text is
        // read.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle(100);
        List<String> names = texts(list);
        assertTrue(names.toString(), names.contains("南江湖湖心岛") && names.contains("南江湖游客中心"));

        // Child 1 is the second row; its video screen is titled with that monitor's name and shows
        // player2 while player is gone.
        list.getChildAt(1).performClick();
        idle(500);
        Fragment video = top(mActivity);
        assertTrue(video instanceof FragmentZhiboVideo);
        assertEquals("南江湖游客中心", text(video, R.id.title));
        assertEquals(View.VISIBLE, TestSupport.view(video, R.id.player2).getVisibility());
        assertEquals(View.GONE, TestSupport.view(video, R.id.player).getVisibility());
    }

    @Test
    public void subscriptionButtonsShowTheirDetailsAndDeviceReadings() throws Exception {
        Fragment detail = openDetail(52216);
        tapLink(detail, "stqnative://rengou?scenic_id=52216");
        final Fragment rengou = top(mActivity);
        assertTrue(rengou instanceof FragmentRengou);
        // button, name, latest reading of its device, its days
        Object[][] cases = {
                {R.id.btnDapengdongzao, "大棚冬枣", "29.4", "55", "425", 3},
                {R.id.btnWenshidongzao, "温室冬枣", "27.6", "59", "448", 3},
                {R.id.btnXihongshi, "椰糠圣女果", "26.0", "64", "410", 4},
                {R.id.btnHuanggua, "椰糠圣女果", "26.0", "64", "410", 4},
                {R.id.btnShuipeishucai, "水培蔬菜", "22.5", "72", "401", 5},
                {R.id.btnPutao, "水培蔬菜", "22.5", "72", "401", 5},
        };
        for (Object[] c : cases) {
            click(rengou, (Integer) c[0]);
            // The dialog is looked up by the tag it is shown with in the screen's child fragment
            // manager.
            DialogFragment dialog = (DialogFragment) rengou.getChildFragmentManager().findFragmentByTag("");
            List<String> shown = texts(dialog.getView());
            assertTrue(shown.toString(), shown.contains(c[1]) && shown.contains("13800000000"));
            // Some text must start with the variety label, the name and a line break.
            assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("品种：" + c[1] + "\n")));

            // The first video link opens FragmentZhiboVideo, whose readings arrive later, so
            // waitFor holds until both texts are filled.
            click(dialog, R.id.video1);
            final Fragment video = top(mActivity);
            assertTrue(video instanceof FragmentZhiboVideo);
            assertEquals("实时画面一", text(video, R.id.title));
            waitFor(() -> text(video, R.id.msg).startsWith("温度") && text(video, R.id.msgMap).startsWith("日期"));
            assertEquals("温度：" + c[2] + " °C\n湿度：" + c[3] + " ％\n二氧化碳：" + c[4] + " ppm", text(video, R.id.msg));
            String days = text(video, R.id.msgMap);
            // Days are counted as the pieces from splitting on the date label minus one: three
            // entries give four pieces, since the text does not end with the label.
            assertEquals(days, c[5], days.split("日期：").length - 1);
            // The list ends with the last day's entry, whose readings equal the latest values
            // shown above it.
            assertTrue(days, days.endsWith("日期：2024-05-13 \n温度：" + c[2] + " °C  湿度：" + c[3]
                    + " ％  二氧化碳：" + c[4] + " ppm\n"));
            // Popping back restores the subscription screen so the next case can click its
            // buttons.
            mActivity.getSupportFragmentManager().popBackStack();
            idle(500);
            assertTrue(top(mActivity) == rengou);
        }

        // the phone opens the dialer with the number
        click(rengou, R.id.btnPutao);
        DialogFragment dialog = (DialogFragment) rengou.getChildFragmentManager().findFragmentByTag("");
        click(dialog, R.id.phone);
        // The dial intent carries the dialog's number as a tel: URI.
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
        // Close removes the dialog from the child fragment manager.
        click(dialog, R.id.close);
        assertTrue(rengou.getChildFragmentManager().findFragmentByTag("") == null);
    }

    @Test
    public void secondSubscriptionScreenShowsTheShippedText() throws Exception {
        Fragment detail = openDetail(52203);
        tapLink(detail, "stqnative://rengou?scenic_id=52203");
        Fragment rengou2 = top(mActivity);
        assertTrue(rengou2 instanceof FragmentRengou2);
        click(rengou2, R.id.rengou);
        DialogFragment dialog = (DialogFragment) rengou2.getChildFragmentManager().findFragmentByTag("");
        // The asset is read fully and decoded as UTF-8 so the dialog's text can be compared as one
        // exact string.
        InputStream in = mActivity.getAssets().open("mm.txt");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String mm = new String(out.toByteArray(), "UTF-8");
        assertTrue(mm.startsWith("认购说明"));
        assertTrue(texts(dialog.getView()).contains(mm));
    }
}
