/*
 * Drives PlayerActivity end to end under Robolectric. Each test registers playable media, opens a
 * video through Js2Java.startPlay or TestHost.play, then advances the clock with idleFor and
 * presses keys. The tests cover playback, the control bar, saved progress, parts, trials with the
 * pay popup, errors and buffering. The field player keeps the object STMediaPlayer.getInstance
 * returned, and the tests read playback state from it while several PlayerActivity instances come
 * and go. Saved progress is read back through MyOperator on the ProgressManager database.
 */
package org.cocos2dx.player;

import static org.cocos2dx.TestHost.idleFor;
import static org.cocos2dx.TestHost.media;
import static org.cocos2dx.TestHost.openNext;
import static org.cocos2dx.TestHost.play;
import static org.cocos2dx.TestHost.press;
import static org.cocos2dx.TestHost.video;
import static org.cocos2dx.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.prinolix.dadianying.R;

import org.cocos2dx.TestHost;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxVideoView;
import org.cocos2dx.videoaggregate.logit.Js2Java;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblenex.progressManager.MyOperator;
import org.oblenex.progressManager.ProgressManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    static final String A = "http://127.0.0.1/v/a.mp4";
    /**
     * Each test gets a freshly started app, since JUnit builds a new instance of the class for
     * every test method.
     */
    final AppActivity app = TestHost.startApp();
    final STMediaPlayer player = STMediaPlayer.getInstance();

    /**
     * Casts the view to TextView, so an id that names another kind of view throws
     * ClassCastException here.
     */
    static String text(Activity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /**
     * True when the progress table holds a row for this video id. The tests use it to see that
     * exiting saves progress (7), a trial saves none (9) and the end of the last part removes its
     * row (13).
     */
    boolean saved(int id) {
        return new MyOperator(new ProgressManager(app).getWritableDatabase()).check_same(id);
    }

    @Test
    public void startPlayPlaysTheVideoAndShowsItsInfo() {
        // The 600000 given here is the duration getDuration reports once the video is prepared.
        media(A, 600000);
        Js2Java.startPlay(video("7", A, 0, 2, A, "0"), false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The intent app tried to start is used to build the PlayerActivity, and setup() runs it
        // through create, start and resume.
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Child 2 of the static mLayout is a cover that stays visible until the video is prepared
        // and is hidden afterwards.
        View cover = PlayerActivity.mLayout.getChildAt(2);
        assertEquals(View.VISIBLE, cover.getVisibility());

        idleFor(100); // prepared
        assertTrue(player.isPlaying());
        assertEquals(600000, player.getDuration());
        assertEquals(View.GONE, cover.getVisibility());
        // Title, director, performer and part label come from the request built by video("7",
        // ...). Part index "0" is shown as 第1集, so labels count from one.
        assertEquals("电影7", text(p, R.id.title));
        assertEquals("导演:导演甲", text(p, R.id.director));
        assertEquals("主演:演员乙", text(p, R.id.performer));
        assertEquals("第1集", text(p, R.id.level));

        Js2Java.startPlay("{\"title\":\"电影8\"}", false); // lacks the other fields
        // Without the other fields startPlay gives up, and app starts no Activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exitSavesPositionAndPartThatALaterPlayResumes() {
        // Three parts, each registered under its own URL; video() receives them joined with '@'.
        for (String u : new String[] { "u0", "u1", "u2" }) {
            media(u, 600000);
        }
        // The fifth and sixth fields name the part being played, here u1 with index "1". Exiting
        // should therefore save part u1 and a position about 30 s into it.
        PlayerActivity p = play(app, video("8", "u0@u1@u2", 0, 0, "u1", "1"), false);
        idleFor(30000);
        press(p, KeyEvent.KEYCODE_BACK); // hides the bar
        // The second back only shows the press-again toast and the third finishes the player, as
        // the keys test checks step by step.
        press(p, KeyEvent.KEYCODE_BACK);
        press(p, KeyEvent.KEYCODE_BACK);
        assertTrue(p.isFinishing());

        // With -1 in the third field, the request names u0 but plays the saved part u1 from the
        // saved position. The window allows up to 1 s of play past 30000 ms.
        play(app, video("8", "u0@u1@u2", -1, 0, "u0", "0"), false);
        assertEquals("u1", player.videoUrl);
        assertEquals("1", player.videoLevel);
        assertTrue(player.getCurrentPosition() >= 30000 && player.getCurrentPosition() < 31000);

        // With 0 in the third field the same video starts from the beginning, as a position under
        // 1000 ms shows.
        play(app, video("8", "u0@u1@u2", 0, 0, "u1", "1"), false);
        assertTrue(player.getCurrentPosition() < 1000);
    }

    @Test
    public void keysPauseShowAndHideTheBarAndExitOnTheSecondBack() throws Exception {
        media(A, 600000);
        PlayerActivity p = play(app, video("7", A, 0, 0, A, "0"), false);
        PlayerUI ui = p.getPlayerUI();
        // Child 0 of the player UI is the pause icon.
        View pauseIcon = ui.getChildAt(0);

        // Center and Enter both toggle pause. Pausing also shows the bar, which canExitPlay
        // reports as false.
        press(p, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, pauseIcon.getVisibility());
        assertFalse(ui.canExitPlay()); // the bar shows
        press(p, KeyEvent.KEYCODE_ENTER);
        assertTrue(player.isPlaying());
        assertEquals(View.INVISIBLE, pauseIcon.getVisibility());
        assertTrue(ui.canExitPlay());

        press(p, KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(ui.canExitPlay());
        // The bar hides itself 5 s after the last key, so waiting up to 7 s leaves 2 s of slack.
        waitFor(ui::canExitPlay, 7000);
        assertTrue("hidden after 5 s", ui.canExitPlay());

        // Down brings the bar back, so the back press that follows only hides it and cannot finish
        // the player.
        press(p, KeyEvent.KEYCODE_DPAD_DOWN);
        press(p, KeyEvent.KEYCODE_BACK);
        assertTrue(ui.canExitPlay());
        assertFalse(p.isFinishing());
        press(p, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次\"返回\"退出播放!", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        press(p, KeyEvent.KEYCODE_BACK);
        assertTrue(p.isFinishing());
        // Exiting a normal play leaves a progress row for video 7.
        assertTrue(saved(7));
        // Lets 1.5 s of wall time pass, longer than the bar's one-second tick, before checking
        // that no message 1 is still queued on its clock handler.
        Thread.sleep(1500);
        assertFalse("the clock tick stopped", ui.checkTimeHandler.hasMessages(1));
    }

    @Test
    public void seekBarMovesAccelerateAndSeekOnceTheyStop() throws Exception {
        media(A, 600000);
        PlayerActivity p = play(app, video("7", A, 0, 0, A, "0"), false);
        SeekBar bar = (SeekBar) p.findViewById(R.id.seekbar);
        press(p, KeyEvent.KEYCODE_DPAD_RIGHT); // shows the bar and focuses the seek bar
        for (int i = 0; i < 6; i++) {
            press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // There are seven right presses: the first only shows the bar, and the other six move the
        // bar by more than six steps, so the moves grow past one step each.
        int progress = bar.getProgress();
        assertTrue("accelerated: " + progress, progress > 6);
        // The seek is not applied while the keys keep coming, so playback is still within its
        // first second.
        assertTrue(player.getCurrentPosition() < 1000);

        // One progress step counts as 600 ms of the 600000 ms video, that is, a 1000-step bar. For
        // example, progress 12 should seek to 7200 ms, with 1 s of slack allowed above it.
        waitFor(() -> player.getCurrentPosition() >= progress * 600, 3000);
        assertTrue(player.getCurrentPosition() >= progress * 600);
        assertTrue(player.getCurrentPosition() < progress * 600 + 1000);

        press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 8; i++) { // back into the start, faster with each move
            press(p, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        // The seek time label uses hours:minutes:seconds, so reaching the start reads 00:00:00.
        assertEquals("00:00:00", text(p, R.id.seekTimeTxt));
    }

    /**
     * Opens the video as a trial (last argument true) and runs the clock 8 min 1 s, past the trial
     * limit. It then waits for the pay popup, found by its payclose button, and checks that
     * playback has stopped.
     */
    PlayerActivity trialPastEightMinutes(String id) throws Exception {
        PlayerActivity p = play(app, video(id, A, 0, 0, A, "0"), true);
        idleFor(8 * 60 * 1000 + 1000);
        waitFor(() -> p.findViewById(R.id.payclose) != null, 3000); // the bar polls once a second
        assertFalse(player.isPlaying());
        return p;
    }

    /**
     * Clicks one of the popup's price buttons and checks the PID, price and description on the pay
     * intent. It then replays the lifecycle Android runs around a screen started for a result: the
     * player stops while pay is shown, restarts, receives the result before it resumes, and 100 ms
     * of clock lets the result's work run.
     */
    void pay(PlayerActivity p, int button, String pid, String price, String description) {
        p.findViewById(button).performClick();
        Intent payIntent = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(DangBeiPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(pid, payIntent.getStringExtra("PID"));
        assertEquals(price, payIntent.getStringExtra("Pprice"));
        assertEquals(description, payIntent.getStringExtra("Pdesc"));
        ActivityController<PlayerActivity> player = TestHost.controller(p);
        player.pause().stop(); // the pay screen covers the player
        // The pay Activity sets its result and finishes inside onCreate, so setup() alone yields
        // the answer. That answer is "back" 0 unless answerPaidForTest(true) was called.
        ShadowActivity pay = shadowOf(Robolectric.buildActivity(DangBeiPayActivity.class, payIntent).setup().get());
        player.restart();
        shadowOf(p).receiveResult(payIntent, pay.getResultCode(), pay.getResultIntent());
        player.resume();
        idleFor(100);
    }

    @Test
    public void trialCannotSeekAndEndsAtEightMinutesWithThePayPopup() throws Exception {
        // A two-hour video, so the eight-minute trial limit falls well inside it.
        media(A, 7200000);
        PlayerActivity p = play(app, video("9", A, 0, 0, A, "0"), true);
        // In a trial, the right key does not seek; it shows this toast and the seek bar is
        // disabled.
        press(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("未激活，无法快进退！", ShadowToast.getTextOfLatestToast());
        assertFalse(p.findViewById(R.id.seekbar).isEnabled());
        press(p, KeyEvent.KEYCODE_BACK);
        press(p, KeyEvent.KEYCODE_BACK);
        press(p, KeyEvent.KEYCODE_BACK);
        assertTrue(p.isFinishing());
        assertFalse("a trial saves nothing", saved(9));

        // Video 10 passes the limit unpaid, which sets the trial flag for its title and the
        // overall trial flag.
        p = trialPastEightMinutes("10");
        assertTrue(Js2Java.isVideoTryOuted("电影10"));
        assertTrue(Js2Java.isTryOuted());
        // isTryPlayExited answers true once and then resets, as the second call shows.
        assertTrue(Js2Java.getInstance().isTryPlayExited());
        assertFalse(Js2Java.getInstance().isTryPlayExited());
        // pay25 is the monthly plan: PID 90002 at price 199.
        pay(p, R.id.pay25, "90002", "199", "月度会员");
        assertTrue("unpaid closes the player", p.isFinishing());

        // Closing the popup sets the go-to-activation flag. The flag starts false, and
        // isGoToActivation clears it on a read that returns true.
        assertFalse(Js2Java.isGoToActivation());
        p = trialPastEightMinutes("11");
        p.findViewById(R.id.payclose).performClick();
        assertTrue(p.isFinishing());
        assertTrue(Js2Java.isGoToActivation());
        assertFalse(Js2Java.isGoToActivation());

        p = trialPastEightMinutes("12");
        // Back before 8 minutes: a bar tick in the 30 ms before the trial flag clears would reopen the popup.
        player.seekTo(0);
        // idleFor(0) runs what is already due at the current clock time, without moving the clock
        // on.
        idleFor(0);
        // The paid answer is a static flag, so finally resets it even if pay fails, and the
        // following tests still get unpaid answers.
        DangBeiPayActivity.answerPaidForTest(true);
        try {
            // pay120 is the half-year plan: PID 90004 at price 599.
            pay(p, R.id.pay120, "90004", "599", "半年会员");
        } finally {
            DangBeiPayActivity.answerPaidForTest(false);
        }
        // A paid trial keeps the player open, removes the popup and ends trial mode.
        assertFalse(p.isFinishing());
        assertNull(p.findViewById(R.id.payclose));
        assertFalse(player.isTryPlay());
        // The payment reaches JavaScript as URL-encoded JSON; the prefix checked here is
        // {"PID":"90004" encoded.
        assertTrue(TestHost.jsCalls().stream().anyMatch(c -> c.startsWith("st.Java2Js.payInAndroid(\"%7B%22PID%22%3A%2290004%22")));
    }

    @Test
    public void eachPartPlaysTheNextAndTheLastDeletesTheRecord() {
        for (String u : new String[] { "p0", "p1", "p2" }) {
            // Each part lasts 10 s, so idleFor(10100) runs a part just past its end.
            media(u, 10000);
        }
        PlayerActivity p = play(app, video("13", "p0@p1@p2", 0, 2, "p0", "0"), false);
        for (int part = 1; part <= 2; part++) {
            idleFor(10100);
            assertTrue(p.isFinishing());
            // At the end of a part the player finishes and starts a new PlayerActivity. openNext
            // builds it, and its "path" extra and part label name the next part.
            p = openNext(p);
            assertEquals("p" + part, p.getIntent().getStringExtra("path"));
            assertEquals("第" + (part + 1) + "集", text(p, R.id.level));
            assertTrue(player.isPlaying());
        }
        // A row for video 13 is written just before the last part ends, so the check below shows
        // that ending the last part deletes it.
        new MyOperator(new ProgressManager(app).getWritableDatabase()).insert(13, 5000, 2);
        idleFor(10100);
        assertTrue(p.isFinishing());
        assertFalse(saved(13));
    }

    @Test
    public void anErrorRemovesTheVideoAndItsDialogClosesThePlayer() {
        // The media fails 5000 ms in with MEDIA_ERROR_UNKNOWN.
        media(A, 600000).scheduleErrorAtOffset(5000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        PlayerActivity p = play(app, video("7", A, 0, 0, A, "0"), false);
        Cocos2dxVideoView view = p.getVideoView();
        idleFor(5000);
        // After the error the video view is taken out of the layout, but the player stays open
        // until the dialog is answered.
        assertEquals(-1, PlayerActivity.mLayout.indexOfChild(view));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("无法播放此视频", shadowOf(dialog).getMessage().toString());
        assertFalse(p.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending work so the finish caused by the button can be observed.
        idleFor(0);
        assertTrue(p.isFinishing());
    }

    @Test
    public void bufferingShowsTheLoadingIconAndSpeedUntilItEnds() throws Exception {
        ShadowMediaPlayer.MediaInfo info = media(A, 600000);
        // At 1 s the player reports a lagging video track, which the app shows as an error toast
        // carrying the info name.
        info.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING, 0);
        // From 5 s, the buffer runs dry for 3 s.
        info.scheduleBufferUnderrunAtOffset(5000, 3000);
        PlayerActivity p = play(app, video("7", A, 0, 0, A, "0"), false);
        // Children 2 and 3 of the player UI are the loading icon and the speed text.
        View loading = p.getPlayerUI().getChildAt(2);
        TextView speed = (TextView) p.getPlayerUI().getChildAt(3);
        idleFor(1000);
        assertEquals("播放影片出错了！MEDIA_INFO_VIDEO_TRACK_LAGGING", ShadowToast.getTextOfLatestToast());
        idleFor(4000);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.VISIBLE, speed.getVisibility());
        // The speed text gets its KB/S value within 2 s of buffering starting. The pattern also
        // accepts a leading minus sign.
        waitFor(() -> speed.getText().toString().endsWith("KB/S"), 2000);
        assertTrue(speed.getText().toString().matches("-?\\d+KB/S"));
        // At 8 s buffering ends, and both views are hidden again.
        idleFor(3000);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(View.INVISIBLE, speed.getVisibility());
    }
}

