/*
 * Keeps each activity passed to addActivity in one static list, in call order, with no duplicate
 * check.
 */
package com.rallebex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open activities. */
public class ActivityCollector {
	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
}
