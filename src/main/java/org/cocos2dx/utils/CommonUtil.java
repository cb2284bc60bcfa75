/*
 * Keeps one activity, set by initActivity, and reads the installed package's version code through
 * it, so initActivity must run before getVersionCode.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CommonUtil {
	
	private static Activity m_activity = null;
	
	public static void initActivity(Activity act)
	{
		m_activity = act;
	}
	
	public static int getVersionCode()
	{
		// Stays 0 when the package manager cannot find this package name.
		int code = 0;
		try {
			PackageInfo pi=m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
			code = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}
}
