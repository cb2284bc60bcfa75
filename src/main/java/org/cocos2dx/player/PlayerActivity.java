/*
 * Runs full-screen playback of one video and sells a membership when a trial ends. onCreate reads
 * the video details from the launching Intent and stacks three layers in one FrameLayout: the
 * video view, the PlayerUI overlay, and a spinning loading layer. It then hands itself to
 * STMediaPlayer and may resume from a saved position in the progress database. When a trial ends,
 * the popup's buttons call payCall, which starts the pay activity for a result. onActivityResult
 * turns that result into a "com.cbin.sendMsg" broadcast, which payResultReceiver handles only
 * between onStart and onStop.
 */
package org.cocos2dx.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.umeng.analytics.MobclickAgent;
import com.prinolix.dadianying.R;
import com.yunshang.android.sdk.manager.BusinessManager;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxVideoView;
import org.cocos2dx.utils.PopupWindow;
import org.cocos2dx.utils.STLocalStorage;
import org.cocos2dx.utils.ToastUtil;
import org.cocos2dx.videoaggregate.constants.Constant;
import org.cocos2dx.videoaggregate.logit.Java2Js;
import org.cocos2dx.videoaggregate.logit.Js2Java;
import org.oblenex.progressManager.MyOperator;
import org.oblenex.progressManager.ProgressManager;

/**
 * 播放器Activity类
 */
public class PlayerActivity extends Activity {

	// 视频播放控件对象
	private Cocos2dxVideoView m_videoView = null;
	
	// 视频路径字符串
	private String videoUrl = null;

	/**
	 * The title is also the key prefix for the per-video trial flag, and it is passed to payJS
	 * after a successful payment.
	 */
	private String videoTitle = null;

	private String m_directors = null;
	private String m_performers = null;

    /**
     * The id and level are later passed through Integer.parseInt, so a missing or non-numeric
     * extra throws NumberFormatException.
     */
    private String m_videoID = null;
    private String m_videoLevel = null;

	// 播放器UI控制对象
	private PlayerUI m_playerUi = null;

	// 界面布局对象
	public static FrameLayout mLayout;
	
	// 是否退出标志
	private boolean m_bExitFlag = false;

	// 购买提示
	private PopupWindow m_popupWindow = null;
	
	private STLocalStorage m_localStorage = null;
	/**
	 * When true, leaving the player with the back key does not save playback progress.
	 */
	private boolean m_bIsTry = false;

	private SQLiteOpenHelper helper = null;

	private MyOperator mytab = null;
	private LinearLayout loadingLayout = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * These product fields are static. payCall writes them, and the delayed success callback in
	 * onActivityResult reads them later.
	 */
	public static String PID =null;
	public static String Pprice =null;
	public static String pDes =null;

	/**
	 * Every popup button sets this to 2 before calling payCall.
	 */
	private int channel = 0;   //支付入口，2 为播放界面
	/**
	 * On "Fail" it hides the popup and closes the player 30 ms later. On "Success" it hides the
	 * popup and, 30 ms later, clears the trial flag on STMediaPlayer so playback can go on.
	 */
	BroadcastReceiver payResultReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.cbin.sendMsg")) {
				if (intent.getStringExtra("msg").equals("Fail")) {
					hidePopupWindow();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							stopPlay();
						}
					}, 30);
				} else if (intent.getStringExtra("msg").equals("Success")) {
					hidePopupWindow();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							STMediaPlayer.getInstance().m_bTryPlay = false;
						}
					}, 30);
				}
			}
		};
	};
	private Java2Js java2js = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		java2js = Java2Js.getInstance();

		// 屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The helper is closed in onDestroy, and removeVideoInfo opens a fresh writable database
		// from it.
		helper = new ProgressManager(this);
		
        m_localStorage = STLocalStorage.getInstance(this);

        // 获取Intent传递的数据
		Intent it = getIntent();

		// 获取文件路径
		videoUrl = it.getStringExtra("path");

		videoTitle = it.getStringExtra("title");

		m_directors = it.getStringExtra("directors");

		m_performers = it.getStringExtra("performers");

        m_videoID = it.getStringExtra("id");

        m_videoLevel = it.getStringExtra("videoLevel");

        // 是否连续播放
        int isConFlag = it.getIntExtra("isCon", 1);
        // If the extra is absent, videoType is 0, and it is only forwarded to
        // PlayerUI.setVideoInfo.
        int videoType = it.getIntExtra("videoType", 0);
		// Passing the current field as the default keeps it false when the launching Intent has no
		// "bIsTry" extra.
		m_bIsTry = it.getBooleanExtra("bIsTry", m_bIsTry);

		m_videoView = new Cocos2dxVideoView(this, 1);

		// The raw "path" extra goes through BusinessManager.getVideoUrl before the view receives
		// it.
		m_videoView.setVideoFileName(BusinessManager.getInstance().getVideoUrl("dadianyingvod", videoUrl));

		m_videoView.setKeepRatio(true);

		// This must run before the two sizing calls below; otherwise they would get width and
		// height 0.
		updateScreenSize();


		m_videoView.setFullScreenEnabled(true, screenWidth, screenHeight);

		m_videoView.setVideoRect(0, 0, screenWidth, screenHeight);
		
		mLayout = new FrameLayout(this);
		mLayout.setBackgroundColor(Color.BLACK);
		
		mLayout.addView(m_videoView);
		
		// The UI is added after the video view, so it draws on top, and requestFocus lets it
		// receive key events.
		m_playerUi = new PlayerUI(this);

		m_playerUi.setVideoInfo(videoTitle, m_directors, m_performers, m_videoLevel, videoType);

		m_playerUi.requestFocus();
		m_playerUi.bringToFront();
		mLayout.addView(m_playerUi);

		setContentView(mLayout);
		// The loading layer is added last, so it covers the video and UI until remove() hides it.
		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.BLACK);
		loadingLayout.setGravity(Gravity.CENTER);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.loading);
		final AnimationSet animationSet = new AnimationSet(true);
		// Turns the image around its own centre once per 1000 ms and repeats without end.
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		animationSet.addAnimation(rotateAnimation);
		imageView.startAnimation(animationSet);
		loadingLayout.addView(imageView);
		mLayout.addView(loadingLayout);

		STMediaPlayer.getInstance().setPlayActivity(this);
		mytab = new MyOperator(helper.getWritableDatabase());
		// 已有播放记录时，按 isCon 决定从记录位置还是从头播放
		if(mytab.check_same(Integer.parseInt(m_videoID))){
			if(isConFlag == -1){
				m_playerUi.rePlayVideo(mytab.gettimerbyID(Integer.parseInt(m_videoID)));
			}
			else{
				// 设置播放位置
                m_playerUi.rePlayVideo(0);
			}
		}
    }

	/**
	 * Width comes from getMetrics. Height is looked up by reflection according to API level:
	 * getRealHeight on 13, getRawHeight on 14 to 16, getRealMetrics on 17 and later, and
	 * heightPixels below 13.
	 */
	public void updateScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();//创建一个DisplayMetrics类。
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);//创建一个WindowManager类。
		Display d = wm.getDefaultDisplay();//创建一个Display类。
		d.getMetrics(dm);// 取得屏幕的高度和宽度存入DisplayMetrics类中
		int w_screen = dm.widthPixels;//得到屏幕的宽度
		//以下是得到真实的含装饰的屏幕大小，兼容老版本的API
		int h_screen = screenHeight ;
		int version = Build.VERSION.SDK_INT ;
		if (version == Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method mt = d.getClass().getMethod("getRealHeight");
				h_screen = (Integer)mt.invoke(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (version > Build.VERSION_CODES.HONEYCOMB_MR2&&version<Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Method mt = d.getClass().getMethod("getRawHeight");
				h_screen = (Integer)mt.invoke(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (version >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Method mt = d.getClass().getMethod("getRealMetrics",DisplayMetrics.class);
				mt.invoke(d, dm);
				h_screen = dm.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			h_screen = dm.heightPixels;
		}
		screenWidth = w_screen;
		screenHeight = h_screen;
	}
    /**
     * Hides the loading layer so the video and UI underneath become visible.
     */
    public void remove(){
    	 loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
		MobclickAgent.onResume(this);
    }

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cbin.sendMsg");
		// Registration here is paired with unregistration in onStop, so a result broadcast sent
		// while the activity is stopped is not received.
		registerReceiver(payResultReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(payResultReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("COCOS", "Js2Java - onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches payCall. back 0 broadcasts "Fail". back 1 broadcasts "Success"
		// after 3 ms and reports the order number and the static product fields through payJS.
		// Other values do nothing.
		if(requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			final int back = bundle.getInt("back");
			final String Out_trade_no = bundle.getString("Out_trade_no");
			Log.e("COCOS", Out_trade_no);
			switch(back){
			case 0:
				Intent in = new Intent();
				in.setAction("com.cbin.sendMsg");
				in.putExtra("msg", "Fail");
				sendBroadcast(in);
				break;
			case 1:
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent();
						i.setAction("com.cbin.sendMsg");
						i.putExtra("msg", "Success");
						sendBroadcast(i);
						java2js.payJS(Out_trade_no, PID, pDes, Pprice, videoTitle);
					}
				}, 3);
				break;
			}
		}
	}

	// 获取播放器视频播放控件对象
	public Cocos2dxVideoView getVideoView() {
		return m_videoView;
	}
	
	public PlayerUI getPlayerUI() {
		return m_playerUi;
	}
	
	// 停止播放，关闭当前Activity，界面清空资源
	public void stopPlay() {

		// 停止播放
		m_videoView.reset();
		m_videoView.stop();
		// 移除VideoView控件
		mLayout.removeView(m_videoView);
		
		m_videoView = null;
		
		m_playerUi.destroy();
		m_playerUi = null;
		
		finish();
	}

	/**
	 * Tears down only the video view; the UI and the activity stay alive.
	 */
	public void removeVideoview(){
		// 停止播放
		m_videoView.reset();
		m_videoView.stop();
		// 移除VideoView控件
		mLayout.removeView(m_videoView);
		m_videoView = null;
	}
	/**
	 * Destroys the UI and finishes without stopping or removing the video view.
	 */
	public void changeView(){
		m_playerUi.destroy();
		m_playerUi = null;
		finish();
	}
	
	/**
	 * Maps index "0" to "5" onto a product id, description and price; for example, "1" gives 90002
	 * at price 199. Any other index leaves the static fields as they were, which is null if never
	 * set. The pay activity is started with request code 0.
	 */
	public void payCall(String index, int channel){
		if(index.equals("0")){
			PID = "90001";
			pDes = "24小时会员";
			Pprice = "24";
		}else if(index.equals("1")){
			PID = "90002";
			pDes = "月度会员";
			Pprice = "199";
		}else if(index.equals("2")){
			PID = "90003";
			pDes = "季度会员";
			Pprice = "399";
		}else if(index.equals("3")){
			PID = "90004";
			pDes = "半年会员";
			Pprice = "599";
		}else if(index.equals("4")){
			PID = "90005";
			pDes = "年度会员";
			Pprice = "999";
		}else if(index.equals("5")){
			PID = "90006";
			pDes = "终身会员";
			Pprice = "1999";
		}
		Intent intent = new Intent();
		intent.setClass(this, DangBeiPayActivity.class);
		intent.putExtra("PID", PID);
		intent.putExtra("Pname", "大电影");
		intent.putExtra("Pprice", Pprice);
		intent.putExtra("Pdesc", pDes);
		intent.putExtra("Pchannel", "dangbei");
		intent.putExtra("extra", "QQ");
		//0代表购买失败
		//1代表购买成功
		//-1允许拿到返回参数
		startActivityForResult(intent, 0);
	}
	/**
	 * 弹出提示框
	 * @param tip 提示内容
	 */
	public void showPopupWindow(String tip) {
		
		// The popup is built and added only when none is shown, so repeated calls while it is
		// visible do nothing.
		if (m_popupWindow == null) {
			
			m_popupWindow = new PopupWindow(this);
			
			m_popupWindow.setBtn_8ClickLis(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 启动支付SDK
					channel = 2;
					payCall("0",channel);
				}
			});
			
			m_popupWindow.setBtn_25ClickLis(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 启动支付SDK
					channel = 2;
					payCall("1",channel);
				}
			});
			
			m_popupWindow.setBtn_60ClickLis(new Button.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					// 启动支付SDK
					channel = 2;
					payCall("2",channel);
				}
			});
			
			m_popupWindow.setBtn_120ClickLis(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Js2Java.getInstance();

					// 启动支付SDK
					channel = 2;
					payCall("3",channel);
				}
			});
			
			m_popupWindow.setBtn_198ClickLis(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 启动支付SDK
					channel = 2;
					payCall("4",channel);
				}
			});
			
			m_popupWindow.setBtn_1999ClickLis(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 启动支付SDK
					channel = 2;
					payCall("5",channel);
				}
			});
			
			// Closing records MSG_GO_ACTIVATION in local storage and shuts the player without
			// paying.
			m_popupWindow.setBtn_CloseClickLis(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hidePopupWindow();
					m_localStorage.setBooleanItem("MSG_GO_ACTIVATION", true);
					// 关闭播放器
					stopPlay();
				}
			});
			
			mLayout.addView(m_popupWindow);
		}
	}
	
	/**
	 * 隐藏提示框
	 */
	public void hidePopupWindow() {
		// Nulling the field lets the next showPopupWindow build a new popup. It also sends key
		// events back to PlayerUI in onKeyDown.
		mLayout.removeView(m_popupWindow);
		m_popupWindow = null;
	}
	
	/**
	 * 试看结束
	 */
	public void tryPlayEnd() {
		// Marks the trial as used, both for this title and globally, before the purchase prompt
		// appears.
		m_localStorage.setBooleanItem(videoTitle + "_tryflag", true);
		m_localStorage.setBooleanItem(Constant.ISTRYOUTED, true);
		showPopupWindow("8分钟使用结束，赞助后继续观看！谢谢！");
	}
	
	/**
	 * The back key exits only when both views exist and canExitPlay is true. The first press shows
	 * a toast and arms m_bExitFlag. A second press within 2000 ms saves progress for non-trial
	 * videos and stops. Other keys go to the default handling while the popup is shown, and to
	 * PlayerUI otherwise.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean bRet = true;
		
		switch (keyCode) {
		
		// 返回键
		case KeyEvent.KEYCODE_BACK:			
			
			if (m_videoView != null && m_playerUi != null && m_playerUi.canExitPlay() == true) {
				
				if (m_bExitFlag) {
					
					if (!m_bIsTry) {
						// 非试看播放需要保存播放进度
						m_playerUi.savePlayPosition(Integer.parseInt(m_videoID),Integer.parseInt(m_videoLevel));
					}
                    
					// 退出播放
					stopPlay();
				}else {
                    
					// 提示再按一次退出播放
					ToastUtil.showToast(this, "再按一次\"返回\"退出播放!");
					m_bExitFlag = true;
					
					// 创建定时器
					Timer exitTimer = new Timer();
					exitTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// Runs on the Timer's own thread 2000 ms after the first press,
							// closing the exit window.
							m_bExitFlag = false;
						}
					}, 2000);
				}
				
				return true;
			}
			break;
			
		default:
			break;	
		}
		
		// This point is reached by every key except a back press the exit branch handles,
		// including a back press whose conditions fail.
		if (m_popupWindow != null) {
			bRet = super.onKeyDown(keyCode, event);
		}else {
			
			if (m_playerUi != null) {
				bRet =  m_playerUi.onKeyDown(keyCode, event);
			}else {
				bRet = super.onKeyDown(keyCode, event);
			}
		}
		
		return bRet;
	}
	// 从数据库中移除视频进度信息
	public void removeVideoInfo(){
		// Builds a new operator on a writable database each time and deletes the progress row
		// keyed by this video id.
		mytab = new MyOperator(helper.getWritableDatabase());
		mytab.delete(Integer.parseInt(m_videoID));
	}
	
}
