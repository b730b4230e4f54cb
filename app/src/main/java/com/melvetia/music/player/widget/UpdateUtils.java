/*
 * Fills a widget's RemoteViews with the current track's display names and play or pause icon, then
 * wires its controls to PendingIntents. Tapping the text area opens the app's launch activity,
 * while previous, play/pause and next send action strings to PlayerService. Called with a null
 * track, it clears the text but still attaches every click handler.
 */
package com.melvetia.music.player.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import com.melvetia.music.player.R;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.service.PlayerService;

public class UpdateUtils {

    public static void updateRemoteViews(RemoteViews remoteViews, Context mContext, @Nullable MusicObject musicObject, boolean isPlaying){
        // With no track both text lines are blanked and the play icon is shown, whatever isPlaying
        // says.
        if(musicObject==null){
            remoteViews.setTextViewText(R.id.text1, "");
            remoteViews.setTextViewText(R.id.text2, "");
            remoteViews.setInt(R.id.play, "setImageResource", R.drawable.play_orange);
        }else {
            String[] names = musicObject.getDisplayNames();
            remoteViews.setTextViewText(R.id.text1, names[0]);
            // The second line is filled only when exactly two display names come back; otherwise
            // it is cleared so stale text does not remain.
            if (names.length == 2)
                remoteViews.setTextViewText(R.id.text2, names[1]);
            else
                remoteViews.setTextViewText(R.id.text2, "");
            if(isPlaying)
                remoteViews.setInt(R.id.play, "setImageResource", R.drawable.pause_orange);
            else
                remoteViews.setInt(R.id.play, "setImageResource", R.drawable.play_orange);
        }

        Intent resultIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // CLEAR_TOP brings an existing instance of the launch activity to the front instead of
        // stacking a new copy above it.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each control uses its own request code (110, 101, 102, 103) so its PendingIntent stays
        // separate; FLAG_UPDATE_CURRENT reuses a matching one and updates its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 110, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.text_lt, resultPendingIntent);

        // Previous track
        Intent previousIntent = new Intent(mContext, PlayerService.class);
        previousIntent.setAction("ACTION_PREVIOUS");
        PendingIntent previousPendingIntent = PendingIntent.getService(mContext, 101, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.previous, previousPendingIntent);

        // Pause or play track
        if(isPlaying){
            // While playing the button sends ACTION_PAUSE and shows the pause icon; otherwise it
            // sends ACTION_PLAY, so icon and action always agree.
            Intent playPauseIntent = new Intent(mContext, PlayerService.class);
            playPauseIntent.setAction("ACTION_PAUSE");
            PendingIntent playPausePendingIntent = PendingIntent.getService(mContext, 102, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.play, playPausePendingIntent);
        }else{
            Intent playPauseIntent = new Intent(mContext,PlayerService.class);
            playPauseIntent.setAction("ACTION_PLAY");
            PendingIntent playPausePendingIntent = PendingIntent.getService(mContext, 102, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.play, playPausePendingIntent);
        }

        // Next track
        Intent nextIntent = new Intent(mContext, PlayerService.class);
        nextIntent.setAction("ACTION_NEXT");
        PendingIntent nextPendingIntent = PendingIntent.getService(mContext, 103, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next, nextPendingIntent);
    }
}
