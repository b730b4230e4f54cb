package com.melvetia.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvetia.music.player.service.PlayerService;

/**
 * Pauses the player when a headset is unplugged (ACTION_HEADSET_PLUG with state 0). The sticky
 * broadcast delivered at registration only tells the present state and is ignored.
 */
public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast() && intent.getIntExtra("state", -1) == 0) {
            Intent pause = new Intent(context, PlayerService.class);
            pause.setAction(PlayerService.ACTION_PAUSE);
            context.startService(pause);
        }
    }
}
