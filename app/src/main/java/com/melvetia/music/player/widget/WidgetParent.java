/*
 * Renders the app widget through UpdateUtils on two paths. The system's update request draws it
 * with no song and not playing. An ACTION_STATE broadcast redraws every widget of the concrete
 * subclass with the song and play flag it carries.
 */
package com.melvetia.music.player.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.melvetia.music.player.content.MusicObject;

/**
 * Draws the widget with UpdateUtils: empty on update, and with the track and play state that
 * PlayerService broadcasts as ACTION_STATE (empty when the list is).
 */
public abstract class WidgetParent extends AppWidgetProvider {
    public static final String ACTION_STATE = "com.melvetia.music.player.widget.STATE";

    /**
     * The widget's layout.
     */
    protected abstract int getLayoutId();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context, appWidgetManager, appWidgetIds, null, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // super runs first so the standard widget actions still reach onUpdate. getClass() makes
        // each subclass redraw only its own instances. A listEmpty of true gives null, whatever
        // musicObject holds.
        if (ACTION_STATE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            update(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())),
                    intent.getBooleanExtra("listEmpty", false) ? null
                            : (MusicObject) intent.getParcelableExtra("musicObject"),
                    intent.getBooleanExtra("isPlaying", false));
        }
    }

    private void update(Context context, AppWidgetManager manager, int[] ids, MusicObject musicObject,
                        boolean isPlaying) {
        // One RemoteViews serves all ids, so every instance of the subclass shows the same state.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        UpdateUtils.updateRemoteViews(remoteViews, context, musicObject, isPlaying);
        manager.updateAppWidget(ids, remoteViews);
    }
}
