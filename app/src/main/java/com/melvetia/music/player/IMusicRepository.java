/*
 * Defines the player facade that playback goes through: the track list, the current index and
 * played-index history, the playing flag, the transport calls and an observable stream of
 * PlayerState snapshots. Implementations also own the audio manager and push state to widgets and
 * wear.
 */
package com.melvetia.music.player;

import android.media.AudioManager;

import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.service.PlayerState;

import io.reactivex.Observable;

import java.util.List;

public interface IMusicRepository {

    AudioManager getAudioManager();

    void refreshMusicObjects();

    MusicManager getMusicManager();

    void recreateMusicManager();

    void setPlaying(boolean playing);

    boolean isPlaying();

    List<Integer> getPlayedPositions();

    int getCurrentPosition();

    void setCurrentPosition(int currentPosition);

    List<MusicObject> getMusicObjects();

    void setMusicObjects(List<MusicObject> musicObjects);

    void updateEquaBassSettings();

    PlayerState getPlayerState();

    void pause();

    void stop();

    void previous();

    void next(boolean auto);

    void play(boolean random);

    Observable<PlayerState> onPlayerStateChanged();

    void updateWidgetAndWear(boolean playing);

}
