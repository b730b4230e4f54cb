/*
 * Callback for receiving the current MusicObject, each PlayerState change and notice that equaBass
 * settings were updated.
 */
package com.melvetia.music.player.service;

import com.melvetia.music.player.content.MusicObject;

public interface StateListener {

    void musicObject(MusicObject musicObject);

    void state(PlayerState playerState);

    void equaBassSettingsUpdated();
}
