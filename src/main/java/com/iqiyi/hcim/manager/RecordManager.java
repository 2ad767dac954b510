/*
 * Plays voice clips through one MediaPlayer and records microphone audio as AMR narrowband in a
 * 3GP file through one MediaRecorder. A static helper measures a file's duration. Starting
 * playback always stops and releases the previous player first; preparation runs asynchronously
 * and playback begins in the prepared callback. An optional OnPlayingListener gets onStart when
 * playback is requested and onStop when a player is stopped or completes. The listener stays
 * registered across later plain startPlaying calls.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.iqiyi.hcim.utils.L;

import java.io.IOException;

/**
 * 语音播放和录制类
 */
public class RecordManager implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "RecordManager";

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private AudioManager mAudioManager;
    private Context mContext;
    private int mCurrentVolume;
    private OnPlayingListener mListener;

    public interface OnPlayingListener {

        void onStart();

        void onStop();
    }

    public void startPlaying(String url) {
        stopPlaying();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mPlayer.start();
            }
        });
        try {
            mPlayer.reset();
            mPlayer.setDataSource(url);
            // Returns at once; playback starts in the OnPreparedListener above, and onCompletion
            // later frees the player.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the unprepared player stays in mPlayer until the next stopPlaying or
            // release frees it.
            L.t("prepare() failed");
        }
    }

    public void startPlayingWithAnimation(String url, OnPlayingListener listener) {
        // mListener is replaced after stopping, so the previous listener receives onStop for any
        // player that is still active.
        stopPlaying();
        mListener = listener;
        startPlaying(url);
        // Fires right after preparation is requested, before audio actually starts and even if
        // setDataSource failed.
        listener.onStart();
    }

    public void stopPlaying() {
        if (mPlayer != null) {
            // The listener hears onStop only when a player existed, so stopping while idle is
            // silent.
            if (mListener != null) {
                mListener.onStop();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void startRecording(String voiceFilename) {
        mRecorder = new MediaRecorder();
        // 设置音频的来源
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置文件的输出格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // MediaRecorder expects source, then output format, then output file and encoder, all
        // before prepare. Calling these out of order throws IllegalStateException.
        mRecorder.setOutputFile(voiceFilename);
        // 设置 音频编码
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            // Releasing and clearing on failure makes stopRecording a no-op and keeps
            // getMaxAmplitude at 0.
            L.t("prepare() failed");
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mRecorder.start(); // Recording is now started
    }

    public void stopRecording() {
        if (mRecorder != null) {
            mRecorder.stop(); // stop recording
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Prepares the file synchronously on the calling thread and returns its length in
     * milliseconds, or -1 for a null or empty path. The temporary player is released even when
     * preparation throws.
     */
    public static int getDuration(String filePath)
        throws IllegalArgumentException, SecurityException, IllegalStateException,
        IOException {
        if (TextUtils.isEmpty(filePath)) return -1;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(filePath);
            mp.prepare();
            int duration = mp.getDuration();
            // Logs whole seconds by integer division: 4500 ms logs 4.
            L.t("voice\u02b1\ufffd\ufffd\ufffd\ufffd" + duration / 1000);
            return duration;
        } finally {
            mp.release();
        }
    }

    /**
     * Frees both objects without stopping the recorder first and without notifying the listener,
     * unlike stopRecording and stopPlaying.
     */
    public void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only the player is freed here; any recording in progress continues.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mListener != null) {
            mListener.onStop();
        }
    }

    /**
     * Keeps the context and returns the system AudioManager, which is also stored in
     * mAudioManager.
     */
    public AudioManager build(Context context) {
        this.mContext = context;
        mAudioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager;
    }

    /**
     * MediaRecorder reports the peak amplitude since the previous call; 0 when no recorder exists.
     */
    public int getMaxAmplitude(){
        return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
    }
}
