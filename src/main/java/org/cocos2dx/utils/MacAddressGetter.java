package org.cocos2dx.utils;

import java.net.NetworkInterface;

public class MacAddressGetter {

	/**
	 * The box's MAC address as "xx:xx:xx:xx:xx:xx": the wired port's, else the Wi-Fi one's, else "".
	 */
	public static String getMac() {
		for (String name : new String[] { "eth0", "wlan0" }) {
			try {
				NetworkInterface ni = NetworkInterface.getByName(name);
				byte[] mac = ni == null ? null : ni.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
					}
					return sb.toString();
				}
			} catch (Exception e) {
				LogUtils.e("MacAddressGetter", name + ": " + e);
			}
		}
		return "";
	}
}
