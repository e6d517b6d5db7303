/*
 * Plays a bundled help video inside a dialog-style screen. The play button stays disabled until
 * the video is prepared; tapping it starts playback and hides it. onPause pauses the video and
 * shows the button again so it can be restarted. On completion the video seeks back near its
 * start. Cancel or a tap on the background closes the screen with a fade-out.
 */
package com.nortator.academe.activity.launcher;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nortator.academe.R;
import com.nortator.base.activity.BaseActivity;

public class InsertHelpActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private ImageView submitButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_insert_help);
        findViewById(R.id.base_content).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);

        submitButton = (ImageView) findViewById(R.id.dialog_submit);
        submitButton.setOnClickListener(this);
        // The button stays disabled until onPrepared, so start is never called before the video is
        // ready.
        submitButton.setEnabled(false);

        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.insert_help_video);
        videoView = (VideoView) findViewById(R.id.dialog_content);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mp) {
                // Seeking to 1 ms after playback ends shows a frame near the start again rather
                // than the last frame.
                mp.seekTo(1);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
                submitButton.setEnabled(true);
                mp.seekTo(1);
            }
        });

        videoView.setVideoURI(uri);
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.dialog_cancel || id == R.id.base_content) {
            finish();
        } else {
            videoView.start();
            v.setVisibility(View.GONE);
        }
    }

    @Override public void onPause() {
        if (videoView != null) {
            videoView.pause();
        }

        if (submitButton != null) {
            // The play button comes back on pause because playback has stopped and can only be
            // resumed through it.
            submitButton.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    @Override protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override public void finish() {
        super.finish();
        // No enter animation is used; the closing screen fades out with activity_alpha_out.
        overridePendingTransition(0, R.anim.activity_alpha_out);
    }
}
