/*
 * Wraps one MediaPlayer whose prepared flag gates every playback call: before preparation, start
 * and pause do nothing, a seek is queued, and position and duration read 0. Preparation applies
 * the queued seek, resizes the view through applyRect with the video's real size, and then calls
 * the caller's listener. An error sets failed, which keeps the completion event 3 from being sent.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Stand-in for the Cocos2d-x engine's video view: a SurfaceView over android.media.MediaPlayer.
 * setVideoFileName sets the source and prepares it asynchronously; a seek asked for before the
 * video is prepared is applied once it is.
 */
public class Cocos2dxVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "Cocos2dxVideoView";

    public interface OnVideoEventListener {
        void onVideoEvent(int tag, int event);
    }

    private final MediaPlayer player = new MediaPlayer();
    private final int viewTag;
    private boolean prepared = false;
    private boolean failed = false;
    private int pendingSeek = -1;
    private boolean keepRatio = false;
    private int rectLeft, rectTop, rectWidth, rectHeight;
    private MediaPlayer.OnPreparedListener preparedListener = null;
    private MediaPlayer.OnErrorListener errorListener = null;

    public Cocos2dxVideoView(Context context, int tag) {
        super(context);
        viewTag = tag;
        getHolder().addCallback(this);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                applyRect();
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                failed = true;
                prepared = false;
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
    }

    public void setVideoFileName(String path) {
        prepared = false;
        failed = false;
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + path, e);
        }
    }

    public void setKeepRatio(boolean keep) {
        keepRatio = keep;
    }

    public void setFullScreenEnabled(boolean enabled, int width, int height) {
        if (enabled) {
            setVideoRect(0, 0, width, height);
        }
    }

    public void setVideoRect(int left, int top, int width, int height) {
        rectLeft = left;
        rectTop = top;
        rectWidth = width;
        rectHeight = height;
        applyRect();
    }

    /** Sizes the view to the rect, or to the video's shape centred in it when the ratio is kept. */
    private void applyRect() {
        int width = rectWidth, height = rectHeight;
        int videoWidth = prepared ? player.getVideoWidth() : 0;
        int videoHeight = prepared ? player.getVideoHeight() : 0;
        if (keepRatio && videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * rectHeight > rectWidth * videoHeight) {
                height = rectWidth * videoHeight / videoWidth;
            } else {
                width = rectHeight * videoWidth / videoHeight;
            }
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = rectLeft + (rectWidth - width) / 2;
        lp.topMargin = rectTop + (rectHeight - height) / 2;
        setLayoutParams(lp);
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (prepared) {
            player.pause();
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
        }
        prepared = false;
    }

    public void reset() {
        prepared = false;
        pendingSeek = -1;
        player.reset();
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        player.setOnInfoListener(l);
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        player.setOnSeekCompleteListener(l);
    }

    /** The listener gets event 3 when the video has played to its end (not after an error). */
    public void setOnCompletionListener(final OnVideoEventListener l) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!failed) {
                    l.onVideoEvent(viewTag, 3);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }
}
