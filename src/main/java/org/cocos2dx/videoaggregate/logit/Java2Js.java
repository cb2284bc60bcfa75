/*
 * Sends calls from Java into the game's JavaScript by building a call expression as a string and
 * running it through Cocos2dxJavascriptJavaBridge on the GL thread of the activity given to
 * setApp. A lazily created singleton holds that activity in a static field, so setApp must run
 * before any call. The notify, wait, pay and activation methods each pick a fixed st.Java2Js
 * function and pass it a string argument. isActivated stores a callback, and onReturned later
 * invokes it with the boolean result.
 */
package org.cocos2dx.videoaggregate.logit;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.utils.LogUtils;
import org.cocos2dx.utils.MacAddressGetter;

public class Java2Js {
	protected static final String TAG = "Java2Js";

	public static Java2Js java2js = null;
	/**
	 * Static, so every instance shares the activity set last.
	 */
	public static Cocos2dxActivity mApp = null;

	public static Java2Js getInstance() {
		if (java2js == null) {
			java2js = new Java2Js();
		}
		return java2js;
	}

	public void setApp(Cocos2dxActivity app) {
		mApp = app;
	}

	public void callJsFunc(final String func, final boolean bool) {
		mApp.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The boolean is joined in as the literal true or false, giving for example
				// cb(true).
				Cocos2dxJavascriptJavaBridge.evalString(func + "(" + bool + ")");
			}
		});
	}

	public void callJsFunc(final String func, final String jsonStr,
			final boolean bool) {
		mApp.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// escape backslashes first so the JS string literal reproduces jsonStr exactly
				String arguments = jsonStr.replace("\\", "\\\\").replace("\"", "\\\"");
				// Produces func("escaped",bool); for example, a jsonStr of a"b with false becomes
				// f("a\"b",false).
				Cocos2dxJavascriptJavaBridge.evalString(func + "(" + "\""
						+ arguments + "\"" + "," + bool + ")");
			}
		});
	}

	public void callJsFunc(final String func, final String jsonStr) {
		// Without an activity the call is logged as an error and dropped.
		if(mApp == null){
			LogUtils.e(TAG, "mApp is null!");
		}else{
			mApp.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					LogUtils.d(TAG, jsonStr);
					// escape backslashes first so the JS string literal reproduces jsonStr exactly
					String arguments = jsonStr.replace("\\", "\\\\").replace("\"", "\\\"");
					Cocos2dxJavascriptJavaBridge.evalString(func + "(" + "\"" + arguments
							+ "\"" + ")");
				}
			});
		}
	}

	public void notifyImageDownFinished(String url) {
		callJsFunc("st.Java2Js.onImageDownFinished", url);
	}
	
	public void whenWaitOver() {
		callJsFunc("st.Java2Js.whenWaitOver", "");
	}
	
	/**
	 * Holds one pending callback, so a second isActivated call before onReturned replaces the
	 * first.
	 */
	Java2JsReturnedCallBack callback = null;

	public void isActivated(Java2JsReturnedCallBack callback) {
		this.callback = callback;
		callJsFunc("st.Java2Js.isActivated", "");
	}
	
	/**
	 * Hands the result to the callback stored by the most recent isActivated call.
	 */
	public void onReturned(boolean result) {
		callback.onReturned(result);
	}

	public void notifyUpdate(String jsonstr) {
		callJsFunc("st.Java2Js.onNotifyUpdate", jsonstr);
	}

	public void paySuccess(String orderID, String PID, String pDes,
			String Pprice, String videoName) {
		try {
			// Builds the order as a flat JSON object by concatenation; orderID fills both order
			// and out_trade_no, and extra and openid are empty strings.
			String start = "{";
			String pID = "\"PID\":\"" + PID + "\"" + ",";
			String nameStr = "\"Pname\":\"" + pDes + "\"" + ",";
			String price = "\"Pprice\":\"" + Pprice + "\"" + ",";
			String des = "\"Pdesc\":\"" + videoName + "\"" + ",";
			String channel = "\"Pchannel\":\"dangbei\",";
			String order = "\"order\":\"" + orderID + "\"" + ",";
			String extra = "\"extra\":\"\",";
			String openid = "\"openid\":\"\",";
			String mac = "\"mac\":\"" + MacAddressGetter.getMac() + "\",";
			String portname = "\"portname\":\"dangbei\",";
			String outno = "\"out_trade_no\":\"" + orderID + "\"";
			String end = "}";
			String StrNew = start + pID + nameStr + price + des + channel
					+ order + extra + openid + mac + portname + outno + end;

			// URL-encoding as UTF-8 turns the braces and quotes into %7B, %7D and %22 and spaces
			// into +, so the escaped argument reaches the script as one plain string.
			String str = URLEncoder.encode(new String(StrNew.getBytes(),
					"UTF-8"), "UTF-8");
			Log.e("ST", str);
			callJsFunc("st.Java2Js.shafaSDKPaySuccess", str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public void payFail() {
		callJsFunc("st.Java2Js.shafaPayFail", "");
	}

	/**
	 * Sends the same order payload as paySuccess to payInAndroid, URL-encoding the built string
	 * directly.
	 */
	public void payJS(String orderID, String PID, String pDes, String Pprice,
			String videoName) {
		Log.e("COCOS", "Java2Js PayJS");
		try {
			String start = "{";
			String pID = "\"PID\":\"" + PID + "\"" + ",";
			String nameStr = "\"Pname\":\"" + pDes + "\"" + ",";
			String price = "\"Pprice\":\"" + Pprice + "\"" + ",";
			String des = "\"Pdesc\":\"" + videoName + "\"" + ",";
			String channel = "\"Pchannel\":\"dangbei\",";
			String order = "\"order\":\"" + orderID + "\"" + ",";
			String extra = "\"extra\":\"\",";
			String openid = "\"openid\":\"\",";
			String mac = "\"mac\":\"" + MacAddressGetter.getMac() + "\",";
			String portname = "\"portname\":\"dangbei\",";
			String outno = "\"out_trade_no\":\"" + orderID + "\"";
			String end = "}";
			String StrNew = start + pID + nameStr + price + des + channel
					+ order + extra + openid + mac + portname + outno + end;
			String urlEncode = URLEncoder.encode(StrNew, "UTF-8");
			callJsFunc("st.Java2Js.payInAndroid", urlEncode);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
}
