/*
 * Keeps the running Application in a static field for app-wide lookup and, when the process
 * starts, initializes the SDK manager, then the play-history store, then the start-image cache.
 */
package com.rallebex.bigmovie;

import android.app.Application;

import com.rallebex.utils.PlayHistoryStore;
import com.rallebex.utils.StartImageCache;
import com.yunshang.android.sdk.manager.SdkManager;

public class MyApplication extends Application {
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 管理类初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SdkManager.getInstance(this).init(65604 ,1024);
        // 用户播放记录保存初始化
        PlayHistoryStore.init();
        // 开机启动画面管理初始化
        StartImageCache.init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
