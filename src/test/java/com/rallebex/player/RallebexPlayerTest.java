/*
 * Robolectric tests of the player screen. Each test registers fake media, fills the shared
 * PlayInfo, opens PlayerActivity and reads playback through the PlayerManager singleton and the
 * screen's views. Looper time (idleFor) drives prepare delays and playback. waitFor and
 * Thread.sleep let real time pass for background threads and timers, then run what they posted.
 * The CDN cases serve play addresses from a loopback HttpServer.
 */
package com.rallebex.player;

import static org.cocos2dx.TestHost.idleFor;
import static org.cocos2dx.TestHost.media;
import static org.cocos2dx.TestHost.press;
import static org.cocos2dx.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinolix.dadianying.R;
import com.rallebex.bigmovie.MyApplication;
import com.rallebex.data.PlayInfo;
import com.rallebex.utils.VideoUrlResolver;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;

import org.cocos2dx.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class RallebexPlayerTest {
    /**
     * The same singleton the screens use, so each assertion sees whichever player screen set it up
     * last.
     */
    final PlayerManager manager = PlayerManager.getInstance();

    /** Whoever opens the screen fills PlayInfo first. */
    static void fill(int playMode, int clarity, String... episodeIds) {
        PlayInfo info = PlayInfo.getInstance();
        info.setVodName("片名");
        // The first id is the one played at index 0; at least one id is required, or episodeIds[0]
        // throws.
        info.setVideoId(episodeIds[0]);
        info.setActorNames("甲,乙");
        info.setDirectorNames("丙");
        info.setVodTypeName("电影");
        info.setSourceKey("1");
        info.setEpisodeIndex(0);
        info.setClarity(clarity);
        info.setPlayMode(playMode);
        info.setResolution("1080p");
        info.setEpisodeVideoIds(Arrays.asList(episodeIds));
    }

    static PlayerActivity open(boolean trial) {
        ShadowView.setUseRealViewAnimations(true); // the endless loading spin
        // bIsTry marks a trial play; setup() takes the screen through create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("bIsTry", trial);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    static String text(PlayerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void theApplicationStartsTheSdkTheDatabaseAndTheImageFolder() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        // Compared exactly against the first line logged under the SdkManager tag while the
        // application started.
        assertEquals("init 65604 1024", ShadowLog.getLogsForTag("SdkManager").get(0).msg);
        assertTrue(app.getDatabasePath("VideoSQLite").exists());
        assertTrue(new File(app.getFilesDir(), "startImage").isDirectory());
    }

    @Test
    public void playsFromTheApiOrTheCdnAndShowsTheVideoInfo() throws Exception {
        media("v100", 600000);
        fill(0, 2, "v100");
        PlayerActivity p = open(false);
        // Child 2 of the root layout is the cover. It stays visible until the video, given 100 ms
        // to prepare by media(), is prepared in the looper time that idleFor(100) advances.
        View cover = PlayerActivity.rootLayout.getChildAt(2);
        assertEquals(View.VISIBLE, cover.getVisibility());
        idleFor(100);
        assertEquals(View.GONE, cover.getVisibility());
        assertTrue(manager.isPlaying());
        assertEquals(600000, manager.getDuration());
        assertEquals("片名", text(p, R.id.title));
        assertEquals("导演:丙", text(p, R.id.director));
        assertEquals("主演:甲,乙", text(p, R.id.performer));
        // Play mode 0 numbers episodes from 1; in CDN mode below, the same field stays empty.
        assertEquals("第1集", text(p, R.id.level));
        ImageView badge = (ImageView) p.findViewById(R.id.imageView4K);
        assertEquals(R.drawable._1080image, shadowOf(badge.getDrawable()).getCreatedFromResId());

        String cdnUrl = "http://127.0.0.1/cdn/v200.mp4";
        media(cdnUrl, 300000);
        HttpServer cdn = TestHost.serve("/vod/v200", cdnUrl.getBytes());
        String setting = VideoUrlResolver.SERVER_URL;
        // SERVER_URL is static and shared by every test, so the finally block restores it and
        // stops the server.
        try {
            VideoUrlResolver.SERVER_URL = TestHost.address(cdn) + "/vod";
            fill(1, 1, "v200");
            p = open(false);
            // The address is fetched on a background thread and posted back, so real time must
            // pass; the 300000 ms duration proves the CDN URL played.
            waitFor(manager::isPlaying, 5000);
            assertEquals(300000, manager.getDuration());
            assertEquals("", text(p, R.id.level));
        } finally {
            VideoUrlResolver.SERVER_URL = setting;
            cdn.stop(0);
        }
    }

    @Test
    public void keysPauseShowAndHideTheBarSeekAndExit() throws Exception {
        media("v100", 600000);
        fill(0, 0, "v100");
        PlayerActivity p = open(false);
        idleFor(100);
        PlayerUI ui = p.getPlayerUi();

        // Center toggles pause; child 0 of the overlay is shown only while paused.
        press(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(manager.isPlaying());
        assertEquals(View.VISIBLE, ui.getChildAt(0).getVisibility());
        press(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(manager.isPlaying());
        assertEquals(View.INVISIBLE, ui.getChildAt(0).getVisibility());

        press(p, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(ui.controlsVisible);
        // After 5.5 s of real time the hide timer has fired, but its work waits on the main looper
        // until idleFor(0) runs it.
        Thread.sleep(5500);
        assertTrue("views are touched on the UI thread only", ui.controlsVisible);
        idleFor(0);
        assertFalse("hidden after 5 s", ui.controlsVisible);

        SeekBar bar = (SeekBar) p.findViewById(R.id.seekbar);
        // The middle of the track between the paddings, about half of 600000 ms, hence the 250000
        // to 350000 window; moving alone must not seek, only releasing.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 1, 0));
        assertTrue(manager.getCurrentPosition() < 1000);
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        idleFor(0);
        assertTrue(manager.getCurrentPosition() > 250000 && manager.getCurrentPosition() < 350000);
        // A further minute of playback puts the position near 360000 ms, so a press and release
        // with no move must seek to the bar's current value rather than back near 300000.
        idleFor(60000);
        waitFor(() -> bar.getProgress() >= 600, 3000); // the bar's next tick
        SeekBar.OnSeekBarChangeListener touch = shadowOf(bar).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(bar); // touched and let go without a move
        touch.onStopTrackingTouch(bar);
        idleFor(0);
        assertTrue("seeks where it plays", manager.getCurrentPosition() > 350000);

        // Back first hides the shown controls, then shows the exit prompt, and only the third
        // press finishes the screen.
        press(p, KeyEvent.KEYCODE_DPAD_UP);
        press(p, KeyEvent.KEYCODE_BACK);
        assertFalse(ui.controlsVisible);
        assertFalse(p.isFinishing());
        press(p, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次\"返回\"退出播放!", ShadowToast.getTextOfLatestToast());
        press(p, KeyEvent.KEYCODE_BACK);
        assertTrue(p.isFinishing());
    }

    @Test
    public void aTrialCannotSeek() {
        media("v100", 600000);
        fill(0, 0, "v100");
        PlayerActivity p = open(true);
        press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("未激活，无法快进退！", ShadowToast.getTextOfLatestToast());
        assertFalse(p.findViewById(R.id.seekbar).isEnabled());
    }

    @Test
    public void theNextEpisodePlaysAtTheEndAndPlaybackStopsAfterTheLast() throws Exception {
        media("e1", 10000);
        media("e2", 10000);
        fill(0, 2, "e1", "e2");
        PlayerActivity p = open(false);
        idleFor(100);
        // 100 ms to prepare plus 10000 ms of play end e1, so completion moves the index to 1, and
        // another 100 ms prepares e2.
        idleFor(10000);
        assertEquals(1, PlayInfo.getInstance().getEpisodeIndex());
        idleFor(100);
        assertTrue(manager.isPlaying());
        assertEquals(10000, manager.getDuration());
        assertEquals("第2集", text(p, R.id.level));
        idleFor(10000);
        // Index 2 is past the last of two ids, where getEpisodeVideoId returns "", and playback
        // stays stopped.
        assertEquals(2, PlayInfo.getInstance().getEpisodeIndex());
        assertFalse(manager.isPlaying());

        // In CDN mode each episode's id is asked of the server.
        media("http://127.0.0.1/cdn/st-101.mp4", 10000);
        media("http://127.0.0.1/cdn/st-102.mp4", 20000);
        // One server answers both episode paths; the durations of 10000 and 20000 ms show that the
        // second episode's own address was fetched.
        HttpServer cdn = TestHost.serve("/vod/st-101", "http://127.0.0.1/cdn/st-101.mp4".getBytes());
        TestHost.answer(cdn, "/vod/st-102", "http://127.0.0.1/cdn/st-102.mp4".getBytes());
        String setting = VideoUrlResolver.SERVER_URL;
        try {
            VideoUrlResolver.SERVER_URL = TestHost.address(cdn) + "/vod";
            fill(1, 2, "st-101", "st-102");
            open(false);
            waitFor(manager::isPlaying, 5000);
            idleFor(10000);
            waitFor(() -> manager.isPlaying() && manager.getDuration() == 20000, 5000);
            assertEquals(20000, manager.getDuration());
        } finally {
            VideoUrlResolver.SERVER_URL = setting;
            cdn.stop(0);
        }
    }

    @Test
    public void loadingShowsTheSpeedAndAnErrorShowsTheIcon() throws Exception {
        media("v100", 600000).scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        fill(0, 0, "v100");
        PlayerActivity p = open(false);
        idleFor(100);
        PlayerUI ui = p.getPlayerUi();
        waitFor(() -> ui.loadingText.getText().length() > 0, 3000);
        // The speed line is a possibly negative number with two decimals in MB/s; child 2, the
        // error icon, stays hidden until the error 3000 ms in.
        assertTrue(ui.loadingText.getText().toString().matches("加载...-?\\d+\\.\\d\\dMB/s"));
        assertEquals(View.INVISIBLE, ui.getChildAt(2).getVisibility());

        idleFor(3000);
        assertTrue(manager.isPlayerException());
        // The icon appears some time after the flag is set, so the test polls in real time.
        waitFor(() -> ui.getChildAt(2).getVisibility() == View.VISIBLE, 3000);
        assertEquals(View.VISIBLE, ui.getChildAt(2).getVisibility());
        assertEquals(View.VISIBLE, ui.loadingText.getVisibility());

        // The next screen plays a good video: the icon that the error showed goes once it is prepared.
        press(p, KeyEvent.KEYCODE_DPAD_UP);
        // Up showed the controls, so three Back presses are needed: hide, prompt, finish.
        for (int i = 0; i < 3; i++) {
            press(p, KeyEvent.KEYCODE_BACK);
        }
        assertTrue(p.isFinishing());
        Thread.sleep(1500);
        // Once the screen has finished and 1.5 s have passed, no message 2 may remain queued on
        // the overlay's handler.
        assertFalse("the speed poll stopped", ui.handler.hasMessages(2));
        media("v300", 600000);
        fill(0, 0, "v300");
        PlayerUI next = open(false).getPlayerUi();
        idleFor(100);
        assertTrue(manager.isPlaying());
        TestHost.sleep(1500);
        // setActivity and onPrepared clear the shared error flag, so the new screen's icon stays
        // hidden.
        assertEquals(View.INVISIBLE, next.getChildAt(2).getVisibility());
    }
}
