/*
 * Holds the key string ISTRYOUTED as a public static field.
 */
package org.cocos2dx.videoaggregate.constants;

public class Constant {

	public static String ISTRYOUTED = "status_tryout";
	
}
