package com.lannotor.waves.utils

import android.app.Activity
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * 录音：MediaRecorder 录到缓存目录下的文件，录音时回调分贝和时长，结束时回调时长和文件路径
 */
class AudioRecoderUtils {

    private var mediaRecorder: MediaRecorder? = null
    private var filePath: String = ""
    private var startTime = 0L
    private var audioStatusUpdateListener: OnAudioStatusUpdateListener? = null
    private val handler = Handler(Looper.getMainLooper())

    private val updateStatus = object : Runnable {
        override fun run() {
            val recorder = mediaRecorder ?: return
            val ratio = recorder.maxAmplitude / 1.0
            val db = if (ratio > 1) 20 * Math.log10(ratio) else 0.0
            audioStatusUpdateListener?.onUpdate(db, System.currentTimeMillis() - startTime)
            handler.postDelayed(this, 100)
        }
    }

    fun setOnAudioStatusUpdateListener(listener: OnAudioStatusUpdateListener) {
        audioStatusUpdateListener = listener
    }

    fun startRecord(activity: Activity) {
        val dir = activity.externalCacheDir ?: activity.cacheDir
        filePath = File(dir, "record_" + System.currentTimeMillis() + ".m4a").absolutePath
        try {
            mediaRecorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(filePath)
                prepare()
                start()
            }
            startTime = System.currentTimeMillis()
            handler.post(updateStatus)
        } catch (e: Exception) {
            e.printStackTrace()
            release()
            audioStatusUpdateListener?.onError()
        }
    }

    fun stopRecord() {
        val recorder = mediaRecorder ?: return
        handler.removeCallbacks(updateStatus)
        val time = System.currentTimeMillis() - startTime
        try {
            recorder.stop()
            release()
            audioStatusUpdateListener?.onStop(time, filePath)
        } catch (e: RuntimeException) {
            //录音时间太短等，没有录到内容
            release()
            File(filePath).delete()
            audioStatusUpdateListener?.onError()
        }
    }

    /** Ends the recording without reporting it: the clip is deleted, onStop is not called. */
    fun cancelRecord() {
        val recorder = mediaRecorder ?: return
        handler.removeCallbacks(updateStatus)
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            //录音时间太短等，没有录到内容
        }
        release()
        File(filePath).delete()
    }

    private fun release() {
        mediaRecorder?.release()
        mediaRecorder = null
    }

    interface OnAudioStatusUpdateListener {
        fun onUpdate(db: Double, time: Long)
        fun onStop(time: Long, filePath: String)
        fun onError()
    }
}
