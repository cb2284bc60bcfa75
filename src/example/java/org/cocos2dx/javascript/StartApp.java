package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prinolix.dadianying.R;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.player.PlayerActivity;
import org.cocos2dx.videoaggregate.logit.Js2Java;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app on Robolectric, the Android host here, and does the JavaScript engine's part:
 * the home screen asks Js2Java to play a video (the sample below, or -Dvideo='{...}'). The host
 * then starts the player screen it asked for, which plays on Robolectric's media player. Prints
 * what the screen shows and the JavaScript calls that Java made.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static final String SAMPLE = "{\"title\":\"大电影样片\",\"director\":\"张导演\",\"performer\":\"李主演,王主演\","
            + "\"quality\":\"1080P\",\"id\":\"1001\",\"iFlag\":0,\"videoType\":2,\"level\":\"0\","
            + "\"url\":\"http://127.0.0.1/vod/1001-1.mp4\","
            + "\"urlList\":\"http://127.0.0.1/vod/1001-1.mp4@http://127.0.0.1/vod/1001-2.mp4\"}";

    @Test
    public void start() throws Exception {
        String video = System.getProperty("video", "");
        // Robolectric would step the endless loading spin frame by frame and never return.
        ShadowView.setUseRealViewAnimations(true);
        AppActivity app = Robolectric.setupActivity(AppActivity.class);

        // The engine's part: the home screen calls Java.
        Js2Java.startPlay(video.isEmpty() ? SAMPLE : video, false);
        shadowOf(Looper.getMainLooper()).idle();

        // The host starts the screen that was asked for; the device has the video (90 minutes).
        Intent intent = shadowOf(app).getNextStartedActivity();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("path")),
                new ShadowMediaPlayer.MediaInfo(90 * 60 * 1000, 0));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        Thread.sleep(1500); // the progress bar refreshes once a second
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== player screen ==");
        for (int id : new int[] { R.id.title, R.id.level, R.id.director, R.id.performer, R.id.seekTimeTxt, R.id.playTimeTxt }) {
            System.out.println(player.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) player.findViewById(id)).getText().toString().trim());
        }
        System.out.println("== JavaScript calls made by Java ==");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            System.out.println(item.msg);
        }
    }
}
