package com.rallebex.utils;

import com.rallebex.bigmovie.MyApplication;

import org.oblenex.progressManager.ProgressManager;

/** The users' play records: the progress database. */
public class PlayHistoryStore {

	/** Creates the progress database on first start (opens it once and closes it). */
	public static void init() {
		new ProgressManager(MyApplication.getInstance()).getWritableDatabase().close();
	}
}
