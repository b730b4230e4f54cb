/*
 * Runs music playback as an Android service that is both bound and started. Bound clients drive it
 * through the PlayerBinder from onBind, and notification buttons send action intents to
 * onStartCommand. Both paths change the shared currentPosition and playing fields, then
 * startPlayerByPosition loads the track at that index into MusicManager. After a change, the state
 * goes to a single StateListener, a widget broadcast and the wear service, and play and pause
 * rebuild the foreground notification. Played indices are kept as a history so previous can
 * retrace a shuffled order.
 */
package com.melvetia.music.player.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.melvetia.music.player.DataStorage;
import com.melvetia.music.player.MusicManager;
import com.melvetia.music.player.R;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.content.EquaBassSettings;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.receivers.HeadsetReceiver;
import com.melvetia.music.player.utils.LogUtils;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener{

    private static final String TAG = null;
    /**
     * Boolean extra on an ACTION_NEXT intent that marks the end of a track on its own. With it
     * set, onStartCommand applies the repeat and shuffle preferences instead of just advancing.
     */
    public static final String ON_COMPLETE = "ON_COMPLETE";
    /**
     * Extra put on an intent once it has been dispatched. If onStartCommand sees the same intent
     * object again, it skips it and returns START_NOT_STICKY.
     */
    private static final String ALREADY_HANDLED = "ALREADY_HANDLED";

    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "ACTION_NEXT";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_START_APP = "ACTION_START_APP";
    /**
     * One fixed id, so each startForeground call replaces the same notification rather than adding
     * another.
     */
    private static final int NOTIFICATION_ID = 777;

    /**
     * Index into musicObjects of the track to start. next and previous may push it one step out of
     * range, and startPlayerByPosition wraps it back.
     */
    int currentPosition = 0;
    List<MusicObject> musicObjects = new ArrayList<>();

    private AudioManager mAudioManager = null;
    StateListener mStateListener;
    MusicManager musicManager;
    /**
     * Set true by play, next and previous before any track starts, and false by pause and stop.
     * Reported state and focus handling read this flag, not the player.
     */
    boolean playing = false;
    /**
     * Indices in the order they were played, with the same index never recorded twice in a row;
     * previous pops from the end. It is cleared whenever a new list is set.
     */
    private List<Integer> playedPositions = new ArrayList<>();
    private Random random = new Random();
    private HeadsetReceiver receiver;

    /**
     * Replaces the playlist and, when the loaded track is found in the new list, moves
     * currentPosition to its new index. Example: the loaded track was at index 2 and sits at index
     * 5 in the new list, so currentPosition becomes 5. If currentPosition was already 5, nothing
     * is restarted or stopped.
     */
    public void setMusicObjects(List<MusicObject> musicObjects, int defPosition) {
        playedPositions.clear();

        // Stays -1 when nothing is loaded or the loaded track is absent from the new list.
        int newPosition = -1;
        if (musicManager != null && musicManager.getMusicObject() != null) {
            for (int i = 0; i < musicObjects.size(); i++) {
                // Matches by path, so an equal track in a freshly built list is still recognised.
                if (musicObjects.get(i).path.equals(musicManager.getMusicObject().path)) {
                    newPosition = i;
                    break;
                }
            }
        }
        this.musicObjects = musicObjects;

        // An empty list releases the player, resets the index and drops the notification.
        if (musicObjects.size() == 0) {
            this.currentPosition = 0;
            stop();
        } else {
            // On a changed index, playback goes on if something was playing. Otherwise the player
            // is released, unless it holds a track of the new list, which stays loaded at its index.
            if (this.currentPosition != newPosition) {
                boolean loaded = newPosition != -1;
                if (newPosition == -1) {
                    // With the loaded track absent, the caller's defPosition decides: sendData
                    // passes 0, and play may pass a random index under shuffle.
                    newPosition = defPosition;
                }
                this.currentPosition = newPosition;
                if (playing) {
                    play(false);
                } else if (!loaded) {
                    stop();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new anonymous binder is made per bind. Each method acts on the service and returns a
        // freshly built PlayerState, or null where noted.
        return new PlayerBinder() {
            @Override
            public void sendData(ArrayList<MusicObject> musicObjects) {
                setMusicObjects(musicObjects, 0);
            }

            @Override
            public PlayerState getState() {
                // Reports playing only while a player exists, so after stop has released it the
                // state reads as not playing.
                return getPlayerState((musicManager != null && playing));
            }

            @Override
            public void addStateListener(StateListener stateListener) {
                // Only one listener is held; adding another replaces the first.
                PlayerService.this.mStateListener = stateListener;
            }

            @Override
            public void removeStateListener(StateListener stateListener) {
                // Clears the field only for the same listener instance, so an old client cannot
                // unregister a newer one.
                if (PlayerService.this.mStateListener == stateListener) {
                    PlayerService.this.mStateListener = null;
                }
            }

            @Override
            public PlayerState play() {
                // Passing true lets a start with nothing loaded pick a random track under shuffle.
                PlayerService.this.play(true);
                // Posted to the current thread's looper, so widget and wear refresh after this
                // method has returned its state.
                new Handler().post(() -> updateWidgetAndWear(playing));
                return getPlayerState(playing);
            }

            @Override
            public PlayerState pause() {
                PlayerService.this.pause();
                new Handler().post(() -> updateWidgetAndWear(playing));
                return getPlayerState(playing);
            }

            @Override
            public PlayerState stop() {
                PlayerService.this.stop();
                new Handler().post(() -> updateWidgetAndWear(playing));
                return getPlayerState(playing);
            }

            @Override
            public PlayerState previous() {
                PlayerService.this.previous();
                new Handler().post(() -> updateWidgetAndWear(playing));
                return getPlayerState(playing);
            }

            @Override
            public PlayerState next() {
                PlayerService.this.next();
                new Handler().post(() -> updateWidgetAndWear(playing));
                return getPlayerState(playing);
            }

            @Override
            public void updateEquaBassSettings() {
                PlayerService.this.updateEquabassSettings();
            }

            @Override
            public PlayerState sendCurrentPosition(int currentPosition) {
                // Returns null when stop has released the player, so callers must handle a null
                // state.
                if (musicManager != null) {
                    musicManager.setCurrentPosition(currentPosition);
                    return getPlayerState(playing);
                }
                return null;
            }

            @Override
            public PlayerState setCurrentMusicObject(MusicObject musicObject) {
                // Recreates the player if stop released it, so a track can be chosen from a
                // stopped state.
                if (musicManager == null) {
                    musicManager = new MusicManager(getApplicationContext());
                    musicManager.loadingMediaPlayers();
                }
                if (musicManager != null) {
                    // Looks the track up by path in the current list. A track not in the list
                    // returns null and leaves playback as it was.
                    for (int i = 0; i < musicObjects.size(); i++) {
                        if (musicObjects.get(i).path.equals(musicObject.path)) {
                            currentPosition = i;
                            PlayerService.this.play(false);
                            new Handler().post(() -> updateWidgetAndWear(playing));
                            return getPlayerState(playing);
                        }
                    }
                }
                return null;
            }

            @Override
            public PlayerState addCurrentPosition(int plusSec) {
                // With a player, MusicManager shifts the playback position by plusSec; otherwise
                // null is returned.
                if (musicManager != null) {
                    musicManager.addCurrentPosition(plusSec);
                    return getPlayerState(playing);
                }
                return null;
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested at creation and again on each play. Losing it is handled in
        // onAudioFocusChange.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // The player exists before any intent or bind arrives. From then on, musicManager is null
        // only after stop.
        recreatePlayer();

        this.receiver = new HeadsetReceiver();
        // Headset plug broadcasts go to HeadsetReceiver until onDestroy unregisters it.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

    }

    /**
     * Builds a new MusicManager and loads its media players; startPlayerByPosition calls this when
     * stop has left the field null.
     */
    public void recreatePlayer() {
        musicManager = new MusicManager(getApplicationContext());
        musicManager.loadingMediaPlayers();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed. A null intent
        // (as on such a restart) or an already handled one returns START_NOT_STICKY instead.
        int startMode = START_STICKY;

        if (intent != null && !intent.getBooleanExtra(ALREADY_HANDLED, false)) {

            // Marked before dispatch, so a second delivery of this same intent object is ignored.
            intent.putExtra(ALREADY_HANDLED, true);

            // ACTION_START_APP only starts the service and changes nothing in playback.
            if (intent.getAction().equals(ACTION_START_APP)) {

            } else if (intent.getAction().equals(ACTION_STOP)) {
                stop();
                // Passing true notifies the listener and also refreshes the widget and the wear
                // service.
                sendState(playing, true);
            } else if (intent.getAction().equals(ACTION_PLAY)) {
                play(true);
                sendState(playing, true);
            } else if (intent.getAction().equals(ACTION_PAUSE)) {
                pause();
                sendState(playing, true);
            } else if (intent.getAction().equals(ACTION_NEXT)) {
                boolean isOnComplete = intent.getBooleanExtra(ON_COMPLETE, false);
                // End of track. REPEAT_OFF with SHUFFLE_OFF plays the list once and stops after
                // the last track. REPEAT_ONE replays the same track. Any other setting advances, and
                // past the last track the position wraps to the first.
                if (isOnComplete) {
                    int repeat = SharedPrefUtils.getPreferenceInt(
                            "PLAYLIST_REPEAT", getApplicationContext());
                    if (SharedPrefUtils.REPEAT_OFF == repeat && SharedPrefUtils.SHUFFLE_OFF == SharedPrefUtils.getPreferenceInt(
                            "PLAYLIST_SHUFFLE", getApplicationContext())) {
                        // Example: with 10 tracks, completing index 9 stops, while completing
                        // index 3 moves to index 4.
                        if (currentPosition == musicObjects.size() - 1) {
                            stop();
                            sendState(playing, true);
                        } else {
                            next();
                            sendState(playing, true);
                        }
                    } else if (repeat == SharedPrefUtils.REPEAT_ONE) {
                        // Restarts the same index; unlike the other branches, no state is sent
                        // here.
                        play(false);
                    } else {
                        next();
                        sendState(playing, true);
                    }
                } else {
                    // A button press calls next whatever the repeat setting is.
                    next();
                    sendState(playing, true);
                }
            } else if (intent.getAction().equals(ACTION_PREVIOUS)) {
                previous();
                sendState(playing, true);
            }

        } else {
            startMode = START_NOT_STICKY;
        }

        return startMode;
    }

    /**
     * Does nothing without a listener. With a player, it applies the stored equalizer and bass
     * boost, reads both back and saves them as JSON under EQUABASS_SETTINGS. Without a player, it
     * only creates one. In both cases it then tells the listener.
     */
    public void updateEquabassSettings() {
        if (mStateListener != null) {
            if (musicManager != null) {
                musicManager.updateEqulizerBySettings();
                musicManager.updateBassBoostBySettings();

                EquaBassSettings equaBassSettings = new EquaBassSettings();
                equaBassSettings.fillByEqualizer(musicManager.equalizer);
                equaBassSettings.fillByBassBoost(musicManager.bassBoost);
                SharedPrefUtils.savePreferenceString("EQUABASS_SETTINGS", equaBassSettings.toJsonStr(), getApplicationContext());

            } else {
                musicManager = new MusicManager(getApplicationContext());
                musicManager.loadingMediaPlayers();
            }

            int audioSessionId = musicManager.getAudioSessionId();
            LogUtils.logD("updateEquabassSettings " + audioSessionId);

            mStateListener.equaBassSettingsUpdated();
        }
    }

    /**
     * Marks playing, requests focus, starts the track at currentPosition and announces it. If no
     * track can start because the list is empty, it reloads the list from DataStorage and installs
     * it through setMusicObjects. Because playing is already true, that call plays again when the
     * index changes.
     */
    public MusicObject play(boolean playEvent) {
        playing = true;
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The random start applies only to an explicit play with nothing loaded, so resuming a
        // paused track keeps that track.
        if (playEvent && (musicManager == null || musicManager.getMusicObject() == null)) {
            int shuffle = SharedPrefUtils.getPreferenceInt(
                    "PLAYLIST_SHUFFLE", getApplicationContext());
            if (shuffle == SharedPrefUtils.SHUFFLE_ON) {
                if (musicObjects.size() > 0) {
                    currentPosition = random.nextInt(musicObjects.size());
                }
            }
        }
        MusicObject musicObject = startPlayerByPosition();
        if (musicObject == null) {
            Utils.refreshDataStorageMusicObjects(getApplicationContext());
            ArrayList<MusicObject> musicObjects = DataStorage.getInstance().getMusicObjects();
            // Copied into a new list, so later changes to the DataStorage list do not alter the
            // service's playlist.
            ArrayList<MusicObject> musicObjectsCopy = new ArrayList<>();
            musicObjectsCopy.addAll(musicObjects);
            int defPosition = 0;
            if (playEvent) {
                int shuffle = SharedPrefUtils.getPreferenceInt(
                        "PLAYLIST_SHUFFLE", getApplicationContext());
                if (shuffle == SharedPrefUtils.SHUFFLE_ON) {
                    if (musicObjectsCopy.size() > 0) {
                        defPosition = random.nextInt(musicObjectsCopy.size());
                    }
                }
            }
            setMusicObjects(musicObjectsCopy, defPosition);
            // Reads the track back from the player, because setMusicObjects may or may not have
            // started one.
            musicObject = musicManager != null ? musicManager.getMusicObject() : null;
        }
        sendMusicObject(musicObject);
        // Appends only when the index differs from the last entry, so replaying one track does not
        // grow the history.
        if (playedPositions.size() == 0 || playedPositions.get(playedPositions.size() - 1) != currentPosition) {
            playedPositions.add(currentPosition);
        }
        // Each play rebuilds the foreground notification to show the pause button.
        setStartForeground(true);
        return musicObject;
    }

    /**
     * A null notification, which means no track is loaded, leaves the foreground state as it was.
     */
    private void setStartForeground(boolean isPlaying){
        Notification notification = buildNotification(isPlaying);
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Returns null when no track is loaded. THEME_DARK selects the dark layout. The second text line
     * is shown only when the track has exactly two display names.
     */
    public Notification buildNotification(boolean isPlaying) {

        RemoteViews smallView;
        int selectedTheme = SharedPrefUtils.getSelectedTheme(getApplicationContext());

        if(selectedTheme == SharedPrefUtils.THEME_DARK){
            smallView = new RemoteViews(getPackageName(), R.layout.notification_small_dark);
        }else{
            smallView = new RemoteViews(getPackageName(), R.layout.notification_small_white);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_notif)
                .setContent(smallView);

        Notification notif = null;

        MusicObject musicObject = null;
        if(musicManager != null){
            musicObject = musicManager.getMusicObject();
        }

        if (musicObject == null) {
            return notif;
        }

        String[] names = new String[0];
        if (musicObject != null) {
            names = musicObject.getDisplayNames();
        }

        if (names.length > 0) {
            smallView.setTextViewText(R.id.text1, names[0]);
        } else {
            smallView.setTextViewText(R.id.text1, "");
        }

        if (names.length == 2) {
            smallView.setTextViewText(R.id.text2, names[1]);
            smallView.setViewVisibility(R.id.text2, View.VISIBLE);
        } else {
            smallView.setTextViewText(R.id.text2, "");
            smallView.setViewVisibility(R.id.text2, View.GONE);
        }

        Intent resultIntent = buildResultIntent();
        // The body tap opens the app's launch activity. Each button below uses its own request
        // code, and FLAG_UPDATE_CURRENT refreshes a matching PendingIntent on each rebuild.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(getApplicationContext(), 10, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        Intent previousIntent = new Intent(getApplicationContext(), PlayerService.class);
        previousIntent.setAction(PlayerService.ACTION_PREVIOUS);
        PendingIntent ppreviousIntent = PendingIntent.getService(getApplicationContext(), 1,
                previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallView.setOnClickPendingIntent(R.id.previous, ppreviousIntent);

        // While playing, the middle button shows pause and sends ACTION_PAUSE; otherwise it shows
        // play and sends ACTION_PLAY. Both cases use request code 2.
        if (isPlaying) {
            Intent playPauseIntent = new Intent(getApplicationContext(), PlayerService.class);
            playPauseIntent.setAction(PlayerService.ACTION_PAUSE);
            PendingIntent pplayPauseIntent = PendingIntent.getService(getApplicationContext(), 2, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            smallView.setInt(R.id.play,"setImageResource",R.drawable.pause_orange);
            smallView.setOnClickPendingIntent(R.id.play, pplayPauseIntent);

        } else {
            Intent playPauseIntent = new Intent(getApplicationContext(), PlayerService.class);
            playPauseIntent.setAction(PlayerService.ACTION_PLAY);
            PendingIntent pplayPauseIntent = PendingIntent.getService(getApplicationContext(), 2, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            smallView.setInt(R.id.play,"setImageResource",R.drawable.play_orange);
            smallView.setOnClickPendingIntent(R.id.play, pplayPauseIntent);
        }

        Intent nextIntent = new Intent(getApplicationContext(), PlayerService.class);
        nextIntent.setAction(PlayerService.ACTION_NEXT);
        PendingIntent pnextIntent = PendingIntent.getService(getApplicationContext(), 3,
                nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallView.setOnClickPendingIntent(R.id.next, pnextIntent);

        Intent stopIntent = new Intent(getApplicationContext(), PlayerService.class);
        stopIntent.setAction(PlayerService.ACTION_STOP);
        PendingIntent pstopIntent = PendingIntent.getService(getApplicationContext(), 4,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallView.setOnClickPendingIntent(R.id.close, pstopIntent);

        notif = mBuilder.build();
        // On API 16 and up, the same layout also serves as the expanded view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notif.bigContentView = smallView;
        }

        return notif;
    }

    private Intent buildResultIntent() {
        Intent resultIntent = getApplicationContext().getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName());
        // With CLEAR_TOP, a running instance of the launch activity is reused and any activities
        // above it are closed.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return resultIntent;
    }

    /**
     * Keeps the player and the loaded track; only the notification switches to the play button.
     */
    public void pause() {
        playing = false;
        if (musicManager != null) {
            musicManager.pause();
        }
        setStartForeground(false);
    }

    /**
     * Releases the player and resets the index to 0, then removes the notification. The next play
     * creates a fresh player through startPlayerByPosition.
     */
    public void stop() {
        playing = false;
        if (musicManager != null) {
            musicManager.release();
            musicManager = null;
            currentPosition = 0;
        }
        stopForeground(true);
    }

    /**
     * Under shuffle, a random index is drawn and may equal the current one. Otherwise the index is
     * incremented and wrapped later. Example: with 5 tracks at index 4, it becomes 5, and
     * startPlayerByPosition turns that into 0.
     */
    public void next() {
        playing = true;
        int shuffle = SharedPrefUtils.getPreferenceInt(
                "PLAYLIST_SHUFFLE", getApplicationContext());
        if (shuffle == SharedPrefUtils.SHUFFLE_ON) {
            if (musicObjects.size() > 0) {
                currentPosition = random.nextInt(musicObjects.size());
            }
        } else {
            currentPosition++;
        }
        play(false);
    }

    /**
     * Drops the current track's entry, then takes and removes the entry before it, which play
     * appends again. Example: history [2,7,4] at index 4 plays index 7 and leaves [2,7]. With no
     * history left, it steps back by one, wrapping from 0 to the last index.
     */
    public void previous() {
        playing = true;

        if (playedPositions.size() > 0) {
            playedPositions.remove(playedPositions.size() - 1);
        }

        if (playedPositions.size() > 0) {
            currentPosition = playedPositions.get(playedPositions.size() - 1);
            playedPositions.remove(playedPositions.size() - 1);

        } else {
            currentPosition--;
        }
        play(false);
    }

    /**
     * Creates a player if needed and wraps the index by one step. Example: with 5 tracks, index 5
     * becomes 0 and index -1 becomes 4.
     */
    private MusicObject startPlayerByPosition() {
        if (musicManager == null) {
            recreatePlayer();
        }
        MusicObject musicObject = null;
        // With no tracks, it stops the player and returns null, which makes play reload the list.
        if (musicObjects == null || musicObjects.size() == 0) {
            musicManager.stop();
        } else {
            if (currentPosition >= musicObjects.size()) {
                currentPosition = 0;
            } else if (currentPosition < 0) {
                currentPosition = musicObjects.size() - 1;
            }
            musicObject = musicObjects.get(currentPosition);
            musicManager.start(musicObject);
        }
        return musicObject;
    }

    @Override
    public void onDestroy() {
        mAudioManager.abandonAudioFocus(this);
        // stop() may already have released the player
        if (musicManager != null) {
            musicManager.release();
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {

    }

    private void sendMusicObject(MusicObject musicObject) {
        if (mStateListener != null) {
            mStateListener.musicObject(musicObject);
        }
    }

    /**
     * Builds a snapshot from the current player and passes it to the listener, refreshing the
     * widget and wear first when asked.
     */
    public void sendState(boolean isPlaing, boolean updateWidgetAndWear) {
        if (updateWidgetAndWear) {
            updateWidgetAndWear(isPlaing);
        }
        PlayerState lastState = getPlayerState(isPlaing);
        if (mStateListener != null) {
            mStateListener.state(lastState);
        }
    }

    final void updateWidgetAndWear(boolean isPlaing) {
        // Lets the widget and the wear service show an empty-library state.
        boolean listIsEmpty = musicObjects == null || musicObjects.size() == 0;
        // A failed broadcast is printed and swallowed, so the wear update below still runs.
        try {
            Intent widgetUpdateIntent = new Intent();
            widgetUpdateIntent.setAction("com.melvetia.music.player.widget.STATE");
            // The track is attached only when one is loaded; otherwise receivers get no
            // musicObject extra.
            if (musicManager != null && musicManager.getMusicObject() != null) {
                widgetUpdateIntent.putExtra("musicObject", musicManager.getMusicObject());
            }
            widgetUpdateIntent.putExtra("isPlaying", isPlaing);
            widgetUpdateIntent.putExtra("listEmpty", listIsEmpty);
            getApplicationContext().sendBroadcast(widgetUpdateIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        MobileForWearService.sendStateToWear(getApplicationContext(), musicManager != null ? musicManager.getMusicObject() : null, isPlaing, listIsEmpty);
    }

    @NonNull
    final PlayerState getPlayerState(boolean isPlaying) {
        final boolean listEmpty = musicObjects == null || musicObjects.size() == 0;
        PlayerState state = new PlayerState();
        if (musicManager != null && musicManager.getMusicObject() != null) {
            state.musicObject = musicManager.getMusicObject();
            state.currentPosition = musicManager.getCurrentPosition();
            state.duration = musicManager.getDuration();
        }
        state.isPlaying = isPlaying;
        state.listEmpty = listEmpty;
        return state;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // The focus-loss constants, including transient loss and ducking, are negative and gains
        // are positive, so any loss pauses playback. Regaining focus does not resume it.
        if (focusChange <= 0) {
            if (playing) {
                // When IS_AUTO_STOP_OFF is true, playback continues through a focus loss.
                boolean isOff = SharedPrefUtils.getPreferenceBoolean("IS_AUTO_STOP_OFF");
                if(!isOff){
                    pause();
                    sendState(playing, true);
                }
            }
            Log.d("onAudioFocusChange", "focusChange to PAUSE");
        } else {
            Log.d("onAudioFocusChange", "focusChange to PLAY");
        }
    }
}
