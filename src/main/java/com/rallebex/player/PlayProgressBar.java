/*
 * Builds the bottom playback bar: a seek bar with a time bubble above its thumb, the total
 * duration, the title, director and actor labels, and a resolution badge. A Timer ticks once a
 * second on its own thread and posts to uiHandler, which runs updateProgress on the view's thread
 * to move the bar and the bubble to the player's position. While the user drags, the seeking flag
 * (also set through PlayerUI) keeps those ticks from overwriting the drag target. Releasing the
 * thumb seeks the shared PlayerManager, and stopTimers and startTimers pause and resume the
 * ticking.
 */
package com.rallebex.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallebex.data.PlayInfo;
import com.prinolix.dadianying.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.utils.SizeUtils;

/**
 * 播放工具栏
 *
 */
public class PlayProgressBar extends FrameLayout {
	
	PlayerManager player = PlayerManager.getInstance();
	// 定时器
	private TimerTask refreshTask = null;
	private Timer refreshTimer = null;

	FrameLayout seekTimeLayout = null;
	TextView seekTimeText = null;

	private LinearLayout  videoInfoLayout = null;
	private TextView      playTimeText  = null;
	SeekBar seekBar = null;

	private SimpleDateFormat timeFormat = null;      // 时间格式化类
	boolean seeking = false;
	int seekStep = 0;
	// 开始播放时间
	int startPosition = 0;
	// 当前播放时间
	int currentPosition = 0;
	// 当前进度条的进度
	int progressValue = 0;

	String  vodId       = "";       // 视频ID
	int		episodeIndex = 0; 	 // 集数
	String  vodType      = "";       // 视频分类
	String  title        = "";       //  视频标题
	int playType = 0; //播放类型

	public PlayProgressBar(Context context,PlayerUI playerUI)
	{
		super(context);
		SizeUtils.getInstance();
		// 时间格式化
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
		//获取布局容器
		LinearLayout progressLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.seek_widget, null);//获取播放进度条控件的布局
		this.addView(progressLayout);

		seekBar = this.findViewById(R.id.seekbar);

		seekBar.setFocusable(true);

		seekTimeLayout = this.findViewById(R.id.seekTime);
		seekTimeText   = this.findViewById(R.id.seekTimeTxt);

		videoInfoLayout  = this.findViewById(R.id.videoInfo1);

		playTimeText  = this.findViewById(R.id.playTimeTxt);
		ImageView image = this.findViewById(R.id.imageView4K);
		// The badge changes only for 1080P and 720P, compared in upper case so 1080p also matches;
		// any other resolution keeps the layout's own image.
		String clarity = PlayInfo.getInstance().getResolution().toUpperCase();//清晰度
		if(clarity.equals("1080P")){
			Log.e("HAHA",clarity);
			image.setImageResource(R.drawable._1080image);
		}else if(clarity.equals("720P")){
			Log.e("HAHA",clarity);
			image.setImageResource(R.drawable._720image);
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			//当进度值发生改变的时候会触发此方法
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// User drags move the seek target; between drags updateProgress keeps it at the
				// playing position, so a touch without a move seeks where playback is.
				if (fromUser == true)
				{
					progressValue = progress;
					// The bar is read on a 0–1000 scale: progress 250 of a 7,200,000 ms film gives
					// 1,800,000 ms, shown as 00:30:00.
					currentPosition = (int)(player.getDuration() * (progress / 1000.0f));
					seekTimeText.setText(timeFormat.format(new Date(currentPosition)));
					// Centers the bubble over the thumb: progress 500 on a 1000 px bar at x 40
					// with a 120 px bubble gives 500 + 40 - 60 = 480.
					seekTimeLayout.setX( progress * seekBar.getWidth() / 1000 + seekBar.getX() - seekTimeLayout.getWidth() / 2); 
				}
			}

			public void onStartTrackingTouch(SeekBar seekbar)
			{
				seeking = true;
				playerUI.setSeeking(true);
			}

			public void onStopTrackingTouch(SeekBar seekbar)
			{
				// 调整位置
				if (currentPosition < startPosition)
				{
					restartPlayback();
				}
				else
				{
					player.seekTo(currentPosition);
				}

				seeking = false;
				playerUI.setSeeking(false);
			}
		});

		startTimers();
	}



	// 重新开始播放
	final void restartPlayback()
	{
		currentPosition = 0;
		player.seekTo(startPosition);
	}

	/**
	 * Timer tasks run on the Timer's thread, so each tick is sent here, and this handler runs
	 * updateProgress on the thread that created the view, where widgets may be changed.
	 */
	Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			updateProgress();
		}
	};

	public void updateProgress()
	{
		// 更新播放时间
		int position = player.getCurrentPosition();
		int duration  = player.getDuration();

		// 更新进度条显示
		if (seeking == false)
		{
			// Position over duration, scaled to 1000: 2,700,000 of 5,400,000 ms gives 500.
			int progress = (int)((float)position / duration * 1000);
			seekBar.setProgress(progress);
			currentPosition = position;
			seekTimeText.setText(timeFormat.format(new Date(position)));
		}
		playTimeText.setText("     "+timeFormat.format(new Date(duration)));
		//播放时间的左
		progressValue = seekBar.getProgress();
		if(null != seekTimeLayout)
		{
			seekTimeLayout.setX( progressValue * seekBar.getWidth() / 1000 + seekBar.getX() - seekTimeLayout.getWidth() / 2);
		}
	}

	/**
	 * 设置视频信息
	 * @param vodId        视频ID
	 * @param vodType      视频分类
	 * @param vodTitle     标题
	 * @param directorNames 导演
	 * @param actorNames    主演
	 * @param episodeIndex  集数
	 * @param playType  播放类型
	 */
	public void setVideoInfo(String vodId, String vodType, String vodTitle, String directorNames, String actorNames, int episodeIndex,int playType)
	{
		this.vodId = vodId;
		this.episodeIndex = episodeIndex;
		this.vodType  = vodType;
		this.title    = vodTitle;
		((TextView)this.findViewById(R.id.title)).setText(vodTitle);
		((TextView)this.findViewById(R.id.director)).setText("导演:" + directorNames);
		((TextView)this.findViewById(R.id.performer)).setText("主演:" + actorNames);
		// 播放类型不为0和1时显示集数
		if (playType!=0 )
		{
			// The episode line is written only when playType is neither 0 nor 1, counted from 1
			// (episodeIndex 0 shows 第1集); otherwise the label keeps its earlier text.
			if(playType!=1)
			((TextView)this.findViewById(R.id.level)).setText("第" + (episodeIndex + 1) + "集");
		}

		this.playType=playType;
	}

	public void setSeeking(boolean seeking)
	{
		this.seeking = seeking;
	}

	/**
	 * 停止定时器
	 */
	public void stopTimers()
	{
		// 停止定时器
		if (refreshTask != null)
		{
			// Task and timer are cleared together because a cancelled TimerTask cannot be
			// scheduled again; startTimers then builds fresh ones.
			refreshTask.cancel();
			refreshTask = null;
		}
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	public void setSeekFocusable(boolean focus){
		seekBar.setFocusable(focus);
		seekBar.setFocusableInTouchMode(focus);
	}

	/**
	 * 播放进度定时器启动
	 */
	public void startTimers()
	{
		// Refreshes at once, then ticks every 1000 ms from now; if a timer already exists only
		// this refresh happens, so repeated calls do not stack timers.
		updateProgress();
		// 启动更新进度条的定时器
		if (refreshTask == null)
		{
			refreshTask = new TimerTask()
			{
				public void run()
				{
					uiHandler.sendEmptyMessage(0);
				}
			};
		}

		if (refreshTimer == null)
		{
			refreshTimer = new Timer();
			refreshTimer.schedule(refreshTask, 0, 1000);
		}
	}

	/*
	 * 设置拖动条是否可用
	 */
	public void setSeekEnabled(boolean isEnable)
	{
		if (seekBar != null)
		{
			seekBar.setEnabled(isEnable);
		}
	}

}
