package com.melvetia.music.player;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Hands each message from the phone to MainActivity: the message path is the player state as
 * JSON, broadcast as UpdateWearState in the extra "data".
 */
public class WearListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Intent intent = new Intent("com.melvetia.music.player.UpdateWearState");
        intent.putExtra("data", messageEvent.getPath());
        sendBroadcast(intent);
    }
}
