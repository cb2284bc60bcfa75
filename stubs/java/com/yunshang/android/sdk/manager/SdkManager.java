package com.yunshang.android.sdk.manager;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the video-acceleration SDK's manager. There is no acceleration service here, so
 * init only records the call.
 */
public class SdkManager {
    private static SdkManager instance = null;

    public static SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void init(int appId, int flags) {
        Log.i("SdkManager", "init " + appId + " " + flags);
    }
}
