/*
 * Connects one player screen to its video view. setActivity takes the screen's view and control
 * overlay and installs listeners that start playback once prepared, toggle the overlay's loading
 * display while buffering, flag errors and move to the next episode when the view reports the end.
 * The other methods forward to the view and return 0 or false, or do nothing, until setActivity
 * has run. As a singleton, a later setActivity replaces the earlier screen's view and clears the
 * error flag.
 */
package com.rallebex.player;

import android.media.MediaPlayer;

import org.cocos2dx.lib.Cocos2dxVideoView;
import org.cocos2dx.utils.NetSpeedUtil;

/**
 * Drives the video view of com.rallebex.player.PlayerActivity and passes its events to the screen.
 */
public class PlayerManager {
	private static PlayerManager instance = null;

	private PlayerActivity activity = null;
	private Cocos2dxVideoView videoView = null;
	private PlayerUI playerUi = null;
	/**
	 * Set by onError and cleared on setActivity and on every successful prepare, so a new or
	 * recovered video drops an earlier error.
	 */
	private boolean playerException = false;
	private NetSpeedUtil speedUtil = new NetSpeedUtil();

	public static PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	/** Takes the screen's video view and controls and listens to the view's events. */
	public void setActivity(PlayerActivity playerActivity) {
		activity = playerActivity;
		playerException = false;
		videoView = activity.getVideoView();
		playerUi = activity.getPlayerUi();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				playerException = false;
				mp.start();
				activity.hideLoading();
				playerUi.hideLoading();
			}
		});
		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					playerUi.showLoading();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					playerUi.hideLoading();
				}
				// Returning false reports the info event as not handled by this listener.
				return false;
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				playerException = true;
				return false;
			}
		});
		videoView.setOnCompletionListener(new Cocos2dxVideoView.OnVideoEventListener() {
			@Override
			public void onVideoEvent(int tag, int event) {
				// Only event 3 from the view advances to the next episode; other events are
				// ignored.
				if (event == 3) {
					activity.playNextEpisode();
				}
			}
		});
	}

	public boolean isPlaying() {
		return videoView != null && videoView.isPlaying();
	}

	public void pause() {
		if (videoView != null) {
			videoView.pause();
		}
	}

	public void resume() {
		if (videoView != null) {
			videoView.start();
		}
	}

	public void seekTo(int position) {
		if (videoView != null) {
			videoView.seekTo(position);
		}
	}

	public int getDuration() {
		return videoView == null ? 0 : videoView.getDuration();
	}

	public int getCurrentPosition() {
		return videoView == null ? 0 : videoView.getCurrentPosition();
	}

	/** A trial play: seeking is not allowed. */
	public boolean isNotActivated() {
		return activity != null && activity.isTrial;
	}

	public boolean isPlayerException() {
		return playerException;
	}

	/** The download speed in KB/s. */
	public int getLoadingSpeed() {
		return (int) speedUtil.getNetSpeed();
	}
}
