package com.rallebex.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the CDN server for a video's play address: GET <SERVER_URL>/<id> answers with the URL.
 */
public class VideoUrlResolver {
	/** Address of the CDN server; points at this machine unless set otherwise. */
	public static String SERVER_URL = "http://127.0.0.1:8081/vod";

	public interface Callback {
		void getUrlByServer(String videoUrl);
	}

	/** Asks off the main thread and calls back on it; a failure is logged and not called back. */
	public static void resolve(final String videoId, final Callback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(SERVER_URL + "/" + videoId).openStream();
					final String url = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
					in.close();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.getUrlByServer(url);
						}
					});
				} catch (Exception e) {
					Log.e("VideoUrlResolver", "cannot resolve " + videoId + ": " + e);
				}
			}
		}).start();
	}
}
