package com.melvetia.music.player.start;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.melvetia.music.player.DataStorage;
import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.Prefs;
import com.melvetia.music.player.SharedPrefUtils;
import com.melvetia.music.player.helpers.BitmapHelper;
import com.melvetia.music.player.helpers.ColorHelper;
import com.melvetia.music.player.service.PlayerService;
import com.melvetia.music.player.stubs.MediaLibraryProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in running the phone app under Robolectric, for the start command and the
 * tests, and no more: the media library is a folder (MediaLibraryProvider), the storage permission
 * is granted or not, MediaPlayer gets each file's real duration, PlayerService is created and bound,
 * the intents that the app starts the service with are delivered to it, the clock advances.
 */
public class Phone {

    public final Application application;

    public final PlayerService service;

    public ActivityController<MainActivity> controller;

    /**
     * The actions of the intents that the app started the service with, in order.
     */
    public final List<String> startedActions = new ArrayList<>();

    private int startId = 0;

    public Phone(File music, boolean storageGranted) {
        application = RuntimeEnvironment.getApplication();
        newProcess();
        MediaLibraryProvider.folder = music;
        Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaStore.AUTHORITY);
        // MediaPlayer plays each song of the library for its length; the app's own sound has none.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Map<DataSource, ShadowMediaPlayer.MediaInfo> media = new HashMap<>();
        try (Cursor cursor = application.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext()) {
                media.put(DataSource.toDataSource(application, Uri.parse(cursor.getString(0))),
                        new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
            }
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource ->
                media.getOrDefault(dataSource, new ShadowMediaPlayer.MediaInfo(0, 0)));
        if (!storageGranted) {
            shadowOf(application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PlayerService.class), service.onBind(new Intent()));
    }

    /**
     * Robolectric keeps static fields from one test to the next, as one process would: the app's
     * singletons are cleared and the application starts again, as in a new process.
     */
    public void newProcess() {
        clear(SharedPrefUtils.class, "sharedPreferences");
        clear(Prefs.class, "sharedPreferences");
        clear(ColorHelper.class, "instance");
        clear(BitmapHelper.class, "instance");
        clear(com.melvetia.music.player.database.DataSource.class, "instance");
        clear(DataStorage.class, "dataStorage");
        application.onCreate();
    }

    private static void clear(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return controller.get();
    }

    /**
     * The activity closes and the app is started again.
     */
    public MainActivity restart() {
        controller.pause().stop().destroy();
        idle(0);
        return start();
    }

    /**
     * Advances the clock by ms, running what falls due and delivering the services started meanwhile.
     */
    public void idle(long ms) {
        long step = 50;
        for (long t = 0; t <= ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - t)));
            deliverStartedServices();
        }
    }

    private void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            // Robolectric lists a bind among the started services too; a bind has no action.
            if (intent.getAction() != null && intent.getComponent() != null
                    && PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                startedActions.add(intent.getAction());
                service.onStartCommand(intent, 0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
