/*
 * Contract for the binder a bound client uses to drive playback. Transport commands, position
 * updates and current-track changes each return the resulting PlayerState. sendData and
 * updateEquaBassSettings return nothing, and state listeners can be added and removed.
 */
package com.melvetia.music.player.service;

import android.os.Binder;

import com.melvetia.music.player.content.MusicObject;

import java.util.ArrayList;

public abstract class PlayerBinder extends Binder{
    public abstract PlayerState play();
    public abstract PlayerState pause();
    public abstract PlayerState next();
    public abstract PlayerState stop();
    public abstract PlayerState previous();
    public abstract void sendData(ArrayList<MusicObject> list);
    public abstract void updateEquaBassSettings();
    public abstract PlayerState addCurrentPosition(int offset);
    public abstract PlayerState sendCurrentPosition(int currentPosition);
    public abstract PlayerState setCurrentMusicObject(MusicObject currentMusicObject);
    public abstract PlayerState getState();

    public abstract void addStateListener(StateListener listener);
    public abstract void removeStateListener(StateListener listener);

}
