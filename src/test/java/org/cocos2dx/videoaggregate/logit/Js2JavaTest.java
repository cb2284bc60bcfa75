/*
 * Checks the static Js2Java calls the JavaScript side makes: paying from the home screen, caching
 * images fetched from a local HttpServer, stored flags and which reads clear them, and device
 * facts. It also checks toasts and the network check, analytics events, the update check with its
 * download and install, and the isActivated round trip before playback. Answers to JavaScript are
 * read back through TestHost.jsCalls, and the helper last picks the newest one with a given
 * prefix. Static state that a test changes, the pay answer and UpdateManager.VERSION_URL, is put
 * back in finally.
 */
package org.cocos2dx.videoaggregate.logit;

import static org.cocos2dx.TestHost.address;
import static org.cocos2dx.TestHost.jsCalls;
import static org.cocos2dx.TestHost.serve;
import static org.cocos2dx.TestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.cocos2dx.TestHost;
import org.cocos2dx.UpdateManager;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.player.STMediaPlayer;
import org.cocos2dx.utils.STLocalStorage;
import org.cocos2dx.videoaggregate.constants.Constant;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Js2JavaTest {
    /**
     * Not final, because the update test starts the app again and keeps the newest instance.
     */
    AppActivity app = TestHost.startApp();

    /**
     * Scans from the end so the newest matching call wins; gives null when none matches.
     */
    String last(String prefix) {
        List<String> calls = jsCalls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(prefix)) {
                return calls.get(i);
            }
        }
        return null;
    }

    String payFromHome(String index, String videoName) {
        // callShaFaSDK starts the pay screen for a result. That screen finishes in onCreate, so
        // setup() produces its answer, which is then delivered back to app as onActivityResult
        // would deliver it.
        Js2Java.callShaFaSDK(index, videoName);
        Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(DangBeiPayActivity.class.getName(), intent.getComponent().getClassName());
        ShadowActivity pay = shadowOf(Robolectric.buildActivity(DangBeiPayActivity.class, intent).setup().get());
        shadowOf(app).receiveResult(intent, pay.getResultCode(), pay.getResultIntent());
        // Returns the order number the pay screen made, so the caller can match it against what
        // JavaScript is told.
        return pay.getResultIntent().getStringExtra("Out_trade_no");
    }

    @Test
    public void payFromTheHomeScreenAnswersJavaScript() throws Exception {
        payFromHome("1", "大片");
        // An unpaid answer ("back" 0) is reported as shafaPayFail with an empty string.
        assertEquals("st.Java2Js.shafaPayFail(\"\")", last("st.Java2Js.shafa"));

        DangBeiPayActivity.answerPaidForTest(true);
        String order;
        try {
            // Index "4" selects the yearly plan: PID 90005 at 999.
            order = payFromHome("4", "大片");
        } finally {
            DangBeiPayActivity.answerPaidForTest(false);
        }
        String call = last("st.Java2Js.shafa");
        assertTrue(call.startsWith("st.Java2Js.shafaSDKPaySuccess(\""));
        // The prefix st.Java2Js.shafaSDKPaySuccess(" is 31 characters long and the call ends with
        // "), so the substring is just the URL-encoded JSON argument.
        JSONObject paid = new JSONObject(URLDecoder.decode(call.substring(31, call.length() - 2), "UTF-8"));
        assertEquals("90005", paid.getString("PID"));
        assertEquals("999", paid.getString("Pprice"));
        assertEquals("年度会员", paid.getString("Pname"));
        // Pdesc carries the video name passed to callShaFaSDK.
        assertEquals("大片", paid.getString("Pdesc"));
        assertEquals(order, paid.getString("order"));
    }

    @Test
    public void imagesAreCachedByFolderAndName() throws Exception {
        byte[] png = { 1, 2, 3, 4 };
        HttpServer server = serve("/", png);
        try {
            String url = address(server) + "/poster/a.png";
            String small = address(server) + "/poster/b.png?w=100";
            // Images are cached under the writable path in 7po/ImageCache, keeping the folder from
            // the URL (poster) and the file name.
            String cache = Js2Java.getWriteablePath() + "/7po/ImageCache/poster/";
            // Before any download, checkImageExist returns an empty string rather than a path.
            assertEquals("", Js2Java.checkImageExist(url));

            Js2Java.downLoadImage(url);
            Js2Java.downLoadImage(small);
            // Each finished download is announced to JavaScript with its URL, so the test waits
            // for both calls before reading the files.
            waitFor(() -> last("st.Java2Js.onImageDownFinished(\"" + small) != null, 5000);
            waitFor(() -> last("st.Java2Js.onImageDownFinished(\"" + url) != null, 5000);
            assertArrayEquals(png, Files.readAllBytes(new File(cache + "a.png").toPath()));
            // A URL with a query is saved with _s added to its name, so b.png?w=100 becomes
            // b_s.png.
            assertTrue(new File(cache + "b_s.png").exists());
            assertEquals(cache + "a.png", Js2Java.checkImageExist(url));

            Js2Java.downLoadImage(address(server) + "/../x.png"); // climbs out: refused at once
            assertFalse(new File(Js2Java.getWriteablePath() + "/7po/x.png").exists());
            assertEquals("", Js2Java.checkImageExist(address(server) + "/../x.png"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void storedFlagsAreRead() {
        // Writes through STLocalStorage the same keys that the Js2Java reads below look up.
        STLocalStorage storage = STLocalStorage.getInstance(app);
        assertFalse(Js2Java.isGoToActivation());
        // Reading MSG_GO_ACTIVATION as true also clears it, so the next read is false.
        storage.setBooleanItem("MSG_GO_ACTIVATION", true);
        assertTrue(Js2Java.isGoToActivation());
        assertFalse("read once", Js2Java.isGoToActivation());
        assertFalse(Js2Java.isVideoTryOuted("片"));
        // Trial flags for one title are stored under the title followed by "_tryflag".
        storage.setBooleanItem("片_tryflag", true);
        assertTrue(Js2Java.isVideoTryOuted("片"));
        assertFalse(Js2Java.isTryOuted());
        storage.setBooleanItem(Constant.ISTRYOUTED, true);
        assertTrue(Js2Java.isTryOuted());
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        // The leading | lets the pattern match an empty string, so no MAC passes as well as six
        // lowercase hex pairs.
        assertTrue(Js2Java.getMacAddress().matches("|([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertEquals(Build.SERIAL, Js2Java.getSerialNumber());
        assertNotNull(Js2Java.getSerialNumber());
        // 35 followed by 13 digits, 15 digits in all.
        assertTrue(Js2Java.pseudo_unique_id().matches("35\\d{13}"));
        // Times read before and after the call bracket it, so a minute that turns over during the
        // call still matches one of them.
        Calendar before = Calendar.getInstance();
        JSONObject time = new JSONObject(Js2Java.getDateTime());
        Calendar after = Calendar.getInstance();
        int minute = time.getInt("hour") * 60 + time.getInt("minute");
        assertTrue(minute == before.get(Calendar.HOUR_OF_DAY) * 60 + before.get(Calendar.MINUTE)
                || minute == after.get(Calendar.HOUR_OF_DAY) * 60 + after.get(Calendar.MINUTE));
    }

    @Test
    public void toastsAndTheNetworkCheck() {
        Js2Java.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and Ethernet are both marked disconnected, so checkNetwork finds no link and shows
        // the toast.
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Js2Java.checkNetwork();
        assertEquals("当前无网络，请检查网络后重试！", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // With Ethernet connected no toast appears, so the count stays unchanged.
        int shown = ShadowToast.shownToastCount();
        Js2Java.checkNetwork();
        assertEquals(shown, ShadowToast.shownToastCount());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null); // a box without a wired port
        // With no Ethernet info and Wi-Fi still down, the check counts as offline and shows one
        // more toast.
        Js2Java.checkNetwork();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void analyticsEventsReachTheAgent() {
        Js2Java.onMovie_Event();
        Js2Java.onTvPlay_Hot_Event();
        Js2Java.onCardSecret_Event();
        Js2Java.onTvPlay_ranking_Event("剧名");
        // Opening the player adds an onResume line naming PlayerActivity after the four events.
        TestHost.media("m", 600000);
        TestHost.play(app, TestHost.video("3", "m", 0, 0, "m", "0"), false);
        StringBuilder log = new StringBuilder();
        // Each agent call is logged under the MobclickAgent tag in call order; an event with a map
        // prints the map, as in {movie_name=剧名}.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            log.append(item.msg).append('\n');
        }
        assertEquals("onEvent movie\nonEvent TVplay_Hot\nonEvent kamijiemian\nonEvent TVplay_ranking {movie_name=剧名}\n"
                + "onResume org.cocos2dx.player.PlayerActivity\n", log.toString());
    }

    @Test
    public void updateNotifiesANewerVersionThenDownloadsAndInstallsIt() throws Exception {
        byte[] apk = "apk".getBytes();
        HttpServer server = serve("/", apk);
        // The version file has line breaks in it and offers versionCode 2, newer than the app's
        // code 1, with /app.apk on the same server as its URL.
        String json = "{\n  \"versionCode\": 2,\n  \"url\": \"" + address(server) + "/app.apk\"\n}";
        TestHost.answer(server, "/version.json", json.getBytes());
        // VERSION_URL is static and takes effect when the app is started again, so it is swapped
        // before startApp and restored in finally.
        String setting = UpdateManager.VERSION_URL;
        try {
            UpdateManager.VERSION_URL = address(server) + "/version.json";
            app = TestHost.startApp();
            waitFor(() -> last("st.Java2Js.onNotifyUpdate") != null, 5000);
            String call = last("st.Java2Js.onNotifyUpdate");
            assertFalse("a line break ends a JavaScript string", call.contains("\n"));
            // The argument of onNotifyUpdate is a quoted JavaScript string. JSONTokener.nextValue
            // unquotes it, and the result is parsed again as the JSON object.
            JSONObject told = new JSONObject((String) new JSONTokener(call.substring(call.indexOf('(') + 1, call.length() - 1)).nextValue());
            assertEquals(2, told.getInt("versionCode"));
            assertEquals(address(server) + "/app.apk", told.getString("url"));

            // ISSBJNI starts the download, and once the file is complete the app starts the
            // package installer with it.
            Js2Java.ISSBJNI();
            Intent[] installer = new Intent[1];
            waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null, 5000);
            // By the time the installer has been started, progress reads 100.
            assertEquals(100, Js2Java.queryDownLoadProgress());
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            // The installer's data URI is a file path whose bytes match the bytes served.
            assertArrayEquals(apk, Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));

            // Clears the log so the later UpdateManager log check starts empty.
            ShadowLog.clear();
            server.removeContext("/version.json");
            // versionCode 1 equals the app's own code, so no update may be offered.
            TestHost.answer(server, "/version.json", "{\"versionCode\": 1, \"url\": \"x\"}".getBytes());
            app = TestHost.startApp();
            // There is no call to wait for here, so a fixed 1 s gives the check time to finish
            // before asserting that none arrived.
            TestHost.sleep(1000);
            assertNull("not newer", last("st.Java2Js.onNotifyUpdate"));

            UpdateManager.VERSION_URL = "http://127.0.0.1:1/version.json"; // nothing listens there
            app = TestHost.startApp();
            waitFor(() -> !ShadowLog.getLogsForTag("UpdateManager").isEmpty(), 5000);
            // A refused connection is logged under UpdateManager with a message starting "version
            // check failed".
            assertTrue(ShadowLog.getLogsForTag("UpdateManager").get(0).msg.startsWith("version check failed"));
        } finally {
            UpdateManager.VERSION_URL = setting;
            server.stop(0);
        }
    }

    @Test
    public void isActivatedRoundTripPauseAndStartPlay() {
        TestHost.media("m", 600000);
        TestHost.play(app, TestHost.video("3", "m", 0, 0, "m", "0"), false);
        // Opening the player makes isActivated with an empty argument the first JavaScript call of
        // this test, and Java2Js keeps a callback for its answer.
        assertEquals("st.Java2Js.isActivated(\"\")", jsCalls().get(0));
        assertNotNull(Java2Js.getInstance().callback);
        // Answering true lets playback run, and pause from JavaScript then stops it.
        Js2Java.onJava2jsBack(true);

        assertTrue(STMediaPlayer.getInstance().isPlaying());
        Js2Java.pause();
        assertFalse(STMediaPlayer.getInstance().isPlaying());
    }
}
