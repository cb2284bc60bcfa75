/*
 * Starts the app and checks the wiring a launch sets up. The returned AppActivity must be the one
 * held by both Java2Js.mApp and Js2Java.js2javacontext. The version name and code must read "1.0"
 * and 1. A startPlay call from the JavaScript side must make the app start PlayerActivity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2dx.TestHost;
import org.cocos2dx.player.PlayerActivity;
import org.cocos2dx.utils.CommonUtil;
import org.cocos2dx.videoaggregate.logit.Java2Js;
import org.cocos2dx.videoaggregate.logit.Js2Java;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchHandsTheActivityToTheBridgeAndThePlayer() throws Exception {
        AppActivity app = TestHost.startApp();

        assertSame(app, Java2Js.mApp);
        assertSame(app, Js2Java.js2javacontext);
        assertEquals("1.0", Js2Java.getVersion());
        assertEquals(1, CommonUtil.getVersionCode());
        // startPlay does not open the player itself; it makes app start an Activity, and the test
        // checks which class that intent names.
        Js2Java.startPlay(TestHost.video("1", "u", 0, 0, "u", "0"), false);
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
