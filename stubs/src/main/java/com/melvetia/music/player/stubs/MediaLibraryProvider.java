package com.melvetia.music.player.stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the device's media library, which the app reads through MediaStore's audio table:
 * a content provider (register it under MediaStore.AUTHORITY) that answers a query on that table,
 * with its projection, selection and sort order, from the audio files under one folder.
 * As on a device, an "Artist - Title" file name gives the artist and title, a name without " - "
 * gives the artist "&lt;unknown&gt;"; the album is the folder's name; the duration is read from the
 * file (formats that the JDK reads: WAV, AIFF, AU; 0 for others). Without the storage permission
 * the query is refused with a SecurityException.
 */
public class MediaLibraryProvider extends ContentProvider {

    private static final String[] AUDIO_ENDINGS = {".wav", ".mp3", ".ogg", ".flac", ".m4a", ".aiff", ".au"};

    /**
     * The folder whose files are the library.
     */
    public static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // As on Android 6 to 9: an app without the storage permission may not read the library.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading " + uri + " requires "
                    + Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL("create table audio (" + MediaStore.Audio.Media._ID + " integer primary key, "
                + MediaStore.Audio.Media.DATA + " text, " + MediaStore.Audio.Media.DISPLAY_NAME + " text, "
                + MediaStore.Audio.Media.TITLE + " text, " + MediaStore.Audio.Media.ARTIST + " text, "
                + MediaStore.Audio.Media.ALBUM + " text, " + MediaStore.Audio.Media.DURATION + " integer, "
                + MediaStore.Audio.Media.IS_MUSIC + " integer)");
        if (folder != null) {
            addFiles(database, folder);
        }
        return database.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static void addFiles(SQLiteDatabase database, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(database, file);
            } else if (isAudio(file.getName())) {
                String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
                int dash = name.indexOf(" - ");
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Audio.Media.ARTIST, dash < 0 ? "<unknown>" : name.substring(0, dash));
                values.put(MediaStore.Audio.Media.TITLE, dash < 0 ? name : name.substring(dash + 3));
                values.put(MediaStore.Audio.Media.ALBUM, dir.getName());
                values.put(MediaStore.Audio.Media.DURATION, durationMs(file));
                values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
                database.insert("audio", null, values);
            }
        }
    }

    private static boolean isAudio(String name) {
        for (String ending : AUDIO_ENDINGS) {
            if (name.toLowerCase().endsWith(ending)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file's length in ms, or 0 where the JDK cannot read its format.
     */
    public static long durationMs(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
