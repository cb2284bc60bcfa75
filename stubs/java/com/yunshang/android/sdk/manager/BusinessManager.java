package com.yunshang.android.sdk.manager;

/**
 * Stand-in for the video-acceleration SDK's business manager. With no acceleration here, the
 * source address plays directly.
 */
public class BusinessManager {
    private static BusinessManager instance = null;

    public static BusinessManager getInstance() {
        if (instance == null) {
            instance = new BusinessManager();
        }
        return instance;
    }

    public String getVideoUrl(String business, String source) {
        return source;
    }
}
