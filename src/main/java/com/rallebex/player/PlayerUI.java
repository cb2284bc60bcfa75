/*
 * Draws the player overlay above the video: a pause circle, the PlayProgressBar, a loading spinner
 * with a speed line, and a clock label, added in that order so later ones draw on top. Two Timers
 * drive it: speedTimer reports the PlayerManager load speed and error state each second through
 * handler, and hideTimer slides the bar away after a delay that each arrow key restarts. onKeyDown
 * turns remote keys into pause, resume, seek and hide actions on the shared PlayerManager, and
 * stopProgressTimers ends the progress and speed ticking when the activity releases the player.
 */
package com.rallebex.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolix.dadianying.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.utils.SizeUtils;
import org.cocos2dx.utils.ToastUtil;

public class PlayerUI extends FrameLayout
{
	private FrameLayout pauseLayout = null;
	private Context context = null;
	private PlayProgressBar progressBar = null;     // 播放进度条
	private ImageView loadingIcon   = null;
	TextView clockText   = null;
	TextView loadingText = null;
	/**
	 * Starts true because the bar is on screen when built; show and hide animate only when this
	 * flag changes, so repeated calls animate once.
	 */
	boolean controlsVisible = true;         // 控件是否显示
	private Timer speedTimer = null;
	private TimerTask hideTask = null;
	private Timer hideTimer = null;
	private PlayerManager playerHelper = null;

	
	com.rallebex.utils.GestureHelper gestureHelper = new com.rallebex.utils.GestureHelper();

	public PlayerUI(Context context)
	{
		super(context);
		this.context = context;
		SizeUtils sizer = SizeUtils.getInstance();

		// 自动隐藏
		initAutoHide();

		//设置（播放至暂停）中间的圆圈
		if (pauseLayout == null){
			pauseLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.state_pause, null);
			pauseLayout.setBackgroundColor(Color.parseColor("#962d2c2c"));
			FrameLayout.LayoutParams lay = (FrameLayout.LayoutParams) pauseLayout.findViewById(R.id.state_pause).getLayoutParams();
			// The pause circle is scaled from 234 through SizeUtils' width and height helpers.
			lay.width = sizer.getWid(234);
			lay.height = sizer.getHei(234);
			this.addView(pauseLayout);
		}

		// 播放工具栏
		if (progressBar == null)
		{
			progressBar = new PlayProgressBar(this.context, this);
			this.addView(progressBar);
			// PlayProgressBar's constructor already started its timer, so this call only refreshes
			// the display.
			progressBar.startTimers();
		}

		// 加载图标
		if(loadingIcon == null)
		{
			loadingIcon = new ImageView(this.context);
			loadingIcon.setFocusable(false);
			loadingIcon.setFocusableInTouchMode(false);
			loadingIcon.setImageResource(R.drawable.loading);
			loadingIcon.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			this.addView(loadingIcon);
			loadingIcon.setVisibility(View.INVISIBLE);
		}

		//加载......MB/s
		if(loadingText == null){
			loadingText = new TextView(this.context);
			loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			loadingText.getPaint().setFakeBoldText(true);
			loadingText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			// Both views are centered, so the top padding puts the speed text below the spinner.
			loadingText.setPadding(0, SizeUtils.getInstance().getHei(300), 0, 0);
			loadingText.setVisibility(View.INVISIBLE);
			this.addView(loadingText);
		}

		// 时钟显示
		if(clockText == null) {
			clockText = new TextView(this.context);
			clockText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			clockText.getPaint().setFakeBoldText(true);
			clockText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
			clockText.setPadding(0,30,80,0);
			clockText.setVisibility(View.INVISIBLE);
			this.addView(clockText);
		}
		// The pause circle starts hidden; the pause key shows it.
		setPauseVisible(false);
	}
	
    Handler retryHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            loadingIcon.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        }
    };

	/**
	 * what 1 shows the loading indicators; what 2 writes the speed as arg1 divided by 1000 with
	 * two decimals, so 1536 shows 加载...1.54MB/s.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					loadingIcon.setVisibility(View.VISIBLE);
					loadingText.setVisibility(View.VISIBLE);
					break;
				case 2:
					loadingText.setText(String.format("加载...%1$.2fMB/s", msg.arg1* 1.0f / 1000));
					break;
			}
		}
	};
	
	/**
	 * 自动隐藏
	 */
	private void initAutoHide()
	{
		// 要求焦点，确保键盘事件的处理
		setFocusable(true);
		// 5秒自动隐藏
		hideAfter(5000);
		playerHelper = PlayerManager.getInstance();
		
		// Every second speedTimer posts the load speed (what 2), and when the
		// player reports an exception it posts what 1 to show the loading indicators.
		speedTimer = new Timer();
		// Starts with no delay while the constructor is still running; handler, a field
		// initializer, already exists, and on its thread it handles messages only after the
		// constructor returns, once loadingIcon and loadingText are built.
		speedTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Message message = new Message();
				message.what = 2;
				message.arg1 = playerHelper.getLoadingSpeed();
				handler.sendMessage(message);
				//加载异常
				if (playerHelper.isPlayerException())
				{
					handler.sendEmptyMessage(1);
				}
			}
		}, 0, 1000);
	}

	/** 
	 * 显示播放工具栏
	 */
	public void showProgressBar()
	{
		if (progressBar != null && controlsVisible == false)
		{
			// Restarts the progress ticking; if the timer still runs this is just a refresh.
			progressBar.startTimers();
			AnimationSet anim = new AnimationSet(true);
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			float curX = progressBar.getX();
			// Slides the bar up from 220 px below into place over 500 ms, and fill-after keeps it
			// at the end; the animation moves only the drawing, not the layout bounds.
			TranslateAnimation trAnim = new TranslateAnimation(curX, curX, 220, 0);
			trAnim.setDuration(500);
			anim.addAnimation(trAnim);
			progressBar.startAnimation(anim);
			controlsVisible = true;
		}
		// Focus moves to the bar on every call, even when it was already visible.
		progressBar.requestFocus();
	}

	/** 
	 * 延时后停止显示
	 * @param timeMillis 等待毫秒
	 */
	public void hideAfter(int timeMillis)
	{
		// Cancels any pending hide first, so each call restarts the countdown: an arrow key 4 s
		// into a 5 s wait pushes the hide to 5 s after that key. A new task is built because a
		// cancelled TimerTask cannot be scheduled again.
		cancelTimers();
		if (hideTask == null)
		{
			hideTask = new TimerTask()
			{
				public void run()
				{
					// The task runs on the Timer's thread, so hideProgressBar is posted to this
					// view's UI thread.
					post(new Runnable() { public void run() { hideProgressBar(); } });
				}

			};
		}
		if (hideTimer == null)
		{
			hideTimer = new Timer();
			hideTimer.schedule(hideTask, timeMillis);
		}
	}
	
	/** 
	* 设置播放控件的信息
	 *
	 * @param vodId         频道ID
	 * @param vodType       频道分类名称
	 * @param vodTitle      频道标题
	 * @param directorNames 导演列表
	 * @param actorNames    演员列表
	 * @param episodeIndex  集数
	 * @param playType  播放类型
	*/
	public void setVideoInfo(String vodId, String vodType, String vodTitle, String directorNames, String actorNames, int episodeIndex,int playType)
	{
		progressBar.setVideoInfo(vodId, vodType, vodTitle, directorNames, actorNames, episodeIndex,playType);
	}
	
	/** 
	* 设置暂停播放视图可见
	*/
	public void setPauseVisible(boolean pauseVisible)
	{
		if (pauseVisible == true)
		{
			pauseLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			pauseLayout.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * 隐藏播放工具栏
	 */
	public void hideProgressBar()
	{
		if (progressBar != null && controlsVisible == true)
		{
			AnimationSet anim = new AnimationSet(true);
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			float curX = progressBar.getX();
			// Mirror of showProgressBar: slides 220 px down over 500 ms and stays there, while the
			// bar's progress timer keeps running.
			TranslateAnimation trAnim = new TranslateAnimation(curX, curX, 0, 220);
			trAnim.setDuration(500);
			anim.addAnimation(trAnim);
			progressBar.startAnimation(anim);
			controlsVisible = false;
		}
	}

	public void setSeeking(boolean seeking){
		progressBar.setSeeking(seeking);
	}


	/**
	 * 显示加载动画
	 */
	public void showLoading()
	{
		if (loadingIcon != null)
		{
			// Turns once around its center every 1000 ms, linearly and without end, and shows the
			// icon.
			Animation loadingAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			loadingAnim.setRepeatCount(RotateAnimation.INFINITE);
			loadingAnim.setDuration(1000);
			loadingAnim.setInterpolator(new LinearInterpolator());
			loadingIcon.setAnimation(loadingAnim);
			loadingAnim.startNow();
			loadingIcon.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);     // 显示加载文字
		}
	}

	/**
	 * 隐藏加载动画
	 */
	public void hideLoading()
	{
		if (loadingIcon != null)
		{
			if (loadingIcon.getAnimation() != null)
			{
				loadingIcon.getAnimation().cancel();
			}
			loadingIcon.setAnimation(null);
			loadingIcon.setVisibility(View.INVISIBLE);
			loadingText.setVisibility(View.INVISIBLE);     // 隐藏加载文字
		}
	}


	/**
	 * 隐藏播放控制
	 */
	public void hideControls()
	{
		this.hideProgressBar();
	}


	/**
	 * 停止定时器
	 */
	public void cancelTimers()
	{
		// 停止定时器
		if (hideTask != null)
		{
			hideTask.cancel();
			hideTask = null;
		}
		if (hideTimer != null)
		{
			hideTimer.cancel();
			hideTimer = null;
		}
	}
	
	
	/**
	 * 进度条是否已隐藏
	 */
	public boolean isProgressHidden()
	{
		return !controlsVisible;
	}


	/**
	 * 定时器停止
	 */
	public void stopProgressTimers()
	{
		// Cancels the bar's refresh timer and the speed timer; the hide timer is left to
		// cancelTimers.
		if (progressBar != null)
		{
			progressBar.stopTimers();
		}
		speedTimer.cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				{
					// Toggles the shared player: pausing shows the bar and the pause circle
					// without restarting the hide countdown, and resuming hides both.
					if (playerHelper.isPlaying())
					{
						playerHelper.pause();
						showProgressBar();
						setPauseVisible(true);
						requestFocus();     // 避免其他按键触发
					}
					else
					{
						setPauseVisible(false);
						playerHelper.resume();
						hideControls();
					}
					break;
				}
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Without activation an arrow only shows a toast and disables seeking; the bar is
				// still shown and the key still goes to the default FrameLayout handling, whose
				// result is returned.
				if(this.playerHelper.isNotActivated())
				{
					ToastUtil.showToast((Activity) PlayerUI.this.context, "未激活，无法快进退！");
					progressBar.setSeekEnabled(false);
				}else{
					progressBar.setSeekEnabled(true);
					progressBar.setSeekFocusable(true);
				}

				hideAfter(5000);
				showProgressBar();
				bRet = super.onKeyDown(keyCode, event);
				break;

			case KeyEvent.KEYCODE_BACK:
				// With the bar showing, BACK only hides it and is consumed; when it is hidden the
				// key falls through to the default handling.
				if (!isProgressHidden())
				{
					hideControls();
					break;
				}
			default:
				bRet = super.onKeyDown(keyCode, event);
				break;
		}
		return bRet;
	}

}
