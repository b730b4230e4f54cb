/*
 * Data record that extends DataObject with a single name.
 */
package com.melvetia.music.player.content;

public class ListObject extends DataObject {
    public String name;
}
