package com.rallebex.utils;

import java.io.File;

import com.rallebex.bigmovie.MyApplication;

/** Images shown at start-up, kept in a folder of the app's files dir. */
public class StartImageCache {
	private static final String FOLDER = "startImage";

	public static void init() {
		new File(MyApplication.getInstance().getFilesDir(), FOLDER).mkdirs();
	}
}
