/*
 * Converts design sizes to pixels using the display metrics read on each call. On a 1280x720
 * display, getWid(960) gives 960*1280/1920 = 640; multiplying before dividing means integer
 * division drops only the final fraction.
 */
package org.cocos2dx.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes given on the 1920x1080 design to the display.
 */
public class SizeUtils {

	private static SizeUtils instance = null;

	public static SizeUtils getInstance() {
		if (instance == null) {
			instance = new SizeUtils();
		}
		return instance;
	}

	public int getWid(int width) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return width * dm.widthPixels / 1920;
	}

	public int getHei(int height) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return height * dm.heightPixels / 1080;
	}
}
