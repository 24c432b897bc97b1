package com.ss.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The microphone level for the noise shutter: a thread reads the microphone and hands the mean
 * level of each buffer to the listener on the UI thread.
 */
public class CameraSession {

    public interface CameraListener {
        /**
         * level is the mean absolute 16-bit sample of one buffer, from 0 to 32768.
         */
        void onRotationChanged(int level);
    }

    private static final int SAMPLE_RATE = 8000;
    private final MainActivity activity;
    private AudioRecord audioRecord;
    private volatile boolean running;
    public Thread thread;

    public CameraSession(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the microphone; false when it cannot be opened.
     */
    public boolean prepare() {
        try {
            // getMinBufferSize returns a negative error code on failure; the floor of 1024 bytes
            // keeps the size positive.
            final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 1024);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // audioRecord stays set on a false return, so release() still frees it.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            final AudioRecord record = audioRecord;
            running = true;
            // The thread is only created; the caller starts it.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    short[] buffer = new short[bufferSize / 2];
                    // Shares the lock with release(): recording starts before a release, or never
                    // once running is false.
                    synchronized (record) {
                        if (!running) {
                            return;
                        }
                        record.startRecording();
                    }
                    while (running) {
                        // not under the lock: a read blocks for its samples, and release() must not
                        // wait for it; a read of a released record returns an error code
                        int read = record.read(buffer, 0, buffer.length);
                        if (read <= 0) {
                            continue;
                        }
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += Math.abs(buffer[i]);
                        }
                        final int level = (int) (sum / read);
                        // One UI post per buffer read.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.onRotationChanged(level);
                            }
                        });
                    }
                }
            });
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stops the thread and frees the microphone; waits for the thread when asked to.
     */
    public void release(boolean wait) {
        // Cleared first, so the loop ends after its current read.
        running = false;
        if (thread != null && wait) {
            try {
                // Waits at most one second.
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (audioRecord != null) {
            // The same lock as the thread's startRecording.
            synchronized (audioRecord) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    // never started
                }
                audioRecord.release();
            }
            audioRecord = null;
        }
    }
}
