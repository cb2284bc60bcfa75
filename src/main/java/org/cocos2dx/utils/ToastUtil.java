/*
 * Shows a short toast of the given text; showToast only narrows the context to an Activity before
 * forwarding.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Activity activity, String text) {
		showToastC1(activity, text);
	}

	public static void showToastC1(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
