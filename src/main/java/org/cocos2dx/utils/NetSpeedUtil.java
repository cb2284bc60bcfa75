/*
 * Samples the device's total received bytes every two seconds on a Timer thread and keeps the
 * latest receive rate, in kilobytes per second, for getNetSpeed to read. Sampling starts as soon
 * as the object is built, and stop cancels the timer.
 */
package org.cocos2dx.utils;

import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedUtil {

    /**
     * Volatile because the timer thread writes it while callers read it from other threads.
     */
    private volatile long m_netSpeed = 0;

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    private final Timer timer = new Timer();

    public NetSpeedUtil() {
        lastTotalRxBytes = TrafficStats.getTotalRxBytes() / 1024;
        lastTimeStamp = System.currentTimeMillis();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                updateNetSpeed();
            }
        };
        //2秒取一次网速
        timer.schedule(task, 0, 2000);
    }

    /** Ends the two-second sampling. */
    public void stop() {
        timer.cancel();
    }

    private void updateNetSpeed() {
        long nowTotalRxBytes = TrafficStats.getTotalRxBytes() / 1024;
        long nowTimeStamp = System.currentTimeMillis();

        // Falls back to 1 ms, so two samples with the same or an earlier timestamp cannot divide
        // by zero.
        long d = (nowTimeStamp - lastTimeStamp > 0) ? (nowTimeStamp - lastTimeStamp) : 1;

        // Example: 300 KB more over 2000 ms gives 300 * 1000 / 2000 = 150 KB/s.
        m_netSpeed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / d);


        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
    }

    /**
     * @return 网速 单位kb/s
     */
    public long getNetSpeed() {
        return m_netSpeed;
    }

}
