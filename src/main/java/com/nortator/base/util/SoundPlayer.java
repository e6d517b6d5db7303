/*
 * Keeps one MediaPlayer in the shared instance: each play first frees the previous player, so a
 * new sound cuts off the old one, and release frees the last player when sound is no longer
 * needed.
 */
package com.nortator.base.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one short raw sound at a time; release stops it and frees the player.
 */
public class SoundPlayer {
    private static SoundPlayer instance;
    private MediaPlayer player;

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public static synchronized void release() {
        if (instance != null && instance.player != null) {
            instance.player.release();
            instance.player = null;
        }
    }

    public void play(Context context, int rawId) {
        // release frees the shared instance's player, so play must be called on getInstance()'s
        // object for the old sound to stop.
        release();
        // create answers null where the device can't play the sound.
        player = MediaPlayer.create(context, rawId);
        if (player != null) {
            player.start();
        }
    }
}
