/*
 * Keeps the track list, the current index and a stack of played indices, and turns transport calls
 * into calls on a MusicManager that is built on first use. play, next and previous first move
 * currentPosition; startPlayerByPosition then wraps it into range and starts that track, and an
 * empty list triggers a reload from DataStorage. State changes end in sendState, which pushes a
 * PlayerState into a BehaviorSubject whose constructor subscription forwards it to PlayerService.
 * Losing audio focus pauses playback, and updateWidgetAndWear broadcasts the state to both home
 * widgets and messages one connected wearable node.
 */
package com.melvetia.music.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.melvetia.music.player.content.EquaBassSettings;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.receivers.HeadsetReceiver;
import com.melvetia.music.player.service.PlayerService;
import com.melvetia.music.player.service.PlayerState;
import com.melvetia.music.player.utils.LogUtils;
import com.melvetia.music.player.utils.Utils;
import com.melvetia.music.player.widget.Widget4_1_Dark;
import com.melvetia.music.player.widget.Widget4_1_White;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicRepository implements IMusicRepository, AudioManager.OnAudioFocusChangeListener {

    private MusicManager musicManager = null;

    private AudioManager audioManager = null;

    /**
     * This is the repository's own playing flag, which getPlayerState reports and
     * onMusicObjectsSet reads to choose between restarting and stopping; transport methods set it
     * before calling MusicManager.
     */
    private boolean playing = false;

    /**
     * This indexes musicObjects; previous and next may push it to -1 or past the end, and
     * startPlayerByPosition wraps it back before a track starts.
     */
    private int currentPosition = 0;

    /**
     * Replaced as a whole rather than edited: setMusicObjects and play assign a new list and then
     * run onMusicObjectsSet.
     */
    private List<MusicObject> musicObjects = new ArrayList<>();

    /**
     * Добавляется последний проигранный трек в плейлисте.
     */
    private List<Integer> playedPositions = new ArrayList<>();

    /**
     * The BehaviorSubject keeps the latest PlayerState, so a new subscriber of
     * onPlayerStateChanged gets the current state at once and then every later sendState.
     */
    private BehaviorSubject<PlayerState> mPlayerStateSubject = BehaviorSubject.create();

    private Random random = new Random();

    /**
     * This holds the constructor's subscription that forwards states to PlayerService; release
     * disposes it.
     */
    private Disposable disposable;

    private HeadsetReceiver receiver;

    public MusicRepository() {
        // Focus is requested at construction and again on each play. Losing it later is handled
        // in onAudioFocusChange.
        getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Registered on the application context for headset plug broadcasts; release unregisters
        // it.
        receiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        MyApplication.getInstance().registerReceiver(receiver, filter);

        // Each emitted state becomes a start command for PlayerService that carries the state as
        // an extra.
        disposable = mPlayerStateSubject.subscribe(playerState -> {
            Context context = MyApplication.getInstance();
            Intent intent = new Intent(context, PlayerService.class);
            intent.setAction("ACTION_PLAYER_STATE_CHAHGED");
            intent.putExtra("EXTRA_PLAYER_STATE", playerState);
            context.startService(intent);
        });
    }

    @Override
    public void refreshMusicObjects() {
        DataStorage dataStorage = DataStorage.getInstance();
        // Hands the fresh DataStorage list to the application's repository through
        // setMusicObjects, so that method's size check and reselection run.
        MyApplication.getInstance().getMusicRepository().setMusicObjects(dataStorage.getMusicObjects());
    }

    /**
     * Undoes the constructor's setup and frees the players: disposes the state subscription, gives
     * up focus, releases MusicManager and unregisters the headset receiver.
     */
    private void release() {
        disposable.dispose();
        getAudioManager().abandonAudioFocus(this);
        getMusicManager().release();
        MyApplication.getInstance().unregisterReceiver(receiver);
    }

    @Override
    public MusicManager getMusicManager() {
        // Created lazily on first use, so any getter call can build the players.
        if (musicManager == null)
            recreateMusicManager();
        return musicManager;
    }

    @Override
    public AudioManager getAudioManager() {
        if (audioManager == null)
            recreateAudioManager();
        return audioManager;
    }

    @Override
    public void recreateMusicManager() {
        // This builds a fresh manager and loads its players; stop releases the old manager before
        // calling this.
        musicManager = new MusicManager(MyApplication.getInstance());
        musicManager.loadingMediaPlayers();
    }

    public void recreateAudioManager() {
        audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public List<Integer> getPlayedPositions() {
        return playedPositions;
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public List<MusicObject> getMusicObjects() {
        return musicObjects;
    }

    @Override
    public void setMusicObjects(List<MusicObject> musicObjects) {
        // The old size is read before the swap. Example: an empty list replaced by an empty list
        // does nothing, while any other pair, even two lists of the same size, runs reselection
        // with fallback index 0.
        int prevSize = this.musicObjects.size();
        this.musicObjects = musicObjects;
        if (prevSize != 0 || musicObjects.size() != 0) {
            onMusicObjectsSet(0);
        }
    }

    @Override
    public void updateEquaBassSettings() {
        // The saved settings are applied to the effects first. An EquaBassSettings is then built
        // from the equalizer and bass boost objects, and its JSON is stored under
        // EQUABASS_SETTINGS.
        getMusicManager().updateEqulizerBySettings();
        getMusicManager().updateBassBoostBySettings();
        EquaBassSettings equabasSettings = new EquaBassSettings();
        equabasSettings.fillByEqualizer(getMusicManager().equalizer);
        equabasSettings.fillByBassBoost(getMusicManager().bassBoost);
        Prefs.savePreferenceString(Prefs.EQUABASS_SETTINGS, equabasSettings.toJsonStr(), MyApplication.getInstance());
        LogUtils.logD("updateEquabassSettings " + getMusicManager().getAudioSessionId());
    }

    @Override
    public PlayerState getPlayerState() {
        boolean isListEmpty = getMusicObjects().size() == 0;
        PlayerState playerState = new PlayerState();
        // Track, position and duration are filled only while MusicManager has a track loaded;
        // isPlaying (the repository flag) and listEmpty are set in every case.
        if (getMusicManager().getMusicObject() != null) {
            playerState.musicObject = getMusicManager().getMusicObject();
            playerState.currentPosition = getMusicManager().getCurrentPosition();
            playerState.duration = getMusicManager().getDuration();
        }
        playerState.isPlaying = isPlaying();
        playerState.listEmpty = isListEmpty;
        return playerState;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // AudioManager reports focus losses as negative codes (loss, transient loss, transient
        // loss with ducking), so each of them pauses; gains are positive and only logged, so
        // regaining focus does not resume playback.
        if (focusChange <= 0) {
            // IS_AUTO_STOP_OFF reads false when unset, so auto-pause is on unless true was saved.
            if (isPlaying() && !Prefs.getPreferenceBoolean(Prefs.IS_AUTO_STOP_OFF))
                pause();
            Log.d("onAudioFocusChange", "focusChange to PAUSE");
        } else {
            Log.d("onAudioFocusChange", "focusChange to PLAY");
        }
    }

    @Override
    public void pause() {
        setPlaying(false);
        getMusicManager().pause();
        sendState();
    }

    @Override
    public void stop() {
        setPlaying(false);
        // The players are released and a new manager is built, then the index resets to 0 before
        // the state is published.
        getMusicManager().release();
        recreateMusicManager();
        setCurrentPosition(0);
        sendState();
    }

    @Override
    public void previous() {
        setPlaying(true);
        // The top of playedPositions is the track now playing, so it is dropped first; the new top
        // is the track before it.
        if (getPlayedPositions().size() > 0)
            getPlayedPositions().remove(getPlayedPositions().size() - 1);
        if (getPlayedPositions().size() > 0) {
            // Example: history [3, 7, 5] with 5 playing becomes [3, 7]; the index moves to 7 and 7
            // is popped, leaving [3]. play then pushes 7 back, giving [3, 7].
            setCurrentPosition(getPlayedPositions().get(getPlayedPositions().size() - 1));
            getPlayedPositions().remove(getPlayedPositions().size() - 1);
        } else {
            // With no history left, the index just steps back one; startPlayerByPosition wraps -1
            // to the last track.
            setCurrentPosition(getCurrentPosition() - 1);
        }
        play(false);
    }

    @Override
    public void next(boolean isSystem) {
        if (isSystem) {
            // Unset prefs read -1, which equals REPEAT_ALL and SHUFFLE_OFF.
            int repeat = Prefs.getPreferenceInt(Prefs.PLAYLIST_REPEAT, MyApplication.getInstance());
            int shuffle = Prefs.getPreferenceInt(Prefs.PLAYLIST_SHUFFLE, MyApplication.getInstance());
            // Playback ends only at the last index with repeat and shuffle both off. REPEAT_ONE
            // replays the same index, and every other case advances as a manual next.
            if (Prefs.REPEAT_OFF == repeat &&
                    Prefs.SHUFFLE_OFF == shuffle &&
                    getCurrentPosition() == getMusicObjects().size() - 1) {
                stop();
            } else if (repeat == Prefs.REPEAT_ONE) {
                play(false);
            } else {
                next(false);
            }
        } else {
            setPlaying(true);
            int shuffle = Prefs.getPreferenceInt(Prefs.PLAYLIST_SHUFFLE, MyApplication.getInstance());
            if (shuffle == Prefs.SHUFFLE_ON && getMusicObjects().size() > 0) {
                // The random pick spans the whole list, so it can land on the current track again.
                setCurrentPosition(random.nextInt(getMusicObjects().size()));
            } else {
                // This may go one past the end; startPlayerByPosition wraps it to 0, so a manual
                // next from the last track goes to the first.
                setCurrentPosition(getCurrentPosition() + 1);
            }
            play(false);
        }
    }

    @Override
    public void play(boolean fromMedioButton) {
        setPlaying(true);
        // Focus is requested on every play, so starting again after a focus loss takes focus back.
        getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // A media-button start with nothing loaded picks a random start index when shuffle is on;
        // otherwise the current index is kept.
        if (fromMedioButton && getMusicManager().getMusicObject() == null) {
            int shuffle = Prefs.getPreferenceInt(Prefs.PLAYLIST_SHUFFLE, MyApplication.getInstance());
            if (shuffle == Prefs.SHUFFLE_ON && getMusicObjects().size() > 0) {
                setCurrentPosition(random.nextInt(getMusicObjects().size()));
            }
        }
        // null means the list was empty. The list is reloaded from DataStorage, copied and
        // assigned directly without setMusicObjects, and then onMusicObjectsSet picks the index.
        if (startPlayerByPosition() == null) {
            Utils.refreshDataStorageMusicObjects(MyApplication.getInstance());
            ArrayList<MusicObject> musicObjects = DataStorage.getInstance().getMusicObjects();
            List<MusicObject> lastMusicObjects = new ArrayList<>(musicObjects);
            int currentPosition = 0;
            if (fromMedioButton && Prefs.getPreferenceInt(Prefs.PLAYLIST_SHUFFLE, MyApplication.getInstance()) == Prefs.SHUFFLE_ON && lastMusicObjects.size() > 0) {
                currentPosition = random.nextInt(lastMusicObjects.size());
            }
            this.musicObjects = lastMusicObjects;
            // Since playing is already true, a changed index makes onMusicObjectsSet call
            // play(false), which starts the track in a nested call; if the reloaded list is empty
            // it stops instead.
            onMusicObjectsSet(currentPosition);
        }
        // List.get returns an Integer that is unboxed against the int, so values are compared;
        // this check stops the nested play and this call from pushing the same index twice.
        if (getPlayedPositions().size() == 0 || getPlayedPositions().get(getPlayedPositions().size() - 1) != getCurrentPosition()) {
            getPlayedPositions().add(getCurrentPosition());
        }
        sendState();
    }

    /**
     * Clears the history. If the loaded track is found by path in the new list, its index is kept;
     * otherwise currentPosition is used. An empty list stops playback. An unchanged index restarts
     * nothing, and a paused track found in the new list stays loaded.
     */
    private void onMusicObjectsSet(int currentPosition) {
        getPlayedPositions().clear();
        int newPosition = -1;
        if (getMusicManager().getMusicObject() != null) {
            // Tracks are matched by path, and the first match wins, so a reordered list still
            // points at the loaded track.
            for (int i = 0; i < getMusicObjects().size(); i++) {
                if (getMusicObjects().get(i).path.equals(getMusicManager().getMusicObject().path)) {
                    newPosition = i;
                    break;
                }
            }
        }
        // An empty list resets the index and stops, which also clears playing.
        if (getMusicObjects().size() == 0) {
            setCurrentPosition(0);
            stop();
        } else {
            // Example: if the loaded track moved from index 4 to 2, newPosition is 2, so the index
            // changes and, while playing, play(false) starts index 2; if it is still at 4, nothing
            // happens.
            if (getCurrentPosition() != newPosition) {
                setCurrentPosition(newPosition != -1 ? newPosition : currentPosition);
                // The playing flag decides whether the new index starts playing or the player is
                // reset; a paused track that the new list holds is kept.
                if (isPlaying()) {
                    play(false);
                } else if (newPosition == -1) {
                    stop();
                }
            }
        }
    }

    private MusicObject startPlayerByPosition() {
        // With an empty list the players are stopped, and null tells play to reload.
        if (getMusicObjects().size() == 0) {
            getMusicManager().stop();
            return null;
        }
        // Example with 5 tracks: index 5 or more becomes 0, and any negative index becomes 4.
        if (getCurrentPosition() >= getMusicObjects().size()) {
            setCurrentPosition(0);
        } else if (getCurrentPosition() < 0) {
            setCurrentPosition(getMusicObjects().size() -1);
        }
        MusicObject musicObject = getMusicObjects().get(getCurrentPosition());
        getMusicManager().start(musicObject);
        return musicObject;
    }

    @Override
    public Observable<PlayerState> onPlayerStateChanged() {
        return mPlayerStateSubject;
    }

    public void sendState() {
        // The snapshot is built at call time, so it reflects whatever the caller just changed.
        mPlayerStateSubject.onNext(getPlayerState());
    }

    @Override
    public void updateWidgetAndWear(boolean isPlaying) {
        boolean isListEmpty = getMusicObjects().size() == 0;
        // Widget errors are caught here so the wear update below still runs.
        try {
            updateWidgets(Widget4_1_White.class, isPlaying, isListEmpty);
            updateWidgets(Widget4_1_Dark.class, isPlaying, isListEmpty);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The passed isPlaying is sent, not the repository flag.
        sendStateToWear(MyApplication.getInstance(), getMusicManager().getMusicObject(), isPlaying, isListEmpty);
    }

    private void updateWidgets(Class widgetClass, boolean isPlaying, boolean isListEmpty) {
        Context context = MyApplication.getInstance();
        // This sends an explicit broadcast to the widget class. The musicObject extra is added
        // only while a track is loaded, and the two flags are added in either case.
        Intent intent = new Intent(context, widgetClass);
        intent.setAction("com.melvetia.music.player.widget.NEW_STATE");
        if (getMusicManager().getMusicObject() != null)
            intent.putExtra("musicObject", getMusicManager().getMusicObject());
        intent.putExtra("isPlaying", isPlaying);
        intent.putExtra("listEmpty", isListEmpty);
        context.sendBroadcast(intent);
    }

    private void sendStateToWear(Context context, MusicObject musicObject, boolean isPlaying, boolean isListEmpty) {
        // Each update starts its own thread, which builds the JSON and sends it independently of
        // other updates.
        new Thread(() -> {
            JSONObject json = new JSONObject();
            if (musicObject != null) {
                String[] names = musicObject.getDisplayNames();
                try {
                    json.put(Extras.KEY_LINE1, names[0]);
                    // The first line comes from names[0]; the second is written only when
                    // getDisplayNames returns exactly two names.
                    if (names.length == 2) json.put(Extras.KEY_LINE2, names[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                json.put(Extras.KEY_PLAYING, isPlaying);
                json.put(Extras.KEY_LIST_EMPTY, isListEmpty);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Blocking wait is fine here because this runs on a background thread
                List<Node> nodes = Tasks.await(Wearable.getNodeClient(context).getConnectedNodes());
                String nodeId = pickBestNodeId(nodes);
                if (nodeId != null) {
                    // The JSON string goes as the message path with no payload data; PhoneService
                    // likewise treats a received message's path as an action.
                    Wearable.getMessageClient(MyApplication.getInstance()).sendMessage(nodeId, json.toString(), null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }).start();
    }

    /**
     * Returns the first nearby node, otherwise the last node iterated, or null when there are
     * none, in which case nothing is sent.
     */
    private String pickBestNodeId(Collection<Node> nodes) {
        String bestNodeId = null;
        // Find a nearby node or pick one arbitrarily
        for (Node node : nodes) {
            if (node.isNearby()) {
                return node.getId();
            }
            bestNodeId = node.getId();
        }
        return bestNodeId;
    }

}
