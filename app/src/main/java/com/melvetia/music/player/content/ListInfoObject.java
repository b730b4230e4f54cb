/*
 * Data record that extends DataObject with a list id and a path.
 */
package com.melvetia.music.player.content;

public class ListInfoObject extends DataObject {
    public long listId;
    public String path;
}
