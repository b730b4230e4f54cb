/*
 * Receives messages from connected wearable nodes and turns each into a start command for
 * PlayerService whose action is the message path. The other overrides only call through to the
 * superclass.
 */
package com.melvetia.music.player;

import android.content.Intent;
import android.content.ServiceConnection;

import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.melvetia.music.player.service.PlayerService;

public class PhoneService extends WearableListenerService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        // Message received on the phone: forward its path as an action to the player service
        Intent intent = new Intent(getApplicationContext(), PlayerService.class);
        // The path string is used as the intent action unchanged, and no extras are added.
        intent.setAction(messageEvent.getPath());
        getApplicationContext().startService(intent);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
