package com.melvetia.music.player;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.fragments.EqualizerFragment;
import com.melvetia.music.player.fragments.ListFragment;
import com.melvetia.music.player.fragments.MenuFragment;
import com.melvetia.music.player.fragments.MyFragment;
import com.melvetia.music.player.helpers.ColorHelper;
import com.melvetia.music.player.service.PlayerService;
import com.melvetia.music.player.service.PlayerState;
import com.melvetia.music.player.utils.PermissionUtils;
import com.melvetia.music.player.utils.Utils;

/**
 * The phone's screen: the player, playlist and equalizer fragments in R.id.fragment_container, a
 * menu to reach them, and the bottom bar that brings a minimised player panel back. Commands go to
 * PlayerService while it is bound, from onStart to onStop.
 */
public class MainActivity extends BaseMessagesActivity implements View.OnClickListener {

    /**
     * Shown while the player panel is minimised; a tap maximises it again.
     */
    public View ltBottomPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ColorHelper.getInstance(this).updateViewColors(findViewById(R.id.activity_lt));

        ltBottomPlayer = findViewById(R.id.lt_bottom_player);
        ltBottomPlayer.setOnClickListener(this);
        findViewById(R.id.menu_player).setOnClickListener(this);
        findViewById(R.id.menu_list).setOnClickListener(this);
        findViewById(R.id.menu_equalizer).setOnClickListener(this);
        boolean minimized = SharedPrefUtils.getPreferenceInt(SharedPrefUtils.PLAY_PANEL_STATE, this)
                == SharedPrefUtils.PLAY_PANEL_STATE_MINIMIZE;
        ltBottomPlayer.setVisibility(minimized ? View.VISIBLE : View.GONE);

        // Also when the screen is restored in a new process, whose storage starts empty.
        Utils.refreshDataStorageMusicObjects(this);
        if (savedInstanceState == null) {
            SharedPrefUtils.increaseNumberOfEnter(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, MenuFragment.newInstance()).commit();
            PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        running = true;
        // Started, not only bound, so that playback goes on after the app unbinds.
        startService(new Intent(this, PlayerService.class).setAction(PlayerService.ACTION_START_APP));
        bindService();
    }

    @Override
    protected void onStop() {
        running = false;
        unbindService();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lt_bottom_player:
                MyFragment fragment = getCurrentFragment();
                if (fragment instanceof MenuFragment) {
                    ((MenuFragment) fragment).maximizePanel();
                } else {
                    // The player opens with its panel shown.
                    SharedPrefUtils.savePreferenceInt(SharedPrefUtils.PLAY_PANEL_STATE,
                            SharedPrefUtils.PLAY_PANEL_STATE_MAXIMIZE, this);
                    replaceToFragment(MenuFragment.newInstance());
                }
                ltBottomPlayer.setVisibility(View.GONE);
                break;
            case R.id.menu_player:
                if (!(getCurrentFragment() instanceof MenuFragment)) {
                    replaceToFragment(MenuFragment.newInstance());
                }
                break;
            case R.id.menu_list:
                if (!(getCurrentFragment() instanceof ListFragment)) {
                    replaceToFragment(ListFragment.newInstance());
                }
                break;
            case R.id.menu_equalizer:
                if (!(getCurrentFragment() instanceof EqualizerFragment)) {
                    replaceToFragment(EqualizerFragment.newInstance());
                }
                break;
        }
    }

    /**
     * The replaced screen goes on the back stack, so onBackPressed returns to it.
     */
    public void replaceToFragment(MyFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
    }

    private MyFragment getCurrentFragment() {
        return (MyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Slides the bar's content in from above while MenuFragment fades the bar in.
     */
    public void startBottomDownAnimation() {
        TranslateAnimation animation = new TranslateAnimation(0, 0,
                -getResources().getDimensionPixelSize(R.dimen.player_panel_height), 0);
        animation.setDuration(200);
        findViewById(R.id.bottom_player_content).startAnimation(animation);
    }

    /**
     * Once the storage permission is refused for good, the system shows no dialog, so the app's
     * settings are opened instead; returns whether they were.
     */
    public boolean openAppPermissionsSettings() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return false;
        }
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)));
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The songs can be read now, so the list and the player get them.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, false)) {
            Utils.refreshDataStorageMusicObjects(this);
            getCurrentFragment().onListLoaded();
            updateServiceMusic();
        }
    }

    public void play() {
        if (playerBinder != null) {
            updateByPlayerState(playerBinder.play());
        }
    }

    public void pause() {
        if (playerBinder != null) {
            updateByPlayerState(playerBinder.pause());
        }
    }

    public void stop() {
        if (playerBinder != null) {
            updateByPlayerState(playerBinder.stop());
        }
    }

    public void next() {
        if (playerBinder != null) {
            updateByPlayerState(playerBinder.next());
        }
    }

    public void previous() {
        if (playerBinder != null) {
            updateByPlayerState(playerBinder.previous());
        }
    }

    public void sendCurrentMusicObject(MusicObject musicObject) {
        if (playerBinder != null) {
            updateByPlayerStateIfAny(playerBinder.setCurrentMusicObject(musicObject));
        }
    }

    /**
     * Seeks by the given seconds, forward or, when negative, back.
     */
    public void sendSeekFor(int seconds) {
        if (playerBinder != null) {
            updateByPlayerStateIfAny(playerBinder.addCurrentPosition(seconds));
        }
    }

    public void sendCurrentPosition(int currentPosition) {
        if (playerBinder != null) {
            updateByPlayerStateIfAny(playerBinder.sendCurrentPosition(currentPosition));
        }
    }

    /**
     * Hands the stored list to the player after the playlist changed.
     */
    public void updateServiceMusic() {
        sendMusicObjects();
    }

    public void updateEquaBassSettings() {
        if (playerBinder != null) {
            playerBinder.updateEquaBassSettings();
        }
    }

    /**
     * The binder answers null where it did nothing (no player, or the song is not in the list), and
     * the screen then stays as it is.
     */
    private void updateByPlayerStateIfAny(PlayerState playerState) {
        if (playerState != null) {
            updateByPlayerState(playerState);
        }
    }
}
