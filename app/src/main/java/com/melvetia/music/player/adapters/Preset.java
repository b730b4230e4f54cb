/*
 * Holds a preset's short index together with its display name.
 */
package com.melvetia.music.player.adapters;

public class Preset {
    public short index;
    public String name;

    public Preset(short index, String name) {
        this.index = index;
        this.name = name;
    }
}
