/*
 * Binds to PlayerService, registers a state listener on the returned PlayerBinder, and mirrors
 * playback into whichever fragment sits in R.id.fragment_container. bindService starts the
 * connection. onServiceConnected then pushes the DataStorage track list and the current state.
 * After that, updates arrive through the listener, or through a 250 ms timer that calls getState
 * while playing. updateByPlayerState is the shared sink: it refreshes a MenuFragment, calls the
 * subclass hook, and starts or stops polling. The fields playerBinder, mBounding and
 * timerExecuting carry the connection and polling state between these calls.
 */
package com.melvetia.music.player;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.melvetia.music.player.content.EquaBassSettings;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.fragments.EqualizerFragment;
import com.melvetia.music.player.fragments.MenuFragment;
import com.melvetia.music.player.fragments.MyFragment;
import com.melvetia.music.player.service.PlayerBinder;
import com.melvetia.music.player.service.PlayerService;
import com.melvetia.music.player.service.PlayerState;
import com.melvetia.music.player.service.StateListener;
import com.melvetia.music.player.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class BaseMessagesActivity extends FragmentActivity {

    /**
     * Set when the service connects and cleared on disconnect or unbind; every call through it
     * checks for null first.
     */
    protected PlayerBinder playerBinder = null;

    /**
     * Read when a connection arrives: if it is false by then, the new binding is released at once
     * instead of being used.
     */
    public boolean running = true;

    /**
     * Holds the current polling timer; stopPolling cancels it and updateByPlayerState replaces it.
     */
    protected Timer timer = new Timer();

    private Toast prevEmptyToast = null;

    private Equalizer equalizer = null;

    private BassBoost bassBoost = null;

    private int lastEqulizerAudioSession = 0;

    private int lastBassBoostAudioSession = 0;

    /**
     * True while a polling task is scheduled, so updateByPlayerState, which each tick calls again,
     * does not start a second timer.
     */
    boolean timerExecuting = false;

    /**
     * Cancels the previous empty-list toast before showing a new one, so repeated empty states
     * (for example one per poll) don't queue toasts.
     */
    private synchronized void showEmptyToast() {
        if (prevEmptyToast != null) {
            prevEmptyToast.cancel();
        }
        prevEmptyToast = Toast.makeText(getApplicationContext(), R.string.ListEmpty, Toast.LENGTH_SHORT);
        prevEmptyToast.show();

    }

    /**
     * Receives the PlayerBinder from PlayerService; bindService passes this object to the
     * application's bindService.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder boundService) {

            playerBinder = (PlayerBinder) boundService;

            // The activity may have stopped while binding was pending; in that case the binder is
            // dropped right away.
            if (!running) {
                unbindService();

            } else {
                // Clears the guard so a later bindService call can bind again.
                mBounding = false;

                // Each callback posts its work to the UI thread, so the fragment manager and
                // fragments are touched there whatever thread the service calls from.
                playerBinder.addStateListener(new StateListener() {

                    public void state(final PlayerState playerState) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                updateByPlayerState(playerState);
                            }
                        });

                    }

                    public void musicObject(final MusicObject mo) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                // Only a MenuFragment shows the current track; any other fragment
                                // ignores it.
                                MyFragment myFragment = (MyFragment) getSupportFragmentManager().findFragmentById(
                                        R.id.fragment_container);
                                if (myFragment instanceof MenuFragment) {
                                    ((MenuFragment) myFragment).updateByMusicObject(mo);
                                }
                            }
                        });
                    }

                    public void equaBassSettingsUpdated() {

                        runOnUiThread(new Runnable() {

                            public void run() {
                                MyFragment myFragment = (MyFragment) getSupportFragmentManager().findFragmentById(
                                        R.id.fragment_container);
                                if (myFragment instanceof EqualizerFragment) {
                                    // The new settings are read back from preferences, not passed
                                    // in; if nothing was saved yet (null), the fragment is left as
                                    // it is.
                                    String equaBassSettingsStr = SharedPrefUtils.getPreferenceString(
                                            SharedPrefUtils.EQUABASS_SETTINGS, getApplicationContext());
                                    if (equaBassSettingsStr != null) {
                                        EquaBassSettings equaBassSettings = EquaBassSettings.fromJsonStr(equaBassSettingsStr);
                                        ((EqualizerFragment) myFragment).updateEqualizer(equaBassSettings);
                                    }
                                }
                            }
                        });

                    }
                });
                // Sends the track list first, then pulls the current state, so the UI is right at
                // once and polling starts if the player is already playing.
                sendMusicObjects();

                updateByPlayerState(playerBinder.getState());
            }
        }

        // Android calls this when the connection is lost, not on unbind; clearing mBounding lets a
        // later bindService bind again.
        public void onServiceDisconnected(ComponentName className) {
            playerBinder = null;
            mBounding = false;
        }
    };

    /**
     * Hook for subclasses, called on every state update including each poll tick; it does nothing
     * here.
     */
    protected void updateByPlayingState(boolean isPlaying) {
    }

    protected void updateByPlayerState(PlayerState playerState) {

        PlayerState state = playerState;

        // A null state from the binder is treated as a default PlayerState, so the fields below
        // can be read without checks.
        if (state == null) {
            state = new PlayerState();
        }

        MyFragment playerFragment = (MyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (playerFragment instanceof MenuFragment) {
            ((MenuFragment) playerFragment).updateByMusicObject(state.musicObject);
            ((MenuFragment) playerFragment).updateByPlayState(state.currentPosition, state.duration);
        }

        updateByPlayingState(state.isPlaying);

        if (playerFragment instanceof MenuFragment) {
            ((MenuFragment) playerFragment).updateByPlaingState(state.isPlaying);
        }

        // Starts polling only on the change into playing; while timerExecuting is true, later
        // playing states leave the running timer alone.
        if (state.isPlaying && !timerExecuting) {
            LogUtils.logD("start timer ");
            // A cancelled java.util.Timer rejects new tasks, so each polling run gets a fresh
            // Timer.
            timer = new Timer();
            timerExecuting = true;

            // Poll the service state every 250 ms while playing
            timer.scheduleAtFixedRate(new TimerTask() {

                public void run() {
                    // Each tick calls getState on the UI thread, which feeds the binder's state
                    // back into this method.
                    runOnUiThread(() -> getState());
                }
            }, 250, 250L);

        }

        // A stopped player or an empty list stops polling and clears the flag, so the next playing
        // state starts a new timer.
        if (!state.isPlaying) {
            stopPolling();
        }
        if (state.listEmpty) {
            stopPolling();

            showEmptyToast();
        }

    }

    /**
     * Cancelling an already cancelled Timer has no effect, so this can be called from both
     * branches above and from unbindService.
     */
    private void stopPolling() {
        timer.cancel();
        timerExecuting = false;
    }

    private boolean mBounding;

    /**
     * mBounding stops repeated calls from issuing a second bind while one is pending; binding goes
     * through the application instance, which unbindService also uses.
     */
    protected synchronized void bindService() {

        if (!mBounding) {
            mBounding = true;
            Intent it = new Intent(MyApplication.getInstance(), PlayerService.class);
            MyApplication.getInstance().bindService(it, serviceConnection, Service.BIND_AUTO_CREATE);

        }
    }

    protected synchronized void unbindService() {

        // Unbinds only after a binder was received; mBounding is not reset here. Polling stops
        // too, and the next bind's state starts it again.
        stopPolling();
        if (playerBinder != null) {

            MyApplication.getInstance().unbindService(serviceConnection);

        }

        playerBinder = null;

    }

    /**
     * Pushes the current DataStorage track list to the service; does nothing while unbound.
     */
    public void sendMusicObjects() {

        if (playerBinder != null) {
            playerBinder.sendData(DataStorage.getInstance().getMusicObjects());
        }

    }

    /**
     * Pull counterpart of the listener's state callback, used by the polling timer; does nothing
     * while unbound.
     */
    public void getState() {
        if (playerBinder != null) {
            updateByPlayerState(playerBinder.getState());
        }

    }

}
