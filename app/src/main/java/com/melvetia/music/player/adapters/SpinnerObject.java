package com.melvetia.music.player.adapters;

/**
 * Pairs an integer id with its text; both are public fields.
 */
public class SpinnerObject {
    public int id;
    public String text;

    public SpinnerObject(int id, String text){
        this.id=id;
        this.text=text;
    }
}
