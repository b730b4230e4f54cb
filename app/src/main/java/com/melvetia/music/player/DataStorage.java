/*
 * Holds the current track list in a lazily created singleton; setMusicObjects swaps the whole list
 * reference, and volatile makes the new reference visible to other threads.
 */
package com.melvetia.music.player;

import com.melvetia.music.player.content.MusicObject;

import java.util.ArrayList;

public class DataStorage {

    private volatile ArrayList<MusicObject> musicObjects;

    private static DataStorage dataStorage;

    private DataStorage(){
        musicObjects = new ArrayList<MusicObject>(0);
    }

    public static synchronized DataStorage getInstance(){
        if(dataStorage == null){
            dataStorage = new DataStorage();
        }
        return dataStorage;
    }

    /**
     * Later getInstance calls get a new empty store; this instance keeps its list.
     */
    public void clear(){
        dataStorage = new DataStorage();
    }

    public void setMusicObjects(ArrayList<MusicObject> musicObjects) {
        this.musicObjects = musicObjects;
    }

    public ArrayList<MusicObject> getMusicObjects() {
        return musicObjects;
    }
}
