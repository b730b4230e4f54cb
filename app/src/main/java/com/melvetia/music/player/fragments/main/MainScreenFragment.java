/*
 * Drives the main music screen: a MotionLayout with transport buttons, repeat and shuffle toggles,
 * a time readout, a seek bar and a RecyclerView of music objects copied from DataStorage. Clicks
 * send commands to the host activity and switch the play/pause icon at once, and public update
 * methods let callers push the current track, playing state and position back into the views.
 * Holding next or previous for a second becomes a chain of faster seeks, run by Handler callbacks
 * that share the seekPressedTime and timesSeek fields. Repeat, shuffle, list scroll position and
 * an optional ad row at the top of the list are kept in Prefs, and onCreateView must run before
 * the update methods because they use the views it binds.
 */
package com.melvetia.music.player.fragments.main;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvetia.music.player.DataStorage;
import com.melvetia.music.player.IMusicRepository;
import com.melvetia.music.player.MainActivity;
import com.melvetia.music.player.MyApplication;
import com.melvetia.music.player.Prefs;
import com.melvetia.music.player.R;
import com.melvetia.music.player.adapters.common.CommonAdapter;
import com.melvetia.music.player.adapters.common.interfaces.IItemType;
import com.melvetia.music.player.adapters.common.interfaces.IMainScreenListener;
import com.melvetia.music.player.content.MusicObject;
import com.melvetia.music.player.customviews.TimeLine;
import com.melvetia.music.player.fragments.MyFragment;
import com.melvetia.music.player.helpers.ColorHelper;
import com.melvetia.music.player.utils.PermissionUtils;
import com.melvetia.music.player.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainScreenFragment extends MyFragment implements View.OnClickListener {
	/**
	 * Milliseconds a next/previous press must be held before seeking starts.
	 */
	private static final int TIME_START_LONG_SEEK = 1000;
	/**
	 * Starting gap in milliseconds between repeated seeks; the minimum time since the press for a
	 * seek to run.
	 */
	private static final int TIME_BETWEEN_SEEK = 250;
	private ImageView btnPlay;
	private ImageView btnStop;
	private ImageView btnNext;
	private ImageView btnPrevious;

	private TextView tvCurrentTime;
	private TextView tvDuration;
	private TimeLine timeLine;

	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private CommonAdapter adapter;

	private int playerPanelState = Prefs.PLAY_PANEL_STATE_MAXIMIZE;
	private ImageView sort;
	private ImageView btnRepeat;
	private ImageView btnShuffle;
	private IMusicRepository musicRepository;

	private int recyclerViewScrollState;
	private boolean isScrolling;
	/**
	 * Time of the current next/previous press; 0 means no press is held, which stops the seek
	 * chain.
	 */
	private long seekPressedTime = 0;
	/**
	 * Seeks done during the current press; 0 at release means the press counts as a plain click.
	 */
	int timesSeek = 0;
	private int timeBetweenSeek;


	public static MainScreenFragment newInstance() {
		return new MainScreenFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Used by onClick only, to decide whether the play button pauses or plays.
		musicRepository = MyApplication.getInstance().getMusicRepository();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MotionLayout fragmentView = (MotionLayout) inflater.inflate(R.layout.fragment_start_menu, null);
		fragmentView.setTransitionListener(new MotionLayout.TransitionListener() {
			@Override
			public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
				// When leaving the expanded state while still under half progress, the bottom part
				// animates down; any other start animates it up.
				if (startId == R.id.expanded && motionLayout.getProgress() < 0.5f) {
					getMainActivity().startBottomDownAnimation();
				} else {
					getMainActivity().startBottomUpAnimation();
				}
			}

			@Override
			public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

			}

			@Override
			public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {

			}

			@Override
			public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

			}
		});
		ColorHelper.getInstance(mActivity).updateViewColors(fragmentView);

		btnPlay = fragmentView.findViewById(R.id.play);
		btnPlay.setOnClickListener(this);
		btnStop = fragmentView.findViewById(R.id.stop);
		btnStop.setOnClickListener(this);
		btnPrevious = fragmentView.findViewById(R.id.btn_previous);
		btnPrevious.setOnClickListener(this);
		btnNext = fragmentView.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);

		btnPlay.setImageResource(R.drawable.play);
		btnStop.setImageResource(R.drawable.stop);
		btnPrevious.setImageResource(R.drawable.previous);
		btnNext.setImageResource(R.drawable.next);

		sort = fragmentView.findViewById(R.id.sort);
		sort.setOnClickListener(this);
		btnRepeat = fragmentView.findViewById(R.id.repeat);
		btnRepeat.setOnClickListener(this);
		btnShuffle = fragmentView.findViewById(R.id.shuffle);
		btnShuffle.setOnClickListener(this);
		btnShuffle.setImageResource(R.drawable.shuffle);

		// Sets the repeat and shuffle icons from the saved preferences before the user can touch
		// them.
		refreshRepeatBtn();
		refreshShuffleBtn();

		tvCurrentTime = fragmentView.findViewById(R.id.current_time);
		tvDuration = fragmentView.findViewById(R.id.duration);

		tvCurrentTime.setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));
		tvDuration.setTextColor(ColorHelper.getInstance(mActivity).getColor("textMain"));

		timeLine = fragmentView.findViewById(R.id.time_line);
		timeLine.setMainActivity(mActivity);

		recyclerView = fragmentView.findViewById(R.id.list);

		adapter = new CommonAdapter(mActivity, new IMainScreenListener() {
			@Override
			public void onMusicObjectClicked(MusicObject musicObject, int position) {
				mActivity.sendCurrentMusicObject(musicObject);
			}

			@Override
			public void onLaterClicked() {
				// First "later" postpones the ad for a day, a second one hides it for good
				if (Prefs.getPreferenceLong("SHOW_EFICS_APP_ADS_TIME", getContext()) != -1L) {
					Prefs.savePreferenceLong("SHOW_EFICS_APP_ADS_TIME", -2L, getContext());
				} else {
					Prefs.savePreferenceLong("SHOW_EFICS_APP_ADS_TIME", System.currentTimeMillis() + 24 * 60 * 60 * 1000, getContext());
				}
				// Drops the ad row from the list at once, whichever value was stored.
				removeEficsAdsFromAdapter();
			}

			@Override
			public void onEficsOpenClicked() {
				Uri uri = Uri.parse("market://details?id=com.efics");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					// If no installed app can handle the store link, a toast is shown instead of
					// crashing.
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), R.string.CouldNotLaunchMarket, Toast.LENGTH_SHORT).show();
				}
			}
		});
		recyclerView.setAdapter(adapter);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				recyclerViewScrollState = newState;
				// Read by updateByMusicObject so that a track change does not scroll the list
				// while the user is scrolling it.
				isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
			}

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
			}
		});
		// A copy is passed because setAdapterData may insert an ad row at index 0, and that must
		// not change DataStorage's list.
		setAdapterData(new ArrayList<>(DataStorage.getInstance().getMusicObjects()));

		btnNext.setOnTouchListener((view, motionEvent) -> {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setPressed(true);
					// Saves the press time both in the field and in a local, so the delayed
					// callback can tell whether this press is still the current one.
					final long pressedTime = seekPressedTime = System.currentTimeMillis();
					timesSeek = 0;
					Handler handler = new Handler();
					handler.postDelayed(() -> {
						// Only the press that posted it starts a seek.
						if (seekPressedTime == pressedTime) {
							longSeek(1);
						}
					}, TIME_START_LONG_SEEK);
					break;
				case MotionEvent.ACTION_CANCEL:
					view.setPressed(false);
					seekPressedTime = 0;
					break;
				case MotionEvent.ACTION_UP:
					view.setPressed(false);
					seekPressedTime = 0;
					// If no long seek ran, the release is turned into a click, which reaches
					// onClick; returning true consumes every event, so performClick is the only
					// way a click fires.
					if (timesSeek == 0) {
						view.performClick();
					}
					break;
			}
			return true;
		});

		btnPrevious.setOnTouchListener((view, motionEvent) -> {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setPressed(true);
					final long pressedTime = seekPressedTime = System.currentTimeMillis();
					timesSeek = 0;
					Handler handler = new Handler();
					handler.postDelayed(() -> {
						// Only the press that posted it starts a seek.
						if (seekPressedTime == pressedTime) {
							longSeek(-1);
						}
					}, TIME_START_LONG_SEEK);
					break;
				case MotionEvent.ACTION_CANCEL:
					view.setPressed(false);
					seekPressedTime = 0;
					break;
				case MotionEvent.ACTION_UP:
					view.setPressed(false);
					seekPressedTime = 0;
					if (timesSeek == 0) {
						view.performClick();
					}
					break;
			}
			return true;
		});

		playerPanelState = Prefs.getPreferenceInt("PLAY_PANEL_STATE", Prefs.PLAY_PANEL_STATE_MAXIMIZE, mActivity);
		refreshByPlayerPanelState();
		return fragmentView;
	}

	/**
	 * Removes the first list item only when it is the ad row (an IItemType of type 2), then
	 * redraws the whole list.
	 */
	private void removeEficsAdsFromAdapter() {
		List<Object> objects = adapter.data.items;
		if (objects.size() > 0 && objects.get(0) instanceof IItemType &&
				((IItemType) objects.get(0)).getItemType() == 2) {
			objects.remove(0);
			adapter.notifyDataSetChanged();
		}
	}

	private void refreshByPlayerPanelState() {
	}


	/**
	 * Runs one seek step and reschedules itself; signedMultipler is 1 for forward and -1 for back.
	 */
	private void longSeek(int signedMultipler) {
		// ACTION_UP and ACTION_CANCEL set seekPressedTime to 0, so this return is what ends the
		// chain of rescheduled seeks once the button is released.
		if (seekPressedTime == 0) {
			return;
		}

		long currTime = System.currentTimeMillis();
		// The first call comes 1000 ms after the press, so this only stops a call made under 250
		// ms from the press; nothing is rescheduled in that case.
		if (currTime - seekPressedTime < TIME_BETWEEN_SEEK) {
			return;
		}
		timesSeek++;
		// timesSeek / 5 is integer division, so the step grows every five seeks: timesSeek 1–4
		// gives 5, 5–9 gives 10, 10–14 gives 15, and the sign follows signedMultipler.
		int seekFor = (int) ((Math.floor(timesSeek / 5) * 5 + 5) * signedMultipler);

		mActivity.sendSeekFor(seekFor);

		// The gap shrinks by 5 ms per seek: 245 ms after the first, 200 ms after the tenth, and it
		// stays at 100 ms from the thirtieth on.
		timeBetweenSeek = TIME_BETWEEN_SEEK - 5 * timesSeek;
		if (timeBetweenSeek < 100) {
			timeBetweenSeek = 100;
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				longSeek(signedMultipler);
			}
		}, timeBetweenSeek);
	}


	@Override
	public void onClick(View view) {
		// Without read-storage permission, play, previous and next do nothing except try to open
		// the app's permission settings; if that returns false, the permission check runs again
		// with true. Stop, sort, repeat and shuffle still run.
		if (!PermissionUtils.checkPermission((MainActivity) getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, false)) {
			switch (view.getId()) {
				case R.id.play:
				case R.id.btn_previous:
				case R.id.btn_next:
					if (!getMainActivity().openAppPermissionsSettings()) {
						PermissionUtils.checkPermission((MainActivity) getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
					}
					return;

				default:
					break;
			}
		}

		switch (view.getId()) {
			case R.id.play:
				// The play button toggles using the repository's current playing state.
				if (musicRepository.isPlaying()) {
					onPauseClick();
				} else {
					onPlayClick();
				}
				break;
			case R.id.btn_next:
				onNextClick();
				break;
			case R.id.btn_previous:
				onPreviousClick();
				break;
			case R.id.stop:
				onStopClick();
				break;
			case R.id.sort:
				Utils.showSortingDialog(getMainActivity(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After the sort dialog's callback, storage is reloaded and the list is
						// rebuilt through onListLoaded.
						Utils.refreshDataStorageMusicObjects(MyApplication.getInstance());
						onListLoaded();
					}
				});
				break;
			case R.id.repeat:
				// Repeat cycles REPEAT_ALL → REPEAT_ONE → REPEAT_OFF → REPEAT_ALL; any other stored value is left unchanged.
				int prefRepeat = Prefs.getPreferenceInt("PLAYLIST_REPEAT", mActivity);
				if (prefRepeat == Prefs.REPEAT_ALL) {
					Prefs.savePreferenceInt("PLAYLIST_REPEAT", Prefs.REPEAT_ONE, mActivity);
				} else if (prefRepeat == Prefs.REPEAT_ONE) {
					Prefs.savePreferenceInt("PLAYLIST_REPEAT", Prefs.REPEAT_OFF, mActivity);
				} else if (prefRepeat == Prefs.REPEAT_OFF) {
					Prefs.savePreferenceInt("PLAYLIST_REPEAT", Prefs.REPEAT_ALL, mActivity);
				}
				refreshRepeatBtn();
				break;
			case R.id.shuffle:
				// Shuffle toggles between SHUFFLE_ON (shown full) and SHUFFLE_OFF (shown dimmed).
				int prefShuffle = Prefs.getPreferenceInt("PLAYLIST_SHUFFLE", mActivity);
				if (prefShuffle == Prefs.SHUFFLE_ON) {
					Prefs.savePreferenceInt("PLAYLIST_SHUFFLE", Prefs.SHUFFLE_OFF, mActivity);
				} else if (prefShuffle == Prefs.SHUFFLE_OFF) {
					Prefs.savePreferenceInt("PLAYLIST_SHUFFLE", Prefs.SHUFFLE_ON, mActivity);
				}
				refreshShuffleBtn();
				break;
			default:
		}
	}


	/**
	 * Each transport handler sets the play/pause icon right after sending the command, without
	 * waiting for the player; previous and next always show the pause icon.
	 */
	private void onPauseClick() {
		mActivity.pause();
		showPlayBtn();
	}

	private void onStopClick() {
		mActivity.stop();
		showPlayBtn();
	}

	private void onPlayClick() {
		mActivity.play();
		showPauseBtn();
	}

	private void onPreviousClick() {
		mActivity.previous();
		showPauseBtn();
	}

	private void onNextClick() {
		mActivity.next();
		showPauseBtn();
	}

	private void showPlayBtn() {
		updateByPlaingState(false);
	}

	private void showPauseBtn() {
		updateByPlaingState(true);
	}

	/**
	 * Highlights the given track and scrolls it into view. The adapter reports whether the
	 * selection changed; nothing scrolls if it did not, or if the user is scrolling or pressing
	 * the list.
	 */
	public void updateByMusicObject(MusicObject musicObject) {
		boolean musicObjectChanged = adapter.setCurrentMusicObject(musicObject);
		if (!musicObjectChanged || isScrolling || recyclerView.isPressed()) {
			return;
		}
		int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

		int pos = adapter.data.selectedPosition;

		// The selected row is moved to the top when it is at or after the last visible row, or
		// before the first one. Example: rows 3–9 visible; selecting 9 or 2 scrolls it to the top,
		// selecting 5 leaves the list as it is.
		if (pos >= lastVisibleItem) {
			layoutManager.scrollToPositionWithOffset(adapter.data.selectedPosition, 0);
		} else if (pos < firstVisibleItem) {
			layoutManager.scrollToPositionWithOffset(adapter.data.selectedPosition, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshFields();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void updateByPlaingState(boolean isPlaing) {
		if (isPlaing) {
			btnPlay.setImageResource(R.drawable.pause);
		} else {
			btnPlay.setImageResource(R.drawable.play);
		}
	}

	public void updateByPlayState(int curTimeMs, int durationMs) {
		tvCurrentTime.setText(Utils.getTimeForDisplay(curTimeMs));
		tvDuration.setText(Utils.getTimeForDisplay(durationMs));

		timeLine.setTimes(curTimeMs, durationMs);
	}

	@Override
	public void onPause() {
		// Saves the first visible row and its top edge minus the list's top padding, so
		// refreshFields can restore the same pixel offset; with no child view the offset is just
		// the negative padding.
		int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		View view = layoutManager.getChildAt(0);
		int top = (view == null) ? 0 - layoutManager.getPaddingTop() : view.getTop() - layoutManager.getPaddingTop();
		Prefs.savePreferenceInt("FIRST_VIS_ITEM_POS", firstVisibleItem, mActivity);
		Prefs.savePreferenceInt("FIRST_VIS_ITEM_TOP", top, mActivity);
		super.onPause();
	}

	public void refreshFields() {
		int firstVisibleItem = Prefs.getPreferenceInt("FIRST_VIS_ITEM_POS", mActivity);
		int top = Prefs.getPreferenceInt("FIRST_VIS_ITEM_TOP", mActivity);
		// Restores the position only if it still exists in the list. The list is hidden and the
		// scroll is posted to run after pending layout, then the list is shown, so the user does
		// not see it jump.
		if (firstVisibleItem < adapter.getItemCount()) {
			recyclerView.setVisibility(View.INVISIBLE);
			recyclerView.post(() -> {
				layoutManager.scrollToPositionWithOffset(firstVisibleItem, top);
				recyclerView.setVisibility(View.VISIBLE);
			});
		}
	}

	private void refreshRepeatBtn() {
		// REPEAT_ALL shows full repeat, REPEAT_ONE shows repeat one, REPEAT_OFF shows the repeat icon
		// dimmed; other values leave the button as it is.
		int prefRepeat = Prefs.getPreferenceInt("PLAYLIST_REPEAT", mActivity);
		if (prefRepeat == Prefs.REPEAT_ALL) {
			btnRepeat.setImageResource(R.drawable.repeat);
			btnRepeat.setAlpha(1F);
		} else if (prefRepeat == Prefs.REPEAT_ONE) {
			btnRepeat.setImageResource(R.drawable.repeat_one);
			btnRepeat.setAlpha(1F);
		} else if (prefRepeat == Prefs.REPEAT_OFF) {
			btnRepeat.setImageResource(R.drawable.repeat);
			btnRepeat.setAlpha(0.33F);
		}
	}

	/**
	 * Shuffle keeps the same icon and shows its state only by alpha; a value other than on or off
	 * leaves it unchanged.
	 */
	private void refreshShuffleBtn() {
		int prefShuffle = Prefs.getPreferenceInt("PLAYLIST_SHUFFLE", mActivity);
		if (prefShuffle == Prefs.SHUFFLE_ON) {
			btnShuffle.setAlpha(1F);
		} else if (prefShuffle == Prefs.SHUFFLE_OFF) {
			btnShuffle.setAlpha(0.33F);
		}
	}

	/**
	 * Only saves the panel state; no view is changed here.
	 */
	public void minimizePanel() {
		Prefs.savePreferenceInt("PLAY_PANEL_STATE", Prefs.PLAY_PANEL_STATE_MINIMIZE, mActivity);
	}

	public void maximizePanel() {
		Prefs.savePreferenceInt("PLAY_PANEL_STATE", Prefs.PLAY_PANEL_STATE_MAXIMIZE, mActivity);
	}

	@Override
	public void onListLoaded() {
		super.onListLoaded();
		setAdapterData(new ArrayList<>(DataStorage.getInstance().getMusicObjects()));
	}

	/**
	 * Sets the adapter's list, first adding an ad row when the app has been entered at least 3
	 * times, the stored ad time is not -2 and not in the future, and no rate prompt is due.
	 * Example: a time saved as now plus one day keeps the row out until that moment passes.
	 */
	private void setAdapterData(List<Object> allMusicObjects) {
		int rateAppEnterCount = Prefs.getPreferenceInt("CURRENT_NUMBER_OF_ENTER");
		boolean isNeedShowRate = Prefs.isNeedShowRate();
		long showAdsTime = Prefs.getPreferenceLong("SHOW_EFICS_APP_ADS_TIME", getContext());
		boolean showAdsInList = rateAppEnterCount >= 3 &&
				showAdsTime != -2L &&
				showAdsTime <= System.currentTimeMillis();

		// The row is only added to a non-empty list whose first item is not already an ad, so
		// repeated reloads never add a second one.
		if (showAdsInList && !isNeedShowRate && (allMusicObjects.size() > 0) && !(
				(allMusicObjects.get(0) instanceof IItemType) && (((IItemType) allMusicObjects.get(0)).getItemType() == 2))) {
			// A lambda is enough because IItemType only asks for the item type; 2 is the type the
			// removal helper above looks for.
			allMusicObjects.add(0, (IItemType) () -> 2);
		}
		adapter.setData(allMusicObjects);
	}
}
