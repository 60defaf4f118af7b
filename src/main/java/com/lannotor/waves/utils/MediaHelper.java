/*
 * Plays one sound at a time through a single static MediaPlayer shared by all callers. playSound
 * creates the player on first use and resets it after that, prepares the path synchronously and
 * starts it. pause and resume use the isPause flag, so resume only restarts a player that pause
 * stopped. release frees the player and clears the field, so the next playSound builds a new one.
 */
package com.lannotor.waves.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * MediaPlayer工具类
 *
 */
public class MediaHelper {
    private static MediaPlayer mPlayer;
    private static boolean isPause;

    /**
     * @Description 播放声音
     * @Param path
     */
    public static void playSound(String path, MediaPlayer.OnCompletionListener completionListener) {
        // Reset puts a reused player back into the idle state, where setDataSource is accepted
        // again.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            mPlayer.reset();
        }
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(completionListener);
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning false lets MediaPlayer go on to call the completion listener after an
                // error.
                mPlayer.reset();
                return false;
            }
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // The path can't be opened or read: nothing to start, and playing is over.
            completionListener.onCompletion(mPlayer);
            return;
        }
        mPlayer.start();
        isPause = false;
    }

    /**
     * 暂停播放
     */
    public static void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }

    /**
     * 继续播放
     */
    public static void resume() {
        if (mPlayer != null && isPause) {
            mPlayer.start();
            isPause = false;
        }
    }

    /**
     * release
     */
    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
