package com.rallebex.utils;

import com.rallebex.bigmovie.MyApplication;

import org.oblenex.progressManager.ProgressManager;

/** The users' play records: the progress database. */
public class PlayHistoryStore {

	/** Opens the progress database, creating it on first start. */
	public static void init() {
		new ProgressManager(MyApplication.getInstance()).getWritableDatabase();
	}
}
