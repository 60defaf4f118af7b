/*
 * Plays one recording at a time through a singleton that owns a single MediaPlayer and one
 * PlayRecorderFinalListener. startPlay tells the listener onStart, tears down any earlier player,
 * then builds, prepares and starts a new one. Completion, a player error and an exception during
 * setup all end the same way: stopPlay followed by onFinal. The listener is shared state, and
 * whoever set it last gets the callbacks, so callers swap it in before starting.
 */
package com.lannotor.waves.utils;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * description：MediaPlayerUtils
 */
public class MediaPlayerUtils{
    MediaPlayer mMediaPlayer;
    PlayRecorderFinalListener mPlayRecorderFinalListener;

    private static MediaPlayerUtils instance;

    /**
     * synchronized makes the lazy creation yield one instance even when two threads call it first
     * at the same time.
     */
    public static synchronized MediaPlayerUtils getInstance() {
        if (instance == null) {
            instance = new MediaPlayerUtils();
        }
        return instance;
    }


    public void startPlay(String mPlayPath) {
        if (mPlayRecorderFinalListener != null)
            mPlayRecorderFinalListener.onStart();
        // stopPlay releases any earlier player, so a fresh MediaPlayer is always created below.
        // onStart has already fired even if this start then fails; a failure then sends onFinal.
        stopPlay();
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mMediaPlayer.setDataSource(mPlayPath);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlay();
                    mPlayRecorderFinalListener.onFinal();
                }
            });
            // Returning true marks the error as handled, so the completion listener is not also
            // called and onFinal runs once.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    playFail();
                    stopPlay();
                    mPlayRecorderFinalListener.onFinal();
                    return true;
                }
            });
            mMediaPlayer.setVolume(1f, 1f);
            mMediaPlayer.setLooping(false);
            // prepare blocks the calling thread until the source is ready to play.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (RuntimeException e) {
            e.printStackTrace();
            playFail();
            stopPlay();
            mPlayRecorderFinalListener.onFinal();
        } catch (IOException e) {
            // The path can't be opened or read: ends as a player error does.
            e.printStackTrace();
            playFail();
            stopPlay();
            mPlayRecorderFinalListener.onFinal();
        }
    }

    private void playFail() {
    }

    private void stopPlay() {
        // stop, reset and release free the native player; clearing the field makes the next
        // startPlay create a fresh one.
        if (null != mMediaPlayer) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public PlayRecorderFinalListener getmPlayRecorderFinalListener() {
        return mPlayRecorderFinalListener;
    }

    public void setmPlayRecorderFinalListener(PlayRecorderFinalListener mPlayRecorderFinalListener) {
        this.mPlayRecorderFinalListener = mPlayRecorderFinalListener;
    }

    public interface PlayRecorderFinalListener {
        void onStart();

        void onFinal();
    }

}
