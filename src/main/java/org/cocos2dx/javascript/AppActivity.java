package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.UpdateManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.player.STMediaPlayer;
import org.cocos2dx.utils.CommonUtil;
import org.cocos2dx.videoaggregate.logit.Java2Js;
import org.cocos2dx.videoaggregate.logit.Js2Java;

/**
 * The launcher: the engine's activity that runs the JavaScript home screens, which call Java
 * through Js2Java.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Java2Js.getInstance().setApp(this);
		Js2Java.getInstance().setApp(this);
		STMediaPlayer.getInstance().setMainActivity(this);
		CommonUtil.initActivity(this);
		UpdateManager.checkUpdate(this);
	}

	/**
	 * The pay screen started by Js2Java.payQIPOSDKnit answers here: back 1 is paid, back 0 unpaid.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			int back = data.getIntExtra("back", 0);
			if (back == 1) {
				Java2Js.getInstance().paySuccess(data.getStringExtra("Out_trade_no"), Js2Java.PID,
						Js2Java.pDes, Js2Java.Pprice, Js2Java.pVideoName);
			} else if (back == 0) {
				Java2Js.getInstance().payFail();
			}
		}
	}
}
