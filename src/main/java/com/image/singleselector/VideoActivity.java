/*
 * Lays out a video view with playback controls, sets its source from the intent extra and starts
 * playback at once. The completion listener closes the activity; Back keeps the default Activity
 * behaviour.
 */
package com.image.singleselector;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video file given in the extra "saved_media_file"; finishes when it ends or on back.
 */
public class VideoActivity extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("saved_media_file"));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // Calling start before the video is prepared is allowed; VideoView begins playing once it
        // is ready.
        videoView.start();
    }
}
