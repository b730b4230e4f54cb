/*
 * Receiver whose onReceive does nothing. Its public registered flag starts false, and nothing here
 * changes it.
 */
package com.melvetia.music.player.impls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustBroadcastReceiver extends BroadcastReceiver {
    public boolean registered = false;

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
