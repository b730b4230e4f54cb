package com.melvetia.music.player.content;

/**
 * A row of the database. An id of 0 means the object is not stored yet.
 */
public class DataObject {
    public long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
