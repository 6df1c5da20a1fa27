/*
 * Plays one clip at a time through a single static MediaPlayer: each call releases the previous
 * player, then builds, prepares and starts a new one for the given path or URL.
 */
package com.bravimex.android.ape_teacher.chat.util;

import android.media.MediaPlayer;

/**
 * Plays one voice message (local path or URL) at a time.
 */
public class MediaManager {
    private static MediaPlayer mediaPlayer;

    public static void playSound(String path, MediaPlayer.OnCompletionListener listener) {
        // 先停掉上一段
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous, so for a URL the calling thread waits here until the
            // stream is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
