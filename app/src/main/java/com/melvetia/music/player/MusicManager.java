/*
 * Wraps one MediaPlayer together with an Equalizer and a BassBoost attached to its audio session.
 * loadingMediaPlayers builds the player from a bundled raw sound and applies the saved equalizer
 * and bass settings. It then writes the resulting levels back to preferences, and start() calls it
 * on first use. When asked for the track already loaded, start() resumes it. Otherwise it
 * remembers the new track and posts a reset, load and start to a Handler, which runs under lock.
 * release() frees everything and nulls the player, so the next start() rebuilds it.
 */
package com.melvetia.music.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.melvetia.music.player.content.EquaBassSettings;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.service.PlayerService;
import com.melvetia.music.player.utils.LogUtils;

import java.io.IOException;

public class MusicManager {

    private static final String TAG = "MusicManager";

    private MediaPlayer mediaPlayer;
    
    /**
     * Duration in ms captured after the last successful prepare; getDuration returns this cached
     * value rather than asking the player.
     */
    public int currentTrackDuration = 0;

    private MusicObject musicObject;

    private Context context;

    public Equalizer equalizer;

    public BassBoost bassBoost;

    /**
     * Held by the deferred load in start(); it is public, so callers can take it as well.
     */
    public Object lock = new Object();

    public MusicManager(Context context) {
        this.context = context;
    }

    /**
     * Forgets the current track, so the next start() loads its source even for the same path.
     */
    public void loadingMediaPlayers() {
        this.musicObject = null;
        // MediaPlayer.create returns an already prepared player, or null on failure; on null
        // nothing else is set up and mediaPlayer stays null.
        mediaPlayer = MediaPlayer.create(context, R.raw.piano_1_short);
        if (mediaPlayer == null) {
            Log.e(TAG, "player was not created successfully");
            
        } else {
            try {

                mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(true);
                
                
                // On completion the service gets ACTION_NEXT with ON_COMPLETE set, leaving the
                // choice of the next track to PlayerService.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Intent intent = new Intent(context, PlayerService.class);
                        intent.setAction("ACTION_NEXT");
                        intent.putExtra("ON_COMPLETE", true);
                        context.startService(intent);
                    }
                });

                int audioSessionId = mediaPlayer.getAudioSessionId();

                // Both effects attach with priority 1 to this player's audio session.
                equalizer = new Equalizer(1, audioSessionId);
                equalizer.setEnabled(true);

                LogUtils.logD("loadingMediaPlayers equalizer.getEnabled() " + equalizer.getEnabled());

                // Saved settings are applied before the levels are read back below, so the stored
                // snapshot matches what the effects actually use.
                updateEqulizerBySettings();

                bassBoost = new BassBoost(1, audioSessionId);
                bassBoost.setEnabled(true);

                updateBassBoostBySettings();

                // The snapshot saved under EQUABASS_SETTINGS is what updateEqulizerBySettings and
                // updateBassBoostBySettings read later, and what the activity passes to the
                // equalizer fragment.
                EquaBassSettings equaBassSettings = new EquaBassSettings();
                equaBassSettings.fillByEqualizer(equalizer);
                equaBassSettings.fillByBassBoost(bassBoost);

                SharedPrefUtils.savePreferenceString(SharedPrefUtils.EQUABASS_SETTINGS, equaBassSettings.toJsonStr(), context);

            } catch (Exception e) {
                // Setup failures are only logged; mediaPlayer keeps its value, so start() goes on
                // with whatever was configured.
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Compares by path: for the loaded path it only resumes, and only when not playing. For a new
     * path the load is deferred through a Handler on the calling thread's Looper, so this must run
     * on a thread that has one.
     */
    public void start(final MusicObject musicObject) {
        long startTime = System.currentTimeMillis();
        if (mediaPlayer != null) {                            
            if (this.musicObject != null && this.musicObject.path.equals(musicObject.path)) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } else {

                this.musicObject = musicObject;
                Handler mHandler = new Handler();
                // The posted task reads this.musicObject when it runs, not the argument. If
                // start() is called twice with different tracks before the task runs, both tasks
                // load the later track.
                mHandler.post(new Runnable() {

                    public void run() {
                        synchronized (lock) {
                            // release() may have run since the post, or an earlier load failed
                            // and forgot the track.
                            if (mediaPlayer == null || MusicManager.this.musicObject == null) {
                                return;
                            }
                            try {
                                mediaPlayer.reset();
                                
                                Uri uri = Uri.parse(MusicManager.this.musicObject.path);
                                mediaPlayer.setDataSource(context, uri);
                                try {
                                    mediaPlayer.prepare();
                                    currentTrackDuration = mediaPlayer.getDuration();
                                    
                                    mediaPlayer.start();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                    // Retries through start() with the same track; since the
                                    // remembered path now matches, that call takes the resume
                                    // branch and only calls mediaPlayer.start() if not playing.
                                    start(musicObject);
                                }
                            } catch (IOException e) {
                                // On IOException the player stays reset with no source and
                                // currentTrackDuration keeps the previous track's value. The track
                                // is forgotten, so the next start() loads a source again.
                                e.printStackTrace();
                                MusicManager.this.musicObject = null;
                            }
                        }
                    }

                });
            }

        } else {
            // On first use, or after release(), the player is built; the recursive call then finds
            // it non-null and takes the branch above.
            loadingMediaPlayers();
            // A player that could not be created is not retried here.
            if (mediaPlayer != null) {
                start(musicObject);
            }
        }
        // Measures only the synchronous part; the deferred load is not included.
        long diffTime = (System.currentTimeMillis() - startTime);
        Log.d("Time for next", "Time inner 1: " + diffTime);
    }

    public void pause() {
        // Pauses only while playing, so a call before any start leaves the player untouched.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Nulling mediaPlayer makes a later start() rebuild the player and its effects through
     * loadingMediaPlayers; any exception during teardown is logged.
     */
    public void release() {

        try {

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            
            
            if (equalizer != null) {
                equalizer.setEnabled(false);
                equalizer.release();
            }

            if (bassBoost != null) {
                bassBoost.setEnabled(false);
                bassBoost.release();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public MusicObject getMusicObject() {
        return musicObject;
    }

    public boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    /**
     * Returns 0 while there is no player, as getCurrentPosition does.
     */
    public int getAudioSessionId() {
        int result = 0;
        if (mediaPlayer != null) {
            result = mediaPlayer.getAudioSessionId();
        }
        return result;
    }

    public int getCurrentPosition() {
        int result = 0;
        if (mediaPlayer != null) {
            result = mediaPlayer.getCurrentPosition();
        }
        return result;
    }
    

    public int getDuration() {
        return currentTrackDuration;
    }

    public void setCurrentPosition(int pos) {
        if (mediaPlayer != null) {

            mediaPlayer.seekTo(pos);
        }
    }
    
    /**
     * Seeks relative to the current position, with sec converted to ms: at 30000 ms, sec = -5
     * seeks to 25000. The target is not bounded here.
     */
    public void addCurrentPosition(int sec) {
        if (mediaPlayer != null) {
            int step = sec * 1000;
            
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + step);
        }
    }    

    /**
     * A missing EQUALIZER_PRESET reads as -1, which equals EQUALIZER_PRESET_CUSTOM, so by default
     * the saved band levels are applied; any other value is used as a preset index.
     */
    public void updateEqulizerBySettings() {

        if (equalizer != null) {

            int presetPos = SharedPrefUtils.getPreferenceInt(SharedPrefUtils.EQUALIZER_PRESET, context);

            if (presetPos == SharedPrefUtils.EQUALIZER_PRESET_CUSTOM) {
                String equaBassSettingsStr = SharedPrefUtils.getPreferenceString(SharedPrefUtils.EQUABASS_SETTINGS, context);
                if (equaBassSettingsStr != null) {
                    EquaBassSettings equaBassSettings = EquaBassSettings.fromJsonStr(equaBassSettingsStr);
                    // The band index and each saved level are narrowed to short for the Equalizer
                    // API, whose band levels are in millibels.
                    for (int i = 0; i < equaBassSettings.bandLevels.length; i++) {
                        equalizer.setBandLevel((short) i, (short) equaBassSettings.bandLevels[i]);
                    }
                }
            } else {
                equalizer.usePreset((short) presetPos);
            }
        }
    }

    /**
     * Applies the saved roundedStrength; with nothing saved, the current strength stays.
     */
    public void updateBassBoostBySettings() {

        if (bassBoost != null) {

            String equaBassSettingsStr = SharedPrefUtils.getPreferenceString(SharedPrefUtils.EQUABASS_SETTINGS, context);

            if (equaBassSettingsStr != null) {
                EquaBassSettings equaBassSettings = EquaBassSettings.fromJsonStr(equaBassSettingsStr);
                bassBoost.setStrength((short) equaBassSettings.roundedStrength);
            }
        }
    }
}
