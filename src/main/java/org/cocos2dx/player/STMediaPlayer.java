/*
 * Holds one shared playback controller that connects the launcher activity, the player activity,
 * its video view and the PlayerUI overlay. setMainActivity must come first, because it supplies
 * the activity used to launch playback and the ProgressManager helper that startPlay reads when
 * resuming. startPlay parses a JSON description, picks one of the '@'-separated part URLs and
 * starts PlayerActivity. setPlayActivity then takes that activity's view and overlay and attaches
 * the media listeners. When a part completes, the next part is launched until the list runs out,
 * and getCurrentPosition cuts off trial playback after eight minutes.
 */
package org.cocos2dx.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxVideoView;
import org.json.JSONException;
import org.json.JSONObject;
import org.oblenex.progressManager.MyOperator;
import org.oblenex.progressManager.ProgressManager;

public class STMediaPlayer {
	
	/**
	 * These codes are compared with the what argument in onInfo and onError; they match the
	 * framework MediaPlayer constants of the same names.
	 */
	public static final int  MEDIA_INFO_UNKNOWN = 1;
	public static final int  MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	public static final int  MEDIA_INFO_BUFFERING_START     = 701;
	public static final int  MEDIA_INFO_BUFFERING_END       = 702;
	public static final int  MEDIA_ERROR_UNKNOWN            = 1;
	public static final int  MEDIA_ERROR_UNSUPPORTED        = -1010;
	/**
	 * The activities are held in static fields, so every caller of getInstance shares them.
	 */
	private static STMediaPlayer mSingleton = null;
	private static AppActivity   m_mainActivity = null;
	private static PlayerActivity m_playActivity = null;
	private Cocos2dxVideoView m_videoView = null;
	private PlayerUI          m_playUi = null;
	public    boolean         m_bTryPlay = false;
	private boolean         m_tryPlayExited = false;
	private String  m_quality = null;
	/**
	 * startPlay sets VIDEO_INDEX and VIDEO_URL_STRING together. The raw '@'-separated list is kept
	 * so the completion listener can find the next part.
	 */
	private static int VIDEO_INDEX; 
	
	private String VIDEO_URL_STRING=null; 
	
	public String  title = null;
	public String  videoUrl = null;
	public String  directors = null;
	public String  performers = null;
	public String  videoIndex = null;
	public String  videoLevel = null;
	public int     videoFlag = -1;
	public int     videoType = 0;
	private SQLiteOpenHelper helper = null;
	private MyOperator mytab = null;

	/**
	 * The instance is created on the first call and reused afterwards, so state from one startPlay
	 * carries over into the next playback.
	 */
	public static STMediaPlayer getInstance() {
		if (mSingleton == null) {
			mSingleton = new STMediaPlayer();
		}
		return mSingleton;
	}
	public void setMainActivity(AppActivity app) {
		m_mainActivity = app;
		helper=new ProgressManager(app);
	}
	public void setPlayActivity(PlayerActivity app) {
		m_playActivity = app;
		// Must be called after the player activity has created its video view and overlay, because
		// initVideoView registers listeners on that view and those listeners use m_playUi.
		m_videoView = m_playActivity.getVideoView();
		m_playUi    = m_playActivity.getPlayerUI();
		initVideoView();
	}
	public boolean isTryPlay() {
		return m_bTryPlay;
	}
	/**
	 * Reads title, director, performer, quality, id, urlList, iFlag and videoType. A missing key
	 * or a wrong type throws JSONException, and nothing is launched.
	 */
	public void startPlay(String videoInfo, boolean tryPlay) {
		String videoUrlArray = null;
		try {
			JSONObject info = new JSONObject(videoInfo);
			Log.i("Test", ""+info);
			title = info.getString("title");
			directors = info.getString("director");
			performers = info.getString("performer");
			m_quality = info.getString("quality");
			videoIndex = info.getString("id");
			videoUrlArray = info.getString("urlList");
			videoFlag = info.getInt("iFlag");
			videoType = info.getInt("videoType");
		    Log.e("haha", videoUrlArray);
			 // An iFlag of -1 looks up a saved level for this id. If one is stored, that index
			 // into the split urlList picks the URL; otherwise level 0 and the url key are used.
			 // For example, urlList a@b@c with a stored level of 1 gives videoUrl b and videoLevel
			 // 1. Any other iFlag takes level and url straight from the JSON.
			 if(videoFlag == -1) {
                mytab = new MyOperator(helper.getWritableDatabase());
                if(mytab.check_same(Integer.parseInt(videoIndex))) {
             	   int iLevel = mytab.getLevelByID(Integer.parseInt(videoIndex));
             	   String pattern = "@";
                    // 创建 Pattern 对象
                   Pattern pat = Pattern.compile(pattern);
                   String[] resultString = pat.split(videoUrlArray);
                   videoLevel = String.valueOf(iLevel);
                   videoUrl = resultString[iLevel];
                 } else {
                	 videoLevel = String.valueOf(0);
     				 videoUrl = info.getString("url");
                 }
			} else {
 				 videoLevel = info.getString("level");
 				 videoUrl = info.getString("url");
			}
			
		} catch (JSONException e) {
			// Malformed or lacking a field: nothing is played.
			e.printStackTrace();
			return;
		}
		// Trial mode and the current level are recorded only after parsing succeeds, and the
		// intent extras carry the same values to PlayerActivity.
		m_bTryPlay = tryPlay;
		VIDEO_INDEX=Integer.parseInt(videoLevel);
		VIDEO_URL_STRING=videoUrlArray;
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putExtra("path", videoUrl);
		intent.putExtra("directors", directors);
		intent.putExtra("performers", performers);
		intent.putExtra("id", videoIndex);
		intent.putExtra("bIsTry", tryPlay);
		intent.putExtra("videoLevel", videoLevel);
		intent.putExtra("isCon", videoFlag);
		intent.putExtra("videoType", videoType);
		intent.setClass(m_mainActivity, PlayerActivity.class);
		m_mainActivity.startActivity(intent);
	}
	public void stopPlay() {
		if(m_playActivity != null){
			m_playActivity.stopPlay();
		}
	}
	
	public void play() {
		m_videoView.start();
	}
	public void pause() {
		m_videoView.pause();
	}
	public boolean isPlaying() {
		return m_videoView.isPlaying();
	}
	/**
	 * One-shot read: returns true once after a trial cut-off and clears the flag, so later calls
	 * return false until the limit is reached again.
	 */
	public boolean isTryPlayExited() {
		boolean bExited = false;
		if(m_tryPlayExited) {
			bExited = true;
			m_tryPlayExited = false;
		}
		return bExited;
	}
	public int getCurrentPosition() {
		int curPos = 0;
		if(m_videoView != null) {
			curPos = m_videoView.getCurrentPosition();
			// 8*60*1000 is 480000 ms. Past that point in a trial play, each poll sets the flag,
			// pauses, takes focus off the overlay and tells the activity the trial has ended.
			if(curPos > 8*60*1000 && m_bTryPlay == true) {
				m_tryPlayExited = true;
				if(m_playActivity != null) {
					pause();
					m_playUi.clearFocus();
					m_playActivity.tryPlayEnd();
				}
			}
		}
		return curPos;
	}
	public int getDuration() {
		if(m_videoView != null) {
			return m_videoView.getDuration();
		} else {
			return 0;
		}
	}
	public String getQuality() {
		return m_quality;
	}
	public void seekTo(int seekPos) {
		if(m_videoView != null) {
			m_videoView.seekTo(seekPos);
		}
	}
	private void initVideoView() {
		m_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts as soon as the source is prepared, and then remove is called on
				// the player activity.
				mp.start();
				m_playActivity.remove();
			}});
		m_videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// A finished seek clears the drag state on the progress bar.
				m_playUi.setSeekBarDraging(false);
			}
		});
		m_videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Buffering start and end show and hide the loading spinner and speed label. The
				// unknown and lagging-track codes each show a long toast. Returning false reports
				// the info as not handled.
				if(what == MEDIA_INFO_BUFFERING_START) {
					if(m_playUi != null){
						m_playUi.showLoading();
					}
				} else if(what == MEDIA_INFO_BUFFERING_END) {
					m_playUi.hideLoading();
				} else if(what == MEDIA_INFO_UNKNOWN) {
					Toast.makeText(m_playActivity, "播放影片出错了！MEDIA_INFO_UNKNOWN", Toast.LENGTH_LONG).show();
				} else if(what == MEDIA_INFO_VIDEO_TRACK_LAGGING) {
					Toast.makeText(m_playActivity, "播放影片出错了！MEDIA_INFO_VIDEO_TRACK_LAGGING", Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});
		m_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Only these two error codes remove the video view and open a dialog that cannot
				// be cancelled, whose button calls changeView. Other codes show nothing here.
				if(what == MEDIA_ERROR_UNKNOWN || what == MEDIA_ERROR_UNSUPPORTED) {

					m_playActivity.removeVideoview();

					new AlertDialog.Builder(m_playActivity).setTitle("视频问题").setMessage("无法播放此视频")  
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {  

					@Override
					public void onClick(DialogInterface dialog, int which){  
						  m_playActivity.changeView();  
						}             
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							return false;
						}
					}).setCancelable(false).show();  
				}
				return false;
			}
		});
		
		m_videoView.setOnCompletionListener(new Cocos2dxVideoView.OnVideoEventListener() {
			@Override
			public void onVideoEvent(int tag, int event) {
				switch(event) {
				// playback of the current part has finished: continue with the next part or stop
				case 3:
				{
					   String pattern = "@";
	                    // 创建 Pattern 对象
	                   Pattern pat = Pattern.compile(pattern);
	                  String[] resultString = pat.split(VIDEO_URL_STRING);
	                  // The last part has played when the list has one entry or the current level
	                  // is its final index, and then playback ends. For example, with a@b@c at
	                  // level 1, the next path is c and the level becomes 2; a completion at level
	                  // 2 stops.
	                  if(resultString.length == 1 || Integer.parseInt(videoLevel) == resultString.length - 1) {
	                	    m_playActivity.removeVideoInfo();
							STMediaPlayer.this.stopPlay();
	                	} else
	                	 { 
	                		 Log.i("haha",resultString[Integer.parseInt(videoLevel)+1]);
	 	                	Intent intent = new Intent();
	 						intent.putExtra("title", title);
	 						intent.putExtra("path", resultString[Integer.parseInt(videoLevel) + 1]);
	 						intent.putExtra("directors", directors);
	 						intent.putExtra("performers", performers);
	 						intent.putExtra("id", videoIndex);
	 						// Continuation parts are never trial plays, and they carry isCon 1.
	 						intent.putExtra("bIsTry", false);
	 						intent.putExtra("isCon", 1);
	 						intent.putExtra("videoType", videoType);
	                	    videoLevel=String.valueOf(Integer.parseInt(videoLevel) + 1);
	                	    intent.putExtra("videoLevel", videoLevel);
	 						intent.setClass(m_playActivity, PlayerActivity.class);
	 						m_playActivity.startActivity(intent);
	                	    // Finishing the current player after starting the next one leaves a
	                	    // single player activity for the following part.
	                	    m_playActivity.finish();
	                	 }
				}
					break;
				}
			}
		});
	}
}
