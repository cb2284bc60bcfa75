package org.cocos2dx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.player.PlayerActivity;
import org.cocos2dx.utils.STLocalStorage;
import org.cocos2dx.videoaggregate.logit.Js2Java;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

/** Plays the host's part for the tests: Android (Robolectric), the engine's JavaScript side and the network. */
public class TestHost {

    /** Starts the app at its launcher, as the system does. */
    public static AppActivity startApp() {
        // Robolectric would step the endless loading spin frame by frame and never return.
        ShadowView.setUseRealViewAnimations(true);
        players.clear();
        AppActivity app = Robolectric.setupActivity(AppActivity.class);
        new STLocalStorage(app); // the storage singleton outlives a test's app
        return app;
    }

    /** A video that the device can play: 100 ms to prepare. */
    public static ShadowMediaPlayer.MediaInfo media(String url, int durationMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        return info;
    }

    public static String video(String id, String urlList, int iFlag, int videoType, String url, String level) {
        return "{\"title\":\"电影" + id + "\",\"director\":\"导演甲\",\"performer\":\"演员乙\",\"quality\":\"720P\",\"id\":\""
                + id + "\",\"urlList\":\"" + urlList + "\",\"iFlag\":" + iFlag + ",\"videoType\":" + videoType
                + ",\"url\":\"" + url + "\",\"level\":\"" + level + "\"}";
    }

    /** The home screen asks to play; the host starts the player screen it asked for. */
    public static PlayerActivity play(AppActivity app, String json, boolean tryPlay) {
        Js2Java.startPlay(json, tryPlay);
        return openNext(app);
    }

    static final List<ActivityController<PlayerActivity>> players = new ArrayList<>();

    /** Starts the player screen that was asked for; as the system does, finished screens go first. */
    public static PlayerActivity openNext(Activity from) {
        players.removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        players.add(player);
        idleFor(100);
        return player.get();
    }

    /** The system's handle on a player screen that openNext started. */
    public static ActivityController<PlayerActivity> controller(PlayerActivity p) {
        return players.stream().filter(c -> c.get() == p).findFirst().get();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Real time passes (the app's timers are java.util.Timer) while the UI thread runs. */
    public static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void sleep(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Java told JavaScript, in order. */
    public static List<String> jsCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** A server on loopback that answers each path with the given body; call stop(0) after. */
    public static HttpServer serve(String path, byte[] body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer(server, path, body);
        server.start();
        return server;
    }

    public static void answer(HttpServer server, String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
