/*
 * Builds the on-screen overlay for video playback on a D-pad-driven player: a pause panel, a
 * sliding progress bar, a spinning loading image with a network-speed label, and a clock. Two
 * java.util.Timer threads feed it. A one-second tick updates the clock and speed text, and a
 * one-shot task hides the overlay; both post to Handlers so that view changes run on the handler's
 * looper thread. Key presses restart the auto-hide delay, toggle play and pause through the shared
 * STMediaPlayer, and decide whether Back hides the bar or leaves playback. destroy must be called
 * to end both timers and the speed sampler.
 */
package org.cocos2dx.player;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinolix.dadianying.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.utils.NetSpeedUtil;
import org.cocos2dx.utils.SizeUtils;
import org.cocos2dx.utils.ToastUtil;

public class PlayerUI extends FrameLayout {
	private FrameLayout m_pauseIcon = null;
	private Context m_context = null;
	private PlayProgressBar m_playProgressBar = null;
	private ImageView       m_loadingView = null;
	private TextView        m_timeLabel = null;
	private TextView        m_speedLabel = null;
	/**
	 * Tracks whether the progress bar is slid in. It starts true because the bar is added visible,
	 * so the first auto-hide slides it out. The show and hide methods check it so the same
	 * animation is not replayed, and Back reads it through canExitPlay.
	 */
	private boolean m_bProgressShow = true;
	private Timer   m_checkTime = null;
	private TimerTask m_hideUiTask = null;
	private Timer m_hideUiTimer = null;
	private STMediaPlayer m_mediaPlayer = null;
	private NetSpeedUtil  speedUtil = new NetSpeedUtil();
	/**
	 * Runs once per second from m_checkTime. Timer threads must not touch views, so they post
	 * message 1 here, and the work runs on the thread whose looper was current when this view was
	 * built.
	 */
	Handler   checkTimeHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
                case 1:  
                	// Show the clock only within 30 seconds around the full hour
                	if( (new Date().getMinutes() >= 59 && new Date().getSeconds() > 30) || (new Date().getMinutes() < 1 && new Date().getSeconds() < 30) ) {
                		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");  
                        // The clock is formatted in the fixed GMT+8 zone, whatever the device time
                        // zone is.
                        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        m_timeLabel.setVisibility(View.VISIBLE);
                        m_timeLabel.setText(df.format(new Date()));  
                	} else {
                		m_timeLabel.setVisibility(View.INVISIBLE);
                	}
                	// The speed text is refreshed only while showLoading has made it visible, so
                	// speedUtil is read only during buffering.
                	if(m_speedLabel.getVisibility() == View.VISIBLE) {
                		 m_speedLabel.setText(Long.toString(speedUtil.getNetSpeed())+"KB/S");
                	}
                    break;  
            }  
            super.handleMessage(msg);  
        }  
	};  
	/**
	 * Receives the auto-hide message from m_hideUiTask. It slides the bar out on the looper thread
	 * and then drops the spent timer, so a later startHideUiTimer starts fresh.
	 */
	Handler hideUi_handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
                case 1:  
                	hideAllUi();
                	stopHideUiTimer();
                    break;  
            }  
            super.handleMessage(msg);  
        }  
	};  
	public PlayerUI(Context context) {
		super(context);
		m_context = context;
		SizeUtils sizeUtils = SizeUtils.getInstance();
		// init runs before the child views exist and starts the 5 s auto-hide and the 1 s clock
		// timer. The children are added below in this order, so later ones draw above earlier ones
		// in the FrameLayout.
		init();
		if(m_pauseIcon == null) {
			m_pauseIcon = (FrameLayout)LayoutInflater.from(m_context).inflate(R.layout.state_pause, null);
			m_pauseIcon.setBackgroundColor(Color.parseColor("#962d2c2c"));
			ImageView pauseIcon = m_pauseIcon.findViewById(R.id.state_pause);
			LayoutParams lp = (LayoutParams)pauseIcon.getLayoutParams();
			// The pause artwork is sized by SizeUtils from 234 by 234.
			lp.width = sizeUtils.getWid(234);
			lp.height = sizeUtils.getHei(234);
			addView(m_pauseIcon);
		}
		if(m_playProgressBar == null) {
			m_playProgressBar = new PlayProgressBar(m_context, this);
			addView(m_playProgressBar);
			// The bar is added in its shown state, so its update timer starts with it; destroy is
			// what stops this timer.
			m_playProgressBar.startProgressUpdateTimer();
		}
		if(m_loadingView == null) {
			m_loadingView = new ImageView(m_context);
			m_loadingView.setFocusable(false);
			m_loadingView.setFocusableInTouchMode(false);
			m_loadingView.setImageResource(R.drawable.loading);
			m_loadingView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			addView(m_loadingView);
			m_loadingView.setVisibility(View.INVISIBLE);
		}	
		if(m_speedLabel == null) {
			m_speedLabel = new TextView(m_context);
			m_speedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			m_speedLabel.getPaint().setFakeBoldText(true);
			m_speedLabel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			// The scaled top padding pushes the speed text down from the centre, where the loading
			// image sits.
			m_speedLabel.setPadding(0, SizeUtils.getInstance().getHei(300), 0, 0);
			m_speedLabel.setVisibility(View.INVISIBLE);
			addView(m_speedLabel);
		}
		if(m_timeLabel == null) {
			m_timeLabel = new TextView(m_context);
			m_timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			m_timeLabel.getPaint().setFakeBoldText(true);
			m_timeLabel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.RIGHT));
			m_timeLabel.setPadding(0, 30, 80, 0);
			m_timeLabel.setVisibility(View.INVISIBLE);
			addView(m_timeLabel);
		}
		// The pause panel is inflated visible, so it is hidden here until ENTER pauses playback.
		showPauseIcon(false);
	}
	private void  init() {
		setFocusable(true);
		// The overlay first hides itself after 5000 ms; each arrow key restarts this delay.
		startHideUiTimer(5000);
		m_mediaPlayer = STMediaPlayer.getInstance();
		m_checkTime = new Timer();  
	    // The first tick comes at 0 ms, then one every 1000 ms until destroy cancels m_checkTime.
	    m_checkTime.schedule(new TimerTask() {  
	      @Override  
	      public void run() {  
	    	  Message message = new Message();      
	          message.what = 1;      
	          checkTimeHandler.sendMessage(message);   
	      }  
	    }, 0, 1000);  
	}
    
	public void setVideoInfo(String title, String directors, String performers, String level, int videoType) {
		m_playProgressBar.setVideoInfo(title, directors, performers, level, videoType);
	}
	public void showPauseIcon(boolean bShow) {
		if(bShow) {
			m_pauseIcon.setVisibility(View.VISIBLE);
		} else {
			m_pauseIcon.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Slides the bar up from 220 px below into place over 500 ms. Fill-after keeps the end
	 * position, because a view animation moves only the drawing. The progress timer is restarted
	 * only when the bar was hidden.
	 */
	public void showProgressBar() {
		if(m_playProgressBar != null) {
			if(m_bProgressShow == false) {
				m_playProgressBar.startProgressUpdateTimer();
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setFillEnabled(true);
				animationSet.setFillAfter(true);
				float x = m_playProgressBar.getX();
				TranslateAnimation translateAnimation = new TranslateAnimation(x, x, 220f, 0f);
				translateAnimation.setDuration(500);
				animationSet.addAnimation(translateAnimation);
				m_playProgressBar.startAnimation(animationSet);
				m_bProgressShow = true;
			}
		}
		// Focus goes to the bar even when it was already shown.
		m_playProgressBar.requestFocus();
	}
	/**
	 * Mirror of showProgressBar: slides the bar 220 px down and holds it there with fill-after.
	 * The view stays attached and visible, so only m_bProgressShow records that it is out of
	 * sight.
	 */
	public void hideProgressBar() {
		if(m_playProgressBar != null) {
			if(m_bProgressShow == true) {
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.setFillEnabled(true);
				animationSet.setFillAfter(true);
				float x = m_playProgressBar.getX();
				TranslateAnimation translateAnimation = new TranslateAnimation(x, x, 0f, 220f);
				translateAnimation.setDuration(500);
				animationSet.addAnimation(translateAnimation);
				m_playProgressBar.startAnimation(animationSet);
				m_bProgressShow = false;
			}
		}
	}
	/**
	 * The spinner and speed label appear together when the player reports that buffering has
	 * started. The rotation is attached to the view and started at once.
	 */
	public void showLoading() {
		if(m_loadingView != null) {
			Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
			// An infinite repeat loops forever, at one linear 1000 ms turn per loop, until
			// hideLoading cancels it.
			rotateAnimation.setRepeatCount(Animation.INFINITE);  
			rotateAnimation.setDuration(1000);  
			rotateAnimation.setInterpolator(new LinearInterpolator());
			m_loadingView.setAnimation(rotateAnimation);
	        rotateAnimation.startNow();  
	        m_loadingView.setVisibility(View.VISIBLE);
	        m_speedLabel.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Cancels and detaches the rotation, then hides the spinner and the speed label together,
	 * which also stops the speed refresh in checkTimeHandler.
	 */
	public void hideLoading() {
		if(m_loadingView != null) {
			if(m_loadingView.getAnimation() != null) {
				m_loadingView.getAnimation().cancel();
			}
			m_loadingView.setAnimation(null);
			m_loadingView.setVisibility(View.INVISIBLE);
			m_speedLabel.setVisibility(View.INVISIBLE);
		}
	}
	public void hideAllUi() {
		hideProgressBar();
	}
	public void stopHideUiTimer() {
		if(m_hideUiTask != null) {
			m_hideUiTask.cancel();
			m_hideUiTask = null;
		}
		if(m_hideUiTimer != null) {
			m_hideUiTimer.cancel();
			m_hideUiTimer = null;
		}
	}
	/**
	 * stopHideUiTimer runs first and nulls both fields, so a new task and a new Timer are always
	 * made. A cancelled Timer, or a TimerTask that was already scheduled, cannot be scheduled
	 * again.
	 */
	public void startHideUiTimer(int delay) {
		stopHideUiTimer();
		if(m_hideUiTask == null) {
			m_hideUiTask = new TimerTask() {
				@Override
				public void run() {
					// When the bar is already hidden, the task posts nothing.
					if(m_bProgressShow == true) {
						Message message = new Message();      
				          message.what = 1;      
				          hideUi_handler.sendMessage(message);   
					}
				}
			};
		}
		if(m_hideUiTimer == null) {
			m_hideUiTimer = new Timer();
			m_hideUiTimer.schedule(m_hideUiTask, delay);
		}
	}
	public void setSeekBarDraging(boolean bDraging) {
		m_playProgressBar.setSeekBarDraging(bDraging);
	}
	/**
	 * Back leaves playback only when the bar is hidden; otherwise the first Back just hides it and
	 * is consumed.
	 */
	public boolean canExitPlay() {
		return !m_bProgressShow;
	}
	/**
	 * Ends the progress timer, the clock timer, the auto-hide timer and the speed sampler. Without
	 * this call the clock Timer keeps posting to checkTimeHandler.
	 */
	public void destroy() {
		if(m_playProgressBar != null) {
			m_playProgressBar.stopProgressUpdateTimer();
		}
		m_checkTime.cancel();
		stopHideUiTimer();
		speedUtil.stop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				// During a trial play, seeking is refused with a toast and disabled on the bar.
				// Otherwise seeking and bar focus are enabled.
				if(m_mediaPlayer.isTryPlay()) {
					ToastUtil.showToast((Activity)m_context, "未激活，无法快进退！");
					m_playProgressBar.setSeekEnable(false);
				} else {
					m_playProgressBar.setSeekEnable(true);
					m_playProgressBar.setFocusEnable (true);
				}
			}
			// Any arrow key restarts the 5 s auto-hide countdown and slides the bar in. The
			// superclass result decides whether the key counts as handled.
			startHideUiTimer(5000);
			showProgressBar();
			isHandle = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_BACK:
			{
				if(canExitPlay() == false) {
					hideAllUi();
				} else {
					isHandle = super.onKeyDown(keyCode, event);
				}
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// ENTER and centre toggle playback. Pausing shows the bar and the pause panel and
			// takes focus onto this view; resuming hides the panel and the bar. Both cases return
			// true.
			if(m_mediaPlayer.isPlaying() == true) {
				m_mediaPlayer.pause();
				showProgressBar();
				showPauseIcon(true);
				requestFocus();
			} else {
				showPauseIcon(false);
				m_mediaPlayer.play();
				hideAllUi();
			}
			break;
		default:
			isHandle = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandle;
	}
	
	public void savePlayPosition(int videoID, int level) {
		m_playProgressBar.savePlayPosition(videoID, level);
	}
	
	public void rePlayVideo(int lastPos)
	{
		m_playProgressBar.seekLast(lastPos);
	}
}
