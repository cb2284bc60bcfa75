package org.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.cocos2dx.utils.CommonUtil;
import org.cocos2dx.utils.LogUtils;
import org.cocos2dx.videoaggregate.logit.Java2Js;
import org.cocos2dx.videoaggregate.logit.Js2Java;
import org.json.JSONObject;

/**
 * Checks the version file {"versionCode": n, "url": "<apk>"} and, when JavaScript confirms,
 * downloads the newer APK and asks the system installer to install it. Failures are logged.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";

	/** Address of the version file; points at this machine unless set otherwise. */
	public static String VERSION_URL = "http://127.0.0.1:8080/version.json";

	private static Activity m_activity = null;
	private static String m_apkUrl = null;
	private static volatile int m_progress = 0;

	/** Reads the version file off the main thread; a newer versionCode is told to JavaScript. */
	public static void checkUpdate(Activity activity) {
		m_activity = activity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(VERSION_URL).openStream();
					String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
					in.close();
					JSONObject info = new JSONObject(json);
					if (info.getInt("versionCode") > CommonUtil.getVersionCode()) {
						m_apkUrl = info.getString("url");
						Java2Js.getInstance().notifyUpdate(info.toString());
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "version check failed: " + e);
				}
			}
		}).start();
	}

	/** Downloads the APK that the last check found, then starts the installer. */
	public static void confirmUpdate() {
		final String apkUrl = m_apkUrl;
		m_progress = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File apk = new File(Js2Java.getWriteablePath(), "update.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
						done += n;
						if (length > 0) {
							m_progress = (int) Math.min(99, done * 100 / length);
						}
					}
					out.close();
					in.close();
					m_progress = 100;
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					m_activity.startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(TAG, "update download failed: " + e);
				}
			}
		}).start();
	}

	/** Download progress from 0 to 100. */
	public static int queryDownloadProgress() {
		return m_progress;
	}
}
