/*
 * Wraps one SharedPreferences file named LocalStorage, in private mode, with typed getters and
 * setters for strings, ints and booleans. getInstance creates a lazy singleton, but the
 * preferences and the editor live in static fields, so each constructor call rebinds all instances
 * to the new context's file. Each setter commits before it returns.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class STLocalStorage {
	
	private static STLocalStorage instance = null;
	private static SharedPreferences.Editor m_editor = null;
	private static SharedPreferences m_stSharedPreferences = null;
	
	public static STLocalStorage getInstance(Context ctx){
		// Only the first call's ctx is used, and later contexts are ignored.
		if (instance==null){
			instance = new STLocalStorage(ctx);
		}
		return instance;
	}

	public STLocalStorage(Context ctx) {
		initInstance(ctx);
	}
	
	public void initInstance(Context ctx){
		m_stSharedPreferences = ctx.
				getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
		m_editor = m_stSharedPreferences.edit();
	}
	
	public void setStringItem(String key, String value) {
		m_editor.putString(key, value);
		m_editor.commit();
	}

	public String getStringItem(String key) {
		// A missing key reads as an empty string, as -1 for ints and as false for booleans, so a
		// stored -1 or false looks the same as a missing key.
		return m_stSharedPreferences.getString(key, "");
	}

	public void setIntItem(String key, int value) {
		m_editor.putInt(key, value);
		m_editor.commit();
	}

	public int getIntItem(String key) {
		return m_stSharedPreferences.getInt(key, -1);
	}

	public void setBooleanItem(String key, boolean value) {
		m_editor.putBoolean(key, value);
		m_editor.commit();
	}

	public boolean getBooleanItem(String key) {
		return m_stSharedPreferences.getBoolean(key, false);
	}
}
