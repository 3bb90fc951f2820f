/*
 * Plays one sound at a time through a single shared MediaPlayer held by a lazily created
 * singleton. Each play call releases the previous player and starts a fresh one from either an
 * asset path or a raw resource id, muting it when the user's volume setting is off. pause, resume
 * and setVolume act on whichever player the last play call left behind.
 */
package com.norreza.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.crashlytics.android.Crashlytics;
import com.norreza.campaign.UserPreferences;

public class SoundManager {

    private static SoundManager instance;
    private MediaPlayer mediaPlayer;

    private SoundManager() {

    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }

        return instance;
    }

    public void play(Context context, String assetPath, boolean loop, float volume) {

        try {
            resetPlayer();

            //Open asset
            AssetFileDescriptor afd = context.getAssets().openFd(assetPath);

            //Set datasource of mediaplayer
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            //Close asset
            afd.close();

            //Prepare audio
            mediaPlayer.prepare();

            boolean isVolumeEnabled = new UserPreferences(context).isVolumeEnabled();
            // When volume is disabled in UserPreferences the sound still starts and loops, just at
            // zero volume.
            if (isVolumeEnabled) {
                mediaPlayer.setVolume(volume, volume);
            } else {
                mediaPlayer.setVolume(0, 0);
            }
            mediaPlayer.setLooping(loop);
            //Play audio
            mediaPlayer.start();

        } catch (Exception e) {

            // Any failure, such as a missing asset or a prepare error, is only logged, and the
            // player stays in whatever state it had reached.
            Crashlytics.logException(e);
        }

    }

    /**
     * Stops and releases any existing player before creating a new one, so only one player is held
     * at a time.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer = new MediaPlayer();
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void play(Context context, int resId, boolean loop, float volume) {

        try {
            //Reset
            resetPlayer();

            //Play sound
            mediaPlayer.release();
            // MediaPlayer.create returns an already prepared player, so no prepare call is needed.
            // A null return fails at setVolume and ends in the catch block.
            mediaPlayer = MediaPlayer.create(context, resId);
            boolean isVolumeEnabled = new UserPreferences(context).isVolumeEnabled();

            if (isVolumeEnabled) {
                mediaPlayer.setVolume(volume, volume);
            } else {
                mediaPlayer.setVolume(0, 0);
            }

            mediaPlayer.setLooping(loop);
            mediaPlayer.start();

        } catch (Exception e) {

            Crashlytics.logException(e);
        }

    }

    public boolean resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();

            return true;
        }

        return false;
    }

    public boolean pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();

                return true;
            }
        }

        return false;
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            // Only affects a sound that is currently playing, and ignores the user's volume
            // setting.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setVolume(volume, volume);
            }
        }
    }

    public static float volumeFor(int vol) {
        // Maps a 0 to 100 slider value onto a logarithmic gain. vol 0 gives 1 - log(100)/log(100)
        // = 0, vol 50 gives about 0.151, and vol 90 gives 1 - log(10)/log(100) = 0.5.
        double ls = 100;
        double lvol = 100 - vol;
        // lvol = 0 - 100 : (100 - vol) From 100 to 0

        return (float) (1 - (Math.log(lvol) / Math.log(ls)));
    }
}
