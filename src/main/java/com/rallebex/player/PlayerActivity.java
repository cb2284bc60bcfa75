/*
 * Runs full-screen playback: onCreate reads the current title and episode from the PlayInfo
 * singleton, picks the stream URL by play mode, and stacks three layers in the shared rootLayout:
 * the video view, the PlayerUI controls and a spinning loading cover that hideLoading removes.
 * Keys go first to a double-BACK exit check and otherwise to PlayerUI. playNextEpisode reuses the
 * same view for the next index, and the release methods reset and detach the video and stop the
 * UI's timers as the activity finishes.
 */
package com.rallebex.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallebex.data.PlayInfo;
import com.rallebex.utils.ActivityCollector;
import com.rallebex.utils.VideoUrlResolver;
import com.umeng.analytics.MobclickAgent;
import com.prinolix.dadianying.R;
import com.yunshang.android.sdk.manager.BusinessManager;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxVideoView;
import org.cocos2dx.utils.PopupWindow;
import org.cocos2dx.utils.ToastUtil;

/**
 * 视频播放界面
 */
public class PlayerActivity extends Activity {
	
	Cocos2dxVideoView videoView = null;
	
	private String vodName = null;          // 视频名字
	String videoId = null;
	
	private String actorNames = null;     // 演员列表
	private String directorNames = null;// 导演列表
	private String vodTypeName = null;	// 视频类型
	private String sourceKey = null;    // 专辑key
	private int episodeIndex = 0;       // 集数
	
	private PlayerUI playerUi = null;
	
	// 双击返回键是否生效
	boolean exitPending = false;
	
	private PopupWindow popup = null;
	
	boolean isTrial   = false;  //试玩标识
	
	private int playMode = 0; // 0: API, 1: CDN

	// The CDN server's answer for an episode: the URL replaces videoId and goes to the view.
	private final VideoUrlResolver.Callback urlCallback = new VideoUrlResolver.Callback()
	{
		@Override
		public void getUrlByServer(String videoUrl)
		{
			videoId = videoUrl;
			videoView.setVideoFileName(videoUrl);
		}
	};
	
	private  int clarity =0;
	private LinearLayout loadingLayout = null;

	private int screenWidth = 0;
	private int screenHeight = 0;

	// 获取屏幕尺寸
	public void updateScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);

		screenWidth = metrics.widthPixels;

		// Fallback if a reflected call throws: the previous height, which is 0 on the first call.
		int bottom = screenHeight;
		final int SDK_INT = Build.VERSION.SDK_INT;
		// API 13 uses getRealHeight, API 14–16 getRawHeight, API 17 and up getRealMetrics, and
		// older levels the plain metrics height.
		if (SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method getRealHeight = display.getClass().getMethod("getRealHeight");
				bottom = (Integer) getRealHeight.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Method getRawHeight = display.getClass().getMethod("getRawHeight");
				bottom = (Integer) getRawHeight.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				Method getRealMetrics = display.getClass().getMethod("getRealMetrics", DisplayMetrics.class);
				getRealMetrics.invoke(display, metrics);
				bottom = metrics.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			bottom = metrics.heightPixels;
		}
		screenHeight = bottom;
	}

	// 隐藏加载图标
	public void hideLoading()
	{
		// GONE removes the black cover from layout, uncovering the video and controls beneath it.
		loadingLayout.setVisibility(LinearLayout.GONE);
	}
	
	public Cocos2dxVideoView getVideoView()
	{
		return videoView;
	}
	public PlayerUI getPlayerUi()
	{
		return playerUi;
	}
	
	/**
	 * 播放下一集
	 */
	public void playNextEpisode()
	{
		// The index is advanced and stored in PlayInfo before the id is checked, so an empty id
		// keeps the new index while the old video stays loaded.
		videoId = PlayInfo.getInstance().getEpisodeVideoId(++episodeIndex);
		PlayInfo.getInstance().setEpisodeIndex(episodeIndex);
		if (videoId.equals("")) {
			return;
		}
		
		if (videoView != null) {
			videoView.reset();
			// Mode 0 resolves a URL through BusinessManager; mode 1 asks the CDN server, as onCreate
			// does. Other modes leave the view reset with no file.
			if (playMode == 0) {
				videoView.setVideoFileName(BusinessManager.getInstance().getVideoUrl("dadianyingvod", videoId));
			} else if (playMode == 1) {
				VideoUrlResolver.resolve(videoId, urlCallback);
			}
		}
		// The clarity value fills the playType slot, so it decides whether the episode label is
		// shown.
		playerUi.setVideoInfo(sourceKey, vodTypeName, vodName, directorNames, actorNames, episodeIndex, clarity);
		
	}

	/**
	 * 释放视频并退出
	 */
	public void releaseAndFinish() {
		// Resets, stops and detaches the view from the static root and drops the reference, so the
		// releaseVideo call in onDestroy finds nothing left; the UI timers stop before finish.
		if (videoView != null) {
			videoView.reset();
			videoView.stop();
			PlayerActivity.rootLayout.removeView(videoView);
			videoView = null;
		}
		if(playerUi != null) {
			playerUi.stopProgressTimers();
			playerUi = null;
		}
		this.finish();
	}

	/**
	 * 彻底释放视频
	 */
	public void releaseVideo() {
		if (videoView != null) {
			videoView.reset();
			videoView.stop();
			PlayerActivity.rootLayout.removeView(videoView);
			videoView = null;
		}
	}

	/**
	 * 退出播放器
	 */
	public void finishPlayer() {
		// Stops the UI timers and finishes but leaves the video attached; onDestroy then releases
		// it through releaseVideo.
		if(playerUi != null) {
			playerUi.stopProgressTimers();
			playerUi = null;
		}
		this.finish();
	}

	/**
	 * Static so the release methods reach it as PlayerActivity.rootLayout; each onCreate replaces
	 * it with a new layout.
	 */
	public static FrameLayout rootLayout= null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display from sleeping while this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ActivityCollector.addActivity(this);
		
		// 取得传入的视频信息
        Intent intent = getIntent();

		vodName = PlayInfo.getInstance().getVodName();
		videoId = PlayInfo.getInstance().getVideoId();

        actorNames    = PlayInfo.getInstance().getActorNames();
        directorNames = PlayInfo.getInstance().getDirectorNames();
        vodTypeName   = PlayInfo.getInstance().getVodTypeName();
        sourceKey     = PlayInfo.getInstance().getSourceKey();
		episodeIndex  = PlayInfo.getInstance().getEpisodeIndex();
		clarity       = PlayInfo.getInstance().getClarity();
		playMode      = PlayInfo.getInstance().getPlayMode();

		isTrial = intent.getBooleanExtra("bIsTry", isTrial);

		// The view exists before its file is chosen: sourceKey 4660 or mode 0 take the
		// BusinessManager URL, mode 1 resolves asynchronously and sets the file in urlCallback,
		// other modes set no file here.
		videoView = new Cocos2dxVideoView(this, 1);

		// 播放URL (播放模式 API)
		if (playMode == 0
			|| sourceKey.equals("4660"))
		{
			String videoUrl = BusinessManager.getInstance().getVideoUrl("dadianyingvod", videoId);
			Log.i("PlayActivity", "cdnUrl:" + videoUrl);
			videoView.setVideoFileName(videoUrl);

		}
		// 播放URL (播放模式 CDN)
		else if (playMode == 1)
		{
			VideoUrlResolver.resolve(videoId, urlCallback);
		}

		videoView.setKeepRatio(true);
		// The size must be measured before sizing the view; the full width and height serve both
		// as the full-screen bounds and as the video rectangle.
		updateScreenSize();
		videoView.setFullScreenEnabled(true, screenWidth, screenHeight);
		videoView.setVideoRect(0, 0, screenWidth, screenHeight);

		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		rootLayout.addView(videoView);
		
		
		/*
		 * 播放控制界面
		 */
		playerUi = new PlayerUI(this);
		playerUi.setVideoInfo(sourceKey, vodTypeName, vodName, directorNames, actorNames, episodeIndex, clarity);
		// Added after the video so it draws above it, with focus so it can take keys.
		playerUi.requestFocus();
		playerUi.bringToFront();
		rootLayout.addView(playerUi);

		setContentView(rootLayout);

		// 准备加载图标
		loadingLayout = new LinearLayout(this);
		loadingLayout.setBackgroundColor(Color.BLACK);
		loadingLayout.setGravity(Gravity.CENTER);
		ImageView loadingIcon = new ImageView(this);
		loadingIcon.setBackgroundResource(R.drawable.loading);
		AnimationSet animSet = new AnimationSet(true);
		RotateAnimation rotateAnim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One turn around its center every 1000 ms, repeating without end.
		rotateAnim.setDuration(1000);
		rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
		animSet.addAnimation(rotateAnim);
		loadingIcon.startAnimation(animSet);
		loadingLayout.addView(loadingIcon);

		// Added last, so the black cover with its spinner sits above the video and controls until
		// hideLoading.
		rootLayout.addView(loadingLayout);

		// Hands this activity to the PlayerManager singleton once all views are built.
		PlayerManager.getInstance().setActivity(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// BACK exits only while the controls are hidden: the first press shows a toast and
				// arms exitPending, a second within 2000 ms releases and finishes. With the
				// controls showing, the case falls through to default, where PlayerUI hides them.
				if (videoView != null && playerUi != null && playerUi.isProgressHidden()) {
					if (exitPending) {
						releaseAndFinish();
						break;
					}
					ToastUtil.showToast(PlayerActivity.this, "再按一次\"返回\"退出播放!");
					exitPending = true;
					// 2秒后恢复退出标识
					Timer timer = new Timer();
					// The flag is cleared on the Timer's own thread after 2000 ms; each armed
					// press starts a new Timer.
					timer.schedule(new TimerTask() {
						public void run() {
							exitPending = false;
						}
					}, 2000);
					break;
				}
			}
			// 其余情况按普通按键处理
			default: {
				// While popup is set, keys get the default Activity handling; otherwise PlayerUI
				// decides, and once playerUi is null after release the Activity handles them
				// again.
				if (popup != null) {
					bRet = super.onKeyDown(keyCode, event);
				} else if (this.playerUi != null) {
					bRet =this.playerUi.onKeyDown(keyCode, event);
				} else {
					bRet = super.onKeyDown(keyCode, event);
				}
			}
			break;
		}
		return bRet;
	}
	
    @Override  
    public void onPause() {  
        super.onPause();  
        // Pairs with onResume to report this page's pauses and resumes to the Umeng analytics
        // agent.
        MobclickAgent.onPause(this);  
    }  
      
    @Override  
    protected void onResume() {  
        super.onResume();  
        MobclickAgent.onResume(this);  
    }

	// Destroyed without the BACK path (by the system): the video and the timers stop here too.
	@Override
	protected void onDestroy() {
		// After releaseAndFinish both references are null and nothing more happens; after
		// finishPlayer this releases the video still attached.
		releaseVideo();
		if (playerUi != null) {
			playerUi.stopProgressTimers();
		}
		super.onDestroy();
	}
}
