/*
 * Plays a help video bundled as a raw resource inside a dialog-styled screen. The play button
 * stays disabled until the video is prepared, then starts playback and hides itself when tapped.
 * Tapping cancel or the background closes the screen with a fade-out. Pausing the activity also
 * pauses the video and shows the button again, so a tap resumes playback.
 */
package com.nortator.academe.activity.homepage;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nortator.academe.R;
import com.nortator.base.activity.BaseActivity;

public class HomeHelpVideoActivity extends BaseActivity implements View.OnClickListener {
    private VideoView videoView;
    private ImageView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_insert_help);
        findViewById(R.id.base_content).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        submitButton = (ImageView) findViewById(R.id.dialog_submit);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);

        // An android.resource URI addresses the raw resource by its id inside this package.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.insert_help_video);
        videoView = (VideoView) findViewById(R.id.dialog_content);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // After playback ends, the player seeks back to 1 ms so it rests at the opening
                // frame.
                mediaPlayer.seekTo(1);
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Enabling the button only here keeps start() from running before the source is
                // loaded.
                submitButton.setEnabled(true);
                mediaPlayer.seekTo(1);
            }
        });
        videoView.setVideoURI(uri);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel:
            case R.id.base_content:
                finish();
                break;
            // Of the three views given this listener, only dialog_submit reaches the default
            // branch.
            default:
                videoView.start();
                view.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPause() {
        if (null != videoView) {
            videoView.pause();
        }
        if (null != submitButton) {
            submitButton.setVisibility(View.VISIBLE);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (null != videoView) {
            // Stops playback and releases the media player before the view goes away.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit path: no enter animation, and a fade-out for the closing screen.
        overridePendingTransition(0, R.anim.activity_alpha_out);
    }
}
