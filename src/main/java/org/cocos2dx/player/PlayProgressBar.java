/*
 * Shows a bottom playback bar for the STMediaPlayer singleton: a seek bar treated as 0 to 1000, a
 * floating time bubble, the total duration, a quality badge and title labels. A one-second Timer
 * posts to update_handler, which refreshes the bar from the player and counts down m_seekCount. A
 * user move on the bar only sets a pending target in m_curSeekPosition; the player seeks on the
 * second tick after the last move. m_bSeekBarDraging is shared by the listener, updateSeekBar and
 * callers, and while it is set the timer does not overwrite the bar. The timer starts in the
 * constructor; stopProgressUpdateTimer stops it and startProgressUpdateTimer can restart it.
 */
package org.cocos2dx.player;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.prinolix.dadianying.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.utils.SizeUtils;
import org.oblenex.progressManager.MyOperator;
import org.oblenex.progressManager.ProgressManager;

public class PlayProgressBar extends FrameLayout {
    private String TAG = "PlayProgressBar";
    /**
     * Positions and durations from this player are formatted as Dates and handed to seekTo, so
     * they are handled as milliseconds.
     */
    private STMediaPlayer m_mediaPlayer = STMediaPlayer.getInstance();
    private TimerTask m_updateTask = null;
    private Timer m_updateTimer = null;

    private FrameLayout m_seekTime = null;
    private TextView m_seekTimeTxt = null;

    private LinearLayout m_videoInfo = null;
    private TextView m_videoDuration = null;
    private TextView m_quality = null;
    private SeekBar m_seekBar = null;
    private SimpleDateFormat m_sdf = null;
    private boolean m_bSeekBarDraging = false;
    
    /**
     * Ticks left before the pending seek runs. Each user move sets it to 2 and each tick
     * decrements it, so only the tick that brings it to exactly 0 seeks; starting at 0, the first
     * tick makes it -1 and no seek happens.
     */
    private int m_seekCount = 0;
    private int m_curSeekPosition = 0;
    /**
     * Signed count of consecutive moves in one direction; a change of direction resets it to 0
     * before counting again.
     */
    private int m_seekBarOffset = 0;
    /**
     * Last progress seen, used to tell the direction of the next move and whether the bubble text
     * needs updating.
     */
    private int m_oldProgress = 0;

    private SizeUtils sizeUtilIns = null;
    private SQLiteOpenHelper helper = null;
    private MyOperator mytab = null;

    public PlayProgressBar(Context context,final PlayerUI parent) {
        super(context);
        helper = new ProgressManager(context);
        sizeUtilIns = SizeUtils.getInstance();
        
        m_sdf = new SimpleDateFormat("HH:mm:ss");
        // In GMT0 a millisecond count prints as elapsed time with no local offset, e.g. 3725000 ms
        // shows as 01:02:05.
        m_sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));

        LayoutInflater inflater = LayoutInflater.from(context);
        View seekLayout = inflater.inflate(R.layout.seek_widget, null);

        addView(seekLayout);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) seekLayout.getLayoutParams();
        fl.width = sizeUtilIns.getWid(1910);
        fl.height = sizeUtilIns.getHei(220);
        fl.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
        m_seekBar = findViewById(R.id.seekbar);
        m_seekBar.setFocusable(true);
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) m_seekBar.getLayoutParams();
        ll.width = sizeUtilIns.getWid(1820);
        ll.height = sizeUtilIns.getHei(6);

		m_seekTime = findViewById(R.id.seekTime);
		LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams) m_seekTime.getLayoutParams();
		ll1.width = sizeUtilIns.getWid(100);
		ll1.height = sizeUtilIns.getHei(90);
        m_seekTimeTxt = findViewById(R.id.seekTimeTxt);

        m_videoInfo = findViewById(R.id.videoInfo1);
        m_videoDuration = findViewById(R.id.playTimeTxt);

        ImageView qualityImage = findViewById(R.id.imageView4K);

        // Only 1080P and 720P, compared case-insensitively, change the badge; any other quality
        // keeps the layout's own image.
        if(m_mediaPlayer.getQuality().toUpperCase().equals("1080P")) {
        	Log.e("HAHA",m_mediaPlayer.getQuality().toUpperCase());
            qualityImage.setImageResource(R.drawable._1080image);
        } else if(m_mediaPlayer.getQuality().toUpperCase().equals("720P")) {
            Log.e("HAHA",m_mediaPlayer.getQuality().toUpperCase());
            qualityImage.setImageResource(R.drawable._720image);
        }
        
        m_seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                m_bSeekBarDraging = false;
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                m_bSeekBarDraging = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The timer's own setProgress calls arrive with fromUser false, so they never
                // rearm the seek.
                if (fromUser){
                    parent.showProgressBar();
                    parent.startHideUiTimer(2000);
                    if(!m_bSeekBarDraging){
                        progress = m_seekBar.getProgress();
                    }
                    m_bSeekBarDraging = true;
                    // Arms the delayed seek: unless another move rearms it, two more timer ticks
                    // trigger onSeekEnd.
                    m_seekCount = 2;
                    // Repeated moves in one direction accelerate the seek
                    if(m_oldProgress < progress){
                        if(m_seekBarOffset < 0)
                            m_seekBarOffset= 0;
                        m_seekBarOffset ++;
                    }
                    else{
                        if(m_seekBarOffset > 0)
                            m_seekBarOffset= 0;
                        m_seekBarOffset --;
                    }
                    // Integer division makes the boost grow every three moves: offsets 1 and 2 add
                    // nothing, 3 adds 1, 6 adds 2, and -3 subtracts 1.
                    progress += m_seekBarOffset / 3;
                    m_seekBar.setProgress( progress);
                    progress = m_seekBar.getProgress(); // kept within 0 to 1000
                    float percent = (float)progress/1000;
                    // Example: progress 250 on a 7200000 ms video gives 0.25 and a target of
                    // 1800000 ms.
                    m_curSeekPosition = (int)(m_mediaPlayer.getDuration() * percent);
                    
                    // The bubble text changes only when progress actually moved; an equal value
                    // leaves it as it was.
                    if(m_oldProgress < progress){
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
                        m_seekTimeTxt.setText(sdf.format(new Date(m_curSeekPosition)));
                    }
                    else if(m_oldProgress > progress){
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT0"));
                        m_seekTimeTxt.setText(sdf.format(new Date(m_curSeekPosition)));
                    }

                    m_oldProgress = progress;
                    
                    // Places the bubble in proportion to progress; at 1000 it sits getWid(1760)
                    // from the left.
                    m_seekTime.setX(sizeUtilIns.getWid(1760) * progress / 1000);
                }

            }
            
        });

        // update_handler is a field initializer, so it already exists when the first tick is
        // scheduled here.
        startProgressUpdateTimer();
    }

    public void setVideoInfo(String title, String directors, String performers, String level, int videoType) {
        TextView titleLabel = findViewById(R.id.title);
        titleLabel.setText(title);

        TextView directorLabel = findViewById(R.id.director);
        directorLabel.setText("导演:" + directors );

        TextView performer = findViewById(R.id.performer);
        performer.setText("主演:" + performers );

        // Types 0 and 1 show no episode; otherwise level must parse as an int and is shown
        // 1-based, so "0" becomes 第1集.
        if(videoType != 0 && videoType != 1){
            int levelIndex = Integer.parseInt(level);
            TextView levelLabel = findViewById(R.id.level);
            levelLabel.setText("第" + (levelIndex + 1) + "集");
        }
    }
    
    public void updateSeekBar(){
        int curPosition = m_mediaPlayer.getCurrentPosition();
        int duration = m_mediaPlayer.getDuration();
        
        // While the flag is set, the bar and bubble text are left alone so a user move is not
        // overwritten; the duration label is still refreshed.
        if(!m_bSeekBarDraging){
            // Float division keeps the fraction: 30000 of 120000 ms gives 0.25 and progress 250.
            float percent = (float)curPosition /duration;
            m_seekBar.setProgress((int)(1000 * percent));
            m_seekTimeTxt.setText(m_sdf.format(new Date(curPosition)));
        }
        m_videoDuration.setText("       " + m_sdf.format(new Date(duration)));

        // Syncing this means the next user move is compared with the bar as it now stands.
        m_oldProgress = m_seekBar.getProgress();
        if (m_seekTime != null) m_seekTime.setX(m_oldProgress * sizeUtilIns.getWid(1760) / 1000);
    }
    
    public void setSeekBarDraging(boolean bDraging){
        m_bSeekBarDraging = bDraging;
    }

    /**
     * Both references are cleared because a cancelled TimerTask or Timer cannot be scheduled
     * again; startProgressUpdateTimer then builds new ones.
     */
    public void stopProgressUpdateTimer() {
        if(m_updateTask != null){
            m_updateTask.cancel();
            m_updateTask = null;
        }

        if(m_updateTimer != null){
            m_updateTimer.cancel();
            m_updateTimer = null;
        }
    }

    /**
     * Refreshes at once, then reuses any existing task and timer; a newly created timer fires
     * immediately and then every 1000 ms.
     */
    public void startProgressUpdateTimer() {
        updateSeekBar();

        if(m_updateTask == null){
            m_updateTask = new TimerTask(){
                public void run(){
                    // run executes on the Timer's thread, so it only posts a message and leaves
                    // the view work to the handler.
                    Message message = new Message();
                    message.what = 1;
                    update_handler.sendMessage(message);
                }
            };
        }

        if(m_updateTimer == null){
            m_updateTimer = new Timer();
            m_updateTimer.schedule(m_updateTask, 0, 1000);
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread building this view, so
     * updateSeekBar and onSeekEnd run there.
     */
    Handler update_handler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 1){
                updateSeekBar();

                // Seek once the user has stopped moving the bar
                if(--m_seekCount == 0){
                    onSeekEnd();
                }
            }
            super.handleMessage(msg);

        }

    };

    /**
     * Resets the acceleration so the next move starts slow, then seeks to the last computed
     * target; the dragging flag is left unchanged.
     */
    private void onSeekEnd(){
        m_seekBarOffset = 0;
        m_mediaPlayer.seekTo(m_curSeekPosition);
        
    }

    public void setFocusEnable(boolean bEnable){
        m_seekBar.setFocusable(bEnable);
        m_seekBar.setFocusableInTouchMode(bEnable);
    }

    public void setSeekEnable(boolean enabled){
    	if (m_seekBar != null)
        m_seekBar.setEnabled(enabled);
    }

    /**
     * Each call gets a writable database from the ProgressManager helper and records the player's
     * current position with videoID and level through a new MyOperator.
     */
    public void savePlayPosition(int videoID,int level){
    	// 存储当前播放位置
    	System.out.print("@@@@@@@@@@@@@@@@@ : " + videoID+ level);
		int curPosition = m_mediaPlayer.getCurrentPosition();
        mytab = new MyOperator(helper.getWritableDatabase());
		mytab.insert(videoID, curPosition, level);
	}

    /**
     * Seeks straight to lastPos, bypassing the delayed seek; m_curSeekPosition is not changed and
     * the bar follows on a later tick unless the dragging flag is set.
     */
    public void seekLast(int lastPos){
    	m_mediaPlayer.seekTo(lastPos);
    }

}
